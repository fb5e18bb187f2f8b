/*
 * Tests the BackButton service, a window at the bottom of the screen whose button turns touches
 * into a back key event or the recents screen. The service is created directly, and its window is
 * taken as the newest view in the shadow WindowManager. Touches go to the button, and their
 * effects are read from recorded activity starts and from the file named by INPUT_LOG, which gains
 * a line per sent command. Nothing counts until a first release; after that, an upward swipe
 * starting near the bottom sends back, and a move far enough right starts recents.
 */
package com.evrorex.ubuntu.lock.screen.launcher;

import static org.junit.Assert.*;

import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

import com.evrorex.ubuntu.lock.screen.LockscreenSettings;
import com.evrorex.ubuntu.lock.screen.Phone;
import com.evrorex.ubuntu.lock.screen.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class BackButtonTest {

	/**
	 * Builds an event at (x, y) with zero down and event times and no meta state.
	 */
	static MotionEvent touch(int action, float x, float y) {
		return MotionEvent.obtain(0, 0, action, x, y, 0);
	}

	@Test
	public void bottomStripFollowsItsCheckboxAndSwipesSendBackOrRecents() throws Exception {
		LockscreenSettings settings = Robolectric.buildActivity(LockscreenSettings.class).setup().get();
		Phone.settle(50);
		// Clears the started-service record so the check after the tick sees BackButton starting.
		Phone.services(false);
		Phone.clickPreferenceChange(settings, "hide_navigation_bar", true);
		assertTrue(Phone.services(false).contains(BackButton.class.getName()));

		Robolectric.buildService(BackButton.class).create();
		WindowManager wm = (WindowManager) Phone.context().getSystemService(WindowManager.class);
		java.util.List<View> windows = ((ShadowWindowManagerImpl) Shadow.extract(wm)).getViews();
		// The service's strip is the newest window added.
		View strip = windows.get(windows.size() - 1);
		assertEquals(Gravity.BOTTOM, ((WindowManager.LayoutParams) strip.getLayoutParams()).gravity);
		View button = strip.findViewById(R.id.button1);
		int width = Phone.context().getResources().getDisplayMetrics().widthPixels;
		int height = Phone.context().getResources().getDisplayMetrics().heightPixels;

		File log = new File(System.getenv("INPUT_LOG"));
		// Deleted first, so the file's existence proves that these touches sent a command.
		log.delete();
		button.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, 10, height / 2));
		button.dispatchTouchEvent(touch(MotionEvent.ACTION_UP, 10, height / 2));
		assertFalse(log.exists()); // nothing before a first touch is released

		// Starting 5 px above the bottom edge and moving to mid-height makes an upward swipe. The
		// release sends one back key (KEYCODE_BACK is 4), written asynchronously, hence the wait.
		button.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, 10, height - 5));
		button.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, 10, height / 2));
		button.dispatchTouchEvent(touch(MotionEvent.ACTION_UP, 10, height / 2));
		Phone.waitFor(() -> log.exists() && Files.readAllLines(log.toPath()).size() == 1);
		assertEquals("keyevent 4", Files.readAllLines(log.toPath()).get(0));

		// Clears earlier starts. A move within 10 px of the right edge starts recents during the
		// move itself, with no release.
		Phone.started();
		button.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, width - 10, height / 2));
		assertEquals("com.android.systemui.recent.RecentsActivity", Phone.lastStarted().getComponent().getClassName());

		// Unticking stops the service, as the stopped-service record shows.
		Phone.clickPreferenceChange(settings, "hide_navigation_bar", false);
		assertTrue(Phone.services(true).contains(BackButton.class.getName()));
	}

	/**
	 * In landscape, the same bottom-start swipe gives back, and half the width separates back from
	 * recents. A move 10 px left of centre gives back, and a move 10 px right of it gives recents.
	 */
	@Test
	@Config(qualifiers = "land")
	public void landscapeSwipesFireAtTheSameHeightAndSplitAtHalfTheWidth() throws Exception {
		Robolectric.buildService(BackButton.class).create();
		WindowManager wm = (WindowManager) Phone.context().getSystemService(WindowManager.class);
		java.util.List<View> windows = ((ShadowWindowManagerImpl) Shadow.extract(wm)).getViews();
		View button = windows.get(windows.size() - 1).findViewById(R.id.button1);
		int width = Phone.context().getResources().getDisplayMetrics().widthPixels;
		int height = Phone.context().getResources().getDisplayMetrics().heightPixels;
		File log = new File(System.getenv("INPUT_LOG"));
		log.delete();
		Phone.started();

		// A release first, so that the gesture after it counts.
		button.dispatchTouchEvent(touch(MotionEvent.ACTION_UP, 10, height));
		button.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, width / 2 - 10, height - 5));
		assertTrue(Phone.started().isEmpty()); // not yet swiped up
		button.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, width / 2 - 10, height / 2));
		button.dispatchTouchEvent(touch(MotionEvent.ACTION_UP, width / 2 - 10, height / 2));
		Phone.waitFor(() -> log.exists() && Files.readAllLines(log.toPath()).size() == 1);
		assertEquals("keyevent 4", Files.readAllLines(log.toPath()).get(0));
		// The back swipe starts no activity.
		assertTrue(Phone.started().isEmpty());

		button.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, width / 2 + 10, height / 2));
		assertEquals("com.android.systemui.recent.RecentsActivity", Phone.lastStarted().getComponent().getClassName());
	}
}
