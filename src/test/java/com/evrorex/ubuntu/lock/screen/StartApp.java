/*
 * Runs the app in Robolectric for viewing: it installs the Phone apps, serves files from the
 * stub.root directory on port 443, and opens LockscreenSettings and then Launcher. It saves a
 * screenshot of each once its content has been drawn. The server is stopped in finally so the port
 * is freed even when a wait fails.
 */
package com.evrorex.ubuntu.lock.screen;

import android.view.View;
import android.widget.GridView;

import com.evrorex.ubuntu.lock.screen.launcher.Launcher;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

import stubs.StubFileServer;

/**
 * Starts the app on Robolectric, its host here (not a test: the test run leaves it out). It
 * installs launcher apps as a phone has them, starts the stand-in file server, opens the settings
 * (the launcher entry) and the launcher (HOME), and writes a screenshot of each under target/.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
	@Test
	public void start() throws Exception {
		Phone.installAll();
		StubFileServer server = StubFileServer.start(new File(System.getProperty("stub.root")), 443);
		try {
			LockscreenSettings settings = Robolectric.buildActivity(LockscreenSettings.class).setup().get();
			// Waits until rows are attached; before the list has children, the picture would show
			// no rows.
			Phone.waitFor(() -> settings.getListView().getChildCount() > 0);
			Phone.screenshot(settings, new File("target/settings.png"));
			Launcher launcher = Robolectric.buildActivity(Launcher.class).setup().get();
			// The apps page in place, with its short grid filled.
			View strip = launcher.findViewById(R.id.launcher_base_scroll_view);
			View apps = launcher.findViewById(R.id.apps_layout);
			GridView grid = (GridView) launcher.findViewById(R.id.app_list_view);
			// The launcher is ready once the strip has scrolled to the apps page and every grid
			// item has a child view, so no app is left out of the picture.
			Phone.waitFor(() -> strip.getScrollX() == apps.getLeft() && grid.getCount() > 0 && grid.getChildCount() == grid.getCount());
			Phone.screenshot(launcher, new File("target/launcher.png"));
		} finally {
			server.stop();
		}
	}
}
