/*
 * Drives the LockscreenSettings activity under Robolectric and checks what its preference rows do.
 * The rows covered are dependent rows being enabled and disabled, services starting, the
 * default-home prompt, apps picked in HomeChooserActivity, the blurred image overlay, the root
 * check, the web pages and the language switch. Each test builds the activity through open() or an
 * ActivityController and lets queued work run with the Phone helpers. It then acts through
 * Phone.clickPreference or clickPreferenceChange and reads the outcome from row state, stored
 * prefs, toasts, dialogs or recorded intents and services. Phone.started() and Phone.services(...)
 * are called before an action so that the later read holds only what that action caused.
 */
package com.evrorex.ubuntu.lock.screen;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Environment;
import android.preference.Preference;
import android.widget.ListView;

import com.evrorex.ubuntu.lock.screen.translations.LaungageSelection;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
	Context context = Phone.context();

	/**
	 * Reads whether the row for key is enabled. A key with no preference gives null here and so a
	 * NullPointerException, which fails the test.
	 */
	static boolean enabled(LockscreenSettings s, String key) {
		return s.findPreference(key).isEnabled();
	}

	/**
	 * setup() runs the activity through create, start and resume. The settle lets the work it
	 * posts finish before callers inspect the rows.
	 */
	LockscreenSettings open() throws Exception {
		LockscreenSettings settings = Robolectric.buildActivity(LockscreenSettings.class).setup().get();
		Phone.settle(50);
		return settings;
	}

	@Test
	public void dependentItemsFollowTheirCheckboxesOnChangeAndOnResume() throws Exception {
		// A running service named like the stock music player is put into the shadow
		// ActivityManager before the activity is built, so the settings see it while they create
		// their rows.
		ActivityManager.RunningServiceInfo music = new ActivityManager.RunningServiceInfo();
		music.service = new ComponentName("com.android.music", "com.android.music.MediaPlaybackService");
		shadowOf((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).setServices(Collections.singletonList(music));
		ActivityController<LockscreenSettings> controller = Robolectric.buildActivity(LockscreenSettings.class).setup();
		LockscreenSettings s = controller.get();
		Phone.settle(50);
		// Preference has no getter for its default value, so the private mDefaultValue field is
		// read by reflection. The assert pins the default that is chosen while the music service
		// runs.
		Field defaultValue = Preference.class.getDeclaredField("mDefaultValue");
		defaultValue.setAccessible(true);
		assertEquals("1", defaultValue.get(s.findPreference("music_player_select")));

		assertTrue(enabled(s, "sms_message_application_open"));
		assertTrue(enabled(s, "music_player_select"));
		assertFalse(enabled(s, "circle_background_animation_list"));
		assertFalse(enabled(s, "ubuntu_hud_app_selector"));
		assertFalse(enabled(s, "image_overlay_selector"));
		assertTrue(enabled(s, "security_selection"));

		Phone.clickPreferenceChange(s, "open_sms_message_click", false);
		Phone.clickPreferenceChange(s, "open_phone_calls_click", false);
		Phone.clickPreferenceChange(s, "music_buttons", false);
		Phone.clickPreferenceChange(s, "circle_background_animation", true);
		Phone.clickPreferenceChange(s, "security_enabler", false);
		Phone.clickPreferenceChange(s, "image_overlay_enabler", true);
		// Clears the started-service record so the check after the HUD tick sees HUDEnabler alone.
		Phone.services(false);
		Phone.clickPreferenceChange(s, "ubuntu_hud_left", true);
		// Each unticked box has disabled the rows that depend on it, and each ticked box has
		// enabled them, all without leaving the screen.
		assertFalse(enabled(s, "sms_message_application_open"));
		assertFalse(enabled(s, "phone_application_open"));
		assertFalse(enabled(s, "music_player_select"));
		assertTrue(enabled(s, "circle_background_animation_list_when"));
		assertFalse(enabled(s, "security_selection"));
		assertTrue(enabled(s, "image_overlay_selector"));
		assertTrue(enabled(s, "ubuntu_hud_app_order_selector"));
		assertEquals(Collections.singletonList(HUDEnabler.class.getName()), Phone.services(false));

		// Stored elsewhere, applied when the screen comes back.
		utils.setCheckBoxPref(context, "open_sms_message_click", true);
		utils.setCheckBoxPref(context, "circle_background_animation", false);
		utils.setCheckBoxPref(context, "recent_apps_hud", true);
		// The stored values were changed behind the activity's back, and only the pause and resume
		// make it read them again. The checks below show onResume reapplying both the enabled
		// states and the recents HUD service.
		controller.pause().resume();
		Phone.settle(50);
		assertTrue(enabled(s, "sms_message_application_open"));
		assertFalse(enabled(s, "circle_background_animation_list"));
		assertTrue(Phone.services(false).contains(HUDRecentsEnabler.class.getName()));
	}

	@Test
	public void defaultHomePromptShowsOnlyWhenAnotherHomeIsDefault() throws Exception {
		// With no other home activity installed, no dialog appears.
		open();
		assertNull(ShadowAlertDialog.getLatestAlertDialog());

		// Registers a second activity that answers MAIN with HOME and DEFAULT at priority 1, so on
		// the next open another home is the default and the prompt shows.
		ComponentName other = new ComponentName("com.example.home", "com.example.home.Home");
		shadowOf(context.getPackageManager()).addActivityIfNotPresent(other);
		IntentFilter home = new IntentFilter(Intent.ACTION_MAIN);
		home.addCategory(Intent.CATEGORY_HOME);
		home.addCategory(Intent.CATEGORY_DEFAULT);
		home.setPriority(1);
		shadowOf(context.getPackageManager()).addIntentFilterForActivity(other, home);
		open();
		AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(prompt.isShowing());
		// Clears the recorded starts so lastStarted below is the intent sent by the dialog's
		// positive button.
		Phone.started();
		prompt.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Phone.settle(20);
		assertTrue(Phone.lastStarted().hasCategory(Intent.CATEGORY_HOME));
	}

	@Test
	public void choosersStoreTheChosenApp() throws Exception {
		Phone.installAll();
		LockscreenSettings s = open();
		Phone.started();
		Phone.clickPreference(s, "sms_message_application_open");
		Intent sms = Phone.lastStarted();
		HomeChooserActivity chooser = Robolectric.buildActivity(HomeChooserActivity.class, sms).setup().get();
		ListView list = chooser.getListView();
		// The chooser lists one row more than the apps Phone installs. Position 1 is the books
		// app, as the stored package shows, and a pick finishes the chooser at once.
		assertEquals(Phone.APPS.length + 1, list.getCount());
		list.performItemClick(null, 1, 1);
		assertEquals("com.example.books", utils.getStringPref(context, LockscreenSettings.PREFERED_SMS_APP, ""));
		assertTrue(chooser.isFinishing());

		Phone.clickPreference(s, "phone_application_open");
		chooser = Robolectric.buildActivity(HomeChooserActivity.class, Phone.lastStarted()).setup().get();
		chooser.getListView().performItemClick(null, 2, 2);
		assertEquals("com.example.camera", utils.getStringPref(context, LockscreenSettings.PREFERED_PHONE_APP, ""));

		Phone.clickPreference(s, "user_home_app");
		chooser = Robolectric.buildActivity(HomeChooserActivity.class, Phone.lastStarted()).setup().get();
		assertEquals(1, chooser.getListView().getCount()); // the launcher, the only home here
		chooser.getListView().performItemClick(null, 0, 0);
		// The home chooser stores the launcher's class name under user_home_app_activity.
		assertEquals("com.evrorex.ubuntu.lock.screen.launcher.Launcher", utils.getStringPref(context, "user_home_app_activity", ""));

		// HUD treats the chosen home app as home.
		Intent toHome = new Intent(context, HUD.class).putExtra("pack", "com.evrorex.ubuntu.lock.screen/com.evrorex.ubuntu.lock.screen.launcher.Launcher");
		// The pack extra is package/class. When it names the stored home app, HUD answers with an
		// intent carrying the HOME category.
		Robolectric.buildActivity(HUD.class, toHome).setup();
		assertTrue(Phone.lastStarted().hasCategory(Intent.CATEGORY_HOME));
	}

	@Test
	public void imageOverlayCropIsMovedToTheCacheAndBlurred() throws Exception {
		org.robolectric.shadows.ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED); // as on a phone
		LockscreenSettings s = open();
		// No crop came back: nothing is blurred.
		s.onActivityResult(4, android.app.Activity.RESULT_OK, null);
		// Result code 4 with a null intent and no temp file on storage: nothing is processed and
		// no dialog is shown.
		Phone.settle(200);
		assertNull(ShadowDialog.getLatestDialog());

		File temp = new File(Environment.getExternalStorageDirectory(), "UbuntuLockOverlay.png");
		// A 60x40 crop of one blue shade with a single white pixel at (30,20) gives the blur
		// something it can measure.
		Bitmap crop = Bitmap.createBitmap(60, 40, Bitmap.Config.ARGB_8888);
		crop.eraseColor(0xFF3465A4);
		crop.setPixel(30, 20, 0xFFFFFFFF);
		try (FileOutputStream out = new FileOutputStream(temp)) {
			crop.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		s.onActivityResult(4, android.app.Activity.RESULT_OK, null);
		final File cached = new File(Environment.getExternalStorageDirectory(), "Android/data/com.evrorex.ubuntu.lock.screen/data/cache/UbuntuLockOverlay.png");
		// A PNG starts with byte 0x89, so a first byte of 0xff means the cached file is no longer
		// the moved PNG but the rewritten blurred image. Waiting on the file's existence alone
		// could read it halfway through.
		Phone.waitFor(() -> cached.exists() && (Files.readAllBytes(cached.toPath())[0] & 0xff) == 0xff);
		// The temp file is moved rather than copied, so it is gone from the storage root.
		assertFalse(temp.exists());
		Bitmap blurred = android.graphics.BitmapFactory.decodeFile(cached.getPath());
		assertEquals(60, blurred.getWidth());
		// The low byte is blue. The background's blue is 0xA4 and the dot's is 0xFF, so once the
		// dot is averaged with its neighbours its blue falls below 0xF0.
		assertTrue((blurred.getPixel(30, 20) & 0xff) < 0xf0); // the white dot is spread out
	}

	@Test
	public void rootCheckTogglesTheBottomStripOption() throws Exception {
		LockscreenSettings s = open();
		Phone.clickPreference(s, "root_user_settings");
		assertNull(ShadowToast.getLatestToast()); // su is waited on off the main thread
		Phone.waitFor(() -> ShadowToast.getLatestToast() != null);
		assertEquals(context.getString(R.string.device_rooted), ShadowToast.getTextOfLatestToast());
		assertTrue(enabled(s, "hide_navigation_bar"));
		Phone.clickPreferenceChange(s, "hide_navigation_bar", true);
		// Clears the stopped-service record so the final check sees only what the failed root
		// check stopped.
		Phone.services(true);

		// With PATH pointing nowhere, su can't be found and the not-rooted branch runs. PATH is
		// restored in finally because the change is process-wide and would reach every later test.
		Map<String, String> env = writableEnv();
		String path = env.get("PATH");
		env.put("PATH", "/nonexistent");
		try {
			Phone.clickPreference(s, "root_user_settings");
			Phone.waitFor(() -> context.getString(R.string.error_root).equals(ShadowToast.getTextOfLatestToast()));
		} finally {
			env.put("PATH", path);
		}
		assertFalse(enabled(s, "hide_navigation_bar"));
		assertFalse(utils.getCheckBoxPref(context, "hide_navigation_bar", true));
		// Forced off as unticking does: the row shows it and the strip stops.
		assertFalse(((android.preference.CheckBoxPreference) s.findPreference("hide_navigation_bar")).isChecked());
		assertTrue(Phone.services(true).contains(com.evrorex.ubuntu.lock.screen.launcher.BackButton.class.getName()));
	}

	/**
	 * System.getenv() returns an unmodifiable view whose field m holds the backing map. Writing
	 * there changes what later getenv calls, and processes started by this JVM, see. setAccessible
	 * throws if the JVM does not open java.util to reflection.
	 */
	@SuppressWarnings("unchecked")
	static Map<String, String> writableEnv() throws Exception {
		Map<String, String> env = System.getenv();
		Field m = env.getClass().getDeclaredField("m");
		m.setAccessible(true);
		return (Map<String, String>) m.get(env);
	}

	@Test
	public void versionAndCreditsOpenTheirPages() throws Exception {
		LockscreenSettings s = open();
		// The title of the name row is the version string.
		assertEquals("1.0", s.findPreference("name").getTitle());
		Phone.started();
		Phone.clickPreference(s, "name");
		Phone.clickPreference(s, "nameCredits");
		// Two clicks give exactly two starts. Each is a VIEW intent whose scheme begins with http,
		// which also admits https.
		List<Intent> pages = Phone.started();
		assertEquals(2, pages.size());
		for (Intent page : pages) {
			assertEquals(Intent.ACTION_VIEW, page.getAction());
			assertTrue(page.getData().getScheme().startsWith("http"));
		}
	}

	@Test
	public void chosenLanguageRestartsTheSettingsInIt() throws Exception {
		ActivityController<LockscreenSettings> controller = Robolectric.buildActivity(LockscreenSettings.class).setup();
		Phone.settle(50);
		// The pause and resume before choosing check that resuming does not add a second restart.
		controller.pause().resume();
		Phone.clickPreference(controller.get(), "change_language");
		LaungageSelection languages = Robolectric.buildActivity(LaungageSelection.class, Phone.lastStarted()).setup().get();
		// Typed to filter the list, the tapped entry still picks its own language.
		final ListView list = languages.getListView();
		// Filtering leaves one entry at position 0. The pick must therefore resolve through the
		// filtered adapter and not by position in the full language list.
		list.setFilterText("Spa");
		Phone.waitFor(() -> list.getAdapter().getCount() == 1);
		list.performItemClick(null, 0, 0);
		assertEquals("es", utils.getStringPref(context, "language", ""));
		Phone.settle(50);
		// Choosing a language finishes this settings activity and starts a new one.
		assertTrue(controller.get().isFinishing());
		List<Intent> restarts = Phone.started(); // once, however often the screen was resumed
		assertEquals(1, restarts.size());
		assertEquals(LockscreenSettings.class.getName(), restarts.get(0).getComponent().getClassName());
		// Building from the restart intent shows that the new instance runs with Spanish as its
		// locale.
		LockscreenSettings again = Robolectric.buildActivity(LockscreenSettings.class, restarts.get(0)).setup().get();
		assertEquals("es", again.getResources().getConfiguration().locale.getLanguage());

		// A fresh, unfiltered list maps position 9 directly to its language code.
		languages = Robolectric.buildActivity(LaungageSelection.class).setup().get();
		languages.getListView().performItemClick(null, 9, 9);
		assertEquals("ja", utils.getStringPref(context, "language", "")); // Japanese
	}
}
