/*
 * Holds one launcher list row: an icon, a label, a package name and a show flag, all set in the
 * constructor and changeable through setters. AppsListAdapter reads these to fill a row and uses
 * the flag to show or hide the row's action icon.
 */
package com.evrorex.ubuntu.lock.screen.launcher;

import android.graphics.drawable.Drawable;

public class AppsListAdapterHelper 
{
	private Drawable appIcon;
	private String appLabel;
	private String appPackage;
	private boolean show;

	
	public AppsListAdapterHelper (Drawable icon, String app, String apppackage,boolean value)
	{
		this.appIcon = icon;
		this.appLabel = app;
		this.appPackage = apppackage;
		this.show = value;
	}
	public boolean getShow (){
		
		return this.show;
	}
	
	public void setShow (boolean show){
		
		this.show = show;
	}
	public Drawable getAppIcon ()
	{
		return appIcon;
	}
	
	public void setAppIcon (Drawable icon){
		
		appIcon = icon;
	}
	public String getPackage ()
	{
		return appPackage;
	}
	
	public void setPackage (String apppackage){
		
		appPackage = apppackage;
	}
	
	public String getLabel ()
	{
		return appLabel;
	}
	
	public void setLabel (String app){
		
		appLabel = app;
	}
}
