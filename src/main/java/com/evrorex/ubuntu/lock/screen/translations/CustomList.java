package com.evrorex.ubuntu.lock.screen.translations;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.TextView;

import com.evrorex.ubuntu.lock.screen.R;

import java.util.List;

/**
 * Translation rows: the default text and an EditText whose edits become the row's value.
 */
public class CustomList extends ArrayAdapter<RowItem> {
	public List<RowItem> items;
	int layout;

	public CustomList(Context context, int layout, List<RowItem> items) {
		super(context, layout, items);
		this.layout = layout;
		this.items = items;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(getContext()).inflate(layout, parent, false);
			final EditText edit = (EditText) convertView.findViewById(R.id.editText1);
			edit.addTextChangedListener(new TextWatcher() {
				@Override
				public void afterTextChanged(Editable s) {
					// The tag is the row now shown; it is unset while a recycled view is bound.
					if (edit.getTag() != null)
						((RowItem) edit.getTag()).setValue(s.toString());
				}

				@Override
				public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				}

				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count) {
				}
			});
		}
		RowItem item = getItem(position);
		((TextView) convertView.findViewById(R.id.textView1)).setText(item.getDefaultText());
		EditText edit = (EditText) convertView.findViewById(R.id.editText1);
		edit.setTag(null);
		edit.setText(item.getValue());
		edit.setTag(item);
		return convertView;
	}
}
