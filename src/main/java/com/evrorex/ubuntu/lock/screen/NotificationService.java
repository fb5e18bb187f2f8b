package com.evrorex.ubuntu.lock.screen;

import android.accessibilityservice.AccessibilityService;
import android.content.ComponentName;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.text.TextUtils;
import android.view.accessibility.AccessibilityEvent;

import java.util.ArrayList;
import java.util.List;

/**
 * The app's accessibility service. It keeps the recent apps for the right HUD strip in
 * "HUDChanger" and hands notifications of apps not left out in "AdvancedNotifications" to the
 * lock screen.
 */
public class NotificationService extends AccessibilityService {

	static final int MAX_RECENTS = 10;

	@Override
	public void onAccessibilityEvent(AccessibilityEvent event) {
		if (event.getPackageName() == null)
			return;
		String pack = event.getPackageName().toString();
		if (event.getEventType() == AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED && event.getClassName() != null
				&& !pack.equals(getPackageName()))
			addRecent(pack, event.getClassName().toString());
		else if (event.getEventType() == AccessibilityEvent.TYPE_NOTIFICATION_STATE_CHANGED && mainActivity.inLockscreen
				&& mainActivity.mainActivityClass != null && !isExcluded(pack))
			mainActivity.mainActivityClass.showNotification(TextUtils.join(" ", event.getText()));
	}

	/**
	 * Stores "package/class" of an activity that came to the front as Recent0, most recent first,
	 * without repeats and at most MAX_RECENTS, with "length" their count.
	 */
	void addRecent(String pack, String clas) {
		try {
			getPackageManager().getActivityInfo(new ComponentName(pack, clas), 0);
		} catch (PackageManager.NameNotFoundException e) {
			return;
		}
		SharedPreferences getPref = getSharedPreferences("HUDChanger", Context.MODE_PRIVATE);
		List<String> recents = new ArrayList<String>();
		recents.add(pack + "/" + clas);
		for (int k = 0; k < getPref.getInt("length", 0) && recents.size() < MAX_RECENTS; k++) {
			String recent = getPref.getString("Recent" + k, "");
			if (!recent.startsWith(pack + "/"))
				recents.add(recent);
		}
		SharedPreferences.Editor savePref = getPref.edit();
		for (int k = 0; k < recents.size(); k++)
			savePref.putString("Recent" + k, recents.get(k));
		savePref.putInt("length", recents.size());
		savePref.commit();
	}

	boolean isExcluded(String pack) {
		SharedPreferences getPref = getSharedPreferences("AdvancedNotifications", Context.MODE_PRIVATE);
		for (int k = 0; k < getPref.getInt("length", 0); k++)
			if (getPref.getString("Pack" + k, "").equals(pack))
				return true;
		return false;
	}

	@Override
	public void onInterrupt() {
	}
}
