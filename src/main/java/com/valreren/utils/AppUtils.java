/*
 * Opens store pages for rating this app or listing a publisher's apps, shows a one-time exit
 * dialog that asks for a rating, checks connectivity, and wraps one private preferences file. Both
 * exit dialogs read the "dontshowagain" flag through getBooleanPref and set it through
 * setBooleanPref on either button, so after one answer neither dialog is shown again. rateApp
 * builds its link from the static packageName, so initAppInfo has to run first or the placeholder
 * goes into the link. The static dialog field carries the shown dialog to the button listeners,
 * which dismiss it through that field.
 */
package com.valreren.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.widget.Button;

import com.ironsource.mobilcore.MobileCore;
import com.valreren.galaxy.space.lock.screen.MainSettings;
import com.valreren.galaxy.space.lock.screen.R;

import java.util.Random;

public final class AppUtils {

	/**
	 * Placeholder values until initAppInfo runs; each screen that can ask for a rating
	 * calls it in onCreate.
	 */
	public static String appName = "YOUR-APP-NAME";
	public static String packageName = "YOUR-PACKAGE-NAME";
	/**
	 * Assigned by both exit dialog methods just before show; the listeners dismiss through this
	 * field rather than their own dialog parameter.
	 */
	static AlertDialog dialog = null;
	static Random random = new Random();
	
	/**
	 * Absence is signalled only by NameNotFoundException; GET_ACTIVITIES also fills in the
	 * activity list, which is discarded.
	 */
	public static boolean isPackageInstalled(Context context, final String packageName)
	{
		PackageManager pm = context.getPackageManager();
		try{
			pm.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
			return true;
		}
		catch(PackageManager.NameNotFoundException e)
		{
			return false;
		}
	}
	
	public static void rateApp(final Context context){
		try{
			Uri uri = Uri.parse("market://details?id=" + packageName);
			context.startActivity(new Intent(Intent.ACTION_VIEW, uri));
		}
		catch(ActivityNotFoundException exc){
			
		}
		catch(NullPointerException exc2){
			
		}
	}
	
	public static void moreApps(final Context context){
		try{
			// The pub: prefix limits the store search to the publisher named in
			// MainSettings.developerName; moreAppsBy does the same with a caller-supplied name.
			Uri uri = Uri.parse("market://search?q=pub:" + MainSettings.developerName);
			context.startActivity(new Intent(Intent.ACTION_VIEW, uri));
		}
		catch(ActivityNotFoundException exc){
			
		}
		catch(NullPointerException exc2){
			
		}
	}
	
	public static void moreAppsBy(final Context context, String publisher){
		try{
			Uri uri = Uri.parse("market://search?q=pub:" + publisher);
			context.startActivity(new Intent(Intent.ACTION_VIEW, uri));
		}
		catch(ActivityNotFoundException exc){
			
		}
		catch(NullPointerException exc2){
			
		}
	}	
	
	/**
	 * Like rateApp, a missing market app is ignored.
	 */
	public static void openMarketDetails(final Context context, final String packageName){
		// Uses its own packageName parameter, which hides the static field, so it can open any
		// app's page.
		Intent goToMarket = new Intent(Intent.ACTION_VIEW);
		goToMarket.setData(Uri.parse("market://details?id=" + packageName));
		try{
			context.startActivity(goToMarket); 
		}
		catch(ActivityNotFoundException exc){
			
		}
	}
	
	public static void initAppInfo(final Activity context){
		// Read from resources at call time, so the name follows the current locale.
		AppUtils.appName = context.getResources().getString(R.string.app_name);
		AppUtils.packageName = context.getPackageName();
	}
	
	private static boolean isDontShowAgain(final Context context){
		// Defaults to false, so on a fresh install the dialogs are allowed.
		return AppUtils.getBooleanPref(context, "dontshowagain", false);
	}
	
