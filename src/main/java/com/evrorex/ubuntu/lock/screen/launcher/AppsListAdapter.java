/*
 * Binds a list of app entries to rows showing the package, the label, a rounded copy of the icon
 * and an optional action icon. getView reuses rows through a ViewHolder tag, sizes the icon and
 * action views from the platform app icon dimension, and attaches a click handler to the action
 * icon. What that handler does depends on Launcher.longClickAction: value 1 starts the system
 * uninstall screen for the row's package, and value 2 zeroes that package's entry in the
 * LauncherFrequents preferences and broadcasts a change notice.
 */
package com.evrorex.ubuntu.lock.screen.launcher;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evrorex.ubuntu.lock.screen.R;

import java.util.List;

public class AppsListAdapter extends ArrayAdapter<AppsListAdapterHelper> 
{
	Context context;
		
	SharedPreferences getPref;
	SharedPreferences.Editor savePref;

	private class ViewHolder {
		TextView appPackage;
		TextView appLabel;
		ImageView appIcon;
		ImageView action;
	}

	/**
	 * Same list passed to the superclass; the click handler reads rows from it by position, so it
	 * must stay in step with the adapter's contents.
	 */
	List<AppsListAdapterHelper> items;

	public AppsListAdapter(Context context, int resourceId,
			List<AppsListAdapterHelper> items) {
		super(context, resourceId, items);
		this.context = context;
		this.items = items;
		
	}
	
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) 
	{
		ViewHolder holder = null;

		AppsListAdapterHelper rowItem = getItem(position);

		LayoutInflater mInflater;
		mInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
		// A fresh row is inflated only when no recycled view is offered; recycled rows carry their
		// ViewHolder in the tag, so the findViewById lookups run once per row view.
		if (convertView == null) 
		{
			convertView = mInflater.inflate(R.layout.launcher_apps_list, null);
			holder = new ViewHolder();
			holder.appPackage = (TextView) convertView.findViewById(R.id.appPackage);
			holder.appLabel = (TextView) convertView.findViewById(R.id.appLabel);
			holder.appIcon = (ImageView) convertView.findViewById(R.id.appIcon);
			holder.action = (ImageView) convertView.findViewById(R.id.imageView1);
			convertView.setTag(holder);
		} else
			holder = (ViewHolder) convertView.getTag();

		// With a 48 px icon size, w and h become 24, the action icon is 31 by 31 px (24 * 1.3
		// truncated), and the icon row is 67 px tall (24 * 2.8 truncated).
		int w= (int) context.getResources().getDimension(android.R.dimen.app_icon_size);
		int h= w;
		w=w/2;
		h=h/2;
		RelativeLayout.LayoutParams pm = new RelativeLayout.LayoutParams ((int) (w * 1.3),(int) (h * 1.3) );
		RelativeLayout.LayoutParams size = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, (int) (h * 2.8));
		pm.addRule(RelativeLayout.ALIGN_RIGHT,R.id.appIcon);
		pm.addRule(RelativeLayout.ALIGN_TOP,R.id.appIcon);
		// The action icon is pinned to the icon's top-right corner, then pulled left by half the
		// icon size through the right margin.
		pm.setMargins(0, 0, w, 0);

		holder.appPackage.setText(rowItem.getPackage());
		holder.appLabel.setText(rowItem.getLabel());
		holder.appIcon.setLayoutParams(size);
		// The icon must be a BitmapDrawable or the cast throws; the corner radius is a quarter of
		// the bitmap height, for example 24 px for a 96 px icon.
		holder.appIcon.setImageBitmap(getRoundedCornerBitmap (( (BitmapDrawable) rowItem.getAppIcon()).getBitmap(), (( (BitmapDrawable) rowItem.getAppIcon()).getBitmap().getHeight()) / 4 ));
		holder.action.setLayoutParams(pm);
		holder.action.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) 
			{
				if (Launcher.longClickAction == 1) {
					Uri packageURI = Uri.parse("package:"+items.get(position).getPackage());
					Intent uninstallIntent = new Intent(Intent.ACTION_DELETE, packageURI);
					context.startActivity(uninstallIntent);
				}
				else if (Launcher.longClickAction == 2) {
					getPref = context.getSharedPreferences("LauncherFrequents", Context.MODE_PRIVATE);
					savePref = getPref.edit(); 

					String packageName = items.get(position).getPackage();
					int freq=0;
					savePref.putInt(packageName, freq);
					// commit writes synchronously, so the zeroed count is stored before the
					// broadcast goes out.
					savePref.commit();
					Intent intent = new Intent("com.evrorex.ubuntu.lock.screen.launcher.NOTIFY_DATA_CHANGE");
					context.sendBroadcast(intent);
				}
				
			}
		});

		
		if (rowItem.getShow() == true)
			holder.action.setVisibility(View.VISIBLE);
		else
			holder.action.setVisibility(View.GONE);	
		
		return convertView;
	}
	
	/**
	 * Returns a new ARGB bitmap: an opaque rounded rectangle is drawn as a mask, then SRC_IN keeps
	 * the source pixels only inside it, leaving the corners transparent. Only the mask's alpha
	 * matters, not its grey colour.
	 */
	public static Bitmap getRoundedCornerBitmap(Bitmap bitmap, int pixels) {
	    Bitmap output = Bitmap.createBitmap(bitmap.getWidth(), bitmap
	            .getHeight(), Bitmap.Config.ARGB_8888);
	    Canvas canvas = new Canvas(output);
	    final int color = 0xff424242;
	    final Paint paint = new Paint();
	    final Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
	    paint.setAntiAlias(true);
	    canvas.drawARGB(0, 0, 0, 0);
	    paint.setColor(color);
	    canvas.drawRoundRect(new RectF(rect), pixels, pixels, paint);
	    paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
	    canvas.drawBitmap(bitmap, rect, rect, paint);
	    return output;
	    }
}
