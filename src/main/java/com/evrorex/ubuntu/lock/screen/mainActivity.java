package com.evrorex.ubuntu.lock.screen;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

/**
 * The lock screen. It shows over the keyguard until unlockScreen() lets the user through.
 */
public class mainActivity extends Activity {

	/** The running lock screen, while one shows. */
	public static mainActivity mainActivityClass;
	/** True while the lock screen shows. */
	public static boolean inLockscreen = false;
	/** A package to open once unlocked, or null. */
	public static String HUDPack;

	static final int PIN_REQUEST = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mainActivityClass = this;
		inLockscreen = true;

		getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED | WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
		if (utils.getCheckBoxPref(this, "fullscreen", true))
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.main);

		findViewById(R.id.ubuntu_circle_clicker).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				unlockScreen();
			}
		});

		// With security on and no password yet, the user chooses one first.
		if (utils.getCheckBoxPref(this, LockscreenSettings.UBUNTU_SECURITY_ENABLER, true)
				&& utils.getStringPref(this, "pass", "").equals(""))
			choosePassword();
	}

	/** Shows the latest notification's text. */
	public void showNotification(String text) {
		((TextView) findViewById(R.id.lock_notifications)).setText(text);
	}

	/**
	 * Unlocks at once when no password is stored; otherwise opens PIN for the PIN type, or the
	 * password dialog, and unlocks once the right one is given.
	 */
	public void unlockScreen() {
		final String pass = utils.getStringPref(this, "pass", "");
		if (pass.equals("")) {
			unlock();
		} else if (utils.getStringPref(this, LockscreenSettings.UBUNTU_SECURITY_SELECTION, "1").equals("2")) {
			// PIN closes only on the right PIN.
			startActivityForResult(new Intent(this, PIN.class), PIN_REQUEST);
		} else {
			final Dialog dialog = new Dialog(this);
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			dialog.setContentView(R.layout.password_protection);
			final EditText et = (EditText) dialog.findViewById(R.id.passwordET);
			et.addTextChangedListener(new TextWatcher() {
				@Override
				public void afterTextChanged(Editable s) {
				}

				@Override
				public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				}

				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count) {
					if (et.getText().toString().equals(pass)) {
						dialog.dismiss();
						unlock();
					}
				}
			});
			dialog.show();
		}
	}

	/**
	 * Asks for a new password in the password_protection dialog and stores it in "pass"; the PIN
	 * type takes exactly 4 digits, as PIN compares 4.
	 */
	void choosePassword() {
		final View view = getLayoutInflater().inflate(R.layout.password_protection, null);
		new AlertDialog.Builder(this).setTitle(R.string.pass_dialog_title).setView(view).setCancelable(false)
				.setPositiveButton(R.string.pass_dialog_button, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						String text = ((EditText) view.findViewById(R.id.passwordET)).getText().toString();
						boolean pin = utils.getStringPref(mainActivity.this, LockscreenSettings.UBUNTU_SECURITY_SELECTION, "1").equals("2");
						if (pin ? text.matches("[0-9]{4}") : text.length() > 0) {
							utils.setStringPref(mainActivity.this, "pass", text);
							Toast.makeText(mainActivity.this, R.string.password_accepted, Toast.LENGTH_SHORT).show();
						} else {
							Toast.makeText(mainActivity.this, R.string.password_length, Toast.LENGTH_SHORT).show();
							choosePassword();
						}
					}
				}).show();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == PIN_REQUEST)
			unlock();
	}

	/** Closes the lock screen and opens HUDPack when one is set. */
	void unlock() {
		inLockscreen = false;
		finish();
		if (HUDPack != null) {
			Intent launch = getPackageManager().getLaunchIntentForPackage(HUDPack);
			HUDPack = null;
			if (launch != null) {
				launch.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(launch);
			}
		}
	}

	@Override
	protected void onDestroy() {
		if (mainActivityClass == this)
			mainActivityClass = null;
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK)
			return true;
		return super.onKeyDown(keyCode, event);
	}
}
