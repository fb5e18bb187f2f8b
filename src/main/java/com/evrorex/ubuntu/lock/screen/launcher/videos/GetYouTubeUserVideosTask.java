package com.evrorex.ubuntu.lock.screen.launcher.videos;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

/**
 * Reads a user's uploads from the video service's public JSON feed and sends the handler a
 * Message whose data holds the Library under "Library". A failed fetch sends nothing.
 */
public class GetYouTubeUserVideosTask implements Runnable {
	public static final String LIBRARY = "Library";
	private final Handler replyTo;
	private final String username;

	public GetYouTubeUserVideosTask(Handler replyTo, String username) {
		this.replyTo = replyTo;
		this.username = username;
	}

	@Override
	public void run() {
		try {
			URL url = new URL("https://gdata.youtube.com/feeds/api/users/" + username + "/uploads?v=2&alt=jsonc");
			BufferedReader in = new BufferedReader(new InputStreamReader(url.openStream(), "UTF-8"));
			StringBuilder text = new StringBuilder();
			String str;
			while ((str = in.readLine()) != null)
				text.append(str);
			in.close();

			JSONArray items = new JSONObject(text.toString()).getJSONObject("data").getJSONArray("items");
			List<Video> videos = new ArrayList<Video>();
			for (int k = 0; k < items.length(); k++) {
				JSONObject item = items.getJSONObject(k);
				videos.add(new Video(item.getString("title"), item.getJSONObject("player").getString("default"),
						item.getJSONObject("thumbnail").getString("sqDefault")));
			}
			Bundle data = new Bundle();
			data.putSerializable(LIBRARY, new Library(username, videos));
			Message msg = Message.obtain();
			msg.setData(data);
			replyTo.sendMessage(msg);
		} catch (IOException | JSONException e) {
		}
	}
}
