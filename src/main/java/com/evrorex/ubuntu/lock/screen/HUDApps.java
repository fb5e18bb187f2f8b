/*
 * Lets the user pick which launcher apps are kept in the "NewHUDApps" preferences. These are
 * stored as indexed App<k>/Pack<k> pairs plus a "length" count. onCreate starts LoadingApps, which
 * reads the stored pairs, builds one checkbox row per launcher activity sorted by label,
 * pre-checks rows already stored and attaches the adapter while a progress dialog is shown. Row
 * taps and the select-all button flip the rows' enabled flags. Save merges checked rows into the
 * stored list, drops unchecked ones, rewrites the pairs and finishes; those writes reach storage
 * only through the commit in onPause.
 */
package com.evrorex.ubuntu.lock.screen;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class HUDApps extends Activity {
	/**
	 * Launcher activities found by LoadingApps, in label order; each becomes one row.
	 */
	List<ResolveInfo> launchables;
	ListView listView;
	AppCustomListViewCheck adapter ;
	/**
	 * Per-row scratch values overwritten for each launcher entry in doInBackground; AppNames is
	 * also read by the progress text posted to the UI thread.
	 */
	String PackageNames = "";
	public static String app_clicked = "";
	Drawable AppIcon;
	public static String  [] appname, Packages;
	int[] available_freq;
	String AppNames = "";
	/**
	 * Rebuilt on each save: first the stored pairs, then the checked rows whose package is not
	 * stored yet.
	 */
	ArrayList<String> listaApps = new ArrayList<String>();
	ArrayList<String> listaPacks = new ArrayList<String>();
	ArrayList<String> listaReadApps = new ArrayList<String>();
	ArrayList<String> listaReadPacks = new ArrayList<String>();
	Button selectAll, cancel, save;
	/**
	 * Created in doInBackground and handed to the adapter, so flag changes made here show after
	 * notifyDataSetChanged.
	 */
	List<AppListRowItemCheck> rowItems;
	public static int position_clicked = -1;
	/**
	 * 0 means the next select-all press checks every row; 1 means it unchecks every row.
	 */
	int selectAllInt = 0;
	LoadingApps task;
	SharedPreferences getPref;
    SharedPreferences.Editor savePref;
	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.apps_list_view);

		cancel = (Button)findViewById(R.id.button1);	
		selectAll = (Button)findViewById(R.id.button2);
		save = (Button)findViewById(R.id.button4);
		listView = (ListView) findViewById(R.id.list);

		// The same file that LoadingApps reads to pre-check rows and that save rewrites.
		getPref =  getApplicationContext().getSharedPreferences("NewHUDApps", Context.MODE_PRIVATE);
		savePref = getPref.edit();
		
		// The list is built off the UI thread; rowItems and adapter are only set once its
		// doInBackground gets to them.
		task = new LoadingApps();
		task.execute();
		
		listView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, final View view,  int position, long id) {
				// Flips the tapped row's check and redraws the list.
				if (rowItems.get(position).getEnabled())
					rowItems.get(position).setEnabled(false);
				else
					rowItems.get(position).setEnabled(true);
				adapter.notifyDataSetChanged();
			}
		});

		cancel.setOnClickListener( new OnClickListener(){
			@Override
			public void onClick(View v) {
			    HUDApps.this.finish();
			}});
		selectAll.setOnClickListener( new OnClickListener(){
			@Override
			public void onClick(View v) {
				if (selectAllInt == 0)
				{
					for (int k = 0; k<rowItems.size(); k++)
						rowItems.get(k).setEnabled(true);
					selectAllInt = 1;
				}
				else if (selectAllInt == 1)
				{
					for (int k = 0; k<rowItems.size(); k++)
						rowItems.get(k).setEnabled(false);
					selectAllInt = 0;
				}
				adapter.notifyDataSetChanged();
			}});
		save.setOnClickListener( new OnClickListener(){
			@Override
			public void onClick(View v) {
				
				// adapter.items holds every row, checked or not, so the loop below sees each
				// displayed app.
				List<AppListRowItemCheck> enabledItem = adapter.items;
				int size = 0;
				listaApps.clear();
				listaPacks.clear();
				
				// Starts from what is stored, so stored apps that have no row in the list are kept
				// unchanged.
				int largo = getPref.getInt("length", 0);
				for (int k=0; k<largo; k++){
					listaApps.add(getPref.getString("App"+k, ""));
					listaPacks.add(getPref.getString("Pack"+k, ""));
				}
	  		    // An editor applies clear() before its puts when committed, so the rewrite below
	  		    // replaces every old App/Pack key.
	  		    savePref.clear();
	  		    
	  		    ArrayList<String> tempAppsNot = new ArrayList<String>();
	  		    ArrayList<String> tempPacksNot = new ArrayList<String>();
	  		    
	  		  // Example: stored A/pa and B/pb, rows A and C checked and B unchecked. C is
	  		  // appended, giving [A, B, C], and B goes to the unchecked lists, so the removal
	  		  // below leaves [A, C].
	  		  for (int k = 0; k<enabledItem.size(); k++){
	  			  AppListRowItemCheck item = enabledItem.get(k);
	  			   // An app already stored under the same package is not added a second time.
	  			   if(item.getEnabled() && !listaPacks.contains(item.getDesc())){
	  				  listaApps.add(item.getTitle());
	  				  listaPacks.add(item.getDesc());
	  			   }
	  			   else if (item.getEnabled()){
	  				 listaReadApps.add(item.getTitle());
	  				 listaReadPacks.add(item.getDesc());
	  			   }
	  			   else if (!item.getEnabled()){
	  				  tempAppsNot.add(item.getTitle());
		  			  tempPacksNot.add(item.getDesc());
		  		   }
 
	  		 }
	  		  
	  		    ArrayList<String> tempApps = new ArrayList<String>();
	  		    ArrayList<String> tempPacks = new ArrayList<String>();
	  		    
	  		    tempApps.addAll(listaApps);
	  		    tempPacks.addAll(listaPacks);
	  		   
	  		  // drop every stored entry that is now unchecked
	  		  for (int k = 0; k<tempAppsNot.size(); k++){
	  			for (int l = 0; l<tempApps.size(); l++){
	  		   // An entry is dropped only when both its label and its package match an unchecked
	  		   // row.
	  		   if (tempApps.get(l).equals(tempAppsNot.get(k)) && tempPacks.get(l).equals(tempPacksNot.get(k))){
	  			   
	  			   tempApps.remove(l);
	  			   tempPacks.remove(l);
	  			   
	  		   }
	  		  }
	  		  }
	  		  
	  		// Writes the survivors under fresh indices from 0, so the keys stay contiguous for the
	  		// 0..length-1 reads; for example, [A, C] becomes App0=A, App1=C and length 2.
	  		for (int k=0; k<tempPacks.size(); k++){
	  				 try{
	  					if (k<tempApps.size())
	  					savePref.putString("App"+size, tempApps.get(k));
	  					 savePref.putString("Pack"+size, tempPacks.get(k));
	  					 size++;
	  				 }
	  				 catch(Exception e)
	  				 {}
	  			}
	  		   // Row count at save time, stored beside the pair count.
	  		   savePref.putInt("EnabledListLength", enabledItem.size());
			   savePref.putInt("length", size);
			   // finish() leads to onPause, whose commit writes all of the above.
			   finish();
		}});
		
		
	
	}
	@Override
	 protected void onPause() {
	  // The only commit in this activity; everything save put into the editor is written here.
	  savePref.commit();
	  super.onPause();
	 }
	@Override
	 protected void onDestroy() {
	  // A load still running when the activity goes, as on rotation, goes with it and its dialog.
	  task.cancel(false);
	  task.dialog.dismiss();
	  super.onDestroy();
	 }
	@Override
	 protected void onResume() {
	  // Fetches a fresh editor each time the activity returns to the front, and save works through
	  // it.
	  getPref = getApplicationContext().getSharedPreferences("NewHUDApps", Context.MODE_PRIVATE);
	  savePref = getPref.edit();
	  super.onResume();
	 }
	
	/**
	 * Loads the launcher apps while a non-cancelable progress dialog counts them.
	 */
	class LoadingApps extends AsyncTask<Void, Integer, Void>{
		ProgressBar progressBar;
		TextView tvLoading;
		TextView tvInfo;
		Dialog dialog;
		Button btnCancel;
		
		/**
		 * Num is the index of the latest row and size the count of all installed packages; both
		 * are only shown in the progress text.
		 */
		int Num = 0;
		int size = 0;
		int largo = 0;

		ArrayList<String> packPref;
		ArrayList<String> appPref;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Runs on the UI thread before loading, so the dialog is up before doInBackground
			// starts.
			dialog= new Dialog(HUDApps.this);
			dialog.setCancelable(false);
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			dialog.setContentView(R.layout.progressdialog);
			progressBar=(ProgressBar)dialog.findViewById(R.id.progressBar1);
			tvLoading=(TextView)dialog.findViewById(R.id.tv1);
			tvInfo=(TextView)dialog.findViewById(R.id.textView1);
			tvLoading.setText("Loading apps...");
			dialog.show();
			
			packPref = new ArrayList<String>();
	  		appPref = new ArrayList<String>();
		}
		
		@Override
		protected Void doInBackground(Void... params) {
			rowItems = new ArrayList<AppListRowItemCheck>();
			// Used only for its size, the denominator in the progress text; the rows come from the
			// launcher query below.
			final List<PackageInfo> apps = getPackageManager().getInstalledPackages(PackageManager.GET_META_DATA);
			
			size = apps.size();
			largo = getPref.getInt("length", 0);
			for (int k=0; k<largo; k++){
	  			packPref.add(getPref.getString("Pack"+k, ""));
	  			appPref.add(getPref.getString("App"+k, ""));
	  		}
			
			PackageManager pm = HUDApps.this.getPackageManager();
			// ACTION_MAIN with CATEGORY_LAUNCHER matches activities shown in the launcher, so one
			// package can give several rows.
			Intent main = new Intent(Intent.ACTION_MAIN, null);
			main.addCategory(Intent.CATEGORY_LAUNCHER);

			launchables = pm.queryIntentActivities(main, 0);

			Collections.sort(launchables, new ResolveInfo.DisplayNameComparator(pm));
			for(int i = 0; i < launchables.size(); i++){
				PackageNames = launchables.get(i).activityInfo.packageName;
				AppNames = launchables.get(i).loadLabel(pm).toString();
				AppIcon = launchables.get(i).loadIcon(pm);
				boolean added=false;
				// The package and the label are each looked up in the whole stored list, not as a
				// matching pair.
				if (packPref.contains(PackageNames) && appPref.contains(AppNames))
					added = true;
				
				AppListRowItemCheck item = new AppListRowItemCheck(AppIcon, AppNames, PackageNames, added);
				rowItems.add(item);
				Num = i;
				// Progress text changes must run on the UI thread.
				HUDApps.this.runOnUiThread(new Runnable() {
				public void run() {
					tvInfo.setText(Num+"/"+size + " " + AppNames);
				}});
			}
			
			// The adapter wraps the same rowItems list that the listeners later edit.
			adapter = new AppCustomListViewCheck(HUDApps.this, R.layout.apps_list_view_row_checkbox, rowItems);
			
			HUDApps.this.runOnUiThread(new Runnable() {
				public void run() {
					listView.setAdapter(adapter);
					adapter.notifyDataSetChanged();
				}});
			
			return null;
		}
	@Override
    protected void onPostExecute(Void result) {
        super.onPostExecute(result);
        // Removes the dialog once loading is done; onDestroy dismisses it too if the activity goes
        // first.
        dialog.dismiss();
         
    }
	
}
}
