/*
 * Fetches every installed app widget provider through AppWidgetManager, using
 * mainActivity.mainActivityClass as the context, logs each provider's label, configure component
 * and provider component under the LOCKSCREEN tag, and returns the list unchanged.
 */
package com.evrorex.ubuntu.lock.screen.launcher;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProviderInfo;
import android.util.Log;

import com.evrorex.ubuntu.lock.screen.mainActivity;

import java.util.List;

public class HomeScreen extends Launcher
{	
	static String TAG= "LOCKSCREEN";

	public static List<AppWidgetProviderInfo>  listWidgets()
	{
		AppWidgetManager mAppWidgetManager = AppWidgetManager.getInstance(mainActivity.mainActivityClass);
		List<AppWidgetProviderInfo> AppWidgetInfo = mAppWidgetManager.getInstalledProviders();

		for ( AppWidgetProviderInfo info: AppWidgetInfo){
			Log.d(TAG, "Name-"+info.label);
			Log.d(TAG, "Configure Name-"+info.configure);
			Log.d(TAG, "Provider Name-"+info.provider);
		}
	return AppWidgetInfo;
	}
}
