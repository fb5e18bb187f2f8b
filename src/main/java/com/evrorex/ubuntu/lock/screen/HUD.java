/*
 * Shows a side panel of shortcut apps over a dimmed backdrop and launches the tapped app, or
 * forwards straight to a given component and closes. onCreate reads the saved slot list from the
 * "NewHUDApps" preferences, and LoadHUD matches each slot against installed launcher activities in
 * the background, then posts an adapter back to the UI thread. Clicks launch the matching
 * activity, possibly after unlocking, and bump a per-activity counter in "LauncherFrequents". When
 * changingPosition is set, long-press allows drag reordering and onPause writes the new order
 * back. onPause always finishes the activity, so each instance lives for a single showing.
 */
package com.evrorex.ubuntu.lock.screen;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.evrorex.lv.dragNdrop.TouchListView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class HUD extends Activity {

    /**
     * Set by the long-click listener when reordering is allowed, and cleared after a drop and in
     * onPause.
     */
    public static boolean enableDrag = false;
    /**
     * Not set in this class; when true, long-press starts a drag and onPause rewrites the saved
     * slot order. onPause resets it to false.
     */
    public static boolean changingPosition = false;
    AppCustomListView adapter;
    ImageView hidder;
    List<AppListRowItem> rowItems;
    TouchListView shorcuts;
    ImageView home;
    SharedPreferences getPref;
    SharedPreferences.Editor savePref;
    /**
     * Filled by LoadHUD on its background thread and searched by the item-click listener to
     * resolve a row back to an activity.
     */
    List<ResolveInfo> launchables;
    SharedPreferences getPrefFrequents;
    SharedPreferences.Editor savePrefFrequents;
    protected int id = 0;
    boolean animation = true;
    boolean animateHUD = false;
    boolean animateHUDRecents = false;
    /**
     * Moves the dragged row from index from to index to inside the adapter, so the adapter's items
     * list holds the new order that onPause saves.
     */
    private TouchListView.DropListener onDrop = new TouchListView.DropListener() {
        @Override
        public void drop(int from, int to) {
            AppListRowItem item = adapter.getItem(from);

            adapter.remove(item);
            adapter.insert(item, to);
            enableDrag = false;
        }

    };
    /**
     * Registered in onCreate for three actions. Any of them clears animation, but only "finishHUD"
     * closes the activity.
     */
    private final BroadcastReceiver receiveFinish = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            animation = false;
            if (intent.getAction().equals("finishHUD")) {
                try {
                    finish();
                } catch (Exception e) {

                }
            }
        }
    };
    /**
     * Alpha for the backdrop fade, shared between the worker thread and the UI runnables it posts.
     */
    int k = 0;
    /**
     * Raises alpha from 0 in steps of 12 every 50 ms while below 150: 0, 12, …, 144, which is 13
     * steps over about 650 ms. The loop exits with k at 156.
     */
    Thread thread = new Thread() {
        public void run() {
            try {
                while (k < 150) {
                    // Each runnable reads k when it runs on the UI thread, not when it is posted.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            hidder.setBackgroundColor(Color.argb(k, 0, 0, 0));
                        }
                    });
                    sleep(50);
                    k += 12;
                }
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    };
    /**
     * A task instance runs only once, so this one is executed once, from onCreate.
     */
    LoadHUD task = new LoadHUD();

    /**
     * Called once from onCreate; a Thread can be started only once, so a second call would throw.
     */
    void changeAlpha() {
        thread.start();

    }

    /**
     * Draws an opaque rounded rectangle on a transparent bitmap of the same size. It then draws
     * the source with SRC_IN, so only pixels inside the rectangle survive, giving the source with
     * corners of radius pixels cut away.
     */
    public static Bitmap getRoundedCornerBitmap(Bitmap bitmap, int pixels) {
        Bitmap output = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);

        final int color = 0xff424242;
        final Paint paint = new Paint();
        final Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());

        paint.setAntiAlias(true);
        canvas.drawARGB(0, 0, 0, 0);
        paint.setColor(color);
        canvas.drawRoundRect(new RectF(rect), pixels, pixels, paint);

        // SRC_IN keeps source pixels only where the destination, the rounded rectangle, is already
        // opaque.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bitmap, rect, rect, paint);
        return output;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.left_action);

        animateHUD = utils.getCheckBoxPref(HUD.this, "hud_animation", false);
        animateHUDRecents = utils.getCheckBoxPref(HUD.this, "hud_recents_animation", false);

        // The frequency counts are only put into this editor during clicks and are committed in
        // onPause.
        getPrefFrequents = getApplicationContext().getSharedPreferences("LauncherFrequents", Context.MODE_PRIVATE);
        savePrefFrequents = getPrefFrequents.edit();
        getPref = getApplicationContext().getSharedPreferences("NewHUDApps", Context.MODE_PRIVATE);
        savePref = getPref.edit();

        rowItems = new ArrayList<AppListRowItem>();
        shorcuts = (TouchListView) findViewById(R.id.shortcuts);
        home = (ImageView) findViewById(R.id.home_hud);
        hidder = (ImageView) findViewById(R.id.hidder);

        // Starts the backdrop fade before the branches below. In the plain case the backdrop is
        // then set to its final alpha directly.
        changeAlpha();

        // The panel width is the system icon size plus that size divided by 2.8 and truncated. For
        // example, 48 px gives 48 + 17 = 65 px for both the panel and the home button.
        float width = getResources().getDimension(android.R.dimen.app_icon_size);

        float x = width;

        x = (int) (x / 2.8);

        width += x;


        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams((int) width, RelativeLayout.LayoutParams.WRAP_CONTENT);
        final RelativeLayout layout = (RelativeLayout) findViewById(R.id.favorites_layout);
        layout.setLayoutParams(lp);
        home.getLayoutParams().width = (int) width;
        home.getLayoutParams().height = (int) width;
        // Rounds the home icon with a corner radius of a quarter of its height; a 96 px tall
        // bitmap gets a radius of 24.
        home.setImageBitmap(getRoundedCornerBitmap(((BitmapDrawable) getResources().getDrawable(R.drawable.dash_home)).getBitmap(), ((BitmapDrawable) getResources().getDrawable(R.drawable.dash_home)).getBitmap().getHeight() / 4));

        IntentFilter filter = new IntentFilter();
        filter.addAction("transLevel");
        filter.addAction("finishHUD");
        filter.addAction("animateHidder");
        registerReceiver(receiveFinish, filter);

        // Any extras mean this start only forwards: the activity launches something and finishes
        // without showing the panel.
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            String packComponent = extras.getString("pack");
            // "pack" is expected as "package/class" split at the first slash; for example
            // "a.b/a.b.Main" gives "a.b" and "a.b.Main". A value with no slash makes substring
            // throw.
            String pack = packComponent.substring(0, packComponent.indexOf("/"));
            String clas = packComponent.substring(packComponent.indexOf("/") + 1, packComponent.length());
            String mLauncherPackage = utils.getStringPref(this, "user_home_app_package", "");
            String mLauncherActivity = utils.getStringPref(this, "user_home_app_activity", "");
            // The component is launched unless a launcher is stored and its package or activity
            // matches; then the home screen is started instead.
            if (mLauncherPackage.isEmpty() || !pack.contains(mLauncherPackage) && !clas.contains(mLauncherActivity)) {
                ComponentName name = new ComponentName(pack, clas);
                Intent launchIntent = new Intent(Intent.ACTION_MAIN);
                launchIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                launchIntent.setComponent(name);
                startActivity(launchIntent);
            } else {
                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_MAIN);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
                intent.addCategory(Intent.CATEGORY_HOME);
                getApplicationContext().startActivity(intent);
            }
            if (animateHUDRecents)
                overridePendingTransition(R.anim.movein, R.anim.slideout);
            // Finishing in onCreate skips onPause, so the receiver is released here.
            unregisterReceiver(receiveFinish);
            finish();
        } else if (animateHUD) {
            Animation slidein = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.slidein);

            slidein.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationEnd(Animation anim) {
                    layout.setVisibility(View.VISIBLE);
                }

                @Override
                public void onAnimationStart(Animation anim) {
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }
            });
            layout.startAnimation(slidein);
        } else {
            hidder.setVisibility(View.VISIBLE);
            hidder.setBackgroundColor(Color.argb(150, 0, 0, 0));
            layout.setVisibility(View.VISIBLE);
        }

        // Sets the HUD fullscreen preference first (default on). When on the lock screen, the
        // "fullscreen" preference then decides instead.
        if (utils.getCheckBoxPref(getBaseContext(), "ubuntu_hud_full_screen", true)) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        } else {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

        }
        if (mainActivity.inLockscreen && utils.getCheckBoxPref(HUD.this, "fullscreen", true)) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        } else if (mainActivity.inLockscreen)
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

        // LoadHUD's posted runnable cannot run until onCreate returns, so adapter is still
        // unassigned here. The list receives its real adapter from that runnable.
        task.execute();
        shorcuts.setAdapter(adapter);

        shorcuts.setDropListener(onDrop);
        // Any touch on the backdrop outside the panel closes the HUD. Returning false leaves the
        // event unconsumed.
        hidder.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                HideHUD();
                return false;
            }
        });

        shorcuts.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @SuppressWarnings("deprecation")
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int pos,
                                    long id) {
                PackageManager pm = getPackageManager();
                // Three cases. On the lock screen with an empty "pass", the screen is unlocked and
                // the app is launched here. With a "pass", only the package is recorded for the
                // unlock flow. Off the lock screen, the app is launched directly.
                if (mainActivity.inLockscreen && utils.getStringPref(getBaseContext(), "pass", "").equals("")) {
                    String packs = adapter.getItem(pos).getTitle();
                    String app = adapter.getItem(pos).getDesc();
                    mainActivity.mainActivityClass.unlockScreen();
                    // A row is matched by package name and label. The first match launches, and
                    // setting k past the end stops the loop.
                    for (int k = 0; k < launchables.size(); k++) {
                        if (launchables.get(k).activityInfo.packageName.equals(packs) && launchables.get(k).loadLabel(pm).toString().equals(app)) {
                            ResolveInfo launchable = launchables.get(k);
                            ActivityInfo activity = launchable.activityInfo;
                            ComponentName name = new ComponentName(activity.applicationInfo.packageName, activity.name);
                            Intent intent = new Intent(Intent.ACTION_MAIN);
                            intent.addCategory(Intent.CATEGORY_LAUNCHER);
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
                            intent.setComponent(name);
                            k = launchables.size() + 1;
                            // The counter key is "package,activity,label". It starts from 0 when
                            // the key is absent.
                            int amount = getPrefFrequents.getInt(activity.applicationInfo.packageName + "," + activity.name + "," + activity.loadLabel(getPackageManager()), 0);
                            amount++;
                            String amountText = String.valueOf(amount);
                            // After incrementing, a count above 9 whose decimal form ends in 0 is
                            // bumped once more. A stored 9 becomes 10 and then 11, and 19 becomes
                            // 21, so multiples of ten above 9 are never stored.
                            if (amount > 9) {
                                if (amountText.endsWith("0"))
                                    amount = amount + 1;
                            }
                            savePrefFrequents.putInt(activity.applicationInfo.packageName + "," + activity.name + "," + activity.loadLabel(getPackageManager()), amount);
                            startActivity(intent);
                        }
                    }
                } else if (mainActivity.inLockscreen && !utils.getStringPref(getBaseContext(), "pass", "").equals("")) {
                    String packs = adapter.getItem(pos).getTitle();
                    mainActivity.HUDPack = packs;
                    mainActivity.mainActivityClass.unlockScreen();
                } else if (!mainActivity.inLockscreen) {
                    String packs = adapter.getItem(pos).getTitle();
                    String app = adapter.getItem(pos).getDesc();
                    for (int k = 0; k < launchables.size(); k++) {
                        if (launchables.get(k).activityInfo.packageName.equals(packs) && launchables.get(k).loadLabel(pm).toString().equals(app)) {
                            ResolveInfo launchable = launchables.get(k);
                            ActivityInfo activity = launchable.activityInfo;
                            ComponentName name = new ComponentName(activity.applicationInfo.packageName, activity.name);
                            Intent intent = new Intent(Intent.ACTION_MAIN);
                            intent.addCategory(Intent.CATEGORY_LAUNCHER);
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
                            intent.setComponent(name);
                            k = launchables.size() + 1;
                            int amount = getPrefFrequents.getInt(activity.applicationInfo.packageName + "," + activity.name + "," + activity.loadLabel(getPackageManager()), 0);
                            amount++;
                            String amountText = String.valueOf(amount);
                            if (amount > 9) {
                                if (amountText.endsWith("0"))
                                    amount = amount + 1;
                            }
                            savePrefFrequents.putInt(activity.applicationInfo.packageName + "," + activity.name + "," + activity.loadLabel(getPackageManager()), amount);
                            startActivity(intent);
                        }
                    }

                }
                // Every click path ends by restarting HUDEnabler and finishing this activity.
                animation = false;
                HideHUD();
            }
        });

        // Returning true when reordering is allowed consumes the long-press and arms dragging.
        // Returning false lets normal handling continue.
        shorcuts.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view,
                                           int position, long id) {
                if (changingPosition) {
                    enableDrag = true;
                    return true;
                } else {
                    enableDrag = false;
                    return false;
                }

            }
        });

        home.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Broadcasts the action before going home, whether or not the lock screen is
                // showing.
                sendBroadcast(new Intent("com.evrorex.ubuntu.lock.screen" + ".launcher.DONT_OVERRIDE"));
                if (!mainActivity.inLockscreen) {
                    Intent intent = new Intent();
                    intent.setAction(Intent.ACTION_MAIN);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
                    intent.addCategory(Intent.CATEGORY_HOME);
                    getApplicationContext().startActivity(intent);
                } else {
                    mainActivity.mainActivityClass.unlockScreen();
                }
                animation = false;
                HideHUD();
            }
        });

    }

    /**
     * Starts HUDEnabler before finishing, so that service runs again whenever the HUD closes this
     * way.
     */
    public void HideHUD() {
        Intent intent = new Intent(HUD.this, HUDEnabler.class);
        startService(intent);
        finish();
    }

    @Override
    protected void onPause() {
        // Reordering replaces the whole "NewHUDApps" file with the adapter's current order.
        if (changingPosition) {
            List<AppListRowItem> list = adapter.items;
            // Both counts are read before clear() wipes them, then written back unchanged.
            // "length" is kept rather than set to the list size, so any slot beyond the list reads
            // back as empty strings after the rewrite.
            int largo = getPref.getInt("length", 0);
            int length = getPref.getInt("EnabledListLength", 0);
            savePref.clear();
            for (int k = 0; k < list.size(); k++) {

                AppListRowItem item = list.get(k);

                // Slot k stores the label under "App" and the package under "Pack", the keys
                // LoadHUD reads.
                savePref.putString("App" + k, item.getDesc());
                savePref.putString("Pack" + k, item.getTitle());

            }
            savePref.putInt("EnabledListLength", length);
            savePref.putInt("length", largo);
            savePref.commit();
        }

        // Commits the click counts gathered since onCreate, whether or not any were changed.
        savePrefFrequents.commit();
        changingPosition = false;
        enableDrag = false;

        // Also hides the backdrop, since leaving the screen always closes the HUD.
        hidder.setVisibility(View.INVISIBLE);
        if (animateHUD)
            overridePendingTransition(R.anim.movein, R.anim.slideout);
        Intent intent = new Intent(HUD.this, HUDEnabler.class);
        startService(intent);
        // Pairs with the registerReceiver in onCreate. onPause always finishes the activity, so
        // the receiver is unregistered once per instance; the forwarding path releases it itself.
        unregisterReceiver(receiveFinish);
        // Finishing here means any pause, including the one caused by launching an app, ends this
        // instance.
        finish();
        super.onPause();
    }

    /**
     * Builds the row list off the UI thread, then hands a new adapter to the list view on the UI
     * thread.
     */
    private class LoadHUD extends AsyncTask<Void, Integer, Void> {

        @Override
        protected void onPreExecute() {
            // Runs on the UI thread before the background work, so rows from an earlier load are
            // not duplicated.
            rowItems.clear();
        }

        @SuppressWarnings("deprecation")
        @Override
        protected Void doInBackground(Void... params) {

            PackageManager pm = getPackageManager();
            Intent main = new Intent(Intent.ACTION_MAIN, null);
            main.addCategory(Intent.CATEGORY_LAUNCHER);

            // Only activities that appear in the launcher are candidates. The sort by display name
            // sets the order among several matches for one slot.
            launchables = pm.queryIntentActivities(main, 0);

            Collections.sort(launchables, new ResolveInfo.DisplayNameComparator(pm));

            int largo = getPref.getInt("length", 0);
            // Rows follow the saved slot order. A slot with no installed match adds nothing, and a
            // slot matching several activities adds a row for each.
            for (int j = 0; j < largo; j++) {
                String packs = getPref.getString("Pack" + j, "");
                String app = getPref.getString("App" + j, "");
                for (int k = 0; k < launchables.size(); k++) {
                    if (launchables.get(k).activityInfo.packageName.equals(packs) && launchables.get(k).loadLabel(pm).toString().equals(app)) {
                        String PackageNames = launchables.get(k).activityInfo.packageName;
                        String AppNames = launchables.get(k).loadLabel(pm).toString();
                        Drawable AppIcon;
                        Log.d("LOCKSCREEN", launchables.get(k).activityInfo.packageName + "/" + launchables.get(k));
                        // Packages whose name contains one of these fixed strings get a bundled
                        // drawable; every other activity uses its own icon. The checks run in
                        // order and the first hit wins.
                        if (PackageNames.contains("com.android.calculator2")) {
                            AppIcon = getResources().getDrawable(R.drawable.calculator_app);
                        } else if (PackageNames.contains("com.google.android.calendar")) {
                            AppIcon = getResources().getDrawable(R.drawable.calendar_app);
                        } else if (PackageNames.contains("com.android.gallery3d") && launchables.get(k).toString().contains("com.android.camera.CameraLauncher")) {
                            AppIcon = getResources().getDrawable(R.drawable.camera_app);
                        } else if (PackageNames.contains("com.android.deskclock")) {
                            AppIcon = getResources().getDrawable(R.drawable.clock_app);
                        } else if (PackageNames.contains("com.android.contacts")) {
                            AppIcon = getResources().getDrawable(R.drawable.contacts_app);
                        } else if (PackageNames.contains("com.ebay.mobile")) {
                            AppIcon = getResources().getDrawable(R.drawable.ebay_app);
                        } else if (PackageNames.contains("com.facebook.katana")) {
                            AppIcon = getResources().getDrawable(R.drawable.facebook_app);
                        } else if (PackageNames.contains("com.android.gallery3d") && launchables.get(k).activityInfo.name.contains("com.android.gallery3d.app.Gallery")) {
                            AppIcon = getResources().getDrawable(R.drawable.gallery_app);
                        } else if (PackageNames.contains("com.google.android.gm")) {
                            AppIcon = getResources().getDrawable(R.drawable.gmail_app);
                        } else if (PackageNames.contains("com.google.android.apps.maps")) {
                            AppIcon = getResources().getDrawable(R.drawable.map_app);
                        } else if (PackageNames.contains("com.android.videoeditor")) {
                            AppIcon = getResources().getDrawable(R.drawable.media_app);
                        } else if (PackageNames.contains("com.android.mms")) {
                            AppIcon = getResources().getDrawable(R.drawable.messages_app);
                        } else if (PackageNames.contains("com.google.android.music")) {
                            AppIcon = getResources().getDrawable(R.drawable.music_app);
                        } else if (PackageNames.contains("com.android.dialer")) {
                            AppIcon = getResources().getDrawable(R.drawable.phone_app);
                        } else if (PackageNames.contains("com.android.settings")) {
                            AppIcon = getResources().getDrawable(R.drawable.system_settings_app);
                        } else if (PackageNames.contains("com.google.android.apps.genie.geniewidget")) {
                            AppIcon = getResources().getDrawable(R.drawable.weather_app);
                        } else if (PackageNames.contains("com.android.browser")) {
                            AppIcon = getResources().getDrawable(R.drawable.webbrowser_app);
                        } else if (PackageNames.contains("com.google.android.youtube")) {
                            AppIcon = getResources().getDrawable(R.drawable.youtube_app);
                        } else {
                            AppIcon = launchables.get(k).loadIcon(pm);
                        }
                        // A row's title holds the package name and its desc holds the label; the
                        // click listener and onPause rely on this pairing.
                        AppListRowItem item = new AppListRowItem(AppIcon, PackageNames, AppNames, false);
                        rowItems.add(item);
                    }
                }
            }
            // The adapter is created and attached on the UI thread because view changes must
            // happen there.
            runOnUiThread(new Runnable() {
                public void run() {
                    adapter = new AppCustomListView(HUD.this, R.layout.apps_list_view_row_hud, rowItems);
                    shorcuts.setAdapter(adapter);

                }

            });
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);

        }

    }

}
