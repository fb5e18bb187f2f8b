/*
 * A full-screen activity that lists every launcher activity in a grid, counts launches in shared
 * preferences to build a second grid of the most-used apps, and pages sideways between four
 * vertically scrolling pages. onCreate sizes the pages and wires the touch and click handlers,
 * then LoadApps builds the full and collapsed app adapters and chains into LoadFrequents, which
 * ranks the saved counts; each onResume re-queries the apps through CheckSize and rebuilds only
 * when the count changed. A shared Stopwatch drives a 2-second idle countdown, polled every 250 ms
 * by short-lived threads, that hides the page buttons and snaps a page back to its header offset;
 * touches cancel and restart it through the cancel, time and timer fields. A broadcast receiver
 * lets other components close the launcher, skip the next fade, refresh the frequents, or snapshot
 * the top running tasks so the next onResume reopens the second one.
 */
package com.evrorex.ubuntu.lock.screen.launcher;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.WallpaperManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.ViewTreeObserver;
import android.view.ViewTreeObserver.OnScrollChangedListener;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.Gallery;
import android.widget.GridView;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import com.evrorex.ubuntu.lock.screen.HUDEnabler;
import com.evrorex.ubuntu.lock.screen.HUDRecentsEnabler;
import com.evrorex.ubuntu.lock.screen.R;
import com.evrorex.ubuntu.lock.screen.launcher.videos.GetYouTubeUserVideosTask;
import com.evrorex.ubuntu.lock.screen.launcher.videos.Library;
import com.evrorex.ubuntu.lock.screen.launcher.videos.VideosAdapter;
import com.evrorex.ubuntu.lock.screen.utils;

