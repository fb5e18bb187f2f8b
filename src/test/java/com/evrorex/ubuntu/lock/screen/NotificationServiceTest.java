/*
 * Tests the accessibility service NotificationService and the screens around it. These are the
 * settings items that depend on the service being enabled, the excluded-apps list in
 * AppImageTextViewActivity (saved under AdvancedNotifications), notification text on the lock
 * screen, and the HUDChanger recents list that window changes build and the right strip reads.
 * Events are built by event() and passed straight to onAccessibilityEvent. reset() clears the
 * static inLockscreen flag that the lock screen sets.
 */
package com.evrorex.ubuntu.lock.screen;

import static org.junit.Assert.*;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.accessibility.AccessibilityEvent;
import android.widget.Button;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

@RunWith(RobolectricTestRunner.class)
public class NotificationServiceTest {
	Context context = Phone.context();

	@After
	public void reset() {
		mainActivity.inLockscreen = false;
	}

	/**
	 * A null text leaves the event's text list empty, as for window-change events.
	 */
	static AccessibilityEvent event(int type, String pack, String clas, String text) {
		AccessibilityEvent e = AccessibilityEvent.obtain(type);
		e.setPackageName(pack);
		e.setClassName(clas);
		if (text != null)
			e.getText().add(text);
		return e;
	}

	@Test
	public void settingsFollowTheAccessibilityService() throws Exception {
		LockscreenSettings s = Robolectric.buildActivity(LockscreenSettings.class).setup().get();
		Phone.settle(50);
		// Both advanced items stay disabled while the service is missing from the enabled
		// accessibility list.
		assertFalse(SettingsTest.enabled(s, "advanced_notifications"));
		assertFalse(SettingsTest.enabled(s, "advanced_notifications_screen"));
		// The notifications item offers to open the system accessibility settings.
		Phone.clickPreference(s, "notifications");
		AlertDialog enable = ShadowAlertDialog.getLatestAlertDialog();
		Phone.started();
		enable.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Phone.settle(20);
		assertEquals(Settings.ACTION_ACCESSIBILITY_SETTINGS, Phone.lastStarted().getAction());

		Settings.Secure.putInt(context.getContentResolver(), Settings.Secure.ACCESSIBILITY_ENABLED, 1);
		// Components are colon-separated, and this app's service comes second, so the check must
		// look past the first entry.
		Settings.Secure.putString(context.getContentResolver(), Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES,
				"com.other/.Service:com.evrorex.ubuntu.lock.screen/com.evrorex.ubuntu.lock.screen.NotificationService");
		// Built again because the settings screen reads the enabled state when it is created.
		s = Robolectric.buildActivity(LockscreenSettings.class).setup().get();
		Phone.settle(50);
		assertTrue(SettingsTest.enabled(s, "advanced_notifications"));
		assertTrue(SettingsTest.enabled(s, "advanced_notifications_screen"));
		Phone.started();
		Phone.clickPreference(s, "advanced_notifications");
		assertEquals(AppImageTextViewActivity.class.getName(), Phone.lastStarted().getComponent().getClassName());
	}

	@Test
	public void excludedAppsAreChosenAndKeptOffTheLockScreen() throws Exception {
		Phone.installAll();
		ActivityController<AppImageTextViewActivity> controller = Robolectric.buildActivity(AppImageTextViewActivity.class);
		final AppImageTextViewActivity apps = controller.setup().get();
		Phone.waitFor(() -> apps.listView.getAdapter() != null);
		assertTrue(apps.rowItems.size() > Phone.APPS.length);
		assertEquals("Alarm", apps.rowItems.get(0).getTitle());
		// Rows start enabled, meaning the app is shown; a click turns Alarm off.
		assertTrue(apps.rowItems.get(0).getEnabled());
		apps.listView.performItemClick(null, 0, 0);
		assertFalse(apps.rowItems.get(0).getEnabled());
		HudTest.selectAllThenNone(apps.selectAll, apps.rowItems);
		// After select-none, this click turns Alarm back on. The saved length counts the disabled
		// rows, which is all rows minus one.
		apps.listView.performItemClick(null, 0, 0);
		apps.save.performClick();
		controller.pause();
		SharedPreferences saved = context.getSharedPreferences("AdvancedNotifications", 0);
		assertEquals(apps.rowItems.size() - 1, saved.getInt("length", 0));

		final AppImageTextViewActivity again = Robolectric.buildActivity(AppImageTextViewActivity.class).setup().get();
		Phone.waitFor(() -> again.listView.getAdapter() != null);
		// The reloaded state has Alarm on and Books off.
		assertTrue(again.rowItems.get(0).getEnabled());
		assertFalse(again.rowItems.get(1).getEnabled());

		// Books is left out; Alarm is not.
		utils.setCheckBoxPref(context, LockscreenSettings.UBUNTU_SECURITY_ENABLER, false);
		mainActivity lock = Robolectric.buildActivity(mainActivity.class).setup().get();
		NotificationService service = Robolectric.buildService(NotificationService.class).create().get();
		TextView shown = (TextView) lock.findViewById(R.id.lock_notifications);
		service.onAccessibilityEvent(event(AccessibilityEvent.TYPE_NOTIFICATION_STATE_CHANGED, "com.example.books", "android.app.Notification", "Chapter 3"));
		// Books is excluded, so its notification leaves the field empty, while Alarm's text
		// appears.
		assertEquals("", shown.getText().toString());
		service.onAccessibilityEvent(event(AccessibilityEvent.TYPE_NOTIFICATION_STATE_CHANGED, "com.example.alarm", "android.app.Notification", "Wake up"));
		assertEquals("Wake up", shown.getText().toString());
	}

