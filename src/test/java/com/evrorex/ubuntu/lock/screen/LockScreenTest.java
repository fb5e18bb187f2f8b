/*
 * Tests the lock screen (mainActivity): updateService starting it on screen-off, unlocking with
 * and without a password or PIN, and choosing a password on the first show. It also covers
 * launching HUD apps from behind the password and the security and foreground items in settings.
 * Security state lives in preferences read through utils: the selection ("2" is PIN), the stored
 * "pass" and the enabler check box. reset() clears mainActivity's static inLockscreen and HUDPack,
 * which hold across instances and tests.
 */
package com.evrorex.ubuntu.lock.screen;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.view.KeyEvent;
import android.widget.Button;
import android.widget.EditText;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class LockScreenTest {
	Context context = Phone.context();

	@After
	public void reset() {
		mainActivity.inLockscreen = false;
		mainActivity.HUDPack = null;
	}

	/**
	 * Only the text is set, because the password fields react to text changes and need no button
	 * press.
	 */
	static void type(EditText et, String text) {
		et.setText(text);
	}

	/**
	 * Builds and resumes a new lock screen; with security on and no pass stored, it first shows
	 * the choose-password dialog.
	 */
	mainActivity lockScreen() {
		return Robolectric.buildActivity(mainActivity.class).setup().get();
	}

	@Test
	public void screenOffShowsTheLockScreenThatUnlocksWithoutPassword() throws Exception {
		// With security off, a tap on the circle unlocks without any dialog.
		utils.setCheckBoxPref(context, LockscreenSettings.UBUNTU_SECURITY_ENABLER, false);
		LockscreenSettings settings = Robolectric.buildActivity(LockscreenSettings.class).setup().get();
		// Opening settings starts updateService while the lock screen is enabled.
		assertTrue(Phone.services(false).contains(updateService.class.getName()));
		// Created and started, so that its screen-off handling is running.
		ServiceController<updateService> service = Robolectric.buildService(updateService.class).create().startCommand(0, 1);

		context.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
		Phone.settle(50);
		assertEquals(mainActivity.class.getName(), Phone.lastStarted().getComponent().getClassName());

		mainActivity lock = lockScreen();
		// The flag is set while the lock is showing and cleared on unlock.
		assertTrue(mainActivity.inLockscreen);
		lock.findViewById(R.id.ubuntu_circle_clicker).performClick();
		assertTrue(lock.isFinishing());
		assertFalse(mainActivity.inLockscreen);
		// Back is consumed (true), so it cannot leave the lock screen.
		assertTrue(lock.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));

		// Turning the lock screen off stops the service, and a screen-off then shows nothing.
		Phone.clickPreferenceChange(settings, "enable_disable", false);
		// Unticking enable_disable stops the service; destroy then runs its teardown, so the next
		// screen-off starts nothing.
		assertTrue(Phone.services(true).contains(updateService.class.getName()));
		service.destroy();
		// Drains the start queue, so lastStarted sees only what comes after.
		Phone.started();
		context.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
		Phone.settle(50);
		assertNull(Phone.lastStarted());
	}

	@Test
	public void chosenPasswordIsAskedOnUnlock() throws Exception {
		mainActivity lock = lockScreen();
		AlertDialog choose = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(context.getString(R.string.pass_dialog_title), shadowOf(choose).getTitle().toString());
		type((EditText) choose.findViewById(R.id.passwordET), "secret");
		choose.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Phone.settle(20);
		assertEquals("secret", utils.getStringPref(context, "pass", ""));

		// unlockScreen shows the password dialog, and each change to the text is checked against
		// the stored pass.
		lock.unlockScreen();
		Dialog ask = ShadowDialog.getLatestDialog();
		EditText et = (EditText) ask.findViewById(R.id.passwordET);
		type(et, "wrong");
		// Wrong text keeps the lock screen open; the matching text finishes it.
		assertFalse(lock.isFinishing());
		type(et, "secret");
		assertTrue(lock.isFinishing());
	}

	@Test
	public void pinTypeTakesOnlyFourDigits() throws Exception {
		utils.setStringPref(context, LockscreenSettings.UBUNTU_SECURITY_SELECTION, "2");
		lockScreen();
		AlertDialog choose = ShadowAlertDialog.getLatestAlertDialog();
		// "12a4" is refused because of the letter: nothing is stored, and a new dialog replaces
		// the first.
		type((EditText) choose.findViewById(R.id.passwordET), "12a4");
		choose.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Phone.settle(20);
		assertEquals("", utils.getStringPref(context, "pass", ""));
		AlertDialog again = ShadowAlertDialog.getLatestAlertDialog();
		assertNotSame(choose, again);
		type((EditText) again.findViewById(R.id.passwordET), "1234");
		// Four digits are accepted and stored as pass.
		again.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Phone.settle(20);
		assertEquals("1234", utils.getStringPref(context, "pass", ""));
	}

	@Test
	public void pinUnlocksOnlyOnTheStoredPin() {
		utils.setStringPref(context, LockscreenSettings.UBUNTU_SECURITY_SELECTION, "2");
		utils.setStringPref(context, "pass", "1234");
		mainActivity lock = lockScreen();
		lock.unlockScreen();
		// With the PIN type, unlocking starts PIN for a result instead of showing a dialog.
		Intent toPin = shadowOf(lock).getNextStartedActivityForResult().intent;
		assertEquals(PIN.class.getName(), toPin.getComponent().getClassName());

		PIN pin = Robolectric.buildActivity(PIN.class).setup().get();
		EditText et = (EditText) pin.findViewById(R.id.pin_editText1);
		// The digits 1, 2, 3, 5 do not match 1234. The field shows one star per digit, and the
		// check runs at the fourth digit.
		int[] wrong = { R.id.uno, R.id.dos, R.id.tres, R.id.cinco };
		for (int id : wrong)
			pin.findViewById(id).performClick();
		assertEquals("****", et.getText().toString());
		int field = ((android.graphics.drawable.ColorDrawable) et.getBackground()).getColor();
		// The stars must differ from the field background by more than half the luminance range.
		assertTrue(Math.abs(Color.luminance(et.getCurrentTextColor()) - Color.luminance(field)) > 0.5f); // readable stars
		assertFalse(pin.isFinishing());
		// A wrong PIN starts an animation on the layout instead of finishing.
		assertNotNull(pin.findViewById(R.id.pin_password_layout).getAnimation());
		// atras removes one digit and borrar clears them all.
		pin.findViewById(R.id.atras).performClick();
		assertEquals("***", et.getText().toString());
		pin.findViewById(R.id.borrar).performClick();
		assertEquals("", et.getText().toString());
		// Back is consumed, and PIN stays open.
		assertTrue(pin.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		assertFalse(pin.isFinishing());
		int[] right = { R.id.uno, R.id.dos, R.id.tres, R.id.cuatro };
		for (int id : right)
			pin.findViewById(id).performClick();
		assertTrue(pin.isFinishing());

		// Even a RESULT_CANCELED result from PIN finishes the lock screen.
		shadowOf(lock).receiveResult(toPin, Activity.RESULT_CANCELED, null);
		assertTrue(lock.isFinishing());
	}

	@Test
	public void hudInTheLockScreenOpensTheAppAfterThePassword() throws Exception {
		Phone.installAll();
		utils.setStringPref(context, "pass", "secret");
		mainActivity lock = lockScreen();
		// The HUD list is written after the lock screen is up, so HUD opens with inLockscreen set.
		context.getSharedPreferences("NewHUDApps", 0).edit().putString("App0", "Maps").putString("Pack0", "com.example.maps")
				.putInt("length", 1).commit();
		HUD hud = HudTest.openHud(Robolectric.buildActivity(HUD.class));
		Phone.started();
		hud.shorcuts.performItemClick(null, 0, 0);
		// Inside the lock screen a tap starts nothing at first and asks for the password instead.
		// The app starts only once the typed text matches, after the lock screen finishes.
		assertNull(Phone.lastStarted());
		type((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.passwordET), "secret");
		assertTrue(lock.isFinishing());
		assertEquals("com.example.maps", Phone.lastStarted().getComponent().getPackageName());
	}

	@Test
	public void hudInTheLockScreenWithoutPasswordUnlocksAndStartsTheApp() throws Exception {
		Phone.installAll();
		utils.setCheckBoxPref(context, LockscreenSettings.UBUNTU_SECURITY_ENABLER, false);
		mainActivity lock = lockScreen();
		context.getSharedPreferences("NewHUDApps", 0).edit().putString("App0", "Maps").putString("Pack0", "com.example.maps")
				.putInt("length", 1).commit();
		HUD hud = HudTest.openHud(Robolectric.buildActivity(HUD.class));
		// Without security, the tap unlocks and launches the app at once.
		hud.shorcuts.performItemClick(null, 0, 0);
		assertTrue(lock.isFinishing());
		assertEquals("com.example.maps", Phone.lastStarted().getComponent().getPackageName());
	}

	@Test
	public void settingsSecurityItemsAndForeground() throws Exception {
		utils.setStringPref(context, "pass", "secret");
		LockscreenSettings settings = Robolectric.buildActivity(LockscreenSettings.class).setup().get();
		Phone.settle(50);
		// With a pass stored, the security item asks for it first, and the matching text closes
		// the dialog.
		Phone.clickPreference(settings, "security");
		Dialog ask = ShadowDialog.getLatestDialog();
		assertTrue(ask.isShowing());
		type((EditText) ask.findViewById(R.id.passwordET), "secret");
		assertFalse(ask.isShowing());

		// Changing the type to PIN clears the stored pass, so a new one has to be chosen.
		Phone.clickPreferenceChange(settings, "security_selection", "2");
		assertEquals("", utils.getStringPref(context, "pass", ""));
		utils.setStringPref(context, LockscreenSettings.UBUNTU_SECURITY_SELECTION, "2");
		utils.setStringPref(context, "pass", "1234");
		Phone.started();
		// With the PIN type and a PIN stored, the security item opens PIN instead of a dialog.
		Phone.clickPreference(settings, "security");
		assertEquals(PIN.class.getName(), Phone.lastStarted().getComponent().getClassName());
		// Turning security off also clears the pass.
		Phone.clickPreferenceChange(settings, "security_enabler", false);
		assertEquals("", utils.getStringPref(context, "pass", ""));

		updateService service = Robolectric.buildService(updateService.class).create().get();
		// service_foreground moves the running service into and out of the foreground, with a
		// notification while it is in.
		Phone.clickPreferenceChange(settings, "service_foreground", true);
		assertNotNull(shadowOf(service).getLastForegroundNotification());
		assertFalse(shadowOf(service).isForegroundStopped());
		Phone.clickPreferenceChange(settings, "service_foreground", false);
		assertTrue(shadowOf(service).isForegroundStopped());
		service.onDestroy();
		// With the service destroyed, turning the item on again must not throw.
		Phone.clickPreferenceChange(settings, "service_foreground", true);
	}
}
