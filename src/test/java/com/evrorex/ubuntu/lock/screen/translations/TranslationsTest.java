/*
 * Tests the translation editor. Select lists the languages, and a pick opens ListViewActivity with
 * one row per string line of the bundled default.txt. Its buttons load a saved file, save edits to
 * a file named after the language on external storage, or mail that file. Mail goes over SMTP to
 * the host and port set as system properties before each test, where GreenMail listens when a test
 * starts it. The properties are cleared afterwards so they don't reach other tests.
 */
package com.evrorex.ubuntu.lock.screen.translations;

import static org.junit.Assert.*;

import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.evrorex.ubuntu.lock.screen.Phone;
import com.evrorex.ubuntu.lock.screen.R;
import com.icegreen.greenmail.configuration.GreenMailConfiguration;
import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.ServerSetupTest;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class TranslationsTest {
	Context context = Phone.context();
	File saved = new File(Environment.getExternalStorageDirectory(), "Spanish.txt");

	@Before
	public void smtpHere() {
		System.setProperty("mail.smtp.host", "127.0.0.1");
		System.setProperty("mail.smtp.port", String.valueOf(ServerSetupTest.SMTP.getPort()));
	}

	@After
	public void clear() {
		System.clearProperty("mail.smtp.host");
		System.clearProperty("mail.smtp.port");
	}

	ListViewActivity openSpanish() throws Exception {
		Select select = Robolectric.buildActivity(Select.class).setup().get();
		ListView languages = select.getListView();
		// Row 29 of the language list is Spanish, as the label check confirms before the click.
		int spanish = 29;
		View row = languages.getAdapter().getView(spanish, null, languages);
		assertEquals("Spanish, Español", ((TextView) row).getText().toString());
		languages.performItemClick(row, spanish, spanish);
		Intent edit = Phone.lastStarted();
		final ListViewActivity editor = Robolectric.buildActivity(ListViewActivity.class, edit).setup().get();
		// The editor fills its adapter after setup, so both its adapter and the list's are
		// awaited.
		Phone.waitFor(() -> editor.adapter != null && editor.listView.getAdapter() != null);
		return editor;
	}

	static void edit(ListViewActivity editor, int position, String text) {
		// Sets text on a row built fresh by getView. The saved file shows that such an edit
		// reaches the adapter's item, even though the row is never on screen.
		View row = editor.adapter.getView(position, null, editor.listView);
		((EditText) row.findViewById(R.id.editText1)).setText(text);
	}

	@Test
	public void editorShowsEachLineAndSavesAndLoadsTheEdits() throws Exception {
		ListViewActivity editor = openSpanish();
		assertEquals(context.getString(R.string.translations_title) + " (Spanish, Español)", editor.getTitle().toString());
		List<String> lines = Files.readAllLines(new File("src/main/assets/idiomas/default.txt").toPath());
		// Only lines ending in </string> are translatable, and each gets one editor row.
		long translatable = lines.stream().filter(l -> l.endsWith("</string>")).count();
		assertEquals(translatable, editor.adapter.getCount());
		View first = editor.adapter.getView(0, null, editor.listView);
		assertEquals("Lock Screen", ((TextView) first.findViewById(R.id.textView1)).getText().toString());

		editor.load.performClick();
		Phone.settle(200);
		// Loading before anything is saved reports that the file does not exist.
		assertEquals(context.getString(R.string.file_dont_exists), ShadowToast.getTextOfLatestToast());

		edit(editor, 0, "Pantalla de bloqueo");
		edit(editor, 3, "Desbloquear");
		editor.save.performClick();
		assertEquals(context.getString(R.string.file_saved) + " Spanish.txt", ShadowToast.getTextOfLatestToast());
		// The saved file keeps every line of default.txt in place, with the same indent. Only the
		// two edited strings change: row 0 maps to app_name and row 3 to unlock.
		List<String> out = Files.readAllLines(saved.toPath(), StandardCharsets.UTF_8);
		assertEquals(lines.size(), out.size());
		for (int k = 0; k < lines.size(); k++) {
			if (lines.get(k).contains("name=\"app_name\""))
				assertEquals("    <string name=\"app_name\">Pantalla de bloqueo</string>", out.get(k));
			else if (lines.get(k).contains("name=\"unlock\""))
				assertEquals("    <string name=\"unlock\">Desbloquear</string>", out.get(k));
			else
				assertEquals(lines.get(k), out.get(k));
		}

		ListViewActivity reopened = openSpanish();
		reopened.load.performClick();
		// A fresh editor loading the saved file gets both edits back; the load runs
		// asynchronously.
		Phone.waitFor(() -> reopened.adapter.getItem(3).getValue().equals("Desbloquear"));
		assertEquals("Pantalla de bloqueo", reopened.adapter.getItem(0).getValue());
	}

	@Test
	public void sendMailsTheSavedFileAndDeletesIt() throws Exception {
		// GreenMail listens on its SMTP test port with authentication off, matching the properties
		// set before each test.
		GreenMail smtp = new GreenMail(ServerSetupTest.SMTP).withConfiguration(GreenMailConfiguration.aConfig().withDisabledAuthentication());
		smtp.start();
		try {
			ListViewActivity editor = openSpanish();
			edit(editor, 0, "Pantalla de bloqueo");
			editor.send.performClick();
			Phone.waitFor(() -> smtp.getReceivedMessages().length > 0 && ShadowToast.getTextOfLatestToast() != null);
			assertEquals(context.getString(R.string.file_send_succes), ShadowToast.getTextOfLatestToast());
			String mail = com.icegreen.greenmail.util.GreenMailUtil.getWholeMessage(smtp.getReceivedMessages()[0]);
			// The saved file travels as an attachment named after the language, with a body that
			// names it.
			assertTrue(mail.contains("filename=Spanish.txt"));
			assertTrue(mail.contains("This is the translation to: Spanish.txt"));
			// The saved file is deleted once it has been sent.
			Phone.waitFor(() -> !saved.exists());
		} finally {
			smtp.stop();
		}
	}

	@Test
	public void sendWithoutServerMailsNothing() throws Exception {
		// GreenMail is not started here, so the connection to the configured port fails and the
		// error toast shows.
		ListViewActivity editor = openSpanish();
		editor.send.performClick();
		Phone.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals(context.getString(R.string.file_send_error), ShadowToast.getTextOfLatestToast());
	}
}
