package com.evrorex.ubuntu.lock.screen;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;

import java.util.List;

/**
 * HUD rows; items is the list handed to super, so remove/insert show in it.
 */
public class AppCustomListView extends ArrayAdapter<AppListRowItem> {
	public List<AppListRowItem> items;
	int layout;

	public AppCustomListView(Context context, int layout, List<AppListRowItem> items) {
		super(context, layout, items);
		this.layout = layout;
		this.items = items;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null)
			convertView = LayoutInflater.from(getContext()).inflate(layout, parent, false);
		((ImageView) convertView.findViewById(R.id.icon)).setImageDrawable(getItem(position).getIcon());
		return convertView;
	}
}
