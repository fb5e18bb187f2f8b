/*
 * Exercises the Launcher activity with the Phone apps installed. It covers the pages and scroll
 * strip, the short and long app grids, the frequents row kept in the LauncherFrequents
 * preferences, long-press marks, the broadcasts the launcher handles, the widget listing and the
 * video gallery filled from a feed. open() builds the launcher for each test and waits for
 * background loading to install the short grid and the frequents adapter, because that work
 * replaces most of the fields the tests read. close() resets statics so the next test does not
 * inherit them. Loading and reloading run off the main thread, so results are read through
 * Phone.waitFor and through copies of adapter items rather than the live lists.
 */
package com.evrorex.ubuntu.lock.screen.launcher;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProviderInfo;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.evrorex.ubuntu.lock.screen.Phone;
import com.evrorex.ubuntu.lock.screen.R;
import com.evrorex.ubuntu.lock.screen.mainActivity;
import com.evrorex.ubuntu.lock.screen.utils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.util.Collections;
import java.util.List;

import stubs.StubFileServer;

@RunWith(RobolectricTestRunner.class)
public class LauncherTest {
	Context context = Phone.context();
	ActivityController<Launcher> controller;
	Launcher launcher;

	@Before
	public void open() throws Exception {
		Phone.installAll();
		controller = Robolectric.buildActivity(Launcher.class).setup();
		launcher = controller.get();
		// The short grid and the frequents adapter are set by loading work after setup. Without
		// this wait, test bodies would see null or stale adapters.
		Phone.waitFor(() -> launcher.listView.getAdapter() == launcher.adapterShort && launcher.frequentAdapter != null);
		// Clears the starts made while launching so that each test's lastStarted reflects its own
		// actions.
		Phone.started();
	}

	@After
	public void close() {
		// longClickAction and inLockscreen are static and outlive this activity. Without these
		// resets, the next test would start in their changed state.
		launcher.cancel = true;
		Launcher.longClickAction = 0;
		mainActivity.inLockscreen = false;
	}

	/**
	 * Labels are trimmed so comparisons ignore any surrounding whitespace.
	 */
	static List<String> labels(List<AppsListAdapterHelper> items) {
		List<String> labels = new java.util.ArrayList<String>();
		for (AppsListAdapterHelper item : items)
			labels.add(item.getLabel().trim());
		return labels;
	}

	/** A copy of the adapter's items, which the launcher's background work refills. */
	static List<AppsListAdapterHelper> items(android.widget.ListAdapter adapter) {
		// Throws ClassCastException if the adapter is not an AppsListAdapter.
		return new java.util.ArrayList<AppsListAdapterHelper>(((AppsListAdapter) adapter).items);
	}

	@Test
	public void opensOnTheAppsPageAndTapsCountIntoFrequents() throws Exception {
		// Screen 2 is the apps page, where the launcher opens. The short grid holds six entries,
		// ordered so that Alarm comes first.
		assertEquals(2, launcher.screen);
		reaches(R.id.apps_layout);
		assertEquals(View.VISIBLE, launcher.findViewById(R.id.apps_indicator).getVisibility());
		List<AppsListAdapterHelper> grid = items(launcher.listView.getAdapter());
		assertEquals(6, grid.size());
		assertEquals("Alarm", labels(grid).get(0));
		assertTrue(labels(items(launcher.frequentAdapter)).isEmpty());

		// Position 1 starts the books app and counts one tap for it.
		launcher.listView.performItemClick(null, 1, 1);
		assertEquals("com.example.books", Phone.lastStarted().getComponent().getPackageName());
		controller.pause().resume();
		Phone.settle(300); // the resume's app check re-sorts the list that a tap reads
		launcher.listView.performItemClick(null, 0, 0);
		// Books shows in the frequents from the first tap. The later tap at position 0, made after
		// the re-sort, is written for Alarm by the pause under a package,class,label key.
		Phone.waitFor(() -> labels(launcher.frequentAdapter.items).equals(Collections.singletonList("Books")));
		controller.pause();
		assertEquals(1, context.getSharedPreferences("LauncherFrequents", 0).getInt("com.example.alarm,com.example.alarm.Main,Alarm", 0));
	}

