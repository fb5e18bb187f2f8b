package com.evrorex.ubuntu.lock.screen;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

/**
 * Lets the user pick which installed apps stay checked; unchecked apps are saved to the
 * "AdvancedNotifications" preferences as an excluded list.
 */
public class AppImageTextViewActivity extends Activity {
	AppCustomListViewCheck adapter;
	SharedPreferences.Editor savePref;
	SharedPreferences getPref;
	List<AppListRowItemCheck> rowItems;
	Button cancel,selectAll,save;
	ListView listView;

	Drawable AppIcon;
	String PackageNames="";
	String AppNames="";
	int selectAllInt=0;
	LoadingApps task;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.apps_list_view);

		cancel=(Button) findViewById(R.id.button1);
		selectAll=(Button) findViewById(R.id.button2);
		save=(Button) findViewById(R.id.button4);

		listView = (ListView) findViewById(R.id.list);

		getPref=getApplicationContext().getSharedPreferences("AdvancedNotifications", Context.MODE_PRIVATE);
		savePref=getPref.edit();


		task=new LoadingApps();
		task.execute();
		
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v,
                     int pos, long id) {
	       		 if(rowItems.get(pos).getEnabled()==true)
				 {
	       			 	rowItems.get(pos).setEnabled(false);
				 }
				 else
				 {				 
					 	rowItems.get(pos).setEnabled(true);
				  }
							 adapter.notifyDataSetChanged();
			}
            });

		cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				finish();

			}			
		});

		selectAll.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

	        		// Alternates on each tap: the first checks every row, the next unchecks every
	        		// row, whatever single rows were changed in between.
	        		if(selectAllInt==0)
	        		{
	        			for(int k = 0; k<rowItems.size(); k++){
	            			rowItems.get(k).setEnabled(true);
	        			}
						selectAllInt=1;
					}
					else if(selectAllInt==1)
					{
	        			for(int k = 0; k<rowItems.size(); k++){
	            			rowItems.get(k).setEnabled(false);
	        			}
						selectAllInt=0;
					}

			    adapter.notifyDataSetChanged();
			}
		});

		save.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {

				List<AppListRowItemCheck> list=adapter.items;
				
				int size=0;
				// Clearing first drops every old App/Pack key, so a shorter list leaves no stale
				// entries behind. Nothing is written until commit in onPause.
				savePref.clear();
				
				// Unchecked apps are stored as the excluded list
				for(int k = 0; k<list.size(); k++)
				{
					AppListRowItemCheck item=list.get(k);
					if(item.getEnabled()==false)
					{
						// Keys are numbered 0..size-1 with no gaps, e.g. three unchecked apps give
						// App0..App2 and Pack0..Pack2 with length 3.
						savePref.putString("App"+size,item.getTitle());
						savePref.putString("Pack"+size,item.getDesc());

										
						size++;
					}
				}
				// This is the total row count, not the number of checked apps.
				savePref.putInt("EnabledListLength", list.size());
				savePref.putInt("length", size);


                finish();
                
			}
		});
	}

	@Override
	protected void onPause() {
		// The pending edits from save are written here, once finish() pauses the activity.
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
		// A fresh editor each resume, so edits start from an empty batch after every pause.
		getPref=getApplicationContext().getSharedPreferences("AdvancedNotifications", Context.MODE_PRIVATE);
		savePref=getPref.edit();		
		super.onResume();
	};


	class LoadingApps extends AsyncTask<Void, Integer, Void>
	{
		Dialog dialog;
		ProgressBar progressBar;
		TextView tvLoading;
		TextView tvInfo;
		Button btnCancel;
		int Num=0;
		int size=0;
		ArrayList<String> packPref;
		int largo=0;
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			dialog =new Dialog(AppImageTextViewActivity.this);
			dialog.setCancelable(false);
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			dialog.setContentView(R.layout.progressdialog);
			progressBar =(ProgressBar) dialog.findViewById(R.id.progressBar1); 
			tvLoading=(TextView) dialog.findViewById(R.id.tv1);
			tvInfo=(TextView) dialog.findViewById(R.id.textView1);
			tvLoading.setText("Loading apps...");
			dialog.show();
			packPref=new ArrayList<String>();



		}
		@Override
		protected Void doInBackground(Void... params) {

				rowItems = new ArrayList<AppListRowItemCheck>();//Add the apps to the list view
				PackageManager pm = getPackageManager();
				List<PackageInfo> packs = pm.getInstalledPackages(PackageManager.GET_META_DATA);


				size=packs.size();


				// Reads back the Pack keys that save wrote; these packages start unchecked.
				largo=getPref.getInt("length", 0);
				for (int k = 0; k < largo; k++) {

					packPref.add(getPref.getString("Pack"+k, ""));
				}


				for(int i=0;i<packs.size();i++) {

					PackageInfo p = packs.get(i);

					PackageNames=p.packageName;

					
					{	 	
						AppNames=	p.applicationInfo.loadLabel(getPackageManager()).toString();	

						AppIcon=p.applicationInfo.loadIcon(getPackageManager());
						boolean bol=true;

						if(AppNames.equals("Download Manager"))
						{
							bol= false;
						}
						else if(AppNames.equals("Google Play Store"))
						{
							bol= false;
						}
						else if(AppNames.contains("com.android"))
						{
							 bol=false;
						}
						else if(AppNames.equals("System UI"))
						{
							 bol=false;
						}
						else if(PackageNames.equals("com.evrorex.su.root.tools"))
						{
							 bol=false;
						}
						// A saved exclusion overrides the name rules above, so this check comes
						// last.
						if(packPref.contains(PackageNames))
						{
							bol=false;
						}


						AppListRowItemCheck item = new AppListRowItemCheck(AppIcon,AppNames,PackageNames,bol);
						rowItems.add(item);
						Num=i;
						runOnUiThread(new Runnable() {

							@Override
							public void run() {
								tvInfo.setText(String.valueOf(Num)+"/"+size +" "+AppNames);

								
								
							}
						});
					}	
				}
				adapter= new AppCustomListViewCheck(AppImageTextViewActivity.this,R.layout.apps_list_view_row_checkbox, rowItems);
				// String.compareTo is case-sensitive, so "Zebra" sorts before "apple".
				adapter.sort(new Comparator<AppListRowItemCheck>() {
				    @Override
				    public int compare(AppListRowItemCheck arg0, AppListRowItemCheck arg1) {
				        return arg0.getTitle().compareTo( arg1.getTitle() );

				    }  
				});

				// Views may only be touched on the UI thread, so the adapter is attached here
				// instead of from the background thread.
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						listView.setAdapter(adapter);
						adapter.notifyDataSetChanged();

					}
				});

			
			return null;
		}
		@Override
		protected void onPostExecute(Void result) {

			super.onPostExecute(result);
			dialog.dismiss();
		}
	}
}