	/**
	 * Returns true only when a dialog was shown; false means the flag is set or no network is up,
	 * and nothing is displayed. Both buttons set the flag and finish the activity, the "yes"
	 * button after starting the store page, so the dialog stands in for the exit.
	 */
	public static boolean showExitRateDialog(final Activity activity){
		
		boolean ret = false;
		if(AppUtils.isDontShowAgain(activity) == false)
		{
			// Without wifi or mobile data the store page could not load, so the question is
			// skipped.
			if(AppUtils.isNetworkConnected(activity)){			
				final AlertDialog.Builder alert = new AlertDialog.Builder(activity);
				alert.setTitle(R.string.ad_exit_rate_title);
				alert.setMessage(R.string.ad_exit_rate_msg);
				alert.setPositiveButton(R.string.ad_exit_rate_cancel, new DialogInterface.OnClickListener() {
		        public void onClick(DialogInterface dialog, int whichButton) 
		        {
		        	setBooleanPref(activity,"dontshowagain", true);
		        	AppUtils.dialog.dismiss();
		        	activity.finish();
		        } });
	
				alert.setNegativeButton(R.string.ad_exit_rate_yes, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) 
					{
						AppUtils.dialog.dismiss();
						setBooleanPref(activity,"dontshowagain", true);
						AppUtils.rateApp(activity);
						activity.finish();
					}
				});
	
			// Must be assigned before show so the listeners find the dialog; outside taps do not
			// close it, but the back key still cancels it without setting the flag, so it can
			// appear again on a later exit.
			dialog = alert.create();
			dialog.setCanceledOnTouchOutside(false);
	        dialog.show();
	        ret = true;
			}
		}
		return ret;
	}
	
	/**
	 * Same checks and flag as showExitRateDialog, but both buttons open the offer wall instead of
	 * finishing the activity.
	 */
	public static boolean showExitRateOfferDialog(final Activity activity){
		
		boolean ret = false;
		if(AppUtils.isDontShowAgain(activity) == false)
		{
			if(AppUtils.isNetworkConnected(activity)){			
				final AlertDialog.Builder alert = new AlertDialog.Builder(activity);
				alert.setTitle(R.string.ad_exit_rate_title);
				alert.setMessage(R.string.ad_exit_rate_msg);
				alert.setPositiveButton(R.string.ad_exit_rate_cancel, new DialogInterface.OnClickListener() {
		        public void onClick(DialogInterface dialog, int whichButton) 
		        {
		        	setBooleanPref(activity,"dontshowagain", true);
		        	AppUtils.dialog.dismiss();
		        	MobileCore.showOfferWall(activity, null);
		        } });
	
				alert.setNegativeButton(R.string.ad_exit_rate_yes, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) 
					{
						AppUtils.dialog.dismiss();
						setBooleanPref(activity,"dontshowagain", true);
						AppUtils.rateApp(activity);
						MobileCore.showOfferWall(activity, null);
					}
				});
	
			dialog = alert.create();
			dialog.setCanceledOnTouchOutside(false);
	        dialog.show();
	        
	        // getButton only returns the button after show has built the layout, so this must
	        // follow show; MULTIPLY tints the existing background green.
	        Button negativeButton = dialog.getButton(AlertDialog.BUTTON_NEGATIVE);
	        Drawable pressed = negativeButton.getBackground();
	        pressed.setColorFilter(Color.GREEN, PorterDuff.Mode.MULTIPLY);
	        ret = true;
			}
		}
		return ret;
	}
	

	
	/**
	 * CONNECTING counts as online, so true can come before a link is usable; only wifi and mobile
	 * types are checked, and either one being up is enough.
	 */
	public static boolean isNetworkConnected(final Context context){
		
		boolean ret = false;	
		ConnectivityManager cm = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo wifiInfo = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		NetworkInfo mobileInfo =cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
		// wifi online?
		if(wifiInfo != null)
		{
		    NetworkInfo.State state = wifiInfo.getState();
		    if(state == NetworkInfo.State.CONNECTED || state == NetworkInfo.State.CONNECTING){
		    	ret = true;
		    }
		}
		// mobile online?
		if(mobileInfo != null)
		{
		    NetworkInfo.State state = mobileInfo.getState();
		    if(state == NetworkInfo.State.CONNECTED || state == NetworkInfo.State.CONNECTING){
		    	ret = true;
		    }
		}
		return ret;
	}
	
	public static String getStringPref(Context context, final String key, final String defaultValue){

		// Every getter and getPrefsEditor open the same file name; changing it in one place splits
		// reads from writes. A key stored under another type makes getString throw
		// ClassCastException.
		SharedPreferences prefs = context.getSharedPreferences("__", Context.MODE_PRIVATE);
		if(prefs.contains(key)){
			return prefs.getString(key, defaultValue);
		}
		return defaultValue;
	}
	
	public static void setStringPref(Context context, final String key, final String value){

		SharedPreferences.Editor editor = getPrefsEditor(context);
		editor.putString(key, value);
		// commit writes synchronously on the calling thread; its success result is ignored.
		editor.commit();
	}
	
	
	private static SharedPreferences.Editor getPrefsEditor(Context context){
		SharedPreferences prefs = context.getSharedPreferences("__", Context.MODE_PRIVATE);
		return  prefs.edit();	
	}
	
	public static void setBooleanPref(Context context,final String key, final boolean value){

		SharedPreferences.Editor editor = getPrefsEditor(context);
		editor.putBoolean(key, value);
		editor.commit();
	}
	
	
	
	public static boolean getBooleanPref(Context context, final String key, final boolean defaultValue){
		
		SharedPreferences prefs = context.getSharedPreferences("__", Context.MODE_PRIVATE);
		if(prefs.contains(key)){
			return prefs.getBoolean(key, defaultValue);
		}
		return defaultValue;
	}
	
}
