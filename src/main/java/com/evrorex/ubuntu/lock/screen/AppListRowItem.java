package com.evrorex.ubuntu.lock.screen;

import android.graphics.drawable.Drawable;

/**
 * One app row: in HUD the title is the package and the desc the label.
 */
public class AppListRowItem {
	private Drawable icon;
	private String title;
	private String desc;
	protected boolean enabled;

	public AppListRowItem(Drawable icon, String title, String desc, boolean enabled) {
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
}