	/**
	 * Compares icons by the colour of their centre pixel. Throws ClassCastException unless the
	 * icon is a BitmapDrawable.
	 */
	static int centre(android.graphics.drawable.Drawable icon) {
		android.graphics.Bitmap bitmap = ((android.graphics.drawable.BitmapDrawable) icon).getBitmap();
		return bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2);
	}

	@Test
	public void knownAppsShowTheBundledIconsInGridAndFrequents() throws Exception {
		// These two packages get the bundled map and camera icons whatever their labels. The
		// counts 5 and 3 order the frequents with Atlas before Snap.
		Phone.install("com.google.android.apps.maps", "com.google.android.maps.MapsActivity", "Atlas");
		Phone.install("com.android.gallery3d", "com.android.camera.CameraLauncher", "Snap");
		context.getSharedPreferences("LauncherFrequents", 0).edit()
				.putInt("com.google.android.apps.maps,com.google.android.maps.MapsActivity,Atlas", 5)
				.putInt("com.android.gallery3d,com.android.camera.CameraLauncher,Snap", 3).commit();
		controller.pause().resume();
		List<AppsListAdapterHelper> all = Phone.waitFor(() -> items(launcher.adapterLong), items -> items.size() == Phone.APPS.length + 3);
		List<AppsListAdapterHelper> grid = Phone.waitFor(() -> items(launcher.listView.getAdapter()), items -> labels(items).contains("Atlas"));
		// The broadcast makes the launcher reload its frequents from the stored counts.
		context.sendBroadcast(new Intent("com.evrorex.ubuntu.lock.screen.launcher.NOTIFY_DATA_CHANGE"));
		List<AppsListAdapterHelper> frequents = Phone.waitFor(() -> items(launcher.frequentAdapter),
				items -> labels(items).equals(java.util.Arrays.asList("Atlas", "Snap")));
		int map = centre(context.getResources().getDrawable(R.drawable.map_app));
		int camera = centre(context.getResources().getDrawable(R.drawable.camera_app));
		assertEquals(map, centre(frequents.get(0).getAppIcon()));
		assertEquals(camera, centre(frequents.get(1).getAppIcon()));
		assertEquals("Atlas", labels(grid).get(1));
		assertEquals(map, centre(grid.get(1).getAppIcon()));
		// In the full list Snap sits at index 10 and still carries the bundled camera icon.
		assertEquals("Snap", labels(all).get(10));
		assertEquals(camera, centre(all.get(10).getAppIcon()));
	}

	@Test
	public void arrowsSwitchTheGridAndFrequents() throws Exception {
		// Zebra brings the full list to ten entries.
		Phone.install("Zebra");
		controller.pause().resume();
		Phone.waitFor(() -> launcher.adapterLong.getCount() == 10 && launcher.listView.getAdapter() == launcher.adapterShort);
		launcher.expandColapseGrid(null);
		assertSame(launcher.adapterLong, launcher.listView.getAdapter());
		// Ten apps in three columns (a small portrait screen) take four rows.
		float scale = context.getResources().getDisplayMetrics().density;
		// Ten items in three columns need ceil(10/3) = 4 rows, each 130 dp scaled by density. At
		// density 1.5 that is 4 × 195 = 780 px.
		assertEquals(4 * (int) (130 * scale), launcher.listView.getLayoutParams().height);
		launcher.expandColapseGrid(null);
		assertSame(launcher.adapterShort, launcher.listView.getAdapter());

		launcher.expandColapseFrequents(null);
		// The frequents row hides and shows asynchronously, so its visibility is awaited.
		Phone.waitFor(() -> launcher.frequentList.getVisibility() == View.GONE);
		launcher.expandColapseFrequents(null);
		Phone.waitFor(() -> launcher.frequentList.getVisibility() == View.VISIBLE);
	}

	@Test
	public void longPressShowsMarksThatUninstallOrResetTheCount() throws Exception {
		// The long press turns the marks on. The row is built again through getView so the mark's
		// state can be read.
		launcher.listView.getOnItemLongClickListener().onItemLongClick(launcher.listView, null, 0, 0);
		View row = launcher.adapterShort.getView(0, null, launcher.listView);
		View mark = row.findViewById(R.id.imageView1);
		assertEquals(View.VISIBLE, mark.getVisibility());
		mark.performClick();
		Intent uninstall = Phone.lastStarted();
		assertEquals(Intent.ACTION_DELETE, uninstall.getAction());
		// The mark on the grid's first app, Alarm, sends an uninstall request for its package.
		assertEquals("package:com.example.alarm", uninstall.getDataString());

		// Seeds a count for Maps; the broadcast reload then lists it as the only frequent.
		context.getSharedPreferences("LauncherFrequents", 0).edit().putInt("com.example.maps,com.example.maps.Main,Maps", 3).commit();
		context.sendBroadcast(new Intent("com.evrorex.ubuntu.lock.screen.launcher.NOTIFY_DATA_CHANGE"));
		Phone.waitFor(() -> labels(launcher.frequentAdapter.items).equals(Collections.singletonList("Maps")));
		launcher.frequentList.getOnItemLongClickListener().onItemLongClick(launcher.frequentList, null, 0, 0);
		AppsListAdapter shown = (AppsListAdapter) launcher.frequentList.getAdapter();
		View frequent = launcher.frequentAdapter.getView(0, null, launcher.frequentList);
		frequent.findViewById(R.id.imageView1).performClick();
		// The frequent's mark writes zero rather than removing the key, since the default of -1
		// would show a removal.
		assertEquals(0, context.getSharedPreferences("LauncherFrequents", 0).getInt("com.example.maps,com.example.maps.Main,Maps", -1));
		Phone.waitFor(() -> labels(launcher.frequentAdapter.items).isEmpty());
		// The reload built a new list; the grid on screen kept its own until replaced.
		assertEquals(Collections.singletonList("Maps"), labels(shown.items));
	}

	/**
	 * Events are stamped with the current uptime. y is fixed at 200 because only horizontal motion
	 * matters to the strip.
	 */
	static MotionEvent touch(int action, float x) {
		return MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), action, x, 200, 0);
	}

	/** Waits until the strip has scrolled to the page. */
	void reaches(int page) throws Exception {
		Phone.waitFor(() -> launcher.launcherScroll.getScrollX() == launcher.findViewById(page).getLeft());
	}

	@Test
	public void pageButtonsSwipesIdleBarAndAppCount() throws Exception {
		shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1)); // a user's pause: the scroll animates
		launcher.findViewById(R.id.music).performClick();
		// Screen numbers follow the page buttons: music is 0, apps 2 and videos 3.
		assertEquals(0, launcher.screen);
		assertEquals(View.VISIBLE, launcher.findViewById(R.id.music_indicator).getVisibility());
		reaches(R.id.music_layout);
		launcher.findViewById(R.id.videos).performClick();
		assertEquals(3, launcher.screen);
		reaches(R.id.video_layout);

		// A swipe to the right moves one page left.
		launcher.launcherScroll.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, 50));
		// Moving right by 200 px in all, from x 50 to 250, steps from videos (3) to apps (2), a
		// single page.
		launcher.launcherScroll.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, 100));
		launcher.launcherScroll.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, 150));
		launcher.launcherScroll.dispatchTouchEvent(touch(MotionEvent.ACTION_UP, 250));
		assertEquals(2, launcher.screen);
		reaches(R.id.apps_layout);

		// Left idle, the page-button bar hides on its own.
		Phone.waitFor(() -> launcher.screensButtons.getVisibility() == View.GONE);

		Phone.install("Zebra");
		controller.pause().resume();
		// Installing Zebra raises the full list by one, to Phone.APPS.length + 2.
		Phone.waitFor(() -> launcher.adapterLong.getCount() == Phone.APPS.length + 2);
	}

	@Test
	public void broadcastsActAsTheCodeSays() throws Exception {
		// Two tasks, with books on top and maps under it. After DONT_START and a resume, the
		// launcher starts the task beneath the top one.
		ActivityManager.RunningTaskInfo top = new ActivityManager.RunningTaskInfo();
		top.baseActivity = new ComponentName("com.example.books", "com.example.books.Main");
		ActivityManager.RunningTaskInfo under = new ActivityManager.RunningTaskInfo();
		under.baseActivity = new ComponentName("com.example.maps", "com.example.maps.Main");
		shadowOf((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(java.util.Arrays.asList(top, under));
		context.sendBroadcast(new Intent("Ubuntu.Launcher.DONT_START"));
		Phone.settle(20);
		controller.pause().resume();
		assertEquals(under.baseActivity, Phone.lastStarted().getComponent());
		// One delivery each, however often the launcher came back.
		assertEquals(1, shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getRegisteredReceivers().stream()
				.filter(r -> r.getIntentFilter().hasAction("com.evrorex.ubuntu.lock.screen.launcher.NOTIFY_DATA_CHANGE")).count());

		// Each broadcast is handled on the main looper, so a settle comes before its effect is
		// checked.
		context.sendBroadcast(new Intent("com.evrorex.ubuntu.lock.screen.launcher.DONT_OVERRIDE"));
		Phone.settle(20);
		assertFalse(launcher.override);

		context.sendBroadcast(new Intent("com.evrorex.ubuntu.lock.screen.launcher.CLOSE_LAUNCHER"));
		Phone.settle(20);
		assertTrue(launcher.isFinishing());
	}

	@Test
	public void listWidgetsReturnsTheInstalledProviders() throws Exception {
		// listWidgets takes no arguments. The test builds mainActivity, with security switched
		// off, before calling it.
		utils.setCheckBoxPref(context, "security_enabler", false);
		Robolectric.buildActivity(mainActivity.class).setup();
		AppWidgetProviderInfo clock = new AppWidgetProviderInfo();
		clock.provider = new ComponentName("com.example.alarm", "com.example.alarm.ClockWidget");
		shadowOf(AppWidgetManager.getInstance(context)).addInstalledProvider(clock);
		// The result holds exactly the providers registered with the shadow AppWidgetManager.
		List<AppWidgetProviderInfo> widgets = HomeScreen.listWidgets();
		assertEquals(1, widgets.size());
		assertEquals(clock.provider, widgets.get(0).provider);
	}

	@Test
	public void videosArrowFillsTheGalleryFromTheFeed() throws Exception {
		// Serves the feed from the stub.root directory on port 443. It is stopped in finally so a
		// failed wait does not leave the port bound.
		StubFileServer server = StubFileServer.start(new File(System.getProperty("stub.root")), 443);
		try {
			showVideos();
			// After a full stop and restart, showing the row must load the gallery again.
			controller.pause().stop().restart().resume();
			showVideos();
		} finally {
			server.stop();
		}
	}

	void showVideos() throws Exception {
		// The old adapter is kept so that the wait ends only when the feed load installs a new
		// one.
		final android.widget.SpinnerAdapter before = launcher.subscriptionsGallery.getAdapter();
		launcher.findViewById(R.id.flechaShowHideSubscriptions).performClick();
		// The arrow toggles the subscriptions row, first hiding it and then showing it, and the
		// wait below shows that showing starts the load.
		assertEquals(View.GONE, launcher.videoSubscriptions.getVisibility());
		launcher.findViewById(R.id.flechaShowHideSubscriptions).performClick();
		assertEquals(View.VISIBLE, launcher.videoSubscriptions.getVisibility());
		android.widget.SpinnerAdapter videos = Phone.waitFor(() -> launcher.subscriptionsGallery.getAdapter(), adapter -> adapter != before);
		// Three videos came back, and item 1 holds the second one's title.
		assertEquals(3, videos.getCount());
		View item = videos.getView(1, null, launcher.subscriptionsGallery);
		assertEquals("Second sample video", ((TextView) item.findViewById(R.id.userVideoTitleTextView)).getText().toString());
	}

	@Test
	public void videosRowStaysEmptyWithTheFeedDown() throws Exception {
		// With no server started, the feed can't be reached. A second of settling leaves the row
		// shown but its gallery without an adapter.
		launcher.findViewById(R.id.flechaShowHideSubscriptions).performClick();
		launcher.findViewById(R.id.flechaShowHideSubscriptions).performClick();
		Phone.settle(1000);
		assertEquals(View.VISIBLE, launcher.videoSubscriptions.getVisibility());
		assertNull(launcher.subscriptionsGallery.getAdapter());
	}
}
