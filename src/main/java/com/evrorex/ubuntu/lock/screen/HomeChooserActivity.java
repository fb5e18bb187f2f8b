package com.evrorex.ubuntu.lock.screen;

import android.app.ListActivity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.Collections;
import java.util.List;

/**
 * Lists the launcher activities ("readApps") or the home activities, and stores the one tapped:
 * under sms_message_application_open with "readSms", phone_application_open with "readPhone",
 * else as the home app.
 */
public class HomeChooserActivity extends ListActivity {
	List<ResolveInfo> apps;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		final PackageManager pm = getPackageManager();
		Intent query = new Intent(Intent.ACTION_MAIN);
		query.addCategory(getIntent().getBooleanExtra("readApps", false) ? Intent.CATEGORY_LAUNCHER : Intent.CATEGORY_HOME);
		apps = pm.queryIntentActivities(query, 0);
		Collections.sort(apps, new ResolveInfo.DisplayNameComparator(pm));

		setListAdapter(new ArrayAdapter<ResolveInfo>(this, R.layout.add_list_item, apps) {
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				if (convertView == null)
					convertView = getLayoutInflater().inflate(R.layout.add_list_item, parent, false);
				ResolveInfo info = getItem(position);
				((ImageView) convertView.findViewById(R.id.icon)).setImageDrawable(info.loadIcon(pm));
				((TextView) convertView.findViewById(R.id.appName)).setText(info.loadLabel(pm));
				((TextView) convertView.findViewById(R.id.activityName)).setText(info.activityInfo.name);
				return convertView;
			}
		});
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		String pack = apps.get(position).activityInfo.packageName;
		if (getIntent().getBooleanExtra("readSms", false)) {
			utils.setStringPref(this, LockscreenSettings.PREFERED_SMS_APP, pack);
		} else if (getIntent().getBooleanExtra("readPhone", false)) {
			utils.setStringPref(this, LockscreenSettings.PREFERED_PHONE_APP, pack);
		} else {
			utils.setStringPref(this, LockscreenSettings.KEY_HOME_APP_PACKAGE, pack);
			utils.setStringPref(this, LockscreenSettings.KEY_HOME_APP_ACTIVITY, apps.get(position).activityInfo.name);
		}
		finish();
	}
}