import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class Launcher extends Activity {
	/**
	 * Records which grid last took a long press: 1 for the app grid, 2 for the most-used grid.
	 * Being static, it is shared by every instance and readable from other classes without a
	 * reference to this activity.
	 */
	public static int longClickAction=0;
	/*
	 * Initiate Variables
	 */
	GridView listView;
	/**
	 * Rows for the most-used grid; LoadFrequents replaces it with a new list on each run.
	 */
	List<AppsListAdapterHelper> frequentsRowItems = new ArrayList<AppsListAdapterHelper>();
	/**
	 * Base activities of the top two running tasks as "package/class" strings, filled by the
	 * receiver's fallback branch and consumed once by onResume, which relaunches the entry at
	 * index 1 and then clears the list.
	 */
	ArrayList<String> procInfos = new ArrayList<String>();
	/**
	 * Launcher activities sorted by display name. Grid click positions index straight into this
	 * list, so it must keep the same order as the adapters built from it; CheckSize replaces it on
	 * each resume.
	 */
	List<ResolveInfo> launchables;
	/**
	 * Backing list for adapterLong, one entry per launchable in the same order.
	 */
	List<AppsListAdapterHelper> rowItems;
	/**
	 * adapterLong holds every app and backs the expanded grid; adapterShort holds two rows' worth
	 * of apps for the collapsed grid; frequentAdapter backs the most-used grid. LoadApps rebuilds
	 * the first two together.
	 */
	AppsListAdapter adapterLong, adapterShort, frequentAdapter;
	LinearLayout mainLayout;
	HorizontalScrollView launcherScroll;
	
	/**
	 * Display-height spacers at the top of each page, sized in onCreate; the apps page's spacer
	 * also enters the lower scroll bound that all four pages use.
	 */
	View spacer, musicSpacer, videoSpacer, homeSpacer;
	GridView frequentList;
	ScrollView mainScroll, musicScroll, homeScroll, videoScroll;
	
	/**
	 * Launch counts keyed by "package,activity,label", reopened in every onResume. Counts are put
	 * through savePref and only written out when onPause commits.
	 */
	SharedPreferences getPref;
	SharedPreferences.Editor savePref;
	View topLine, musicTopLine, homeTopLine, videoTopLine;
	/**
	 * Row of page buttons, shown while the user drags and hidden when the idle countdown ends.
	 */
	LinearLayout screensButtons;
	
	Gallery subscriptionsGallery;
	
	ImageView music, home, apps, videos;
	
	/**
	 * True while the app grid shows adapterShort; expandColapseGrid flips it and CheckSize forces
	 * it back to true.
	 */
	boolean gridCollapsed = true;
	/**
	 * When true LoadFrequents fills and shows the most-used grid; when false it hides it.
	 * expandColapseFrequents toggles it.
	 */
	boolean freguentCollapsed = true;
	/**
	 * Toggled by expandColapseVideosSubscriptions; true means the subscriptions row is showing.
	 */
	boolean subscriptionsCollapsed = true;
	boolean scroll = false;
	boolean override = true;
	/**
	 * Set while a vertical page is dragged, or after a scroll listener posts a snap. While true
	 * the four OnScrollChangedListeners do nothing, so they neither fight the finger nor post a
	 * new snap on every step of a scroll.
	 */
	boolean touch=false;
	/**
	 * Set when a drag moves while the page sits above the header offset (240 scaled by xdpi/160),
	 * telling the release handler to snap back to that offset.
	 */
	boolean animate=false;
	
	final int MSG_START_TIMER = 0;
	final int MSG_STOP_TIMER = 1;
	final int MSG_UPDATE_TIMER = 2;
	
	/**
	 * Measures the idle countdown. Touch handlers replace it with a new instance rather than
	 * resetting it, and the polling threads read whichever instance the field holds at each poll.
	 */
	Stopwatch timer = new Stopwatch();
	final int REFRESH_RATE = 100;
	/**
	 * Last elapsed value read by a countdown thread. A value above zero tells the move handlers
	 * that a countdown was running and must be cancelled; they reset it to 0.
	 */
	Long time=0L;
	/**
	 * Stop flag shared by the countdown polling threads and the UI thread. A thread leaves its
	 * loop when its countdown completes or a touch sets this true; starting a new countdown sets
	 * it false again.
	 */
	boolean cancel=false;
	/**
	 * Raw X of the first move event of a horizontal drag, compared with the release point to
	 * choose a direction; 0 means no drag is being tracked.
	 */
	int x=0;
	LinearLayout videoSubscriptions;
	
	/**
	 * Index of the current page, 0 to 3; starting at 2 makes onCreate open on the page
	 * scrollToRight(2) selects.
	 */
	int screen=2;
	
	/**
	 * Handles the launcher's control broadcasts for the actions registered in onCreate.
	 */
	private final BroadcastReceiver receiveFinish = new BroadcastReceiver() {
    	@Override
    	public void onReceive(Context context, Intent intent) {
    		// Actions are matched by exact string; the filter registered in onCreate decides which
    		// four can arrive.
    		if(intent.getAction().equals("com.evrorex.ubuntu.lock.screen.launcher.CLOSE_LAUNCHER")){
    			// Any exception from finish is absorbed so a close request never throws out of the
    			// receiver.
    			try{
    				finish();
    			}
    			catch(Exception ex){
    				
    			}
    		}
    		else if(intent.getAction().equals("com.evrorex.ubuntu.lock.screen.launcher.DONT_OVERRIDE")){
    			// Only suppresses the fade on the next onResume, which sets override back to true
    			// afterwards.
    			override=false;
    		}
    		else if(intent.getAction().equals("com.evrorex.ubuntu.lock.screen.launcher.NOTIFY_DATA_CHANGE")){
    			// Rebuilds the most-used grid from the saved counts.
    			LoadFrequents task = new LoadFrequents();
    	        task.execute();
    		}
    		else{
	    		// Fallback for the remaining registered action: snapshot the two top running tasks
	    		// so onResume can bring back the one below the top.
	    		ActivityManager am = (ActivityManager) getApplication().getSystemService(Context.ACTIVITY_SERVICE);
	    	    List<ActivityManager.RunningTaskInfo> taskInfo = am.getRunningTasks(2);
	    	    procInfos = new ArrayList<String>();
	    	    for(int k=0; k<taskInfo.size(); k++){
	    	    	ActivityManager.RunningTaskInfo ti = taskInfo.get(k);
	    	    	// ComponentName's text form wraps "package/class" in braces; the substring
	    	    	// keeps only what lies between them, so "ComponentInfo{com.a/com.a.Main}"
	    	    	// becomes "com.a/com.a.Main".
	    	    	String app = ti.baseActivity +"";
	    	    	app = app.substring(app.indexOf("{")+1, app.indexOf("}")); 
	    	    	procInfos.add(app);
	    	    }
    		}
    	}
    };
    
	@Override
	protected void onDestroy() {
		unregisterReceiver(receiveFinish);	
		super.onDestroy();
	}
	
	@Override
	protected void onPause() {
		// Writes the launch counts put by the click handlers since the last resume; until this
		// commit they exist only in the editor.
		savePref.commit();
		// Leaves show mode on whichever adapter is on screen before pausing. An empty list makes
		// get(0) throw, which the catch absorbs, so pausing continues to super.onPause either way.
		try{
			if(adapterLong.items.size()>=0 || adapterShort.items.size() >=0 ){
	    		// Checking item 0 of either adapter is enough because the long-press handler sets
	    		// the flag on every item of an adapter at once.
	    		if(adapterLong.items.get(0).getShow() || adapterShort.items.get(0).getShow()){
	    			if(!gridCollapsed){
	    				for(int k=0; k<adapterLong.items.size();k++){
	        				adapterLong.items.get(k).setShow(false);
	    				}
	    				adapterLong.notifyDataSetChanged();
	    			}
	    			else{
	    				for(int k=0; k<adapterShort.items.size();k++){
	        				adapterShort.items.get(k).setShow(false);
	    				}
	    				adapterShort.notifyDataSetChanged();
	    			}
	    		}
        	}
		}
    	catch(Exception ex){}
		super.onPause();
	}
	
	
	@Override
	protected void onResume() {
		// Sent before the overlay services below are started or stopped, whatever their preference
		// values.
		sendBroadcast(new Intent("finishHUD"));
		
		// Re-queries the launcher activities in the background and rebuilds the grids only if the
		// app count changed.
		CheckSize t = new CheckSize();
		t.execute();
		// Reopened on every resume; the click handlers read and put counts through these two
		// fields, and onPause commits them.
		getPref = getApplicationContext().getSharedPreferences("LauncherFrequents", Context.MODE_PRIVATE);
		savePref = getPref.edit();
		
		// Each overlay service follows its checkbox preference, off by default: started when set,
		// stopped otherwise, so a changed setting takes effect on the next resume.
		boolean unityHUD = utils.getCheckBoxPref(
				getBaseContext(), "ubuntu_hud_left", false);
		
		if (unityHUD == true) {
			Intent i = new Intent(this, HUDEnabler.class);
			startService(i);
		} 
		else {
			Intent i = new Intent(this, HUDEnabler.class);
			stopService(i);
		}
		
		boolean recents = utils.getCheckBoxPref(
				getBaseContext(), "recent_apps_hud", false);
		
		if (recents == true) {
			Intent i = new Intent(this, HUDRecentsEnabler.class);
			startService(i);
		} 
		else {
			Intent i = new Intent(this, HUDRecentsEnabler.class);
			stopService(i);
		}
		
		// The fade runs unless a DONT_OVERRIDE broadcast arrived since the last resume; resetting
		// to true limits the skip to a single resume.
		if(override)
			overridePendingTransition(R.anim.fadein_fast, R.anim.fadeout_fast);
		override = true;
		
		// Relaunches the app that was second in the task list when the receiver took its snapshot.
		// "com.a/com.a.Main" splits at the slash into package com.a and class com.a.Main. The list
		// is cleared only after a successful start; failures are absorbed and the entries stay.
		if(procInfos.size()>1){
			try{
				String aps = procInfos.get(1);
				String apsClass = procInfos.get(1);
				aps = aps.substring(0,aps.indexOf("/"));
				// The class part runs from just after the slash to the end of the string.
				apsClass = apsClass.substring(apsClass.indexOf("/")+1, procInfos.get(1).length());
				ComponentName componentName = new ComponentName(aps, apsClass);
				Intent i = new Intent(Intent.ACTION_MAIN);
				i.addCategory(Intent.CATEGORY_LAUNCHER);
				i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
						| Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
				i.setComponent(componentName);
				startActivity(i);
				procInfos.clear();
			}
			catch(Exception ex){
				
			}
		}
		// Orientation is requested before columns are counted, since checkScreenInformation reads
		// the current orientation.
		setLandscape();
		checkScreenInformation();
		// Starts the idle countdown for this resume; cancel must be false before the polling
		// thread starts, or its loop would exit at once.
		timer.start();
		cancel=false;
		// Polls the stopwatch every 250 ms. At 2000 ms it clears the dark background, hides the
		// page buttons and, if the apps page sits at or above the header offset, snaps it back
		// there 50 ms later; it then sets cancel and stops the timer so the hide happens once.
		// View changes go through runOnUiThread because this is a plain thread.
		Thread thread = new Thread(){
            @Override
            public void run() {
                try {
                	while (!cancel) {
                		time=timer.getElapsedTime();
                		if(time>=2000){
                			runOnUiThread(new Runnable() {
	            	            public void run() {
	            	            	LinearLayout linear = (LinearLayout) findViewById(R.id.linearLayout2);
	            	        		linear.setBackgroundColor(Color.argb(0, 0, 0, 0));
	            	        		screensButtons.setVisibility(View.GONE);
	            	        		// 240 scaled by xdpi/160: at an xdpi of 320 this is 480
	            	        		// pixels, the header offset every snap in this class scrolls
	            	        		// to.
	            	        		int pt = Math.round(240 * (getApplicationContext().getResources().getDisplayMetrics().xdpi/160.0f));
	            	        		if(mainScroll.getScrollY()<=pt){
	            	        		    // The Handler is created inside the UI-thread runnable, so
	            	        		    // it posts to the main looper.
	            	        		    Handler mHandler = new Handler();
	            	        		    mHandler.postDelayed(new Runnable() {
	            	        		        public void run() {
	            	        		        	int px = Math.round(240 * (getApplicationContext().getResources().getDisplayMetrics().xdpi/160.0f));
	            	        		        	mainScroll.smoothScrollTo(0, px);
	            	        		        }
	            	        		    }, 50);
	            	        		}
	            	            }
	            	        });
                			// Ends this thread's loop; any other polling thread reading the same
                			// flag ends with it.
                			cancel=true;
                			timer.stop();
                		}
                		// With 250 ms between polls, the hide lands up to a quarter second after
                		// the 2000 ms mark.
                		Thread.sleep(250);
                		
                	}
                }
                catch (Exception e) {
                    e.printStackTrace();
                }
            }   
        };

        thread.start();
		super.onResume();
	}
	
	/**
	 * Runs on the UI thread through responseHandler. Reads the Library object stored under the
	 * "Library" key of the message bundle and hands its videos to the subscriptions gallery.
	 */
	private void populateListWithVideos(Message msg) {
		Library lib = (Library) msg.getData().get("Library");
		VideosAdapter adapter = new VideosAdapter(getBaseContext(), lib.getVideos());
		subscriptionsGallery.setAdapter(adapter);
	}
	
	@Override
	protected void onStop() {
		super.onStop();
	}
	
	@Override
	protected void onStart() {
		super.onStart();
	}
	
	/**
	 * Back is swallowed: super is not called, so the back key never finishes the launcher.
	 */
	@Override
	public void onBackPressed() {
		
	}
	
	/**
	 * Moves the pager to page where, 0 to 2, by scrolling to the left edge of that page's layout,
	 * and shows only that page's indicator. The scroll is posted 2 ms later so it runs after the
	 * current event; values outside 0 to 2 change nothing.
	 */
	public void scrollToLeft(int where){
		View music = findViewById(R.id.music_indicator);
		View home = findViewById(R.id.home_indicator);
		View app = findViewById(R.id.apps_indicator);
		View video = findViewById(R.id.videos_indicator);
		Handler mHandler = new Handler();
		if(where==0){
			music.setVisibility(View.VISIBLE);
			home.setVisibility(View.INVISIBLE);
			app.setVisibility(View.INVISIBLE);
			video.setVisibility(View.INVISIBLE);
			mHandler.postDelayed(new Runnable() {
				public void run() {
					LinearLayout music = (LinearLayout) findViewById(R.id.music_layout);
					launcherScroll.smoothScrollTo(music.getLeft(), 0);
					launcherScroll.postInvalidate();
				}
			}, 2);
		}
		else if(where==1){
			music.setVisibility(View.INVISIBLE);
			home.setVisibility(View.VISIBLE);
			app.setVisibility(View.INVISIBLE);
			video.setVisibility(View.INVISIBLE);
			mHandler.postDelayed(new Runnable() {
				public void run() {
					LinearLayout home = (LinearLayout) findViewById(R.id.home_layout);
					launcherScroll.smoothScrollTo(home.getLeft(), 0);
					launcherScroll.postInvalidate();
				}
			}, 2);
		}
		else if(where==2){	
			music.setVisibility(View.INVISIBLE);
			home.setVisibility(View.INVISIBLE);
			app.setVisibility(View.VISIBLE);
			video.setVisibility(View.INVISIBLE);
			mHandler.postDelayed(new Runnable() {
				public void run() {
					LinearLayout apps = (LinearLayout) findViewById(R.id.apps_layout);
					launcherScroll.smoothScrollTo(apps.getLeft(), 0);
					launcherScroll.postInvalidate();
				}
			}, 2);
		}
	}
	
	/**
	 * Moves the pager to page where, 1 to 3, by scrolling to the right edge of the layout before
	 * it (music for 1, home for 2, apps for 3), and shows only the target's indicator. Other
	 * values change nothing, so page 0 is reached only through scrollToLeft.
	 */
	public void scrollToRight(int where){
		View music = findViewById(R.id.music_indicator);
		View home = findViewById(R.id.home_indicator);
		View app = findViewById(R.id.apps_indicator);
		View video = findViewById(R.id.videos_indicator);
		Handler mHandler = new Handler();
		if(where==1){
			music.setVisibility(View.INVISIBLE);
			home.setVisibility(View.VISIBLE);
			app.setVisibility(View.INVISIBLE);
			video.setVisibility(View.INVISIBLE);
			mHandler.postDelayed(new Runnable() {
				public void run() {
					LinearLayout music = (LinearLayout) findViewById(R.id.music_layout);
					launcherScroll.smoothScrollTo(music.getRight(), 0);
					launcherScroll.postInvalidate();
				}
			}, 2);
		}
		else if(where==2){
			music.setVisibility(View.INVISIBLE);
			home.setVisibility(View.INVISIBLE);
			app.setVisibility(View.VISIBLE);
			video.setVisibility(View.INVISIBLE);
			mHandler.postDelayed(new Runnable() {
				public void run() {
					LinearLayout home = (LinearLayout) findViewById(R.id.home_layout);
					launcherScroll.smoothScrollTo(home.getRight(), 0);
					launcherScroll.postInvalidate();
				}
			}, 2);
		}
		else if(where==3){
			music.setVisibility(View.INVISIBLE);
			home.setVisibility(View.INVISIBLE);
			app.setVisibility(View.INVISIBLE);
			video.setVisibility(View.VISIBLE);
			mHandler.postDelayed(new Runnable() {
				public void run() {
					LinearLayout apps = (LinearLayout) findViewById(R.id.apps_layout);
					launcherScroll.smoothScrollTo(apps.getRight(), 0);
					launcherScroll.postInvalidate();
				}
			}, 2);
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ubuntu_launcher_base_layout);
		IntentFilter filter = new IntentFilter();
        filter.addAction("com.evrorex.ubuntu.lock.screen.launcher.CLOSE_LAUNCHER");
        filter.addAction("Ubuntu.Launcher.DONT_START");
        filter.addAction("com.evrorex.ubuntu.lock.screen.launcher.DONT_OVERRIDE");
        filter.addAction("com.evrorex.ubuntu.lock.screen.launcher.NOTIFY_DATA_CHANGE");
		// These are the actions receiveFinish handles. Any action not matched by name in onReceive
		// is the DONT_START case. Registered once here, released in onDestroy.
		this.registerReceiver(receiveFinish, filter);
		
		// Every page and both end spacers are set to exactly one display width, so page edges fall
		// on whole screen widths and the scroll targets in scrollToLeft and scrollToRight line up
		// with a full page.
		Display display = ((WindowManager) getSystemService(WINDOW_SERVICE)).getDefaultDisplay();
		int displayWidth = display.getWidth();
		int displayHeight = display.getHeight();
		
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
				displayWidth, LayoutParams.MATCH_PARENT);
		
		findViewById(R.id.apps_layout).setLayoutParams(lp);
		findViewById(R.id.home_layout).setLayoutParams(lp);
		findViewById(R.id.music_layout).setLayoutParams(lp);
		findViewById(R.id.video_layout).setLayoutParams(lp);
		
		Button spacerL = (Button)findViewById(R.id.spacerL);
		Button spacerR = (Button)findViewById(R.id.spacerR);
		// The end spacers stay invisible but keep their width, giving room past the outer pages
		// that the pager's touch handler refuses to scroll into.
		spacerR.setLayoutParams(lp);
		spacerL.setLayoutParams(lp);
		spacerR.setVisibility(View.INVISIBLE);
		spacerL.setVisibility(View.INVISIBLE);
		
		LinearLayout.LayoutParams spacerParams = new LinearLayout.LayoutParams(
				LayoutParams.FILL_PARENT, displayHeight);
		spacer = findViewById(R.id.spacer);
		musicSpacer = findViewById(R.id.musicSpacer);
		homeSpacer = findViewById(R.id.homeSpacer);
		videoSpacer = findViewById(R.id.videoSpacer);
		spacer.setLayoutParams(spacerParams);
		musicSpacer.setLayoutParams(spacerParams);
		homeSpacer.setLayoutParams(spacerParams);
		videoSpacer.setLayoutParams(spacerParams);
		
		screensButtons = (LinearLayout)findViewById(R.id.launcher_screens_buttons);
		mainScroll = (ScrollView) findViewById(R.id.apps_scroll);
		musicScroll = (ScrollView) findViewById(R.id.music_scroll);
		homeScroll = (ScrollView) findViewById(R.id.home_scroll);
		videoScroll = (ScrollView) findViewById(R.id.video_scroll);
		//Spacer View
		topLine = findViewById(R.id.topLine);
		musicTopLine = findViewById(R.id.musicTopLine);
		homeTopLine = findViewById(R.id.homeTopLine);
		videoTopLine = findViewById(R.id.videoTopLine);
		//Horizontal Scroll View
		launcherScroll = (HorizontalScrollView) findViewById(R.id.launcher_base_scroll_view);
		// Opens on the page that screen names, once the pages have their places.
		launcherScroll.post(new Runnable() {
			public void run() {
				scrollToRight(screen);
			}
		});
		//Grid Views
		listView = (GridView) findViewById(R.id.app_list_view);
		frequentList = (GridView) findViewById(R.id.frequents_list_view);
		//ICONS
		music = (ImageView) findViewById(R.id.music);
		home = (ImageView) findViewById(R.id.home);
		apps = (ImageView) findViewById(R.id.apps);
		videos = (ImageView) findViewById(R.id.videos);
		videoSubscriptions = (LinearLayout) findViewById(R.id.videoSubscriptions);
		// The gallery is the first child of the subscriptions layout; populateListWithVideos fills
		// it later.
		subscriptionsGallery = (Gallery) videoSubscriptions.getChildAt(0);
		// Each page icon sets screen, moves the pager, and restarts the idle countdown with a
		// fresh Stopwatch.
		music.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				screen=0;
				scrollToLeft(screen);
				timer.stop();
				time=0L;
				timer = new Stopwatch();
				timer.start();
			}
		});
		
		home.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				screen=1;
				scrollToRight(screen);
				timer.stop();
				time=0L;
				timer = new Stopwatch();
				timer.start();
			}
		});
		
		apps.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				screen=2;
				scrollToRight(screen);
				timer.stop();
				time=0L;
				timer = new Stopwatch();
				timer.start();
			}
		});
		
		videos.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				screen=3;
				scrollToRight(screen);
				timer.stop();
				time=0L;
				timer = new Stopwatch();
				timer.start();
			}
		});
		
		// Querying ACTION_MAIN with CATEGORY_LAUNCHER returns every activity that appears in an
		// app drawer; sorting by display name fixes the order that both grids and the click
		// handler rely on.
		Intent main = new Intent(Intent.ACTION_MAIN, null);
		main.addCategory(Intent.CATEGORY_LAUNCHER);
		launchables = getPackageManager().queryIntentActivities(main, 0);
		Collections.sort(launchables,
				new ResolveInfo.DisplayNameComparator(getPackageManager()));
		
		// Builds the adapters off the UI thread and then chains into LoadFrequents from
		// onPostExecute.
		LoadApps task = new LoadApps();
        task.execute();
		Resources r = getApplicationContext().getResources();
        // Top-line height, 260 scaled by xdpi/160: at an xdpi of 320 it is 520 pixels, set on all
        // four pages.
        int px = Math.round(260 * (r.getDisplayMetrics().xdpi/160.0f));
        LinearLayout.LayoutParams pm = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, px);
        topLine.setLayoutParams(pm);
        musicTopLine.setLayoutParams(pm);
        homeTopLine.setLayoutParams(pm);
        videoTopLine.setLayoutParams(pm);
        
        // Each scroll view's listener enforces its scroll bounds and the snap to the header offset
        // while no finger is down.
        ViewTreeObserver observer = mainScroll.getViewTreeObserver();
        observer.addOnScrollChangedListener(onScrollChangedListener);
        
        ViewTreeObserver musicObserver = musicScroll.getViewTreeObserver();
        musicObserver.addOnScrollChangedListener(onScrollChangedListenerMusic);
        
        ViewTreeObserver homeObserver = homeScroll.getViewTreeObserver();
        homeObserver.addOnScrollChangedListener(onScrollChangedListenerHome);
        
        ViewTreeObserver videoObserver = videoScroll.getViewTreeObserver();
        videoObserver.addOnScrollChangedListener(onScrollChangedListenerVideo);
        
        // Horizontal paging is done by hand: a move records the start X and cancels the countdown,
        // and a release compares the end X with it to step one page.
        launcherScroll.setOnTouchListener(new View.OnTouchListener() {
        	@Override
        	public boolean onTouch(View v, MotionEvent event) {
        		if (event.getAction() == MotionEvent.ACTION_MOVE){
        			// Only the first move of a drag sets x, since x stays 0 until then and is
        			// reset on release.
        			if(x==0)
        				x=(int) event.getRawX();
                	WindowManager w = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
                	Display d = w.getDefaultDisplay();
                	
                    int displayWidth = d.getWidth();
                    // Consumes the move when the pager is within a third of a screen of either
                    // end, so the user can't drag into the end spacers; on a 720-pixel-wide
                    // screen, scroll positions below 240 or above 3360 are held.
                    if(launcherScroll.getScrollX()<displayWidth/3)
                    	return true;
                    else if(launcherScroll.getScrollX()>((displayWidth/3)*14))
                    	return true;
                    // A running countdown is cancelled, and the dark background and page buttons
                    // return while dragging; the new Stopwatch waits for the release to start.
                    if(time>0){
                    	timer.stop();
                		LinearLayout linear = (LinearLayout) findViewById(R.id.linearLayout2);
                		linear.setBackgroundColor(Color.argb(250, 0, 0, 0));
                		screensButtons.setVisibility(View.VISIBLE);
	    				time=0L;
		    			cancel=true;
		    			timer = new Stopwatch();
            		}
        		}
        		else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL){
        			// A release left of the start point steps one page forward, stopping at 3. On
        			// page 1, starting at X 500 and releasing at 200 goes to page 2.
        			if(event.getRawX()<x && screen==0){
        				screen=1;
        				scrollToRight(screen);
        			}
        			else if(event.getRawX()<x && screen==1){
        				screen=2;
        				scrollToRight(screen);
        			}
        			else if(event.getRawX()<x && screen==2){
        				screen=3;
        				scrollToRight(screen);
        			}
        			else if(event.getRawX()<x && screen==3){
        				screen=3;
        				scrollToRight(screen);
        			}
        			// A release right of the start point steps one page back, stopping at 0. This
        			// is a separate if, but a release can't be both left and right of x, so at
        			// most one chain acts; a release exactly at x moves nothing.
        			if(event.getRawX()>x && screen==1){
        				screen=0;
        				scrollToLeft(screen);
        			}
        			else if(event.getRawX()>x && screen==2){
        				screen=1;
        				scrollToLeft(screen);
        			}
        			else if(event.getRawX()>x && screen==3){
        				screen=2;
        				scrollToLeft(screen);
        			}
        			else if(event.getRawX()>x && screen==0){
        				screen=0;
        				scrollToLeft(screen);
        			}
        			// Clears the start X for the next drag, then restarts the countdown; this
        			// thread only hides the buttons and does not snap any vertical page.
        			x=0;
        			timer.start();
		    		cancel=false;
		    		Thread thread = new Thread(){
		                @Override
		                public void run() {
		                    try {
		                    	while (!cancel) {
		                    		time=timer.getElapsedTime();
		                    		if(time>=2000){
		                    			runOnUiThread(new Runnable() {
		            	            	    public void run() {
		            	            	    	LinearLayout linear = (LinearLayout) findViewById(R.id.linearLayout2);
		            	            			linear.setBackgroundColor(Color.argb(0, 0, 0, 0));
		            	            			screensButtons.setVisibility(View.GONE);
		            	            	    }
		            	            	});
		                    			cancel=true;
		                    			timer.stop();
		                    		}
		                    		Thread.sleep(250);
		                    		
		                    	}
		                    }
		                    catch (Exception e) {
		                        e.printStackTrace();
		                    }
		                }   
		            };

		            thread.start();
        		}
        		
        		// Returning false lets the HorizontalScrollView handle the event too, so it still
        		// scrolls under the finger.
        		return false;
        	}
        });
        
        // On the apps page a move cancels the countdown and marks touch so the scroll listener
        // stands aside; a release restarts the countdown and snaps to the header offset if the
        // drag ran above it. The music, home and video handlers below repeat this for their own
        // scroll views.
        mainScroll.setOnTouchListener(new View.OnTouchListener() {
        	@Override
        	public boolean onTouch(View v, MotionEvent event) {
        		if (event.getAction() == MotionEvent.ACTION_MOVE){
        			if(time>0){
	    				timer.stop();
	            		LinearLayout linear = (LinearLayout) findViewById(R.id.linearLayout2);
	            		linear.setBackgroundColor(Color.argb(250, 0, 0, 0));
	            		screensButtons.setVisibility(View.VISIBLE);
	    				time=0L;
		    			cancel=true;
		    			timer = new Stopwatch();
	        		}
        			// Set on every move so the scroll listener ignores the scrolling this drag
        			// causes.
        			touch=true;
        			int px;
        			DisplayMetrics dm = getApplicationContext().getResources().getDisplayMetrics();
        			// animate is decided again on each move, so the last move before the release
        			// decides whether to snap.
        			if(mainScroll.getScrollY()< Math.round(240 * (dm.xdpi/160.0f)))
        				animate=true;
        			else
        				animate=false;
        			// The lower bound is the apps page's layout height minus its spacer and top
        			// line. Moves are consumed within 20 scaled by xdpi/160 of the top or past
        			// that bound, holding the view there; at xdpi 320 the top limit is 40 pixels.
        			LinearLayout ll = (LinearLayout) findViewById(R.id.mainLinearLayout);
            		int bottom = ll.getHeight();
            		bottom-=spacer.getHeight();
            		bottom-=topLine.getHeight();
            		px = Math.round(20 * (dm.xdpi/160.0f));
            		if(mainScroll.getScrollY()<px || mainScroll.getScrollY()>(bottom))
            			return true;
	    		}
	    		else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL){
	    			// Restarts the Stopwatch the move handler installed; cancel goes false before
	    			// the new thread starts so its loop runs.
	    			timer.start();
		    		cancel=false;
		    		Thread thread = new Thread(){
		                @Override
		                public void run() {
		                    try {
		                    	while (!cancel) {
		                    		time=timer.getElapsedTime();
		                    		if(time>=2000){
		                    			runOnUiThread(new Runnable() {
		            	            	    public void run() {
		            	            	    	LinearLayout linear = (LinearLayout) findViewById(R.id.linearLayout2);
		            	            			linear.setBackgroundColor(Color.argb(0, 0, 0, 0));
		            	            			screensButtons.setVisibility(View.GONE);
		            	            			int pt = Math.round(240 * (getApplicationContext().getResources().getDisplayMetrics().xdpi/160.0f));
		            	            			if(mainScroll.getScrollY()<=pt){
		            	            			    Handler mHandler = new Handler();
		            	            			    mHandler.postDelayed(new Runnable() {
		            	            			        public void run() {
		            	            			        	int px = Math.round(240 * (getApplicationContext().getResources().getDisplayMetrics().xdpi/160.0f));
		            	            			        	mainScroll.smoothScrollTo(0, px);
		            	            			        }
		            	            			    }, 50);
		            	            			}
		            	            	    }
		            	            	});
		                    			cancel=true;
		                    			timer.stop();
		                    		}
		                    		Thread.sleep(250);
		                    		
		                    	}
		                    }
		                    catch (Exception e) {
		                        e.printStackTrace();
		                    }
		                }   
		            };

		            thread.start();
		            // The snap waits 50 ms so it follows the scroll view's own handling of the
		            // release. touch stays true after a snap and is cleared only by a release
		            // without one, which lets the scroll listener run again.
		            if(animate){
		            	Handler mHandler = new Handler();
    			    	mHandler.postDelayed(new Runnable() {
    				        public void run() {
    				        	int px = Math.round(240 * (getApplicationContext().getResources().getDisplayMetrics().xdpi/160.0f));
    				        	mainScroll.smoothScrollTo(0, px);
    				        }
    			    	}, 50);
    			    	animate=false;
		            }
		            else
		            	touch=false;
	    		}
	    		return false;
        	}
        });
        
        // Same as the apps page handler, applied to musicScroll; its bounds still come from the
        // apps page's mainLinearLayout, spacer and topLine.
        musicScroll.setOnTouchListener(new View.OnTouchListener() {
        	@Override
        	public boolean onTouch(View v, MotionEvent event) {
        		if (event.getAction() == MotionEvent.ACTION_MOVE){
        			if(time>0){
    					timer.stop();
	            		LinearLayout linear = (LinearLayout) findViewById(R.id.linearLayout2);
	            		linear.setBackgroundColor(Color.argb(250, 0, 0, 0));
	            		screensButtons.setVisibility(View.VISIBLE);
	    				time=0L;
		    			cancel=true;
		    			timer = new Stopwatch();
	        		}
        			touch=true;
        			int px;
        			DisplayMetrics dm = getApplicationContext().getResources().getDisplayMetrics();
        			if(musicScroll.getScrollY()< Math.round(240 * (dm.xdpi/160.0f)))
        				animate=true;
        			else
        				animate=false;
        			LinearLayout ll = (LinearLayout) findViewById(R.id.mainLinearLayout);
            		int bottom = ll.getHeight();
            		bottom-=spacer.getHeight();
            		bottom-=topLine.getHeight();
            		px = Math.round(20 * (dm.xdpi/160.0f));
            		if(musicScroll.getScrollY()<px || musicScroll.getScrollY()>(bottom))
            			return true;
	    		}
	    		else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL){
	    			timer.start();
		    		cancel=false;
		    		Thread thread = new Thread(){
		                @Override
		                public void run() {
		                    try {
		                    	while (!cancel) {
		                    		time=timer.getElapsedTime();
		                    		if(time>=2000){
		                    			runOnUiThread(new Runnable() {
		            	            	    public void run() {
		            	            	    	LinearLayout linear = (LinearLayout) findViewById(R.id.linearLayout2);
		            	            			linear.setBackgroundColor(Color.argb(0, 0, 0, 0));
		            	            			screensButtons.setVisibility(View.GONE);
		            	            			int pt = Math.round(240 * (getApplicationContext().getResources().getDisplayMetrics().xdpi/160.0f));
		            	            			if(musicScroll.getScrollY()<=pt){
		            	            			    Handler mHandler = new Handler();
		            	            			    mHandler.postDelayed(new Runnable() {
		            	            			        public void run() {
		            	            			        	int px = Math.round(240 * (getApplicationContext().getResources().getDisplayMetrics().xdpi/160.0f));
		            	            			        	musicScroll.smoothScrollTo(0, px);
		            	            			        }
		            	            			    }, 50);
		            	            			}
		            	            	    }
		            	            	});
		                    			cancel=true;
		                    			timer.stop();
		                    		}
		                    		Thread.sleep(250);
		                    		
		                    	}
		                    }
		                    catch (Exception e) {
		                        e.printStackTrace();
		                    }
		                }   
		            };

		            thread.start();
		            if(animate){
		            	Handler mHandler = new Handler();
    			    	mHandler.postDelayed(new Runnable() {
    				        public void run() {
    				        	int px = Math.round(240 * (getApplicationContext().getResources().getDisplayMetrics().xdpi/160.0f));
    				        	musicScroll.smoothScrollTo(0, px);
    				        }
    			    	}, 50);
    			    	animate=false;
		            }
		            else
		            	touch=false;
	    		}
	    		return false;
        	}
        });
        
        // Same as the apps page handler, applied to homeScroll, with bounds from the apps page's
        // layout, spacer and topLine.
        homeScroll.setOnTouchListener(new View.OnTouchListener() {
        	@Override
        	public boolean onTouch(View v, MotionEvent event) {
        		if (event.getAction() == MotionEvent.ACTION_MOVE){
        			if(time>0){
					timer.stop();
            		LinearLayout linear = (LinearLayout) findViewById(R.id.linearLayout2);
            		linear.setBackgroundColor(Color.argb(250, 0, 0, 0));
            		screensButtons.setVisibility(View.VISIBLE);
    				time=0L;
	    			cancel=true;
	    			timer = new Stopwatch();
        		}
        			touch=true;
        			int px;
        			DisplayMetrics dm = getApplicationContext().getResources().getDisplayMetrics();
        			if(homeScroll.getScrollY()< Math.round(240 * (dm.xdpi/160.0f)))
        				animate=true;
        			else
        				animate=false;
        			LinearLayout ll = (LinearLayout) findViewById(R.id.mainLinearLayout);
            		int bottom = ll.getHeight();
            		bottom-=spacer.getHeight();
            		bottom-=topLine.getHeight();
            		px = Math.round(20 * (dm.xdpi/160.0f));
            		if(homeScroll.getScrollY()<px || homeScroll.getScrollY()>(bottom))
            			return true;
	    		}
	    		else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL){
	    			timer.start();
		    		cancel=false;
		    		Thread thread = new Thread(){
		                @Override
		                public void run() {
		                    try {
		                    	while (!cancel) {
		                    		time=timer.getElapsedTime();
		                    		if(time>=2000){
		                    			runOnUiThread(new Runnable() {
		            	            	    public void run() {
		            	            	    	LinearLayout linear = (LinearLayout) findViewById(R.id.linearLayout2);
		            	            			linear.setBackgroundColor(Color.argb(0, 0, 0, 0));
		            	            			screensButtons.setVisibility(View.GONE);
		            	            			int pt = Math.round(240 * (getApplicationContext().getResources().getDisplayMetrics().xdpi/160.0f));
		            	            			if(homeScroll.getScrollY()<=pt){
		            	            			    Handler mHandler = new Handler();
		            	            			    mHandler.postDelayed(new Runnable() {
		            	            			        public void run() {
		            	            			        	int px = Math.round(240 * (getApplicationContext().getResources().getDisplayMetrics().xdpi/160.0f));
		            	            			        	homeScroll.smoothScrollTo(0, px);
		            	            			        }
		            	            			    }, 50);
		            	            			}
		            	            	    }
		            	            	});
		                    			cancel=true;
		                    			timer.stop();
		                    		}
		                    		Thread.sleep(250);
		                    		
		                    	}
		                    }
		                    catch (Exception e) {
		                        e.printStackTrace();
		                    }
		                }   
		            };

		            thread.start();
		            if(animate){
		            	Handler mHandler = new Handler();
    			    	mHandler.postDelayed(new Runnable() {
    				        public void run() {
    				        	int px = Math.round(240 * (getApplicationContext().getResources().getDisplayMetrics().xdpi/160.0f));
    				        	homeScroll.smoothScrollTo(0, px);
    				        }
    			    	}, 50);
    			    	animate=false;
		            }
		            else
		            	touch=false;
	    		}
	    		return false;
        	}
        });
        
        // Same as the apps page handler, applied to videoScroll, with bounds from the apps page's
        // layout, spacer and topLine.
        videoScroll.setOnTouchListener(new View.OnTouchListener() {
        	@Override
        	public boolean onTouch(View v, MotionEvent event) {
        		if (event.getAction() == MotionEvent.ACTION_MOVE){
        			if(time>0){
					timer.stop();
            		LinearLayout linear = (LinearLayout) findViewById(R.id.linearLayout2);
            		linear.setBackgroundColor(Color.argb(250, 0, 0, 0));
            		screensButtons.setVisibility(View.VISIBLE);
    				time=0L;
	    			cancel=true;
	    			timer = new Stopwatch();
        		}
        			touch=true;
        			int px;
        			DisplayMetrics dm = getApplicationContext().getResources().getDisplayMetrics();
        			if(videoScroll.getScrollY()< Math.round(240 * (dm.xdpi/160.0f)))
        				animate=true;
        			else
        				animate=false;
        			LinearLayout ll = (LinearLayout) findViewById(R.id.mainLinearLayout);
            		int bottom = ll.getHeight();
            		bottom-=spacer.getHeight();
            		bottom-=topLine.getHeight();
            		px = Math.round(20 * (dm.xdpi/160.0f));
            		if(videoScroll.getScrollY()<px || videoScroll.getScrollY()>(bottom))
            			return true;
	    		}
	    		else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL){
	    			timer.start();
		    		cancel=false;
		    		Thread thread = new Thread(){
		                @Override
		                public void run() {
		                    try {
		                    	while (!cancel) {
		                    		time=timer.getElapsedTime();
		                    		if(time>=2000){
		                    			runOnUiThread(new Runnable() {
		            	            	    public void run() {
		            	            	    	LinearLayout linear = (LinearLayout) findViewById(R.id.linearLayout2);
		            	            			linear.setBackgroundColor(Color.argb(0, 0, 0, 0));
		            	            			screensButtons.setVisibility(View.GONE);
		            	            			int pt = Math.round(240 * (getApplicationContext().getResources().getDisplayMetrics().xdpi/160.0f));
		            	            			if(videoScroll.getScrollY()<=pt){
		            	            			    Handler mHandler = new Handler();
		            	            			    mHandler.postDelayed(new Runnable() {
		            	            			        public void run() {
		            	            			        	int px = Math.round(240 * (getApplicationContext().getResources().getDisplayMetrics().xdpi/160.0f));
		            	            			        	videoScroll.smoothScrollTo(0, px);
		            	            			        }
		            	            			    }, 50);
		            	            			}
		            	            	    }
		            	            	});
		                    			cancel=true;
		                    			timer.stop();
		                    		}
		                    		Thread.sleep(250);
		                    		
		                    	}
		                    }
		                    catch (Exception e) {
		                        e.printStackTrace();
		                    }
		                }   
		            };

		            thread.start();
		            if(animate){
		            	Handler mHandler = new Handler();
    			    	mHandler.postDelayed(new Runnable() {
    				        public void run() {
    				        	int px = Math.round(240 * (getApplicationContext().getResources().getDisplayMetrics().xdpi/160.0f));
    				        	videoScroll.smoothScrollTo(0, px);
    				        }
    			    	}, 50);
    			    	animate=false;
		            }
		            else
		            	touch=false;
	    		}
	    		return false;
        	}
        });
        
		// Toggles show mode on every item of the adapter the grid is showing, judged by item 0 of
		// both adapters, and notifies both so either grid redraws. Returning true keeps a normal
		// click from following the long press.
		listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener(){

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View v,
					int pos, long id) {
				longClickAction=1;
				if(!adapterLong.items.get(0).getShow() && !adapterShort.items.get(0).getShow() ){
					if(!gridCollapsed){
						for(int k=0; k<adapterLong.items.size();k++){
		        			adapterLong.items.get(k).setShow(true);
						}
					}
					else{
						for(int k=0; k<adapterShort.items.size();k++){
		        			adapterShort.items.get(k).setShow(true);
						}
					}
				}
				else{
					if(!gridCollapsed){
						for(int k=0; k<adapterLong.items.size();k++){
		        			adapterLong.items.get(k).setShow(false);
						}
					}
					else{
						for(int k=0; k<adapterShort.items.size();k++){
		        			adapterShort.items.get(k).setShow(false);
						}
					}
				}
				adapterShort.notifyDataSetChanged();
				adapterLong.notifyDataSetChanged();
				return true;
			}
			
		});
		
		// Position indexes launchables directly; this holds for both grids because adapterShort is
		// the first rows of adapterLong, and both follow launchables' order.
		listView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position,
					long id) {
				ResolveInfo launchable = launchables.get(position);
				ActivityInfo activity = launchable.activityInfo;
				ComponentName name = new ComponentName(activity.applicationInfo.packageName,
				        activity.name);
				
				Intent i = new Intent(Intent.ACTION_MAIN);
				
				// The key is "package,activity,label", the same form LoadFrequents builds when it
				// reads counts back.
				int amount = getPref.getInt(activity.applicationInfo.packageName + "," + activity.name +","+activity.loadLabel(getPackageManager()), 0);
				amount++;
				String g = amount+"";
				// Counts never end in 0 once past 9: 10 becomes 11, 20 becomes 21. LoadFrequents
				// drops every entry whose text ends in "0", which is how it skips apps never
				// launched, so a count of 10 would otherwise drop out of the most-used grid.
				if(amount>9){
					if(g.endsWith("0")){
						amount++;
					}
				}
				savePref.putInt(activity.applicationInfo.packageName + "," + activity.name +","+activity.loadLabel(getPackageManager()), amount);
				i.addCategory(Intent.CATEGORY_LAUNCHER);			      
				i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
				i.setComponent(name);
				startActivity(i);
				// Rebuilds the most-used grid after the launch.
				LoadFrequents task = new LoadFrequents();
		        task.execute();
			}
			
		});
		
		// Splits the stored key back into a component: the package is the text before the first
		// comma and the class lies between the first and last commas, so "com.a,com.a.Main,Notes"
		// gives com.a and com.a.Main. The count update matches the app grid's, including the skip
		// past counts ending in 0.
		frequentList.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position,
					long id) {
				
				String packageName = frequentAdapter.items.get(position).getPackage().substring(0, frequentAdapter.items.get(position).getPackage().indexOf(","));
				String className = frequentAdapter.items.get(position).getPackage().substring(
						frequentAdapter.items.get(position).getPackage().indexOf(",")+1,
						frequentAdapter.items.get(position).getPackage().lastIndexOf(","));
				String save = frequentAdapter.items.get(position).getPackage();
				ComponentName name = new ComponentName( packageName, className);
				
				Intent i = new Intent(Intent.ACTION_MAIN);
				i.addCategory(Intent.CATEGORY_LAUNCHER);			      
				i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
				i.setComponent(name);
				int amount = getPref.getInt(save, 0);
				amount++;
				String g = amount+"";
				if(amount>9){
					if(g.endsWith("0")){
						amount++;
					}
				}
				savePref.putInt(save, amount);
				startActivity(i);
				LoadFrequents task = new LoadFrequents();
		        task.execute();
			}
			
		});
		
		// Toggles show mode on every most-used item, judged by item 0; on an empty grid get(0)
		// throws and the catch absorbs it, leaving nothing changed.
		frequentList.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener(){
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View v,
					int pos, long id) {
				longClickAction=2;
				try{
					if(frequentAdapter.items.get(0).getShow()){
						for(int k=0; k<frequentAdapter.items.size();k++){
		        			frequentAdapter.items.get(k).setShow(false);
						}
					}
					else{
						for(int k=0; k<frequentAdapter.items.size();k++){
		        			frequentAdapter.items.get(k).setShow(true);
						}
					}
					frequentAdapter.notifyDataSetChanged();
				}
				catch(Exception ex){
				}
				return true;
			}
			
		});
	}
	
	/**
	 * Picks the requested orientation from two checkbox preferences: sensor rotation wins, then
	 * fixed landscape, else portrait.
	 */
	private void setLandscape() {
		String rotate = "sensor_rotate";
		String landscape = "landscape";
		
		if (utils.getCheckBoxPref(getApplicationContext(), rotate, false)) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
		} 
		else if (utils.getCheckBoxPref(getApplicationContext(), landscape, false)) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		} 
		else {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
	}
	
	/**
	 * Sets the column count of both grids from the screen diagonal in inches and the orientation.
	 * 720 by 1280 pixels at 320 dpi both ways is 2.25 by 4 inches, a diagonal of about 4.6, so
	 * portrait gets 3 columns. Under 6 inches gives 3 or 5, 6 to under 9 gives 4 or 6, 9 and up
	 * gives 7 or 9 (portrait or landscape); any other orientation leaves the columns unchanged.
	 */
	private void checkScreenInformation() {
		Display display = getWindowManager().getDefaultDisplay();
		int width = display.getWidth();
		int height = display.getHeight();
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		double x = Math.pow(width / dm.xdpi, 2);
		double y = Math.pow(height / dm.ydpi, 2);
		double screenInches = Math.sqrt(x + y);

		int orientation = this.getResources().getConfiguration().orientation;
		if (orientation == Configuration.ORIENTATION_PORTRAIT) {
			if (screenInches >= 6d && screenInches < 9d) {
				listView.setNumColumns(4);
				frequentList.setNumColumns(4);
			} else if (screenInches >= 9d) {
				listView.setNumColumns(7);
				frequentList.setNumColumns(7);
			} else {
				listView.setNumColumns(3);
				frequentList.setNumColumns(3);
			}
		} else if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
			if (screenInches >= 6d && screenInches < 9d) {
				listView.setNumColumns(6);
				frequentList.setNumColumns(6);
			} else if (screenInches >= 9d) {
				listView.setNumColumns(9);
				frequentList.setNumColumns(9);
			} else {
				listView.setNumColumns(5);
				frequentList.setNumColumns(5);
			}
		}
	}
	
	/**
	 * Wall-clock timer for the idle countdown. While running, elapsed is now minus start; after
	 * stop it freezes at stop minus start; before the first start it is 0. Calling start on a
	 * stopped instance counts again from the new start.
	 */
	public class Stopwatch {

        private long startTime = 0;
        private long stopTime = 0;
        private boolean running = false;

        public void start() {
            this.startTime = System.currentTimeMillis();
            this.running = true;
        }

        public void stop() {
            this.stopTime = System.currentTimeMillis();
            this.running = false;
        }

        public long getElapsedTime() {
            long elapsed;
            if (running) {
                 elapsed = (System.currentTimeMillis() - startTime);
            } else {
                elapsed = (stopTime - startTime);
            }
            
            return elapsed;
        }
        
    }
	
	/**
	 * Swaps the app grid between adapterShort in a fixed 220dp box and adapterLong at a height
	 * sized to its rows, and flips gridCollapsed. The View argument fits the layout onClick
	 * signature and is not read.
	 */
	public void expandColapseGrid(View v){
		Display display = getWindowManager().getDefaultDisplay();
		int width = display.getWidth();
		int height = display.getHeight();
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		double x = Math.pow(width / dm.xdpi, 2);
		double y = Math.pow(height / dm.ydpi, 2);
		double screenInches = Math.sqrt(x + y);

		int orientation = this.getResources().getConfiguration().orientation;
		
		ImageView hidder = (ImageView)findViewById(R.id.flechaShowHide);
		final float scale = getResources().getDisplayMetrics().density;
		// Show mode is cleared on the adapter about to be swapped out.
		if(adapterLong.items.get(0).getShow() || adapterShort.items.get(0).getShow() ){
    		if(!gridCollapsed){
    			for(int k=0; k<adapterLong.items.size();k++){
    				adapterLong.items.get(k).setShow(false);
				}
    		}
    		else{
    			for(int k=0; k<adapterShort.items.size();k++){
    				adapterShort.items.get(k).setShow(false);
				}
    		}
    	}
		// Collapsing: back to adapterShort in the 220dp box with the down arrow.
		if(!gridCollapsed){
			listView.setAdapter(adapterShort);
			int px = (int) (220 * scale);
			hidder.setImageDrawable(getResources().getDrawable(android.R.drawable.arrow_down_float));
			LinearLayout.LayoutParams pm = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, px);
			int marginTop = (int) (30 * scale);
			pm.setMargins(0, marginTop, 0, 0);
			listView.setLayoutParams(pm);
			gridCollapsed = true;
		}
		else{
			listView.setAdapter(adapterLong);
			// Row height starts at 130dp, or 115dp for 6 to 9 inch portrait, and is multiplied by
			// a row count. For under-6-inch portrait with 3 columns, 10 apps give 10/3 = 3 rows
			// plus 1 for the remainder, so 4 rows and 520dp.
			int px = (int) (130 * scale);
			if (orientation == Configuration.ORIENTATION_PORTRAIT) {
				if (screenInches >= 6d && screenInches < 9d) {
					int tam = adapterLong.items.size()/4;
					tam++;
					px = (int) (115 * scale);
					if(tam%9!=0)
						tam++;
					px*=tam;
				} else if (screenInches >= 9d) {
					int tam = adapterLong.items.size()/7;
					tam++;
					if(tam%7!=0)
						tam++;
					px*=tam;
				} else {
					int tam = (adapterLong.items.size()/3);
					if(adapterLong.items.size()%3!=0){
						tam=tam+1;
					}
					px*=tam;
				}
			} else if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
				if (screenInches >= 6d && screenInches < 9d) {
					int tam = adapterLong.items.size()/6;
					tam++;
					if(tam%6!=0)
						tam++;
					px*=tam;
				} else if (screenInches >= 9d) {
					int tam = adapterLong.items.size()/9;
					tam++;
					if(tam%9!=0)
						tam++;
					px*=tam;
				} else {
					int tam = adapterLong.items.size()/5;
					tam++;
					if(tam%5!=0)
						tam++;
					px*=tam;
				}
			}
			hidder.setImageDrawable(getResources().getDrawable(android.R.drawable.arrow_up_float));
			LinearLayout.LayoutParams pm = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, px);
			// The same 30dp top margin as the collapsed layout keeps the grid in place.
			int marginTop = (int) (30 * scale);
			pm.setMargins(0, marginTop, 0, 0);
			listView.setLayoutParams(pm);
			gridCollapsed = false;
		}
	}
	
	/**
	 * Flips freguentCollapsed and lets LoadFrequents rebuild or hide the most-used grid to match.
	 */
	public void expandColapseFrequents(View v){
		if(freguentCollapsed){
			freguentCollapsed=false;
		}
		else{
			freguentCollapsed=true;
		}
		LoadFrequents task = new LoadFrequents();
        task.execute();
	}
	
	/**
	 * When the row is showing it is hidden; otherwise a plain thread runs the video task for a
	 * fixed user name, passing responseHandler, and the row is shown at once, its gallery filled
	 * when the handler gets the result.
	 */
	public void expandColapseVideosSubscriptions(View v){
		ImageView hidder = (ImageView)findViewById(R.id.flechaShowHideSubscriptions);
		if(subscriptionsCollapsed){
			hidder.setImageDrawable(getResources().getDrawable(android.R.drawable.arrow_down_float));
			subscriptionsCollapsed=false;
			videoSubscriptions.setVisibility(View.GONE);
		}
		else{
			hidder.setImageDrawable(getResources().getDrawable(android.R.drawable.arrow_up_float));
			subscriptionsCollapsed=true;
			Thread thread = new Thread() {
				@Override
				public void run() {
					new GetYouTubeUserVideosTask(responseHandler, "HolaSoyGerman").run();
				}
			};
			thread.start();
			videoSubscriptions.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * Builds the two app-grid adapters from launchables and puts the collapsed one on screen.
	 * onPreExecute runs on the UI thread and creates both adapters first, so they exist while the
	 * background work runs.
	 */
	private class LoadApps extends AsyncTask<Void, Integer, Void> {
		
		@Override
		protected void onPreExecute() {
			// rowItems is shared by both new adapters until doInBackground recreates them.
			rowItems = new ArrayList<AppsListAdapterHelper>();
			adapterLong = new AppsListAdapter(Launcher.this,
					R.layout.launcher_apps_list, rowItems);
			adapterShort = new AppsListAdapter(Launcher.this,
					R.layout.launcher_apps_list, rowItems);
		}

		protected Void doInBackground(Void... params) {
			PackageManager pm = getPackageManager();
			// Bundled drawables replace the icons of a fixed set of package names; any other app
			// keeps its own icon. Each label gets two line breaks appended.
			for (int i = 0; i < launchables.size(); i++) {
				String PackageNames = launchables.get(i).activityInfo.packageName;
				String AppNames = launchables.get(i).loadLabel(pm).toString() + "\n\n";
				Drawable icon;
					// One package can carry both the camera and gallery entries, so those two
					// cases also test the activity.
					if(PackageNames.contains("com.android.calculator2")){
						icon = getResources().getDrawable(R.drawable.calculator_app);
					}
					else if(PackageNames.contains("com.google.android.calendar")){
						icon = getResources().getDrawable(R.drawable.calendar_app);
					}
					else if(PackageNames.contains("com.android.gallery3d") && launchables.get(i).toString().contains("com.android.camera.CameraLauncher")){
						icon = getResources().getDrawable(R.drawable.camera_app);
					}
					else if(PackageNames.contains("com.android.deskclock")){
						icon = getResources().getDrawable(R.drawable.clock_app);
					}
					else if(PackageNames.contains("com.android.contacts")){
						icon = getResources().getDrawable(R.drawable.contacts_app);
					}
					else if(PackageNames.contains("com.ebay.mobile")){
						icon = getResources().getDrawable(R.drawable.ebay_app);
					}
					else if(PackageNames.contains("com.facebook.katana")){
						icon = getResources().getDrawable(R.drawable.facebook_app);
					}
					else if(PackageNames.contains("com.android.gallery3d") && launchables.get(i).activityInfo.name.contains("com.android.gallery3d.app.Gallery")){
						icon = getResources().getDrawable(R.drawable.gallery_app);
					}
					else if(PackageNames.contains("com.google.android.gm")){
						icon = getResources().getDrawable(R.drawable.gmail_app);
					}
					else if(PackageNames.contains("com.google.android.apps.maps")){
						icon = getResources().getDrawable(R.drawable.map_app);
					}
					else if(PackageNames.contains("com.android.videoeditor")){
						icon = getResources().getDrawable(R.drawable.media_app);
					}
					else if(PackageNames.contains("com.android.mms")){
						icon = getResources().getDrawable(R.drawable.messages_app);
					}
					else if(PackageNames.contains("com.google.android.music")){
						icon = getResources().getDrawable(R.drawable.music_app);
					}
					else if(PackageNames.contains("com.android.dialer")){
						icon = getResources().getDrawable(R.drawable.phone_app);
					}
					else if(PackageNames.contains("com.android.settings")){
						icon = getResources().getDrawable(R.drawable.system_settings_app);
					}
					else if(PackageNames.contains("com.google.android.apps.genie.geniewidget")){
						icon = getResources().getDrawable(R.drawable.weather_app);
					}
					else if(PackageNames.contains("com.android.browser")){
						icon = getResources().getDrawable(R.drawable.webbrowser_app);
					}
					else if(PackageNames.contains("com.google.android.youtube")){
						icon = getResources().getDrawable(R.drawable.youtube_app);
					}
					else{
						icon = launchables.get(i).loadIcon(pm);
					}
					
					AppsListAdapterHelper item = new AppsListAdapterHelper(icon, AppNames, PackageNames, false);
	
					rowItems.add(item);
			}
			// Recreated over the now-filled list.
			adapterLong = new AppsListAdapter(Launcher.this,
					R.layout.launcher_apps_list, rowItems);
			Display display = getWindowManager().getDefaultDisplay();
			int width = display.getWidth();
			int height = display.getHeight();
			DisplayMetrics dm = new DisplayMetrics();
			getWindowManager().getDefaultDisplay().getMetrics(dm);
			double x = Math.pow(width / dm.xdpi, 2);
			double y = Math.pow(height / dm.ydpi, 2);
			double screenInches = Math.sqrt(x + y);
			List<AppsListAdapterHelper> row = new ArrayList<AppsListAdapterHelper>(); 
			int orientation = getResources().getConfiguration().orientation;
			// size is two rows of the column count checkScreenInformation picks: 6 for 3 columns,
			// 8 for 4, 14 for 7, 10 for 5, 12 for 6, 18 for 9. It stays 0 for any other
			// orientation, giving an empty collapsed grid.
			int size = 0;
			if (orientation == Configuration.ORIENTATION_PORTRAIT) {
				if (screenInches >= 6d && screenInches < 9d) {
					size=8;
				} else if (screenInches >= 9d) {
					size=14;
				} else {
					size=6;
				}
			} else if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
				if (screenInches >= 6d && screenInches < 9d) {
					size=12;
				} else if (screenInches >= 9d) {
					size=18;
				} else {
					size=10;
				}
			}
			// Copies the first size apps into new rows for the collapsed grid, repeating the icon
			// substitution; launchables.get(k) lines up with item k because rowItems was built in
			// launchables' order.
			for(int k=0; k<size; k++){
				String l = adapterLong.items.get(k).getLabel();
				String p = adapterLong.items.get(k).getPackage();
				Drawable icon;
				if(p.contains("com.android.calculator2")){
					icon = getResources().getDrawable(R.drawable.calculator_app);
				}
				else if(p.contains("com.google.android.calendar")){
					icon = getResources().getDrawable(R.drawable.calendar_app);
				}
				else if(p.contains("com.android.gallery3d") && launchables.get(k).toString().contains("com.android.camera.CameraLauncher")){
					icon = getResources().getDrawable(R.drawable.camera_app);
				}
				else if(p.contains("com.android.deskclock")){
					icon = getResources().getDrawable(R.drawable.clock_app);
				}
				else if(p.contains("com.android.contacts")){
					icon = getResources().getDrawable(R.drawable.contacts_app);
				}
				else if(p.contains("com.ebay.mobile")){
					icon = getResources().getDrawable(R.drawable.ebay_app);
				}
				else if(p.contains("com.facebook.katana")){
					icon = getResources().getDrawable(R.drawable.facebook_app);
				}
				else if(p.contains("com.android.gallery3d") && launchables.get(k).activityInfo.name.contains("com.android.gallery3d.app.Gallery")){
					icon = getResources().getDrawable(R.drawable.gallery_app);
				}
				else if(p.contains("com.google.android.gm")){
					icon = getResources().getDrawable(R.drawable.gmail_app);
				}
				else if(p.contains("com.google.android.apps.maps")){
					icon = getResources().getDrawable(R.drawable.map_app);
				}
				else if(p.contains("com.android.videoeditor")){
					icon = getResources().getDrawable(R.drawable.media_app);
				}
				else if(p.contains("com.android.mms")){
					icon = getResources().getDrawable(R.drawable.messages_app);
				}
				else if(p.contains("com.google.android.music")){
					icon = getResources().getDrawable(R.drawable.music_app);
				}
				else if(p.contains("com.android.dialer")){
					icon = getResources().getDrawable(R.drawable.phone_app);
				}
				else if(p.contains("com.android.settings")){
					icon = getResources().getDrawable(R.drawable.system_settings_app);
				}
				else if(p.contains("com.google.android.apps.genie.geniewidget")){
					icon = getResources().getDrawable(R.drawable.weather_app);
				}
				else if(p.contains("com.android.browser")){
					icon = getResources().getDrawable(R.drawable.webbrowser_app);
				}
				else if(p.contains("com.google.android.youtube")){
					icon = getResources().getDrawable(R.drawable.youtube_app);
				}
				else{
					icon = adapterLong.items.get(k).getAppIcon();
				}
				
				AppsListAdapterHelper item = new AppsListAdapterHelper(icon, l, p, false);
				row.add(item);
			}
			adapterShort = new AppsListAdapter(Launcher.this,
					R.layout.launcher_apps_list, row);
			// The adapter is set on the UI thread 50 ms later; any exception from setAdapter is
			// absorbed.
			runOnUiThread(new Runnable() {
	            public void run() {
	            	Handler h = new Handler();
	            	h.postDelayed(new Runnable() {
	            		public void run() {
	            			try{
	            				listView.setAdapter(adapterShort);
	            		    }
	            			catch(IllegalStateException ex){
	            				
	            			}
	            			catch(Exception ex){
	            				
	            			}
	            		}
	            	}, 50);
	            }
	        });
			return null;
		}

		/**
		 * onPostExecute runs on the UI thread, where the next AsyncTask is started.
		 */
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			LoadFrequents task = new LoadFrequents();
	        task.execute();
		}
	}
	
	/**
	 * Ranks apps by saved launch counts and fills the most-used grid, or hides it when
	 * freguentCollapsed is false. All work sits inside one try, so any exception leaves the grid
	 * as it was.
	 */
	private class LoadFrequents extends AsyncTask<Void, Integer, Void> {
		@Override
		protected Void doInBackground(Void... params) {
			try{
				// Each run fills a new list for the new adapter, so the grid on screen keeps its own
				// list until that adapter replaces it.
				frequentsRowItems = new ArrayList<AppsListAdapterHelper>();
				Display display = getWindowManager().getDefaultDisplay();
				int width = display.getWidth();
				int height = display.getHeight();
				DisplayMetrics dm = new DisplayMetrics();
				getWindowManager().getDefaultDisplay().getMetrics(dm);
				double x = Math.pow(width / dm.xdpi, 2);
				double y = Math.pow(height / dm.ydpi, 2);
				double screenInches = Math.sqrt(x + y);
				int orientation = getResources().getConfiguration().orientation;
				final float scale = getResources().getDisplayMetrics().density;
				int px = (int) (101 * scale);
				// max is one less than two rows of columns, such as 5 for 3 columns or 13 for 7.
				int max=0;
				if (orientation == Configuration.ORIENTATION_PORTRAIT) {
					if (screenInches >= 6d && screenInches < 9d) {
						max=7;
					} else if (screenInches >= 9d) {
						max=13;
					} else {
						max=5;
					}
				} else if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
					if (screenInches >= 6d && screenInches < 9d) {
						max=11;
					} else if (screenInches >= 9d) {
						max=17;
					} else {
						max=9;
					}
				}
				// freguentCollapsed true means shown: the arrow points up and the grid is rebuilt.
				if(freguentCollapsed){	
					runOnUiThread(new Runnable() {
			            public void run() {
			            	ImageView hidder = (ImageView)findViewById(R.id.flechaShowHide2);
							hidder.setImageDrawable(getResources().getDrawable(android.R.drawable.arrow_up_float));
			            }
			        });
					
					// Builds "package,activity,label,count" for every launchable, then sorts by
					// the number after the last comma, highest first.
					ArrayList<String> lista = new ArrayList<String>();
					for(int k=0; k<launchables.size();k++){
						// A missing key reads as 0, so apps never launched sort last and are then
						// skipped by the ends-in-0 test.
						int t = getPref.getInt(launchables.get(k).activityInfo.packageName
								+ "," + launchables.get(k).activityInfo.name
								+","+launchables.get(k).activityInfo.loadLabel(getPackageManager())
								, 0);
						lista.add(launchables.get(k).activityInfo.packageName + "," + launchables.get(k).activityInfo.name +","+launchables.get(k).activityInfo.loadLabel(getPackageManager())
								+ "," + t);
					}
					// Descending order: an entry ending ",12" comes before one ending ",5", since
					// the result is 5 - 12 = -7.
					Collections.sort(lista, new Comparator<String>() { 


		            public int compare(String o1, String o2) { 


		                    String a1 = o1.substring(o1.lastIndexOf(",")+1); 


		                    String a2 = o2.substring(o2.lastIndexOf(",")+1); 


		                   return Integer.parseInt(a2) - Integer.parseInt(a1); 


		               } 


		           }); 

					// Walks the ranked entries and, for each, adds every launchable whose package
					// starts with the entry's package and whose label equals the entry's label,
					// skipping entries whose count ends in 0. One entry can add more than one row,
					// and entries stop being taken once the list holds more than max.
					for(int k=0; k<lista.size();k++){
						if(frequentsRowItems.size()<=max){
							for(int j=0; j<launchables.size(); j++){
								ActivityInfo activity = launchables.get(j).activityInfo;
								// packageName here is the entry without its count,
								// "package,activity,label"; its text after the last comma is the
								// label to compare.
								String packageName = lista.get(k).substring(0,lista.get(k).lastIndexOf(","));
								if( launchables.get(j).activityInfo.packageName.startsWith(lista.get(k).substring(0, lista.get(k).indexOf(",")))
										&& launchables.get(j).activityInfo.loadLabel(getPackageManager()).toString().equals(packageName.substring(packageName.lastIndexOf(",")+1, packageName.length()))
									      && !lista.get(k).endsWith("0")){
									Drawable icon;
									if(launchables.get(j).activityInfo.packageName.contains("com.android.calculator2")){
										icon = getResources().getDrawable(R.drawable.calculator_app);
									}
									else if(launchables.get(j).activityInfo.packageName.contains("com.google.android.calendar")){
										icon = getResources().getDrawable(R.drawable.calendar_app);
									}
									else if(launchables.get(j).activityInfo.packageName.contains("com.android.gallery3d") && launchables.get(j).toString().contains("com.android.camera.CameraLauncher")){
										icon = getResources().getDrawable(R.drawable.camera_app);
									}
									else if(launchables.get(j).activityInfo.packageName.contains("com.android.deskclock")){
										icon = getResources().getDrawable(R.drawable.clock_app);
									}
									else if(launchables.get(j).activityInfo.packageName.contains("com.android.contacts")){
										icon = getResources().getDrawable(R.drawable.contacts_app);
									}
									else if(launchables.get(j).activityInfo.packageName.contains("com.ebay.mobile")){
										icon = getResources().getDrawable(R.drawable.ebay_app);
									}
									else if(launchables.get(j).activityInfo.packageName.contains("com.facebook.katana")){
										icon = getResources().getDrawable(R.drawable.facebook_app);
									}
									else if(launchables.get(j).activityInfo.packageName.contains("com.android.gallery3d") && launchables.get(j).activityInfo.name.contains("com.android.gallery3d.app.Gallery")){
										icon = getResources().getDrawable(R.drawable.gallery_app);
									}
									else if(launchables.get(j).activityInfo.packageName.contains("com.google.android.gm")){
										icon = getResources().getDrawable(R.drawable.gmail_app);
									}
									else if(launchables.get(j).activityInfo.packageName.contains("com.google.android.apps.maps")){
										icon = getResources().getDrawable(R.drawable.map_app);
									}
									else if(launchables.get(j).activityInfo.packageName.contains("com.android.videoeditor")){
										icon = getResources().getDrawable(R.drawable.media_app);
									}
									else if(launchables.get(j).activityInfo.packageName.contains("com.android.mms")){
										icon = getResources().getDrawable(R.drawable.messages_app);
									}
									else if(launchables.get(j).activityInfo.packageName.contains("com.google.android.music")){
										icon = getResources().getDrawable(R.drawable.music_app);
									}
									else if(launchables.get(j).activityInfo.packageName.contains("com.android.dialer")){
										icon = getResources().getDrawable(R.drawable.phone_app);
									}
									else if(launchables.get(j).activityInfo.packageName.contains("com.android.settings")){
										icon = getResources().getDrawable(R.drawable.system_settings_app);
									}
									else if(launchables.get(j).activityInfo.packageName.contains("com.google.android.apps.genie.geniewidget")){
										icon = getResources().getDrawable(R.drawable.weather_app);
									}
									else if(launchables.get(j).activityInfo.packageName.contains("com.android.browser")){
										icon = getResources().getDrawable(R.drawable.webbrowser_app);
									}
									else if(launchables.get(j).activityInfo.packageName.contains("com.google.android.youtube")){
										icon = getResources().getDrawable(R.drawable.youtube_app);
									}
									else{
										icon = launchables.get(j).loadIcon(getPackageManager());
									}
									
									// The stored key has the same "package,activity,label" form as
									// the counts, which the most-used click handler splits apart.
									AppsListAdapterHelper item = new AppsListAdapterHelper(icon, launchables.get(j).activityInfo.loadLabel(getPackageManager()).toString() + "\n\n", launchables.get(j).activityInfo.packageName
											+ "," + activity.name
											+","+activity.loadLabel(getPackageManager())
											, false);
							
									frequentsRowItems.add(item);
								}
							}
							
						}
						else{
							break;
						}
					}
					
					// A new adapter over the new list; it reaches the grid only inside the UI
					// runnable below.
					frequentAdapter = new AppsListAdapter(Launcher.this,
							R.layout.launcher_apps_list, frequentsRowItems);
					// Height is 0, 1 or 2 rows of 101dp (115dp for 6 to 9 inch portrait), by
					// whether the items fit in one row of that screen's columns; every case but
					// under-6-inch portrait raises 0 to 1 row. Landscape 6 to 9 inches with 8
					// items is more than 6, so 2 rows, 202dp.
					if (orientation == Configuration.ORIENTATION_PORTRAIT) {
						if (screenInches >= 6d && screenInches < 9d) {
							int tam;
							if (frequentAdapter.items.size() == 0) {
								tam = 0;
							} else if (frequentAdapter.items.size() <= 4) {
								tam = 1;
							} else {
								tam = 2;
							}
		
							px = (int) (115 * scale);
							if (tam < 1) {
								tam = 1;
							}
						
							px *= tam;
						} else if (screenInches >= 9d) {
							int tam;
							if (frequentAdapter.items.size() == 0) {
								tam = 0;
							} else if (frequentAdapter.items.size() <= 7) {
								tam = 1;
							} else {
								tam = 2;
							}
							if (tam < 1) {
								tam = 1;
							}
							px *= tam;
						} else {
							int tam;
							if (frequentAdapter.items.size() == 0) {
								tam = 0;
							} else if (frequentAdapter.items.size() <= 3) {
								tam = 1;
							} else {
								tam = 2;
							}
							px *= tam;
						}
					} else if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
						if (screenInches >= 6d && screenInches < 9d) {
							int tam;
							if (frequentAdapter.items.size() == 0) {
								tam = 0;
							} else if (frequentAdapter.items.size() <= 6) {
								tam = 1;
							} else {
								tam = 2;
							}
							if (tam < 1) {
								tam = 1;
							}
							px *= tam;
						} else if (screenInches >= 9d) {
							int tam;
							if (frequentAdapter.items.size() == 0) {
								tam = 0;
							} else if (frequentAdapter.items.size() <= 9) {
								tam = 1;
							} else {
								tam = 2;
							}
							if (tam < 1) {
								tam = 1;
							}
							px *= tam;
						} else {
							int tam;
							if (frequentAdapter.items.size() == 0) {
								tam = 0;
							} else if (frequentAdapter.items.size() <= 5) {
								tam = 1;
							} else {
								tam = 2;
							}
							if (tam < 1) {
								tam = 1;
							}
							px *= tam;
						}
					}
					final LinearLayout.LayoutParams pm = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, px);
					int marginTop = (int) (30 * scale);
					pm.setMargins(0, marginTop, 0, 0);
					// View changes go through runOnUiThread because doInBackground runs off the UI
					// thread.
					runOnUiThread(new Runnable() {
			            public void run() {
			            	frequentList.setVisibility(View.VISIBLE);
							frequentList.setLayoutParams(pm);
							frequentList.setAdapter(frequentAdapter);
			            }
			        });
					
				}
				else{
					runOnUiThread(new Runnable() {
			            public void run() {
			            	frequentList.setVisibility(View.GONE);
			            	ImageView hidder = (ImageView)findViewById(R.id.flechaShowHide2);
							hidder.setImageDrawable(getResources().getDrawable(android.R.drawable.arrow_down_float));
			            }
			        });
				}
			}
			catch(Exception ex){
				
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
		
			// After each rebuild, all four pages smooth-scroll to the header offset 50 ms later.
			Handler mHandler = new Handler();
			mHandler.postDelayed(new Runnable() {
				public void run() {
					int px = Math.round(240 * (getApplicationContext().getResources().getDisplayMetrics().xdpi/160.0f));
					mainScroll.smoothScrollTo(0, px);
					musicScroll.smoothScrollTo(0, px);
					homeScroll.smoothScrollTo(0, px);
					videoScroll.smoothScrollTo(0, px);
				}
			}, 50);
		}

	}
	
	/**
	 * Re-queries the launcher activities into launchables, sorted by name, and compares their
	 * count with adapterLong. If the count changed it scrolls the apps page to the top, collapses
	 * the grid to its 220dp box and reruns LoadApps; otherwise it does nothing more.
	 */
	private class CheckSize extends AsyncTask<Void, Integer, Void> {

		protected Void doInBackground(Void... params) {
			PackageManager pm = getPackageManager();
			Intent main = new Intent(Intent.ACTION_MAIN, null);
			main.addCategory(Intent.CATEGORY_LAUNCHER);
			// Replaces the shared launchables list from the background thread; the click handlers
			// index into whichever list this field holds.
			launchables = pm.queryIntentActivities(main, 0);
			Collections.sort(launchables,
					new ResolveInfo.DisplayNameComparator(pm));
			
			// Only a change in count triggers a rebuild; an app swapped for another leaves the
			// count and the grids as they were.
			if(launchables.size() != adapterLong.items.size()){
				runOnUiThread(new Runnable() {
		            public void run() {
		            	mainScroll.scrollTo(0, 0);
						gridCollapsed = true;
						ImageView hidder = (ImageView)findViewById(R.id.flechaShowHide);
						final float scale = getResources().getDisplayMetrics().density;
						int px = (int) (220 * scale);
						hidder.setImageDrawable(getResources().getDrawable(android.R.drawable.arrow_down_float));
						LinearLayout.LayoutParams pm = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, px);
						int marginTop = (int) (30 * scale);
						pm.setMargins(0, marginTop, 0, 0);
						listView.setLayoutParams(pm);
						// Started here, on the UI thread, where its onPreExecute must run.
						LoadApps task = new LoadApps();
						task.execute();
		            }
		        });
				return null;
            }
			else{
				return null;
			}
		}
	}
    
	/**
	 * Captures the window's drawing cache into a bitmap, writes it as a PNG under external
	 * storage, and sets it as the system wallpaper. PNG is lossless, so the quality value 90 has
	 * no effect; write and wallpaper errors are absorbed.
	 */
	private class CreateScreenshot extends AsyncTask<Void, Integer, Void>
	{
		@Override
		protected Void doInBackground(Void... arg0) {
			RelativeLayout MyView = (RelativeLayout)findViewById(R.id.baseRelativeLayout);
			View rootView = MyView.getRootView();
			rootView.setDrawingCacheEnabled(true);
			Bitmap bitmap = Bitmap.createBitmap(rootView.getDrawingCache());
			rootView.setDrawingCacheEnabled(false);
			FileOutputStream out;
			try {
				// Opening fails if the folder does not exist; that exception is absorbed, nothing
				// is written, and the wallpaper step still runs.
				out = new FileOutputStream(Environment.getExternalStorageDirectory().getAbsolutePath()+ "/Android/data/com.evrorex.ubuntu.lock.screen/data/cache/Wallpaper.png");
				bitmap.compress(Bitmap.CompressFormat.PNG, 90, out);
			} catch (Exception e) {
			}
			WallpaperManager myWallpaperManager = WallpaperManager.getInstance(getApplicationContext());
            try {
                myWallpaperManager.setBitmap(bitmap);
            } catch (IOException e) {
            }
			return null;
		}
	}
	
	/**
	 * While no finger is down, holds the apps page inside its bounds and pulls it to the header
	 * offset. Near the top or past bottom it jumps to bottom; then, if still above 240 scaled by
	 * xdpi/160, a smooth scroll to that offset is posted.
	 */
	OnScrollChangedListener onScrollChangedListener = new OnScrollChangedListener() {
	    public void onScrollChanged() {
	    	if(!touch){
	    		final DisplayMetrics dm = getApplicationContext().getResources().getDisplayMetrics();
	    		
	    		LinearLayout ll = (LinearLayout) findViewById(R.id.mainLinearLayout);
	    		// bottom is the apps page's layout height less its spacer and top line; the other
	    		// three listeners use the same three views.
	    		int bottom = ll.getHeight();
	    		
	    		bottom-=spacer.getHeight();
	    		bottom-=topLine.getHeight();
	    		
	    		// Near the top means within 20 scaled by xdpi/160, 40 pixels at xdpi 320.
	    		if(mainScroll.getScrollY()<Math.round(20 * (dm.xdpi/160.0f)))
	    			mainScroll.scrollTo(0, bottom);
	    		else if(mainScroll.getScrollY()>(bottom))
	    			mainScroll.scrollTo(0, bottom);
	    		if(mainScroll.getScrollY()<Math.round(240 * (dm.xdpi/160.0f))){
	    			Handler mHandler = new Handler();
			    	mHandler.postDelayed(new Runnable() {
				        public void run() {
				        	int px = Math.round(240 * (getApplicationContext().getResources().getDisplayMetrics().xdpi/160.0f));
				        	mainScroll.smoothScrollTo(0, px);
				        }
			    	}, 50);
			    	// Stops this listener from posting another snap for each step of that scroll;
			    	// a vertical touch release without a snap clears it.
			    	touch=true;
	    		}
	    	}
	    }
	};
	
	/**
	 * Same bounds and snap as the apps listener, applied to musicScroll.
	 */
	OnScrollChangedListener onScrollChangedListenerMusic = new OnScrollChangedListener() {
	    public void onScrollChanged() {
	    	if(!touch){
	    		final DisplayMetrics dm = getApplicationContext().getResources().getDisplayMetrics();
	    		LinearLayout ll = (LinearLayout) findViewById(R.id.mainLinearLayout);
	    		int bottom = ll.getHeight();
	    		
	    		bottom-=spacer.getHeight();
	    		bottom-=topLine.getHeight();
	    		
	    		if(musicScroll.getScrollY()<Math.round(20 * (dm.xdpi/160.0f)))
	    			musicScroll.scrollTo(0, bottom);
	    		else if(musicScroll.getScrollY()>(bottom))
	    			musicScroll.scrollTo(0, bottom);
	    		if(musicScroll.getScrollY()<Math.round(240 * (dm.xdpi/160.0f))){
	    			Handler mHandler = new Handler();
			    	mHandler.postDelayed(new Runnable() {
				        public void run() {
				        	int px = Math.round(240 * (getApplicationContext().getResources().getDisplayMetrics().xdpi/160.0f));
				        	musicScroll.smoothScrollTo(0, px);
				        }
			    	}, 50);
			    	touch=true;
	    		}
	    	}
	    }
	};
	
	/**
	 * Same bounds and snap as the apps listener, applied to homeScroll.
	 */
	OnScrollChangedListener onScrollChangedListenerHome = new OnScrollChangedListener() {
	    public void onScrollChanged() {
	    	if(!touch){
	    		final DisplayMetrics dm = getApplicationContext().getResources().getDisplayMetrics();
	    		LinearLayout ll = (LinearLayout) findViewById(R.id.mainLinearLayout);
	    		
	    		int bottom = ll.getHeight();
	    		bottom-=spacer.getHeight();
	    		bottom-=topLine.getHeight();

	    		
	    		if(homeScroll.getScrollY()<Math.round(20 * (dm.xdpi/160.0f)))
	    			homeScroll.scrollTo(0, bottom);
	    		else if(homeScroll.getScrollY()>(bottom))
	    			homeScroll.scrollTo(0, bottom);
	    		if(homeScroll.getScrollY()<Math.round(240 * (dm.xdpi/160.0f))){
	    			Handler mHandler = new Handler();
			    	mHandler.postDelayed(new Runnable() {
				        public void run() {
				        	int px = Math.round(240 * (getApplicationContext().getResources().getDisplayMetrics().xdpi/160.0f));
				        	homeScroll.smoothScrollTo(0, px);
				        }
			    	}, 50);
			    	touch=true;
	    		}
	    	}
	    }
	};
	
	/**
	 * Same bounds and snap as the apps listener, applied to videoScroll.
	 */
	OnScrollChangedListener onScrollChangedListenerVideo = new OnScrollChangedListener() {
	    public void onScrollChanged() {
	    	if(!touch){
	    		final DisplayMetrics dm = getApplicationContext().getResources().getDisplayMetrics();
	    		LinearLayout ll = (LinearLayout) findViewById(R.id.mainLinearLayout);
	    		
	    		int bottom = ll.getHeight();
	    		bottom-=spacer.getHeight();
	    		bottom-=topLine.getHeight();

	    		
	    		if(videoScroll.getScrollY()<Math.round(20 * (dm.xdpi/160.0f)))
	    			videoScroll.scrollTo(0, bottom);
	    		else if(videoScroll.getScrollY()>(bottom))
	    			videoScroll.scrollTo(0, bottom);
	    		if(videoScroll.getScrollY()<Math.round(240 * (dm.xdpi/160.0f))){
	    			Handler mHandler = new Handler();
			    	mHandler.postDelayed(new Runnable() {
				        public void run() {
				        	int px = Math.round(240 * (getApplicationContext().getResources().getDisplayMetrics().xdpi/160.0f));
				        	videoScroll.smoothScrollTo(0, px);
				        }
			    	}, 50);
			    	touch=true;
	    		}
	    	}
	    }
	};

	/**
	 * Created while the activity is constructed on the main thread, so its messages are handled
	 * there and populateListWithVideos can touch views.
	 */
	Handler responseHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Every message, whatever its what value, is treated as a finished video load.
			populateListWithVideos(msg);
		}
	};
}
