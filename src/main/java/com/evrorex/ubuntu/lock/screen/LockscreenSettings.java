/*
 * Builds a preference screen from an XML resource, wires listeners that enable or disable
 * dependent options and start or stop helper services as check boxes change, and re-applies the
 * stored state on every resume. onCreate first applies a saved language, then loads the
 * preferences and installs the listeners; onResume reads each flag through utils and syncs enabled
 * states and services. The overlay image goes from pickImage to the crop result in
 * onActivityResult, then through copyFile into a cache folder, where Loading blurs it in place.
 * The beta update goes from showUpdateDialog to downloadFile and DownloadFile, which writes an APK
 * to external storage and opens the installer only when its signatures match this app's. Worker
 * threads hand UI work back through runOnUiThread.
 */
package com.evrorex.ubuntu.lock.screen;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.pm.Signature;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.Preference.OnPreferenceChangeListener;
import android.preference.Preference.OnPreferenceClickListener;
import android.preference.PreferenceActivity;
import android.preference.PreferenceScreen;
import android.provider.Settings;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Display;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.evrorex.ubuntu.lock.screen.launcher.BackButton;
import com.evrorex.ubuntu.lock.screen.translations.LaungageSelection;
import com.evrorex.ubuntu.lock.screen.translations.Select;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.nio.channels.FileChannel;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class LockscreenSettings extends PreferenceActivity
{
	/**
	 * On the language broadcast it starts a fresh instance of this activity and finishes the
	 * current one, so onCreate runs again and applies the newly stored "language" value before the
	 * preferences are inflated.
	 */
	private final BroadcastReceiver receiveFinish = new BroadcastReceiver()
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
			Intent i = new Intent(context, com.evrorex.ubuntu.lock.screen.LockscreenSettings.class);
			startActivity(i);
			finish();
		}
	};

	/**
	 * Carries only an action string; before each start or stop of updateService, its action and
	 * extras are copied onto serviceIntent, so both calls target the same intent.
	 */
	private Intent ServiceStrt;
	private Intent serviceIntent;
	/**
	 * These constants are preference keys passed to findPreference and to the utils getters, so
	 * each must match a key in the preference XML, or the lookup returns null and the listener
	 * setup in onCreate throws.
	 */
	public static final String KEY_LANDSCAPE = "landscape";
	public static final String KEY_SENSOR_ROTATE = "sensor_rotate";
	static final String KEY_FULLSCREEN = "fullscreen";

	// MUSIC
	static final String KEY_MUSIC_PLAYER = "music_player_select";
	static final String KEY_SHOW_ART = "albumart";
	static final String KEY_SHOW_CUSTOM_BG = "custom_bg";
	static final String KEY_PICK_BG = "bg_picker";
	static final String KEY_HOME_APP_PACKAGE = "user_home_app_package";
	static final String KEY_HOME_APP_ACTIVITY = "user_home_app_activity";
	static final String LEFT_ACTION_KEY = "leftAction";
	static final String RIGHT_ACTION_KEY = "rightAction";
	static final String MUTE_MODE_KEY = "muteMode";
	static final String COUNT_KEY = "countDown";
	static final String ENABLE_KEY = "enable_disable";
	static final String MUSIC_TOGGLE = "music_buttons";
	static final String ALARM_KEY = "alarm_toggle";
	static final String BLUETOOTH_MODE_KEY = "bluetooth_mode";
	static final String DIRECT_MODE_KEY = "direct_mode";
	static final String WIFI_MODE_KEY = "wifi_mode";
	static final String SERVICE_FOREGROUND = "service_foreground";
	static final String SMALL_TEXT_KEY = "small_text_notif";
	static final String MUTE_TOGGLE_KEY = "mute_toggle";
	public static final String PREFERED_SMS_APP = "sms_message_application_open";
	public static final String OPEN_SMS_CHECK = "open_sms_message_click";
	public static final String PREFERED_PHONE_APP = "phone_application_open";
	public static final String OPEN_PHONE_CHECK = "open_phone_calls_click";
	public static final String UBUNTU_CIRCLE_BACKGROUND = "circle_background_animation";
	public static final String UBUNTU_CIRCLE_BG_LIST = "circle_background_animation_list";
	public static final String UBUNTU_CIRCLE_BG_LIST_WHEN = "circle_background_animation_list_when";
	public static final String UBUNTU_CIRCLE_ROTATE = "circle_rotating_animation";
	public static final String UBUNTU_SECURITY_ENABLER = "security_enabler";
	public static final String UBUNTU_SECURITY_SELECTION = "security_selection";

	public static final String LOCKSCREEN_TIMER = "lockscreen_timer";
	public static final String MEDIA_BUTTONS_ANIMATION = "music_buttons_animation";

	// Battery info
	static final String BATTERY_INFO = "battery_toggle";

	// Missed stuff
	static final String MISSED_CALL_KEY = "missed_calls";
	static final String TWEET_MODE_KEY = "tweets_mode";
	static final String MENTION_MODE_KEY = "mention_mode";

	// Count stuff
	static final String USB_MS_KEY = "usb_ms";
	static final String SMS_COUNT_KEY = "sms_count";
	static final String GMAIL_COUNT_KEY = "gmail_count";

	/**
	 * Shared by downloadFile, which builds it on the UI thread, and DownloadFile, whose callbacks
	 * show, update and dismiss it. It must be assigned before the task executes, because
	 * onPreExecute uses it at once.
	 */
	ProgressDialog mProgressDialog;

	/**
	 * Resolves the HOME intent with no flags. When no default home is chosen, the resolution is
	 * the system chooser in package "android", so the result is false. It is true only when the
	 * resolved activity belongs to this app's package.
	 */
	boolean isMyLauncherDefault()
	{
		Intent intent = new Intent(Intent.ACTION_MAIN);
		intent.addCategory(Intent.CATEGORY_HOME);

		ResolveInfo res = getPackageManager().resolveActivity(intent, 0);
		if (res.activityInfo != null && !res.activityInfo.packageName.equals("android")
				&& res.activityInfo.packageName.equals("com.evrorex.ubuntu.lock.screen")) return true;

		return false;
	}

	/**
	 * The dialog can't be cancelled by back; the positive button fires a plain HOME intent so the
	 * system can offer its home chooser. onResume calls this whenever isMyLauncherDefault is
	 * false, so it reappears on each resume until this app is the default home.
	 */
	public void ShowDialog()
	{
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
		alertDialogBuilder.setTitle(getResources().getString(R.string.default_home_app_title));

		alertDialogBuilder.setMessage(getResources().getString(R.string.app_name) + " " + getResources().getString(R.string.default_home_app_info)).setCancelable(false)
		.setPositiveButton(getResources().getString(R.string.pass_dialog_button), new DialogInterface.OnClickListener()
		{
			public void onClick(DialogInterface dialog, int id)
			{
				Intent i = new Intent();
				i.setAction(Intent.ACTION_MAIN);
				i.addCategory(Intent.CATEGORY_HOME);
				startActivity(i);
				dialog.cancel();
			}
		}).setNegativeButton(getResources().getString(R.string.advanced_notifications_no), new DialogInterface.OnClickListener()
		{
			public void onClick(DialogInterface dialog, int id)
			{
				dialog.cancel();
			}
		});

		AlertDialog alertDialog = alertDialogBuilder.create();
		alertDialog.show();
	}

	/**
	 * A missing ACCESSIBILITY_ENABLED setting leaves the value at 0 and the result false. When it
	 * is 1, the colon-separated ENABLED_ACCESSIBILITY_SERVICES list is scanned case-insensitively
	 * for this app's NotificationService component; for example "x/y.Other:" followed by that
	 * component gives true.
	 */
	private boolean isAccessibilitySettingsOn(Context mContext)
	{
		int accessibilityEnabled = 0;
		final String service = "com.evrorex.ubuntu.lock.screen/com.evrorex.ubuntu.lock.screen.NotificationService";
		boolean accessibilityFound = false;
		try
		{
			accessibilityEnabled = Settings.Secure.getInt(mContext.getApplicationContext().getContentResolver(), android.provider.Settings.Secure.ACCESSIBILITY_ENABLED);
		}
		catch (Settings.SettingNotFoundException e)
		{}

		TextUtils.SimpleStringSplitter mStringColonSplitter = new TextUtils.SimpleStringSplitter(':');

		if (accessibilityEnabled == 1)
		{
			String settingValue = Settings.Secure.getString(mContext.getApplicationContext().getContentResolver(),
					Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES);

			if (settingValue != null)
			{
				mStringColonSplitter.setString(settingValue);
				while (mStringColonSplitter.hasNext())
				{
					String accessabilityService = mStringColonSplitter.next();

					if (accessabilityService.equalsIgnoreCase(service))
					{
						accessibilityFound = true;
					}
				}
			}
		}
		return accessibilityFound;
	}

	@SuppressWarnings("deprecation")
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// An empty value keeps the system locale. The override has to come before
		// addPreferencesFromResource, so that titles and summaries load from the chosen language's
		// resources.
		String lan = utils.getStringPref(this, "language", "");

		if(!lan.equals(""))
		{
			Locale locale = new Locale(lan);
			Configuration config = new Configuration(getResources().getConfiguration());
			config.locale = locale;
			getResources().updateConfiguration(config, getResources().getDisplayMetrics());
		}

		addPreferencesFromResource(R.xml.lockscreensettings);

		// Registered once here and released in onDestroy, so a language change restarts once.
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.evrorex.ubuntu.lock.screen.NEW_LANGUAGE");
		registerReceiver(receiveFinish, filter);

		// Every lookup must find its key; a null result makes the matching setOn... call below
		// throw before the screen is usable.
		PreferenceScreen screen = getPreferenceScreen();
		Preference service_foreground = screen.findPreference(SERVICE_FOREGROUND);
		Preference smsCheck = screen.findPreference(OPEN_SMS_CHECK);
		Preference smsSelector = screen.findPreference(PREFERED_SMS_APP);
		Preference phoneCheck = screen.findPreference(OPEN_PHONE_CHECK);
		Preference phoneSelector = screen.findPreference(PREFERED_PHONE_APP);
		Preference Enable = screen.findPreference(ENABLE_KEY);
		Preference Music = screen.findPreference(MUSIC_TOGGLE);
		Preference ListMusic = screen.findPreference(KEY_MUSIC_PLAYER);
		Preference CircleBg = screen.findPreference(UBUNTU_CIRCLE_BACKGROUND);
		Preference CircleList = screen.findPreference(UBUNTU_CIRCLE_BG_LIST);
		Preference CircleListWhen = screen.findPreference(UBUNTU_CIRCLE_BG_LIST_WHEN);
		Preference security = screen.findPreference(UBUNTU_SECURITY_ENABLER);
		Preference securityList = screen.findPreference(UBUNTU_SECURITY_SELECTION);
		Preference thanks = screen.findPreference("nameCredits");
		Preference evroRex = screen.findPreference("name");
		Preference service = screen.findPreference("advanced_notifications");
		Preference notifications = screen.findPreference("notifications");
		Preference hud = screen.findPreference("ubuntu_hud_left");
		Preference hudApps = screen.findPreference("ubuntu_hud_app_selector");
		Preference hudFullScreen = screen.findPreference("ubuntu_hud_full_screen");
		Preference hudOrder = screen.findPreference("ubuntu_hud_app_order_selector");
		Preference hudRecents = screen.findPreference("recent_apps_hud");
		// Held final because the anonymous listeners below capture them; rootNav is also cast to
		// CheckBoxPreference, so its XML entry must be a check box.
		final Preference ImageOverlay = screen.findPreference("image_overlay_selector");
		Preference ImageOverlayEnabler = screen.findPreference("image_overlay_enabler");
		Preference root = screen.findPreference("root_user_settings");
		final Preference rootNav = screen.findPreference("hide_navigation_bar");
		Preference translations = screen.findPreference("translations");
		Preference language = screen.findPreference("change_language");

		// Opens the language picker; the restart after a choice comes back through receiveFinish,
		// not through this listener.
		language.setOnPreferenceClickListener(new OnPreferenceClickListener()
		{
			@Override
			public boolean onPreferenceClick(Preference preference)
			{
				Intent i = new Intent(getBaseContext(), LaungageSelection.class);
				startActivity(i);
				return true;
			}
		});

		translations.setOnPreferenceClickListener(new OnPreferenceClickListener()
		{
			@Override
			public boolean onPreferenceClick(Preference preference)
			{
				Intent i = new Intent(getBaseContext(), Select.class);
				startActivity(i);
				return true;
			}
		});

		root.setOnPreferenceClickListener(new OnPreferenceClickListener()
		{
			@Override
			public boolean onPreferenceClick(Preference preference)
			{
				// The check waits on su and its prompt, so it runs off the main thread, and only its
				// outcome is posted back with runOnUiThread.
				Thread t = new Thread(new Runnable()
				{
					@Override
					public void run()
					{
						// isRooted waits on the su process, so this call can take as long as the
						// su prompt stays open.
						final boolean rooted = isRooted();

						runOnUiThread(new Runnable()
						{
							@Override
							public void run()
							{
								// Without root, hide_navigation_bar is unticked, its strip stopped and
								// its option disabled. The check runs again on every click, so it can
								// be re-enabled later.
								if(!rooted)
								{
									((CheckBoxPreference) rootNav).setChecked(false);
									stopService(new Intent(getBaseContext(), BackButton.class));
									rootNav.setEnabled(false);
									Toast.makeText(getBaseContext(), getBaseContext().getResources().getString(R.string.error_root), Toast.LENGTH_SHORT).show();
								}
								else
								{
									rootNav.setEnabled(true);
									Toast.makeText(getBaseContext(), getBaseContext().getResources().getString(R.string.device_rooted), Toast.LENGTH_SHORT).show();
								}
							}
						});
					}
				});

				t.start();
				return true;
			}
		});

		// The new value arrives as an Object; toString plus parseBoolean turns it into the flag.
		// Returning true lets the check box store the value, and onResume starts or stops
		// BackButton again from that stored value.
		rootNav.setOnPreferenceChangeListener(new OnPreferenceChangeListener()
		{
			@Override
			public boolean onPreferenceChange(Preference preference, Object newValue)
			{
				Intent i = new Intent(getBaseContext(), BackButton.class);
				if (Boolean.parseBoolean(newValue.toString()))
					startService(i);
				else
					stopService(i);
				return true;
			}
		});

		// Only toggles whether the picker can be clicked; onResume applies the same rule from the
		// stored "image_overlay_enabler" value.
		ImageOverlayEnabler.setOnPreferenceChangeListener(new OnPreferenceChangeListener()
		{
			@Override
			public boolean onPreferenceChange(Preference preference, Object newValue)
			{
				String NewVal = newValue.toString();
				boolean Enabled = Boolean.parseBoolean(NewVal);

				if(Enabled == false)
				{
					ImageOverlay.setEnabled(false);
				}
				else
				{
					ImageOverlay.setEnabled(true);
				}

				return true;
			}
		});

		// The picked and cropped image comes back through onActivityResult with request code 4.
		ImageOverlay.setOnPreferenceClickListener(new OnPreferenceClickListener()
		{
			@Override
			public boolean onPreferenceClick(Preference preference)
			{	
				pickImage();
				return true;
			}
		});

		hudApps.setOnPreferenceClickListener(new OnPreferenceClickListener()
		{
			@Override
			public boolean onPreferenceClick(Preference preference)
			{
				Intent i = new Intent(getBaseContext(), HUDApps.class);
				startActivity(i);
				return true;
			}
		});	

		// The static flag is set after startActivity, but HUD's onCreate runs later on this same
		// main thread, so it sees the flag already set.
		hudOrder.setOnPreferenceClickListener(new OnPreferenceClickListener()
		{
			@Override
			public boolean onPreferenceClick(Preference preference)
			{
				Intent i = new Intent(getBaseContext(), HUD.class);
				startActivity(i);
				HUD.changingPosition = true;
				return true;
			}
		});	

		// Stopping HUDEnabler also disables its three sub-options; turning it on starts the
		// service and re-enables them.
		hud.setOnPreferenceChangeListener(new OnPreferenceChangeListener()
		{
			@Override
			public boolean onPreferenceChange(Preference preference, Object newValue)
			{
				String NewVal = newValue.toString();
				boolean Enabled = Boolean.parseBoolean(NewVal);

				if (Enabled == false)
				{
					Intent i = new Intent(getBaseContext(), HUDEnabler.class);
					stopService(i);
					hudApps.setEnabled(false);
					hudFullScreen.setEnabled(false);
					hudOrder.setEnabled(false);
				}
				else
				{
					Intent i = new Intent(getBaseContext(), HUDEnabler.class);
					startService(i);
					hudApps.setEnabled(true);
					hudFullScreen.setEnabled(true);
					hudOrder.setEnabled(true);
				}

				return true;
			}
		});	

		// Turning recents on just starts HUDRecentsEnabler; the cleared "HUDChanger" data is not
		// restored.
		hudRecents.setOnPreferenceChangeListener(new OnPreferenceChangeListener()
		{
			@Override
			public boolean onPreferenceChange(Preference preference, Object newValue)
			{
				String NewVal = newValue.toString();
				boolean Enabled = Boolean.parseBoolean(NewVal);

				if (Enabled == false)
				{
					SharedPreferences getPref;
					// Turning recents off wipes the whole "HUDChanger" file. commit writes it
					// synchronously before the service is stopped.
					getPref = getApplicationContext().getSharedPreferences("HUDChanger", Context.MODE_PRIVATE);
					SharedPreferences.Editor savePref;
					savePref = getPref.edit();
					savePref.clear();
					savePref.commit();

					Intent i = new Intent(LockscreenSettings.this, HUDRecentsEnabler.class);
					stopService(i);
				}
				else
				{
					Intent i = new Intent(LockscreenSettings.this, HUDRecentsEnabler.class);
					startService(i);
				}

				return true;
			}
		});	

		service.setOnPreferenceClickListener(new OnPreferenceClickListener()
		{
			@Override
			public boolean onPreferenceClick(Preference preference)
			{
				Intent i = new Intent(getBaseContext(), AppImageTextViewActivity.class);
				startActivity(i);
				return true;
			}
		});

		// The dialog appears only while NotificationService is not enabled for accessibility; the
		// positive button opens the system accessibility settings so the user can enable it.
		notifications.setOnPreferenceClickListener(new OnPreferenceClickListener()
		{
			@Override
			public boolean onPreferenceClick(Preference preference)
			{
				if (!isAccessibilitySettingsOn(getBaseContext()))
				{
					AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(LockscreenSettings.this);
					alertDialogBuilder.setTitle(getResources().getString(R.string.advanced_notifications_enabler_title));
					alertDialogBuilder.setMessage(getResources().getString(R.string.advanced_notifications_enabler_summary)).setCancelable(false)
					.setPositiveButton(getResources().getString(R.string.advanced_notifications_yes), new DialogInterface.OnClickListener()
					{
						public void onClick(DialogInterface dialog, int id)
						{
							startActivity(new Intent(android.provider.Settings.ACTION_ACCESSIBILITY_SETTINGS));
						}
					}).setNegativeButton(getResources().getString(R.string.advanced_notifications_no), new DialogInterface.OnClickListener()
					{
						public void onClick(DialogInterface dialog, int id)
						{
							dialog.cancel();
						}
					});

					AlertDialog alertDialog = alertDialogBuilder.create();
					alertDialog.show();
				}

				return true;
			}
		});

		// Shows this app's version name as the title; if the package lookup fails, the title stays
		// as the XML sets it.
		try
		{
			PackageInfo pInfo = this.getPackageManager().getPackageInfo(getPackageName(), 0);
			evroRex.setTitle(pInfo.versionName);
		}
		catch (PackageManager.NameNotFoundException e)
		{}

		// Opens a web page with ACTION_VIEW; whichever app handles the link decides how it is
		// shown.
		evroRex.setOnPreferenceClickListener(new OnPreferenceClickListener()
		{
			@Override
			public boolean onPreferenceClick(Preference preference)
			{
				Uri uri = Uri.parse("http://forum.xda-developers.com/showthread.php?t=2389811");
				Intent intent = new Intent(Intent.ACTION_VIEW, uri);
				startActivity(intent);
				return true;
			}
		});

		thanks.setOnPreferenceClickListener(new OnPreferenceClickListener()
		{
			@Override
			public boolean onPreferenceClick(Preference preference)
			{
				Uri uri = Uri.parse("https://github.com/example-dev/fLockscreen");
				Intent intent = new Intent(Intent.ACTION_VIEW, uri);
				startActivity(intent);
				return true;
			}
		});

		// ServiceStrt is only a carrier for its action; serviceIntent is the explicit intent that
		// actually reaches updateService.
		ServiceStrt = new Intent("com.evrorex.ubuntu.lockscreen.startservice");
		serviceIntent = new Intent(this, updateService.class);

		// Only changes whether the SMS app selector can be clicked; onResume restores the same
		// state from OPEN_SMS_CHECK with a default of true.
		smsCheck.setOnPreferenceChangeListener(new OnPreferenceChangeListener()
		{
			@Override
			public boolean onPreferenceChange(Preference preference, Object newValue)
			{
				String NewVal = newValue.toString();
				boolean Enabled = Boolean.parseBoolean(NewVal);

				if (Enabled == false)
					smsSelector.setEnabled(false);
				else
					smsSelector.setEnabled(true);

				return true;
			}
		});

		phoneCheck.setOnPreferenceChangeListener(new OnPreferenceChangeListener()
		{
			@Override
			public boolean onPreferenceChange(Preference preference, Object newValue)
			{
				String NewVal = newValue.toString();
				boolean Enabled = Boolean.parseBoolean(NewVal);

				if (Enabled == false)
					phoneSelector.setEnabled(false);
				else
					phoneSelector.setEnabled(true);

				return true;
			}
		});

		// Both selectors and the home app entry open HomeChooserActivity with "loadOnClick" false;
		// they differ only in the read flags: readSms true here, readPhone true for the phone
		// selector, and all false for the home app.
		smsSelector.setOnPreferenceClickListener(new OnPreferenceClickListener()
		{
			@Override
			public boolean onPreferenceClick(Preference preference)
			{
				Intent intent = new Intent(LockscreenSettings.this, HomeChooserActivity.class);
				intent.putExtra("loadOnClick", false);
				intent.putExtra("readApps", true);
				intent.putExtra("readSms", true);
				intent.putExtra("readPhone", false);
				intent.putExtra("readAccessibility", false);
				startActivity(intent);
				return true;
			}
		});

		phoneSelector.setOnPreferenceClickListener(new OnPreferenceClickListener()
		{
			@Override
			public boolean onPreferenceClick(Preference preference)
			{
				Intent intent = new Intent(LockscreenSettings.this, HomeChooserActivity.class);
				intent.putExtra("loadOnClick", false);
				intent.putExtra("readApps", true);
				intent.putExtra("readSms", false);
				intent.putExtra("readPhone", true);
				intent.putExtra("readAccessibility", false);
				startActivity(intent);
				return true;
			}
		});

		// A click is gated only when "pass" is non-empty; with no stored secret, or a
		// security_selection other than "1" or "2", nothing is asked.
		Preference seguridad = screen.findPreference("security");

		seguridad.setOnPreferenceClickListener(new OnPreferenceClickListener()
		{
			@Override
			public boolean onPreferenceClick(Preference preference)
			{
				if (!(utils.getStringPref(getBaseContext(), "pass", "").equals("")))
				{
					if( utils.getStringPref(getBaseContext(), "security_selection", "1").equals("1"))// Password selected
					{
						// The dialog can't be cancelled; the only way out is typing the stored
						// password.
						final Dialog dialog = new Dialog(LockscreenSettings.this);
						dialog.setCancelable(false);
						dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
						dialog.setContentView(R.layout.password_protection);

						final EditText et = (EditText) dialog.findViewById(R.id.passwordET);
						dialog.show();
						et.addTextChangedListener(new TextWatcher()
						{
							@Override
							public void afterTextChanged(Editable s)
							{
							}
							@Override
							public void beforeTextChanged(CharSequence s, int start, int count, int after)
							{
							}
							// Compares on every change, so the dialog closes at the first
							// keystroke that makes the text equal the stored value; for a stored
							// "abc", typing "a" and "ab" keeps it open and "abc" dismisses it.
							@Override
							public void onTextChanged(CharSequence s, int start, int before, int count)
							{

								if (!(utils.getStringPref(getBaseContext(), "pass", "").equals("")))
								{
									String entered = et.getText().toString();
									String savedPass = utils.getStringPref(getBaseContext(), "pass", "");

									if (entered.equals(savedPass))
									{
										dialog.dismiss();
									}
								}		
							}
						});
					}
					else if(utils.getStringPref(getBaseContext(), "security_selection", "1").equals("2"))// PIN selected
					{
						PinPassword();
					}
				}
				return true;
			}
		});

		// Turning protection off wipes the stored secret, so turning it back on starts with no
		// password and shows the activate_password toast.
		security.setOnPreferenceChangeListener(new OnPreferenceChangeListener()
		{
			@Override
			public boolean onPreferenceChange(Preference preference, Object newValue)
			{
				String NewVal = newValue.toString();
				boolean Enabled = Boolean.parseBoolean(NewVal);

				if (Enabled == false)
				{
					securityList.setEnabled(false);

					// Removing the Password
					utils.setStringPref(getBaseContext(), "pass", "");
					// Setting the password explanation to false
					utils.setCheckBoxPref(getBaseContext(), "password_explanation", false);
				}
				else
				{
					securityList.setEnabled(true);

					if (utils.getStringPref(getBaseContext(), "pass", "").equals("")) // if the password is not set, show a toast
					{
						Toast.makeText(getBaseContext(), getResources().getString(R.string.activate_password), Toast.LENGTH_LONG).show();
					}
				}

				return true;
			}
		});

		// The change listener runs before the new value is stored, so the comparison is with the
		// old selection; switching between "1" and "2" clears "pass", while picking the current
		// value keeps it.
		securityList.setOnPreferenceChangeListener(new OnPreferenceChangeListener()
		{
			@Override
			public boolean onPreferenceChange(Preference preference, Object newValue)
			{
				String NewVal = newValue.toString();

				if (!NewVal.equals(utils.getStringPref(getBaseContext(), "security_selection", "1")))
				{
					// Removing the Password
					utils.setStringPref(getBaseContext(), "pass", "");
					// Setting the password explanation to false
					utils.setCheckBoxPref(getBaseContext(), "password_explanation", false);

					Toast.makeText(getBaseContext(), getResources().getString(R.string.activate_password), Toast.LENGTH_LONG).show();
				}

				return true;
			}
		});

		// Both circle options follow the animation toggle; onResume sets the same from
		// UBUNTU_CIRCLE_BACKGROUND with a default of false.
		CircleBg.setOnPreferenceChangeListener(new OnPreferenceChangeListener()
		{
			@Override
			public boolean onPreferenceChange(Preference preference, Object newValue)
			{
				String NewVal = newValue.toString();
				boolean Enabled = Boolean.parseBoolean(NewVal);

				if (Enabled == false)
				{
					CircleList.setEnabled(false);
					CircleListWhen.setEnabled(false);
				}
				else
				{
					CircleList.setEnabled(true);
					CircleListWhen.setEnabled(true);
				}

				return true;
			}
		});

		Music.setOnPreferenceChangeListener(new OnPreferenceChangeListener()
		{
			@Override
			public boolean onPreferenceChange(Preference preference, Object newValue)
			{
				String NewVal = newValue.toString();
				boolean Enabled = Boolean.parseBoolean(NewVal);

				if (Enabled == false)
				{
					ListMusic.setEnabled(false);
				}
				else
				{
					ListMusic.setEnabled(true);
				}

				return true;
			}
		});

		// Runs before the screen is shown, but a default only matters for a preference with no
		// stored value.
		DefaultMusicApp();

		// The same serviceIntent is used for start and stop; copying the action and extras again
		// is harmless, because putExtras merges the same values.
		Enable.setOnPreferenceChangeListener(new OnPreferenceChangeListener()
		{
			@Override
			public boolean onPreferenceChange(Preference preference, Object newValue)
			{
				String NewVal = newValue.toString();
				boolean Enabled = Boolean.parseBoolean(NewVal);

				if (Enabled == false)
				{
					serviceIntent.setAction(ServiceStrt.getAction());
					serviceIntent.putExtras(ServiceStrt);
					getBaseContext().stopService(serviceIntent);
				}
				else
				{
					serviceIntent.setAction(ServiceStrt.getAction());
					serviceIntent.putExtras(ServiceStrt);
					getBaseContext().startService(serviceIntent);
				}

				return true;
			}
		});

		// Calls the static foreground handle on updateService directly instead of sending an
		// intent; the value passed is the new check box state.
		service_foreground.setOnPreferenceChangeListener(new OnPreferenceChangeListener()
		{
			@Override
			public boolean onPreferenceChange(Preference preference, Object newValue)
			{
				String NewVal = newValue.toString();
				boolean Enabled = Boolean.parseBoolean(NewVal);

				if (Enabled == false)
				{
					updateService.foreground.foregroundStuff(false);
				}
				else
				{
					updateService.foreground.foregroundStuff(true);
				}

				return true;
			}
		});

		// Looks the preference up on the activity rather than on the screen; both search the same
		// loaded hierarchy.
		Preference homeApp = findPreference("user_home_app");
		homeApp.setOnPreferenceClickListener(new OnPreferenceClickListener()
		{
			@Override
			public boolean onPreferenceClick(Preference preference)
			{
				Intent intent = new Intent(LockscreenSettings.this, HomeChooserActivity.class);
				intent.putExtra("loadOnClick", false);
				intent.putExtra("readApps", false);
				intent.putExtra("readSms", false);
				intent.putExtra("readPhone", false);
				intent.putExtra("readAccessibility", false);

				startActivity(intent);
				return true;
			}
		});
	}

	/**
	 * The PIN check runs in its own activity instead of the inline dialog used for passwords.
	 */
	private void PinPassword()
	{
		Intent i = new Intent(this, PIN.class);
		startActivity(i);
	}

	/**
	 * The first running stock or HTC player decides "1" or "2"; with neither running, any service
	 * gives "3". An empty list leaves the default untouched. A default value only takes effect
	 * when nothing is stored yet.
	 */
	private void DefaultMusicApp()
	{
		Preference MusicSel = getPreferenceScreen().findPreference(KEY_MUSIC_PLAYER);
		ActivityManager manager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
		List<ActivityManager.RunningServiceInfo> services = manager.getRunningServices(Integer.MAX_VALUE);

		String StockMusic = "com.android.music";
		String HTCMusic = "com.htc.music";

		// "3" is written for each non-matching service met before a match, and a later match
		// overwrites it and stops the loop; for services [x, "com.android.music"] the default ends
		// as "1".
		for (int i = 0; i < services.size(); i++)
		{
			if (StockMusic.equals(services.get(i).service.getPackageName()))
			{
				MusicSel.setDefaultValue("1");
				break;
			}
			else if (HTCMusic.equals(services.get(i).service.getPackageName()))
			{
				MusicSel.setDefaultValue("2");
				break;
			}
			else
			{
				MusicSel.setDefaultValue("3");
			}
		}
	}

	/**
	 * Matches the registration in onCreate; leaving it out would leak the receiver when the
	 * activity is destroyed.
	 */
	@Override
	protected void onDestroy()
	{
		unregisterReceiver(receiveFinish);
		super.onDestroy();
	}

	String pin = "";
	/**
	 * Settings can change in other activities while this one is paused, so each dependent state
	 * and helper service is re-synced here from the stored values; the second argument of each
	 * getter is the value used when nothing is stored.
	 */
	@Override
	protected void onResume()
	{
		PreferenceScreen screen = getPreferenceScreen();
		Preference smsSelector = screen.findPreference(PREFERED_SMS_APP);
		Preference phoneSelector = screen.findPreference(PREFERED_PHONE_APP);
		Preference ListMusic = screen.findPreference(KEY_MUSIC_PLAYER);
		Preference CircleList = screen.findPreference(UBUNTU_CIRCLE_BG_LIST);
		Preference CircleListWhen = screen.findPreference(UBUNTU_CIRCLE_BG_LIST_WHEN);
		Preference securityList = screen.findPreference(UBUNTU_SECURITY_SELECTION);
		Preference service = screen.findPreference("advanced_notifications");
		Preference notificatgionsOpener = screen.findPreference("advanced_notifications_screen");
		Preference ImageOverlay = screen.findPreference("image_overlay_selector");

		boolean defaul = isMyLauncherDefault();

		// The beta check runs on a worker thread, and only a positive result posts
		// showUpdateDialog back to the UI thread, which starts a second worker for the version
		// comparison.
		if(utils.getCheckBoxPref(getBaseContext(), "beta_updates", false))
		{
			Thread t = new Thread(new Runnable()
			{
				@Override
				public void run()
				{
					boolean update = PasswordResetOnline.BetaUpdate();

					if(update)
					{
						runOnUiThread(new Runnable()
						{
							@Override
							public void run()
							{
								showUpdateDialog();
							}
						});
					}
				}
			});

			t.start();
		}

		// Both the advanced notification entries need NotificationService to be enabled for
		// accessibility, which the user can change in system settings while this screen is paused.
		if (isAccessibilitySettingsOn(getBaseContext()))
		{
			service.setEnabled(true);
			notificatgionsOpener.setEnabled(true);
		}
		else
		{
			service.setEnabled(false);
			notificatgionsOpener.setEnabled(false);
		}

		if (utils.getCheckBoxPref(getBaseContext(), UBUNTU_SECURITY_ENABLER, true))
		{
			securityList.setEnabled(true);
		}
		else
		{
			securityList.setEnabled(false);
		}

		if (utils.getCheckBoxPref(getBaseContext(), UBUNTU_CIRCLE_BACKGROUND, false))
		{
			CircleList.setEnabled(true);
			CircleListWhen.setEnabled(true);
		}
		else
		{
			CircleList.setEnabled(false);
			CircleListWhen.setEnabled(false);
		}

		// Starts updateService on every resume while enabled; startService on a running service
		// delivers another start command rather than creating a second instance.
		if (utils.getCheckBoxPref(getBaseContext(), ENABLE_KEY, true))
		{
			serviceIntent.setAction(ServiceStrt.getAction());
			serviceIntent.putExtras(ServiceStrt);
			getBaseContext().startService(serviceIntent);
		}

		if (utils.getCheckBoxPref(getBaseContext(), MUSIC_TOGGLE, true))
			ListMusic.setEnabled(true);
		else
			ListMusic.setEnabled(false);

		if (utils.getCheckBoxPref(getBaseContext(), OPEN_SMS_CHECK, true))
			smsSelector.setEnabled(true);
		else
			smsSelector.setEnabled(false);

		if (utils.getCheckBoxPref(getBaseContext(), OPEN_PHONE_CHECK, true))
			phoneSelector.setEnabled(true);
		else
			phoneSelector.setEnabled(false);

		if (utils.getCheckBoxPref(getBaseContext(), "ubuntu_hud_left", false))
		{
			Intent i = new Intent(LockscreenSettings.this, HUDEnabler.class);
			startService(i);
		}
		else
		{
			Intent i = new Intent(LockscreenSettings.this, HUDEnabler.class);
			stopService(i);
		}

		if (utils.getCheckBoxPref(getBaseContext(), "recent_apps_hud", false))
		{
			Intent i = new Intent(LockscreenSettings.this, HUDRecentsEnabler.class);
			startService(i);
		}
		else
		{
			Intent i = new Intent(LockscreenSettings.this, HUDRecentsEnabler.class);
			stopService(i);
		}

		if (utils.getCheckBoxPref(getBaseContext(), "hide_navigation_bar", false))
			startService(new Intent(LockscreenSettings.this, BackButton.class));
		else
			stopService(new Intent(LockscreenSettings.this, BackButton.class));

		// Because this runs on each resume, declining the prompt only hides it until the screen is
		// resumed again.
		if (!defaul)
		{
			ShowDialog();
		}
		
		if(utils.getCheckBoxPref(getApplicationContext(), "image_overlay_enabler", false) == true)
		{
			ImageOverlay.setEnabled(true);
		}
		else
		{
			ImageOverlay.setEnabled(false);
		}
		
		// super.onResume comes last, after all states are set.
		super.onResume();
	}

	/**
	 * Both fields are written on worker threads and then read inside runnables posted to the UI
	 * thread.
	 */
	String betaChangeLog = "";
	String url = "";
	/**
	 * A missing or non-numeric "betaVersion" leaves installed at 0, so any positive remote version
	 * prompts. For remote 12 and stored "11" the dialog shows; for stored "12" it doesn't. The
	 * version is saved only when the user accepts, so declining prompts again on the next check.
	 */
	public void showUpdateDialog()
	{
		Thread t = new Thread(new Runnable()
		{
			@Override
			public void run()
			{
				final int version = PasswordResetOnline.getBetaUpdateVersion();
				int installed = 0;

				try
				{
					installed = Integer.parseInt(utils.getStringPref(getApplicationContext(), "betaVersion", ""));
				}
				catch (NumberFormatException e)
				{}

				if(version > installed)
				{
					betaChangeLog = PasswordResetOnline.getBetaUpdateChangeLog();

					runOnUiThread(new Runnable()
					{
						@Override
						public void run()
						{
							AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(LockscreenSettings.this);
							alertDialogBuilder.setTitle(getResources().getString(R.string.beta_update_available));

							alertDialogBuilder.setMessage(betaChangeLog + "\n\n" + getResources().getString(R.string.beta_update_download)).setCancelable(false)
							.setPositiveButton(getResources().getString(R.string.pass_dialog_button), new DialogInterface.OnClickListener()
							{
								public void onClick(DialogInterface dialog, int id)
								{
									utils.setStringPref(getApplicationContext(), "betaVersion", version + "");

									downloadFile();

									dialog.cancel();
								}
							}).setNegativeButton(getResources().getString(R.string.advanced_notifications_no), new DialogInterface.OnClickListener()
							{
								public void onClick(DialogInterface dialog, int id)
								{
									dialog.cancel();
								}
							});

							AlertDialog alertDialog = alertDialogBuilder.create();
							alertDialog.show();
						}
					});
				}
			}
		});

		t.start();
	}

	/**
	 * The URL is fetched on a worker thread; the dialog is built and the task started inside
	 * runOnUiThread, because AsyncTask.execute and its onPreExecute need the UI thread.
	 */
	private void downloadFile()
	{
		Thread t = new Thread(new Runnable()
		{
			@Override
			public void run()
			{
				url = PasswordResetOnline.getBetaUpdateUrl();

				runOnUiThread(new Runnable()
				{
					@Override
					public void run()
					{
						mProgressDialog = new ProgressDialog(LockscreenSettings.this);
						mProgressDialog.setMax(100);
						mProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);

						mProgressDialog = new ProgressDialog(LockscreenSettings.this);
						mProgressDialog.setMax(100);
						mProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
						mProgressDialog.setMessage(getResources().getString(R.string.beta_update_downloading));
						mProgressDialog.setIndeterminate(false);
						mProgressDialog.setCancelable(false);

						final DownloadFile downloadFile = new DownloadFile();
						// BUTTON2 is the negative button slot. Cancelling stops the loop at its
						// next isCancelled check and deletes the partial APK.
						mProgressDialog.setButton(DialogInterface.BUTTON2, "Cancel", new DialogInterface.OnClickListener()
						{
							@Override
							public void onClick(DialogInterface dialog, int which)
							{
								File f = new File(Environment.getExternalStorageDirectory().toString() + "/UbuntuLockscreenBETA.apk");
								downloadFile.cancel(true); //cancel the task
								f.delete();
								mProgressDialog.dismiss();
							}
						});

						// execute this when the downloader must be fired
						downloadFile.execute(url);
					}
				});
			}
		});

		t.start();
	}

	/**
	 * The first su run writes "echo rooted" to su's input and waits for it to exit; its outcome is
	 * ignored and any error is swallowed. The answer comes only from "which su", run with a copy
	 * of the current environment so it searches the same PATH: any output line means true, while
	 * no output or any exception means false.
	 */
	public boolean isRooted()
	{
		String TAG = "LOCKSCREEN";
		Log.v(TAG, "isRooted called");
		try
		{
			Process suProc = Runtime.getRuntime().exec("su");
			DataOutputStream dos = new DataOutputStream(suProc.getOutputStream());
			dos.writeBytes("echo rooted");
			dos.flush();
			dos.close();
			suProc.waitFor();
		}
		catch (IOException | InterruptedException ex) {}

		Log.v(TAG, "Checking if device is rooted by checking if su is available");
		try
		{
			// pass the current environment to the "which su" process
			ArrayList<String> envlist = new ArrayList<> ();
			Map<String, String> env = System.getenv();
			for (String envName : env.keySet())
			{
				envlist.add(envName + "=" + env.get(envName));
			}
			String[] envp = envlist.toArray(new String[0]);
			Process proc = Runtime.getRuntime().exec(new String[] { "which", "su" }, envp);
			BufferedReader in = new BufferedReader(new InputStreamReader(proc.getInputStream()));
			if (in.readLine() != null)
			{
				Log.v(TAG, "Device seems rooted");
				return true;
			}
		}
		catch(Exception e) {}

		return false;
	}

	/**
	 * The crop extras ask the picker for an image with the screen's aspect ratio, written as PNG
	 * to the temp file; a 720x1280 display sends aspectX 720 and aspectY 1280. Request code 4 is
	 * the one onActivityResult checks.
	 */
	private void pickImage()
	{
		Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
		intent.setType("image/*");

		// Get device dimensions
		Display display = ((WindowManager) getSystemService(WINDOW_SERVICE)).getDefaultDisplay();
		int width = display.getWidth();
		int height = display.getHeight();
		intent.putExtra("crop", "true");
		intent.putExtra("scale", true);
		intent.putExtra("aspectX", width);
		intent.putExtra("aspectY", height);
		intent.putExtra("outputFormat", Bitmap.CompressFormat.PNG.toString());
		intent.putExtra("output", getTempUri());
		intent.putExtra("noFaceDetection", true);
		startActivityForResult(intent, 4);
	}

	private Uri getTempUri()
	{
		return Uri.fromFile(getTempFile());
	}

	/**
	 * Returns null when external storage is not mounted; otherwise the same fixed file each time,
	 * so a new pick overwrites the last.
	 */
	private File getTempFile()
	{
		if (isSDCARDMounted())
		{
			// We can use hard coded location since it was checked before if the
			// sdcard is mounted
			File f = new File(Environment.getExternalStorageDirectory(), "UbuntuLockOverlay.png");
			return f;
		}
		else return null;
	}

	/**
	 * Checks if the SDCARD is mounted.
	 * 
	 * @return True if mounted.
	 */
	private boolean isSDCARDMounted()
	{
		String status = Environment.getExternalStorageState();

		if (status.equals(Environment.MEDIA_MOUNTED)) return true;
		return false;
	}

	/**
	 * False when the archive can't be parsed or has no signatures. True only when both arrays are
	 * equal element by element in the same order: own [A] with archive [A] is true, own [A] with
	 * archive [A, B] is false.
	 */
	private boolean hasSameSignatures(File apk)
	{
		PackageManager pm = getPackageManager();
		PackageInfo archive = pm.getPackageArchiveInfo(apk.getAbsolutePath(), PackageManager.GET_SIGNATURES);
		if (archive == null || archive.signatures == null || archive.signatures.length == 0) return false;
		try
		{
			Signature[] own = pm.getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES).signatures;
			return own != null && Arrays.equals(own, archive.signatures);
		}
		catch (PackageManager.NameNotFoundException e)
		{
			return false;
		}
	}
	
	/**
	 * Copies the whole file from position 0. Both channels are closed in finally, even when the
	 * output can't be opened or the transfer throws.
	 */
	public static void copyFile(File src, File dst) throws IOException
	{
	    // The input stream is opened before the try, so a missing source throws
	    // FileNotFoundException before any channel needs closing.
	    FileChannel inChannel = new FileInputStream(src).getChannel();
	    FileChannel outChannel = null;
	    try
	    {
	        outChannel = new FileOutputStream(dst).getChannel();
	        inChannel.transferTo(0, inChannel.size(), outChannel);
	    } 
	    finally
	    {
	        if (inChannel != null)
	            inChannel.close();
	        if (outChannel != null)
	            outChannel.close();
	    }
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// Moves the cropped temp image into the cache folder, creating it if needed, and deletes
		// the temp copy. Once it is there, it starts the blur task, which reads that same path.
		if( requestCode == 4 && resultCode == RESULT_OK)
		{
			// This folder path must match the one Loading reads, since the blur task takes the
			// image from there.
			File f = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/Android/data/com.evrorex.ubuntu.lock.screen/data/cache/");
			if(f.exists() == false)
			{
				f.mkdirs();
			}
			
			try
			{
				File src = getTempFile();
				File dst = new File(f, "UbuntuLockOverlay.png");
				
				// If the copy throws, the temp file is kept and the blur task is not started; the
				// exception is only printed.
				copyFile(src,dst);
				src.delete();

				Loading task = new Loading();
				task.execute();
			} catch (FileNotFoundException e)
			{
				e.printStackTrace();
			} catch (IOException e)
			{
				e.printStackTrace();
			}
		}
	}

	/**
	 * AsyncTask to download file from URL
	 * */
	private class DownloadFile extends AsyncTask<String, Integer, String>
	{
		/**
		 * The running byte count is a long so total * 100 can't overflow; 30,000,000 bytes times
		 * 100 is 3,000,000,000, past the int range.
		 */
		long total = 0;

		@Override
		protected String doInBackground(String... sUrl)
		{
			try
			{
				URL url = new URL(sUrl[0]);
				// This connection is used only to read the content length, which is -1 when
				// unknown; the bytes come from a second stream opened by openStream.
				URLConnection connection = url.openConnection();
				connection.connect();
				// this will be useful so that you can show a typical 0-100%
				// progress bar
				int fileLength = connection.getContentLength();

				// download the file
				InputStream input = new BufferedInputStream(url.openStream());
				OutputStream output = new FileOutputStream(Environment.getExternalStorageDirectory().toString() + "/UbuntuLockscreenBETA.apk");

				byte data[] = new byte[1024];
				int count;
				// The loop ends at end of stream or after a cancel, with cancel checked after each
				// read; 512,000 of 1,024,000 bytes publishes 50.
				while ((count = input.read(data)) != -1 && !isCancelled())
				{

					total += count;
					// publishing the progress, only when the length is known
					if (fileLength > 0)
						publishProgress((int) (total * 100 / fileLength));
					output.write(data, 0, count);
				}

				output.flush();
				output.close();
				input.close();
			}
			catch (Exception e)
			{}
			return null;
		}

		/**
		 * AsyncTask skips this after cancel(true), so the cancel button's own delete and dismiss
		 * handle that path. A file is kept and passed to the package installer only when its
		 * signatures equal this app's; otherwise it is deleted and an error toast names it.
		 */
		@Override
		protected void onPostExecute(String result)
		{
			File f = new File(Environment.getExternalStorageDirectory().toString() + "/UbuntuLockscreenBETA.apk");

			if (f.exists() && hasSameSignatures(f))
			{
				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.setDataAndType(Uri.fromFile(f), "application/vnd.android.package-archive");
				startActivity(intent);
			}
			else
			{
				if (f.exists())
					f.delete();
				Toast.makeText(getApplicationContext(), getResources().getString(R.string.beta_update_error) + " UbuntuLockscreenBETA.apk",Toast.LENGTH_LONG).show();
			}

			mProgressDialog.dismiss();

			super.onPostExecute(result);
		}

		@Override
		protected void onPreExecute()
		{
			super.onPreExecute();
			mProgressDialog.setProgress(0);
			mProgressDialog.show();
		}

		@Override
		protected void onProgressUpdate(Integer... progress)
		{
			super.onProgressUpdate(progress);
			mProgressDialog.setProgress(progress[0]);

			// At 100 percent the dialog is dismissed after a one-second pause on a helper thread;
			// onPostExecute dismisses it as well.
			if (progress[0] == 100)
			{
				new Thread(new Runnable()
				{
					@Override
					public void run()
					{
						try
						{
							Thread.sleep(1000);
						}
						catch (InterruptedException e)
						{}
						runOnUiThread(new Runnable()
						{
							@Override
							public void run()
							{
								mProgressDialog.dismiss();
							}
						});
					}
				}).start();
			}
		}
	}

	/**
	 * Shows a non-cancelable progress dialog while the overlay is decoded, blurred with radius 25
	 * over the whole bitmap, compressed to JPEG at quality 40 and written back over the same file,
	 * which keeps its .png name.
	 */
	class Loading extends AsyncTask<Void, Integer, Void>
	{
		Dialog dialog;
		ProgressBar progressBar;
		TextView tvLoading;
		TextView tvInfo;

		@Override
		protected void onPreExecute()
		{
			super.onPreExecute();
			dialog = new Dialog(LockscreenSettings.this);
			dialog.setCancelable(false);
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			dialog.setContentView(R.layout.progressdialog);

			progressBar = (ProgressBar) dialog.findViewById(R.id.progressBar1);
			tvLoading = (TextView) dialog.findViewById(R.id.tv1);
			tvInfo = (TextView) dialog.findViewById(R.id.textView1);
			tvLoading.setText("Creating the effects...");

			dialog.show();
		}

		@Override
		protected Void doInBackground(Void... params)
		{
			File pic = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/Android/data/com.evrorex.ubuntu.lock.screen/data/cache/UbuntuLockOverlay.png");
			Bitmap bm = BitmapFactory.decodeFile(pic.getAbsolutePath());
			int w = bm.getWidth();
			int h = bm.getHeight();
			Bitmap bd = BlurImage.fastblur(bm, 25, 0, 0, w, h);// radius 25
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			bd.compress(Bitmap.CompressFormat.JPEG, 40, bytes);

			try
			{
				// createNewFile does nothing when the file exists; the FileOutputStream then
				// replaces its contents with the compressed bytes.
				pic.createNewFile();
				FileOutputStream fo = new FileOutputStream(pic);
				fo.write(bytes.toByteArray());
				fo.close();
			}
			catch (IOException e)
			{}

			return null;
		}

		@Override
		protected void onPostExecute(Void result)
		{
			super.onPostExecute(result);
			dialog.dismiss();
		}

	}
}
