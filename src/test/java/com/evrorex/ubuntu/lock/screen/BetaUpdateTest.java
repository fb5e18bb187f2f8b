/*
 * Tests the beta-update check that opening the settings screen runs, and the online code lookup,
 * against a stub file server that serves files from a temporary folder. serve() writes the files
 * and starts the server before each test. stop() shuts the server down only if the test has not
 * already stopped it and cleared the field. The first test follows an offer from acceptance to a
 * rejected download, the second shows three cases with no dialog, and the third reads the served
 * code file.
 */
package com.evrorex.ubuntu.lock.screen;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Environment;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

import stubs.StubFileServer;

@RunWith(RobolectricTestRunner.class)
public class BetaUpdateTest {
	@Rule
	public TemporaryFolder www = new TemporaryFolder();
	Context context = Phone.context();
	StubFileServer server;

	/**
	 * Missing parent folders are created first, so nested host/folder/file paths can be written
	 * under the server root; the text is stored as UTF-8 bytes.
	 */
	static void write(File root, String path, String text) throws Exception {
		File file = new File(root, path);
		file.getParentFile().mkdirs();
		Files.write(file.toPath(), text.getBytes("UTF-8"));
	}

	@Before
	public void serve() throws Exception {
		File root = www.getRoot();
		// The update description has a message line, a package link and the version 7. The offer
		// test expects the message as the dialog prefix and 7 as the stored betaVersion.
		write(root, "downloads.example/Ubuntu Lockscreen/BetaUpdate.txt", "Faster unlock\nhttps://downloads.example/beta/update.apk\n7\n");
		// This content is not a valid package, so the download is expected to end in the update
		// error toast and leave no saved file.
		write(root, "downloads.example/beta/update.apk", "not a signed package");
		// Three lines, of which checkCode is expected to return only the last one, "last".
		write(root, "downloads.example/5562756e7475204c6f636b73637265656e2042797061737320436f646573.txt", "first\nsecond\nlast\n");
		// Started after every file is written, so each request finds its file.
		server = StubFileServer.start(root, 443);
	}

	@After
	public void stop() {
		// The field is null when a test stopped the server itself, which avoids stopping it twice.
		if (server != null)
			server.stop();
	}

	/**
	 * Opening settings starts the check; settle gives the background fetch 1.5 s of main-looper
	 * time to show a dialog, if one is coming.
	 */
	void openSettingsAndWait() throws Exception {
		Robolectric.buildActivity(LockscreenSettings.class).setup();
		Phone.settle(1500);
	}

	@Test
	public void newerVersionIsOfferedDownloadedAndRejectedWhenUnsigned() throws Exception {
		// beta_updates must be on, since the second test shows that no offer appears with it off.
		utils.setCheckBoxPref(context, "beta_updates", true);
		Robolectric.buildActivity(LockscreenSettings.class).setup();
		// The description is fetched off the main thread, hence the wait; matching the message
		// prefix avoids picking up some other dialog.
		Phone.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().startsWith("Faster unlock"));
		AlertDialog offer = ShadowAlertDialog.getLatestAlertDialog();
		offer.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Phone.settle(20);
		// Accepting stores the offered version straight away, so a later check against "7" offers
		// nothing.
		assertEquals("7", utils.getStringPref(context, "betaVersion", ""));

		String error = context.getString(R.string.beta_update_error);
		Phone.waitFor(() -> ShadowToast.getTextOfLatestToast() != null && ShadowToast.getTextOfLatestToast().startsWith(error));
		// The rejected download leaves no package file in external storage.
		assertFalse(new File(Environment.getExternalStorageDirectory(), "UbuntuLockscreenBETA.apk").exists());
	}

	@Test
	public void nothingIsOfferedWhenUpToDateOffOrUnreachable() throws Exception {
		utils.setCheckBoxPref(context, "beta_updates", true);
		// The stored version equals the served one, so nothing newer is offered.
		utils.setStringPref(context, "betaVersion", "7");
		openSettingsAndWait();
		assertNull(ShadowAlertDialog.getLatestAlertDialog());

		utils.setStringPref(context, "betaVersion", "");
		// With the version cleared an offer would follow, so turning beta_updates off must be what
		// suppresses it.
		utils.setCheckBoxPref(context, "beta_updates", false);
		openSettingsAndWait();
		assertNull(ShadowAlertDialog.getLatestAlertDialog());

		utils.setCheckBoxPref(context, "beta_updates", true);
		// With the server gone the fetch fails, and that failure must produce no dialog.
		server.stop();
		server = null;
		openSettingsAndWait();
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
	}

	@Test
	public void checkCodeReturnsTheLastLineOrNothingWhenDown() {
		assertEquals("last", PasswordResetOnline.checkCode());
		server.stop();
		server = null;
		// When the server can't be reached, the result is the empty string.
		assertEquals("", PasswordResetOnline.checkCode());
	}
}
