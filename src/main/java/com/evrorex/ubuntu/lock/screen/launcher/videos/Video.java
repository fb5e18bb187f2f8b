package com.evrorex.ubuntu.lock.screen.launcher.videos;

import java.io.Serializable;

/**
 * One video of a user's uploads.
 */
public class Video implements Serializable {
	private static final long serialVersionUID = 1L;
	private final String title;
	private final String url;
	private final String thumbUrl;

	public Video(String title, String url, String thumbUrl) {
		this.title = title;
		this.url = url;
		this.thumbUrl = thumbUrl;
	}

	public String getTitle() {
		return title;
	}

	public String getThumbUrl() {
		return thumbUrl;
	}
}
