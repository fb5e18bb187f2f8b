/*
 * Installs fake apps into Robolectric's shadow package manager and reads started and stopped
 * components from the application shadow's queues. It also steps the main looper until a condition
 * holds or a time has passed, and drives preferences the way a user would. All of this state lives
 * in Robolectric's environment. started, services and lastStarted consume their queues, so each
 * call sees only what happened after the previous one.
 */
package com.evrorex.ubuntu.lock.screen;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPackageManager;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.io.FileOutputStream;
import java.util.concurrent.Callable;

/**
 * The host's part, shared by the tests and StartApp: apps installed as on a phone, each with a
 * launcher activity and a bitmap icon, and a wait for work the app hands to other threads.
 */
public class Phone {
	/**
	 * Eight labels in alphabetical order.
	 */
	public static final String[] APPS = { "Alarm", "Books", "Camera", "Diary", "Email", "Files", "Gallery", "Maps" };

	public static Context context() {
		return RuntimeEnvironment.getApplication();
	}

	/** Installs package com.example.<label lower case> with activity .Main in the launcher. */
	public static String install(String label) {
		return install("com.example." + label.toLowerCase(), "com.example." + label.toLowerCase() + ".Main", label);
	}

	/** Installs package pack with the launcher activity activityName, labelled label. */
	public static String install(String pack, String activityName, String label) {
		ShadowPackageManager spm = shadowOf(context().getPackageManager());
		ApplicationInfo app = new ApplicationInfo();
		app.packageName = pack;
		app.nonLocalizedLabel = label;
		PackageInfo info = new PackageInfo();
		info.packageName = pack;
		info.applicationInfo = app;
		spm.installPackage(info);
		// addActivityIfNotPresent returns the stored ActivityInfo, so the label and icon set on it
		// are what queries see.
		ActivityInfo activity = spm.addActivityIfNotPresent(new ComponentName(pack, activityName));
		activity.nonLocalizedLabel = label;
		// Icon resource id 1, which addDrawableResolution below resolves for this package.
		activity.icon = 1;
		activity.exported = true;
		IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
		filter.addCategory(Intent.CATEGORY_LAUNCHER);
		// A MAIN/LAUNCHER filter on the stored activity name, so launcher queries find the app.
		spm.addIntentFilterForActivity(new ComponentName(pack, activity.name), filter);
		Bitmap icon = Bitmap.createBitmap(48, 48, Bitmap.Config.ARGB_8888);
		// The hue comes from the label's hash, and floorMod keeps it in 0..359 even for negative
		// hashes; a hash of -1 gives 359.
		icon.eraseColor(Color.HSVToColor(new float[] { Math.floorMod(label.hashCode(), 360), 0.7f, 0.8f }));
		spm.addDrawableResolution(pack, 1, new BitmapDrawable(context().getResources(), icon));
		spm.setApplicationIcon(pack, new BitmapDrawable(context().getResources(), icon));
		return pack;
	}

	public static void installAll() {
		for (String label : APPS)
			install(label);
	}

	/** Every activity started since the last call, oldest first. */
	public static List<Intent> started() {
		List<Intent> intents = new ArrayList<Intent>();
		Intent intent;
		// Each call takes the most recent intent, so inserting at 0 restores oldest-first order.
		while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null)
			intents.add(0, intent);
		return intents;
	}

	/** The class names of the services started (stopped, with stopped) since the last call. */
	public static List<String> services(boolean stopped) {
		List<String> names = new ArrayList<String>();
		Intent intent;
		while ((intent = stopped ? shadowOf(RuntimeEnvironment.getApplication()).getNextStoppedService()
				: shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null)
			names.add(intent.getComponent().getClassName());
		return names;
	}

	/** The last activity started, the others since the last call dropped. */
	public static Intent lastStarted() {
		List<Intent> intents = started();
		// Null when nothing was started; the queue is drained either way.
		return intents.isEmpty() ? null : intents.get(intents.size() - 1);
	}

	/** Runs the main looper until the condition holds, for at most 10 s. */
	public static void waitFor(Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 10000;
		// Each pass advances the looper clock by 20 ms and sleeps 20 ms of real time, so both
		// delayed messages and real background threads make progress.
		while (!holds(condition)) {
			if (System.currentTimeMillis() > end)
				throw new AssertionError("timed out");
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
			Thread.sleep(20);
		}
		// A final idle runs whatever was posted by the time the condition held.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Runs the main looper until a value read passes the check; returns that value, for reads that can't race. */
	public static <T> T waitFor(Callable<T> read, java.util.function.Predicate<T> check) throws Exception {
		// Keeps the value from the pass that satisfied check, so the caller gets the value that
		// was tested and not a second read.
		java.util.concurrent.atomic.AtomicReference<T> seen = new java.util.concurrent.atomic.AtomicReference<T>();
		waitFor(() -> {
			seen.set(read.call());
			return check.test(seen.get());
		});
		return seen.get();
	}

	/** A condition read while the app's background work may be changing what it reads. */
	static boolean holds(Callable<Boolean> condition) {
		try {
			return condition.call();
		} catch (Exception e) {
			// An exception while reading counts as not yet, and the wait continues.
			return false;
		}
	}

	/** Runs the main looper for the given time, letting background work land. */
	public static void settle(long millis) throws Exception {
		// Real time bounds the loop, so a millis of 0 or less runs no step.
		long end = System.currentTimeMillis() + millis;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
			Thread.sleep(20);
		}
	}

	/** Writes the activity's window as a PNG. */
	public static void screenshot(Activity activity, File file) throws Exception {
		View root = activity.getWindow().getDecorView();
		// The decor view must be laid out, because a zero width or height makes createBitmap
		// throw.
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new android.graphics.Canvas(bitmap));
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}

	/** A tap on the preference row (a change for check boxes and lists). */
	public static void clickPreferenceChange(LockscreenSettings settings, String key, Object value) {
		android.preference.Preference p = settings.findPreference(key);
		if (p instanceof android.preference.CheckBoxPreference) {
			// A tap on the row, as a user changes it: the listener runs and the value is stored.
			android.preference.CheckBoxPreference box = (android.preference.CheckBoxPreference) p;
			// The box is first set to the opposite of value so the click flips it to value; for
			// true on a checked box, it is unchecked and the click checks it.
			if (box.isChecked() == (Boolean) value)
				box.setChecked(!box.isChecked());
			box.performClick(settings.getPreferenceScreen());
			org.junit.Assert.assertEquals(value, box.isChecked());
		} else {
			// For list preferences the listener is called directly and must accept; the value is
			// then set by hand, since calling the listener does not store it.
			org.junit.Assert.assertTrue(p.getOnPreferenceChangeListener().onPreferenceChange(p, value));
			((android.preference.ListPreference) p).setValue((String) value);
		}
	}

	public static void clickPreference(LockscreenSettings settings, String key) {
		android.preference.Preference p = settings.findPreference(key);
		// Calls the click listener directly, so the preference must have one set.
		p.getOnPreferenceClickListener().onPreferenceClick(p);
	}
}
