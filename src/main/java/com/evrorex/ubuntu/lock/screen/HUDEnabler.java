/*
 * Keeps a thin, full-height touch strip on the left screen edge as an overlay window and turns
 * drags that start on it into actions, based on the finger's screen X. Pulling past 100 px opens
 * the HUD activity and pulling back closes it by broadcast. Reaching the right edge goes home or
 * unlocks, and lifting in the middle stops the service. "visible" and "gone" broadcasts show or
 * hide the strip's tint, and onDestroy removes the window and the receiver that onCreate added.
 */
package com.evrorex.ubuntu.lock.screen;

import android.annotation.SuppressLint;
import android.app.NotificationManager;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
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

@SuppressLint("ClickableViewAccessibility") public class  HUDEnabler extends Service{

	Button b;
	
	protected boolean foreground = false;	
	protected boolean cancelNotification = false;
	protected int id=0;
	private View myView;
	private WindowManager wm;
	private WindowManager.LayoutParams params;
	/**
	 * Whether this drag has started the HUD, so it is started or closed only once per crossing of
	 * x=100.
	 */
	boolean isOpened = false;
	/**
	 * Set while the finger is within 100 px of the right edge, so the home or unlock action fires
	 * once per visit.
	 */
	boolean atRightEdge = false;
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

		// Non-focusable and not touch-modal, so key input and touches outside the strip still
		// reach the window below.
		params = new WindowManager.LayoutParams(
				  size,
	              WindowManager.LayoutParams.MATCH_PARENT,
	              WindowManager.LayoutParams.TYPE_PHONE,
	              WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
	                      | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
	                      | WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH,
	              PixelFormat.TRANSLUCENT
	    );
		
		// Pins the strip to the top-left corner, with the height filling the screen.
		params.gravity = Gravity.TOP | Gravity.LEFT;
		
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
					// Raw X is in screen pixels, so a drag that leaves the narrow strip is still
					// measured across the whole width.
					DisplayMetrics metrics = getResources().getDisplayMetrics();
					int width = metrics.widthPixels;
					float x = event.getRawX();
					// Example on a 1080 px wide screen: lifting at x from 100 to 949 stops the
					// service, while lifting below 100 or at 950 and beyond keeps it running.
					if (event.getAction() == MotionEvent.ACTION_UP && 
							x >= 100 && x < width-130)
				    	stopSelf();

					if (event.getAction() == MotionEvent.ACTION_CANCEL
				    		||event.getAction() == MotionEvent.ACTION_UP)
				    	sendBroadcast(new Intent("animateHidder"));

				    	// These checks run for every event, moves included.
				    	if (x >= 100 && !isOpened){
				    		Intent i = new Intent(HUDEnabler.this, HUD.class);
				    		i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
				    		isOpened = true;
				    		startActivity(i);
				    	}
				    	if (x < 100 && isOpened){
				    		sendBroadcast(new Intent("finishHUD"));
				    		isOpened = false;
				    	}
				    	// dragging to the far right edge goes home or unlocks, once until the finger
				    	// leaves that edge
				    	if (x < width-100)
				    		atRightEdge = false;
				    	else if (!atRightEdge){
				    		atRightEdge = true;
				    		// Outside the lock screen, starts the home screen as a new task.
				    		if (mainActivity.inLockscreen ==false){
				    			Intent i = new Intent();
				    			sendBroadcast(new Intent("com.evrorex.ubuntu.lock.screen.launcher.DONT_OVERRIDE"));
				    			i.setAction(Intent.ACTION_MAIN);
				    			i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
				    			i.addCategory(Intent.CATEGORY_HOME);
				    			getApplicationContext().startActivity(i);
				    		}
				    		else{
				    			try{
				    			// Any exception from unlocking is ignored.
				    			mainActivity.mainActivityClass.unlockScreen();
				    			}catch (Exception e){}
				    		}
				    		
				    	}
					
					// Returning false lets the button handle the event itself as well.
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
