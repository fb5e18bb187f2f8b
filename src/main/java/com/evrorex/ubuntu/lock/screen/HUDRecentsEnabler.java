/*
 * Keeps a thin, full-height touch strip on the right screen edge as an overlay. When a drag from
 * it is lifted far enough left, it opens the HUD activity for the next entry in a rotating list
 * read from the "HUDChanger" preferences. The list is stored as Recent<k> strings with a "length"
 * count and a "current" cursor, which each such lift advances and commits. "visible" and "gone"
 * broadcasts show or hide the strip's tint, and onDestroy removes the overlay and the receiver
 * that onCreate added.
 */
package com.evrorex.ubuntu.lock.screen;

import android.annotation.SuppressLint;
import android.app.NotificationManager;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.os.IBinder;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnTouchListener;
import android.view.WindowManager;
import android.widget.Button;

@SuppressLint("ClickableViewAccessibility") public class  HUDRecentsEnabler extends Service{

	Button b;
	
	protected boolean foreground = false;	
	protected boolean cancelNotification = false;
	protected int id=0;
	private View myView;
	private WindowManager wm;
	private WindowManager.LayoutParams params;
	@Override
	public IBinder onBind(Intent arg0) {

		return null;
	}
	
	 @Override
	 public void onCreate() {
	    super.onCreate();

	    IntentFilter iF = new IntentFilter();
		iF.addAction("visible");
		iF.addAction("gone");
		this.registerReceiver(receiveFinish, iF);
		
		// Strip width in pixels: 5 unless the preference sets it.
		int size = utils.getIntPref(getBaseContext(), "ubuntu_hud_launcher_size", 5);

		// Non-focusable and not touch-modal, so only touches on the strip itself are taken from
		// the window below.
		params = new WindowManager.LayoutParams(
				  size,
	              WindowManager.LayoutParams.MATCH_PARENT,
	              WindowManager.LayoutParams.TYPE_PHONE,
	              WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
	                      | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
	                      | WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH,
	              PixelFormat.TRANSLUCENT
	    );
		
		// Right-edge gravity, the mirror of HUDEnabler's left strip.
		params.gravity = Gravity.TOP | Gravity.RIGHT;
		
		wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		
		inflateview();
	 }
	 
	 
		@Override
		public void onDestroy() {
			super.onDestroy();
		    NotificationManager mNM = (NotificationManager) this.getSystemService(NOTIFICATION_SERVICE);
			mNM.cancel(0);
			if (myView != null){
				WindowManager wm = (WindowManager)this.getSystemService(Context.WINDOW_SERVICE);
				wm.removeView(myView);
				myView = null;
			}
			this.unregisterReceiver(receiveFinish);
		}
	 
	 	public void inflateview(){
		    LayoutInflater layoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		    myView = layoutInflater.inflate(R.layout.activity_button_enabler, null);
		    b = (Button) myView.findViewById(R.id.button1);
		    b.setOnTouchListener(new OnTouchListener() {
				
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					DisplayMetrics metrics = getResources().getDisplayMetrics();
					int width = metrics.widthPixels;
					// Raw X is in screen pixels, so the lift point is measured across the whole
					// screen, not within the strip.
					float x = event.getRawX();
					  // Fires only on a lift at least 130 px from the right edge; on a 1080 px
					  // screen that means x up to 950.
					  if (event.getAction() == MotionEvent.ACTION_UP && 
					    		(x <= width-130)){
					    	
					    	// open the next stored recent app and advance the cursor
					    	SharedPreferences getPref =  getApplicationContext().getSharedPreferences("HUDChanger", Context.MODE_PRIVATE);
					    	SharedPreferences.Editor savePref = getPref.edit();
					    	int current = getPref.getInt("current", 0);
					    	// With length 0 nothing opens. With length 1, only the first lift
					    	// opens Recent0 and sets current to 1; after that both tests fail.
					    	if (current < getPref.getInt("length", 0) || getPref.getInt("length", 0)>1){
					    	String recent = getPref.getString("Recent"+current, "");
					    	// Wraps to 1: with length 3 the cursor runs 0, 1, 2, then 1, 2, 1, so
					    	// Recent0 is opened only on the first pass.
					    	if (++current >= getPref.getInt("length", 0))
					    		current =1;
					    	savePref.putInt("current", current);
					    	// Committed before the activity starts, so the next lift reads the
					    	// advanced cursor.
					    	savePref.commit();
                            Intent i = new Intent(HUDRecentsEnabler.this.getBaseContext(), HUD.class);
                            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					        // The HUD receives the stored Recent string as its "pack" extra.
					        i.putExtra("pack", recent);
					        HUDRecentsEnabler.this.getBaseContext().startActivity(i);
					    }}
					    	
					
					// Returning false lets the button process the event too.
					return false;
				}
			});
			    
		    wm.addView(myView, params);
	 	}
	
		private final BroadcastReceiver receiveFinish = new 
				 BroadcastReceiver() {
			    @Override
			    public void onReceive(Context context, Intent intent) {
			        String action = intent.getAction();
			        try {
			        // Any action other than "visible" clears the tint; exceptions, such as from b
			        // not yet being set, are swallowed.
			        if (action.equals("visible"))
			        			b.setBackgroundColor( Color.argb(180, 100, 100, 100));
			        else
			        	b.setBackgroundColor( Color.argb(0, 0, 0, 0));
			        }
			        catch (Exception ignored){
	     		    }

			    }
			};
}
