package com.evrorex.ubuntu.lock.screen;

import android.graphics.drawable.Drawable;

/**
 * One check-box row: the title is the label, the desc the package, enabled the tick.
 */
public class AppListRowItemCheck {
	private Drawable icon;
	private String title;
	private String desc;
	private boolean enabled;

	public AppListRowItemCheck(Drawable icon, String title, String desc, boolean enabled) {
		this.icon = icon;
		this.title = title;
		this.desc = desc;
		this.enabled = enabled;
	}

	public Drawable getIcon() {
		return icon;
	}

	public String getTitle() {
		return title;
	}

	public String getDesc() {
		return desc;
	}

	public boolean getEnabled() {
		return enabled;
	}

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}
}
