package com.evrorex.lv.dragNdrop;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

/**
 * A ListView whose rows can be moved: a long click that the item-long-click listener accepts
 * picks the row up, the row follows the finger, and releasing it over another row calls
 * DropListener.drop(from, to).
 */
public class TouchListView extends ListView {

	public interface DropListener {
		void drop(int from, int to);
	}

	private DropListener dropListener;
	private View dragView;
	private int dragPos = INVALID_POSITION;
	private int downY;

	public TouchListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setDropListener(DropListener listener) {
		dropListener = listener;
	}

	@Override
	public void setOnItemLongClickListener(final OnItemLongClickListener listener) {
		super.setOnItemLongClickListener(new OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				if (!listener.onItemLongClick(parent, view, position, id))
					return false;
				dragView = view;
				dragPos = position;
				return true;
			}
		});
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		int y = (int) ev.getY();
		if (ev.getAction() == MotionEvent.ACTION_DOWN)
			downY = y;
		if (dragView == null)
			return super.onTouchEvent(ev);
		if (ev.getAction() == MotionEvent.ACTION_MOVE) {
			dragView.setTranslationY(y - downY);
		} else if (ev.getAction() == MotionEvent.ACTION_UP || ev.getAction() == MotionEvent.ACTION_CANCEL) {
			dragView.setTranslationY(0);
			dragView = null;
			int to = pointToPosition((int) ev.getX(), y);
			if (ev.getAction() == MotionEvent.ACTION_UP && to != INVALID_POSITION && dropListener != null)
				dropListener.drop(dragPos, to);
		}
		return true;
	}
}
