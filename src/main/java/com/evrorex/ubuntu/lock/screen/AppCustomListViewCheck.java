package com.evrorex.ubuntu.lock.screen;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

/**
 * Check-box rows; items is the list handed to super, so sort() orders it. The row's click, not
 * the box, toggles an item.
 */
public class AppCustomListViewCheck extends ArrayAdapter<AppListRowItemCheck> {
	public List<AppListRowItemCheck> items;
	int layout;

	public AppCustomListViewCheck(Context context, int layout, List<AppListRowItemCheck> items) {
		super(context, layout, items);
		this.layout = layout;
		this.items = items;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null)
			convertView = LayoutInflater.from(getContext()).inflate(layout, parent, false);
		AppListRowItemCheck item = getItem(position);
		((ImageView) convertView.findViewById(R.id.icon)).setImageDrawable(item.getIcon());
		((TextView) convertView.findViewById(R.id.title)).setText(item.getTitle());
		((TextView) convertView.findViewById(R.id.desc)).setText(item.getDesc());
		((CheckBox) convertView.findViewById(R.id.app_added)).setChecked(item.getEnabled());
		return convertView;
	}
}
