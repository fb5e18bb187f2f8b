package com.evrorex.ubuntu.lock.screen.launcher;

import android.content.Context;

import java.io.DataOutputStream;
import java.io.IOException;

/**
 * Delivers key events to the foreground app through the root shell, as the app's other root
 * features work: su runs "input keyevent <code>", off the main thread.
 */
public class EventHandler {
	Context context;

	public EventHandler(Context context) {
		this.context = context;
	}

	public void sendKeys(final int keyCode) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					Process su = Runtime.getRuntime().exec("su");
					DataOutputStream dos = new DataOutputStream(su.getOutputStream());
					dos.writeBytes("input keyevent " + keyCode + "\n");
					dos.writeBytes("exit\n");
					dos.flush();
					dos.close();
					su.waitFor();
				} catch (IOException | InterruptedException e) {
				}
			}
		}).start();
	}
}