	@Test
	public void turningWhileTheAppsLoadClosesTheLoadingDialogWithTheOldScreen() throws Exception {
		// Background tasks wait in the paused executor until runAll, so the loading dialog is
		// still showing when the activity is recreated.
		PausedExecutorService background = new PausedExecutorService();
		ShadowPausedAsyncTask.overrideExecutor(background); // the apps are still loading
		ActivityController<AppImageTextViewActivity> controller = Robolectric.buildActivity(AppImageTextViewActivity.class).setup();
		Dialog loading = ShadowDialog.getLatestDialog();
		assertTrue(loading.isShowing());
		// recreate rebuilds the activity, and the old instance's dialog must close rather than
		// stay showing.
		controller.recreate();
		assertFalse(loading.isShowing());
		// The load finishes afterwards, fills the new instance and leaves no dialog showing.
		background.runAll();
		final AppImageTextViewActivity turned = controller.get();
		Phone.waitFor(() -> turned.listView.getAdapter() != null);
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void appsComingToTheFrontBecomeTheRecentsThatTheRightStripOpens() throws Exception {
		Phone.installAll();
		NotificationService service = Robolectric.buildService(NotificationService.class).create().get();
		// Camera, Books, Camera again, then a Books FrameLayout window. The repeat moves Camera to
		// the front without a duplicate, and the FrameLayout window is not recorded.
		service.onAccessibilityEvent(event(AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED, "com.example.camera", "com.example.camera.Main", null));
		service.onAccessibilityEvent(event(AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED, "com.example.books", "com.example.books.Main", null));
		service.onAccessibilityEvent(event(AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED, "com.example.camera", "com.example.camera.Main", null));
		service.onAccessibilityEvent(event(AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED, "com.example.books", "android.widget.FrameLayout", null));
		SharedPreferences recents = context.getSharedPreferences("HUDChanger", 0);
		assertEquals(2, recents.getInt("length", 0));
		assertEquals("com.example.camera/com.example.camera.Main", recents.getString("Recent0", ""));
		assertEquals("com.example.books/com.example.books.Main", recents.getString("Recent1", ""));

		Robolectric.buildService(HUDRecentsEnabler.class).create();
		Button strip = (Button) HudTest.overlays().get(0).findViewById(R.id.button1);
		// Each swipe opens the next entry: Recent0 first, then Recent1.
		for (int k = 0; k < 2; k++) {
			strip.dispatchTouchEvent(HudTest.touch(MotionEvent.ACTION_DOWN, 300));
			strip.dispatchTouchEvent(HudTest.touch(MotionEvent.ACTION_UP, 0));
			assertEquals(recents.getString("Recent" + k, ""), Phone.lastStarted().getStringExtra("pack"));
		}
	}

	@Test
	public void recentsKeepTenAtMost() throws Exception {
		NotificationService service = Robolectric.buildService(NotificationService.class).create().get();
		// Twelve apps come to the front, and the newest ten stay, newest first: app11 at Recent0
		// down to app2 at Recent9, with app0 and app1 dropped.
		for (int k = 0; k < 12; k++) {
			String pack = Phone.install("App" + k);
			service.onAccessibilityEvent(event(AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED, pack, pack + ".Main", null));
		}
		SharedPreferences recents = context.getSharedPreferences("HUDChanger", 0);
		assertEquals(10, recents.getInt("length", 0));
		assertEquals("com.example.app11/com.example.app11.Main", recents.getString("Recent0", ""));
		assertEquals("com.example.app2/com.example.app2.Main", recents.getString("Recent9", ""));
	}
}
