package com.evrorex.ubuntu.lock.screen;

import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;

/**
 * Runs while the lock screen is enabled: each time the screen turns off it shows mainActivity.
 */
public class updateService extends Service {

	/** What the settings' service_foreground checkbox calls. */
	public static final Foreground foreground = new Foreground();
	static updateService running;

	/**
	 * Puts the running service in or out of the foreground; while the service is stopped there
	 * is nothing to move.
	 */
	public static class Foreground {
		public void foregroundStuff(boolean on) {
			if (running == null)
				return;
			if (on) {
				Intent settings = new Intent(running, LockscreenSettings.class);
				Notification notification = new Notification.Builder(running)
						.setSmallIcon(R.drawable.icon)
						.setContentTitle(running.getString(R.string.app_name))
						.setContentText(running.getString(R.string.service_notification))
						.setContentIntent(PendingIntent.getActivity(running, 0, settings, PendingIntent.FLAG_IMMUTABLE))
						.build();
				running.startForeground(1, notification);
			} else {
				running.stopForeground(true);
			}
		}
	}

	private final BroadcastReceiver screenOff = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			Intent lock = new Intent(context, mainActivity.class);
			lock.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(lock);
		}
	};

	@Override
	public void onCreate() {
		super.onCreate();
		running = this;
		registerReceiver(screenOff, new IntentFilter(Intent.ACTION_SCREEN_OFF));
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		foreground.foregroundStuff(utils.getCheckBoxPref(this, LockscreenSettings.SERVICE_FOREGROUND, false));
		return START_STICKY;
	}

	@Override
	public void onDestroy() {
		unregisterReceiver(screenOff);
		running = null;
		super.onDestroy();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
