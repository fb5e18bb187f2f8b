package com.evrorex.ubuntu.lock.screen.launcher.videos;

import java.io.Serializable;
import java.util.List;

/**
 * A user and the videos of their uploads feed.
 */
public class Library implements Serializable {
	private static final long serialVersionUID = 1L;
	private final String user;
	private final List<Video> videos;

	public Library(String user, List<Video> videos) {
		this.user = user;
		this.videos = videos;
	}

	public List<Video> getVideos() {
		return videos;
	}
}
