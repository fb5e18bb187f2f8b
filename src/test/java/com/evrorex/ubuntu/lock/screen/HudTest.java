/*
 * Tests the side strips and the HUD app launcher. The left strip overlay (HUDEnabler) starts HUD,
 * and HUD lists and launches the apps saved in the NewHUDApps preferences. HUDApps chooses those
 * apps, an ordering mode reorders them, and the right strip (HUDRecentsEnabler) reopens a stored
 * recent app through HUD. Apps come from Phone.installAll before each test. reset() clears the
 * static HUD.changingPosition and mainActivity.inLockscreen flags because they outlive a test and
 * would change the next one.
 */
package com.evrorex.ubuntu.lock.screen;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ListView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class HudTest {
	Context context = Phone.context();

	@Before
	public void apps() {
		Phone.installAll();
	}

	@After
	public void reset() {
		HUD.changingPosition = false;
		mainActivity.inLockscreen = false;
	}

	/**
	 * A touch at x with a fixed y of 300 and no meta state; its down time and event time are both
	 * the current uptime.
	 */
	static MotionEvent touch(int action, float x) {
		return MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), action, x, 300, 0);
	}

	/**
	 * The views the strip services added to the window manager, read from its shadow; the tests
	 * take index 0 as the strip.
	 */
	static List<View> overlays() {
		WindowManager wm = (WindowManager) Phone.context().getSystemService(Context.WINDOW_SERVICE);
		return ((ShadowWindowManagerImpl) Shadow.extract(wm)).getViews();
	}

	/**
	 * Writes the HUD list in the form HUD reads: App<k> and Pack<k> pairs plus length. Packages
	 * follow Phone.install, so choose("Maps") gives App0=Maps, Pack0=com.example.maps and
	 * length=1.
	 */
	void choose(String... labels) {
		SharedPreferences.Editor e = context.getSharedPreferences("NewHUDApps", 0).edit();
		for (int k = 0; k < labels.length; k++)
			e.putString("App" + k, labels[k]).putString("Pack" + k, "com.example." + labels[k].toLowerCase());
		// commit writes synchronously, so the list is in place before the next activity is built.
		e.putInt("length", labels.length).commit();
	}

	/**
	 * setup runs the activity through to resumed, but the adapter is filled by later work, so the
	 * wait ends only once it exists.
	 */
	static HUD openHud(ActivityController<HUD> controller) throws Exception {
		final HUD hud = controller.setup().get();
		Phone.waitFor(() -> hud.adapter != null);
		return hud;
	}

	@Test
	public void leftStripOpensHudThatLaunchesAndCountsTheChosenApp() throws Exception {
		HUDEnabler strip = Robolectric.buildService(HUDEnabler.class).create().get();
		View view = overlays().get(0);
		Button b = (Button) view.findViewById(R.id.button1);
		// A down at x=2 by the left edge followed by a move to x=150 is the swipe that opens HUD.
		b.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, 2));
		b.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, 150));
		assertEquals(HUD.class.getName(), Phone.lastStarted().getComponent().getClassName());

		// The "visible" and "gone" broadcasts switch the strip background between translucent grey
		// and fully transparent (0).
		context.sendBroadcast(new Intent("visible"));
		Phone.settle(50);
		assertEquals(0xB4646464, ((ColorDrawable) b.getBackground()).getColor());
		context.sendBroadcast(new Intent("gone"));
		Phone.settle(50);
		assertEquals(0, ((ColorDrawable) b.getBackground()).getColor());

		choose("Maps", "Camera");
		ActivityController<HUD> controller = Robolectric.buildActivity(HUD.class);
		HUD hud = openHud(controller);
		assertEquals(2, hud.adapter.getCount());
		// Item titles hold the package name, not the label.
		assertEquals("com.example.maps", hud.adapter.getItem(0).getTitle());
		hud.shorcuts.performItemClick(null, 0, 0);
		assertEquals("com.example.maps", Phone.lastStarted().getComponent().getPackageName());
		// The launch count is written on pause. Its key joins package, activity and label with
		// commas, so one Maps launch gives com.example.maps,com.example.maps.Main,Maps → 1.
		controller.pause();
		assertEquals(1, context.getSharedPreferences("LauncherFrequents", 0).getInt("com.example.maps,com.example.maps.Main,Maps", 0));
		strip.onDestroy();
	}

	@Test
	public void homeButtonGoesHome() throws Exception {
		HUD hud = openHud(Robolectric.buildActivity(HUD.class));
		hud.home.performClick();
		Intent home = Phone.lastStarted();
		assertTrue(home.hasCategory(Intent.CATEGORY_HOME));
		// After sending the home intent, HUD finishes itself.
		assertTrue(hud.isFinishing());
	}

	@Test
	public void dragToFarRightGoesHome() {
		Robolectric.buildService(HUDEnabler.class).create();
		Button b = (Button) overlays().get(0).findViewById(R.id.button1);
		int width = context.getResources().getDisplayMetrics().widthPixels;
		b.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, 2));
		// A drag to 50 px short of the right edge starts HUD and then the home screen, in that
		// order, since started() lists the oldest first.
		b.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, width - 50));
		List<Intent> started = Phone.started();
		assertEquals(HUD.class.getName(), started.get(0).getComponent().getClassName());
		assertTrue(started.get(1).hasCategory(Intent.CATEGORY_HOME));
	}

	/** Select-all checks every row, a second tap unchecks them all. */
	static void selectAllThenNone(Button selectAll, List<AppListRowItemCheck> rows) {
		selectAll.performClick();
		for (AppListRowItemCheck item : rows)
			assertTrue(item.getEnabled());
		selectAll.performClick();
		for (AppListRowItemCheck item : rows)
			assertFalse(item.getEnabled());
	}

	@Test
	public void hudAppsTogglesSelectsAndSaves() throws Exception {
		ActivityController<HUDApps> controller = Robolectric.buildActivity(HUDApps.class);
		final HUDApps apps = controller.setup().get();
		Phone.waitFor(() -> apps.listView.getAdapter() != null);
		assertEquals(Phone.APPS.length + 1, apps.rowItems.size()); // and this app's settings
		// A click toggles row 1, so two clicks return it to off.
		apps.listView.performItemClick(null, 1, 1);
		assertTrue(apps.rowItems.get(1).getEnabled());
		apps.listView.performItemClick(null, 1, 1);
		assertFalse(apps.rowItems.get(1).getEnabled());
		selectAllThenNone(apps.selectAll, apps.rowItems);
		// After select-none, row 2 (Camera here) is the only row on, so the saved list has length
		// 1.
		apps.listView.performItemClick(null, 2, 2);
		apps.save.performClick();
		controller.pause();
		SharedPreferences saved = context.getSharedPreferences("NewHUDApps", 0);
		assertEquals(1, saved.getInt("length", 0));
		assertEquals("Camera", saved.getString("App0", ""));
		assertEquals("com.example.camera", saved.getString("Pack0", ""));

		// A freshly opened HUD shows the list just saved.
		HUD hud = openHud(Robolectric.buildActivity(HUD.class));
		assertEquals("com.example.camera", hud.adapter.getItem(0).getTitle());
	}

	@Test
	public void orderingModeMovesARowAndSavesTheOrder() throws Exception {
		choose("Alarm", "Books", "Camera");
		LockscreenSettings settings = Robolectric.buildActivity(LockscreenSettings.class).setup().get();
		Phone.settle(50);
		// The order selector sets the static HUD.changingPosition, which makes the next HUD open
		// in ordering mode.
		Phone.clickPreference(settings, "ubuntu_hud_app_order_selector");
		assertTrue(HUD.changingPosition);

		ActivityController<HUD> controller = Robolectric.buildActivity(HUD.class);
		HUD hud = openHud(controller);
		Phone.settle(100);
		ListView list = hud.shorcuts;
		View first = list.getChildAt(0);
		// A long click on row 0 (Alarm) picks the row up, and the listener returns true to consume
		// it.
		assertTrue(list.getOnItemLongClickListener().onItemLongClick(list, first, 0, 0));
		// The middle of row 2 in list coordinates. Releasing there puts Alarm at index 2 and
		// shifts Books and Camera up to 0 and 1.
		float target = list.getChildAt(2).getTop() + list.getChildAt(2).getHeight() / 2f;
		list.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 5, target, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 5, target, 0));
		assertEquals("com.example.alarm", hud.adapter.getItem(2).getTitle());
		// Pausing saves the new order: App0 is Books and App2 is Alarm, so a new HUD starts with
		// Books.
		controller.pause();

		SharedPreferences saved = context.getSharedPreferences("NewHUDApps", 0);
		assertEquals("Books", saved.getString("App0", ""));
		assertEquals("Alarm", saved.getString("App2", ""));
		HUD next = openHud(Robolectric.buildActivity(HUD.class));
		assertEquals("com.example.books", next.adapter.getItem(0).getTitle());
	}

	@Test
	public void rightStripOpensTheStoredRecentAppThroughHud() throws Exception {
		// A one-entry recents list in the package/activity form that the HUDChanger preferences
		// hold.
		context.getSharedPreferences("HUDChanger", 0).edit().putString("Recent0", "com.example.books/com.example.books.Main")
				.putInt("length", 1).commit();
		Robolectric.buildService(HUDRecentsEnabler.class).create();
		View view = overlays().get(0);
		Button b = (Button) view.findViewById(R.id.button1);
		// A down at x=300 and an up at x=0 make a leftward swipe, which starts HUD with the recent
		// entry as its "pack" extra.
		b.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, 300));
		b.dispatchTouchEvent(touch(MotionEvent.ACTION_UP, 0));
		Intent toHud = Phone.lastStarted();
		assertEquals("com.example.books/com.example.books.Main", toHud.getStringExtra("pack"));

		// When it is given a pack extra, HUD starts that activity directly and then finishes
		// itself.
		HUD hud = Robolectric.buildActivity(HUD.class, toHud).setup().get();
		assertEquals("com.example.books.Main", Phone.lastStarted().getComponent().getClassName());
		assertTrue(hud.isFinishing());
	}
}
