package com.evrorex.ubuntu.lock.screen;

import android.graphics.drawable.Drawable;

/**
 * One check-box row: the title is the label, the desc the package, enabled the tick.
 */
public class AppListRowItemCheck extends AppListRowItem {

	public AppListRowItemCheck(Drawable icon, String title, String desc, boolean enabled) {
		super(icon, title, desc, enabled);
	}

	public boolean getEnabled() {
		return enabled;
	}

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}
}
