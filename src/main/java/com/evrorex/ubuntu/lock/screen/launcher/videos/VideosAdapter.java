package com.evrorex.ubuntu.lock.screen.launcher.videos;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.evrorex.ubuntu.lock.screen.R;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.List;

/**
 * Gallery items of videos: the thumbnail, fetched off the main thread, and the title.
 */
public class VideosAdapter extends BaseAdapter {
	private final Context context;
	private final List<Video> videos;

	public VideosAdapter(Context context, List<Video> videos) {
		this.context = context;
		this.videos = videos;
	}

	@Override
	public int getCount() {
		return videos.size();
	}

	@Override
	public Video getItem(int position) {
		return videos.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null)
			convertView = LayoutInflater.from(context).inflate(R.layout.list_item_user_video, parent, false);
		final Video video = videos.get(position);
		((TextView) convertView.findViewById(R.id.userVideoTitleTextView)).setText(video.getTitle());
		final ImageView thumb = (ImageView) convertView.findViewById(R.id.userVideoThumbImageView);
		thumb.setTag(video);
		thumb.setImageDrawable(null);
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					InputStream in = new URL(video.getThumbUrl()).openStream();
					final Bitmap bitmap = BitmapFactory.decodeStream(in);
					in.close();
					thumb.post(new Runnable() {
						@Override
						public void run() {
							// A recycled view may show another video by now.
							if (thumb.getTag() == video)
								thumb.setImageBitmap(bitmap);
						}
					});
				} catch (IOException e) {
				}
			}
		}).start();
		return convertView;
	}
}
