/*
 * Settings screen for the lock screen, built from a preference XML, with a banner ad above it and
 * an interstitial loaded on start. Clicks are routed by preference key in onPreferenceTreeClick to
 * dialogs made in onCreateDialog: 1 is the background source, 2 the 12/24-hour format, 3 PIN entry
 * and 4 PIN confirmation. Choices are written to the package's default preferences file in
 * multi-process mode, and onResume and loadSettings read that file back into photoSource and
 * pinEnabled. The static helpers at the end expose the home-lock and PIN-lock switches to other
 * components.
 */
package com.valreren.galaxy.space.lock.screen;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.os.Bundle;
import android.os.Handler;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceScreen;
import android.provider.MediaStore.Images.Media;
import android.provider.Settings;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.analytics.agent.StatsAgent;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.valreren.utils.AdController;
import com.valreren.utils.AppUtils;

public class LockSettings extends PreferenceActivity{

	/**
	 * Index of the chosen background source, preselected in dialog 1 and refreshed from
	 * preferences by loadSettings.
	 */
	private int photoSource;
	private boolean ready = false;
	/**
	 * True from the start of the lock preview until the rate offer is shown, so the offer appears
	 * only once per preview.
	 */
	private boolean previewPending = false;
	Handler handler = new Handler();
	
	private InterstitialAd interstitialAd;
	private AdView adView;
	private EditText pinInput;
	private EditText pinConfirm;
	/**
	 * True when a non-empty PIN is stored; it is recomputed in onResume and after a PIN is
	 * confirmed.
	 */
	private boolean pinEnabled;
	private AdController promoHelper;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.adviewlayout);
		
		addPreferencesFromResource(R.xml.preference_settings);
		AppUtils.initAppInfo(this);
		
		// Promo helper
		promoHelper = new AdController(this, false);
		
		/*Setup ads*/
		final LinearLayout adLayout = (LinearLayout)this.findViewById(R.id.adviewll);
		adView = new AdView(this);
		adView.setAdUnitId(MainSettings.adUnitId);
		adView.setAdSize(AdSize.g);					
		adLayout.addView(adView);
		// The banner container becomes visible only from inside this listener callback.
		adView.setAdListener(new AdListener(){
			@Override
			public void a() {
				super.a();
				adLayout.setVisibility(View.VISIBLE);
			}
		});
		AdRequest request = new AdRequest.Builder().a();
		adView.loadAd(request);
		
		/*Setup ads*/
		interstitialAd = new InterstitialAd(this);
		interstitialAd.setAdUnitId("YOUR_INTERSTITIAL_AD_UNIT_ID");
		AdRequest interstitialRequest = new AdRequest.Builder().a();
		interstitialAd.loadAd(interstitialRequest);
		interstitialAd.setAdListener(new AdListener(){
			@Override
			public void a() {
				super.a();
				interstitialAd.a();
			}
		});
		
		
		
	}
	
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog mDialog = null;
		
		DialogInterface.OnClickListener photoSourceListener = new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Item 3 calls AppUtils.moreApps and leaves the saved source unchanged. Items 0 to
				// 2 record the index and act on it, and the dialog is dismissed in every case.
				if(which == 3 ){
					AppUtils.moreApps(LockSettings.this);
				}else{
					photoSource = which;
					Editor editor = getPrefsEditor();
					switch (which) {
					case 0:
						// Option 0 clears any gallery URI and app photo index and saves 0 at once.
						editor.putString("key_gallery_select_photo", "");
						editor.putInt("key_app_select_photo",0);
						editor.putInt("key_select_photo",  which);
						editor.commit();
						loadSettings();
						break;
					case 1:
						Intent it = new Intent();
						// Option 1 saves nothing here and only opens WallpaperChooser.
						it.setClass(LockSettings.this,WallpaperChooser.class);
						LockSettings.this.startActivity(it);
						break;
					case 2:
						Intent intent = new Intent(Intent.ACTION_PICK,Media.EXTERNAL_CONTENT_URI);
						// Option 2 saves on return, when onActivityResult stores source 2 and the
						// picked image URI.
						startActivityForResult(intent, 1);
						break;
					}
				}
				dialog.dismiss();
			}
		};
		
		DialogInterface.OnClickListener cancelListener = new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				
			}
		};
		
		DialogInterface.OnClickListener formatTime = new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Writes the system-wide 12/24-hour setting, where item 1 means 24-hour. Clocks
				// that observe Settings.System, such as DigitalClock, refresh from this change.
				Settings.System.putString(getContentResolver(), Settings.System.TIME_12_24, which == 1?"24":"12");
				dialog.dismiss();
			}
		};
		
		DialogInterface.OnClickListener pinEnteredListener = new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Only a four-character entry moves on to the confirmation dialog. For example,
				// "123" shows the failure toast and, if no PIN is stored yet, unticks the PIN
				// checkbox.
				if(pinInput.length()==4){
					pendingPin = pinInput.getText().toString();
					showDialog(4);
				}else{
					Toast.makeText(getApplicationContext(), R.string.toast_failsave_pin, Toast.LENGTH_LONG).show();
					if (!pinEnabled) ((CheckBoxPreference) findPreference("key_enable_pin_lock")).setChecked(false);
				}
			}
		};
		
		DialogInterface.OnClickListener pinCancelListener = new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Cancelling a first-time setup unticks the checkbox, so it does not show a PIN
				// that was never saved.
				if (!pinEnabled) ((CheckBoxPreference) findPreference("key_enable_pin_lock")).setChecked(false); 
			}
		};
		
		DialogInterface.OnClickListener pinConfirmedListener = new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Example: "1234" then "1234" saves the PIN and enables the lock, while "1234"
				// then "1243" fails and restarts entry.
				if(pinConfirm.length()==4 && pinConfirm.getText().toString().equals(pendingPin)){
					Editor editor = getPrefsEditor();
					editor.putString("key_password", pinConfirm.getText().toString());
					editor.commit();
					// Always true here, because the confirmed text was checked to be four
					// characters long.
					pinEnabled = !"".equals(pinConfirm.getText().toString());
					
					setPinLockEnabled(getApplicationContext(), true);
				}else{
					// Dialogs from showDialog are created once and reused, so both fields are
					// cleared before entry dialog 3 is shown again.
					pinInput.setText("");
					pinConfirm.setText("");
					showDialog(3); // Show the pin change dialog again if not correct
					Toast.makeText(getApplicationContext(), R.string.toast_fail_to_match_pin, Toast.LENGTH_LONG).show();
					if (!pinEnabled) {
						 ((CheckBoxPreference) findPreference("key_enable_pin_lock")).setChecked(false);
						 setPinLockEnabled(getApplicationContext(), false);
					}
				}
			}
		};
		
		DialogInterface.OnClickListener confirmCancelListener = new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Unlike the entry dialog's cancel, this one also writes the disabled state.
				if (!pinEnabled){
					 ((CheckBoxPreference) findPreference("key_enable_pin_lock")).setChecked(false);
					 setPinLockEnabled(getApplicationContext(), false);
				}
			}
		};
		
		switch (id) {
		case 3:
			// Runs only on the first showDialog(3), since the activity reuses the dialog
			// afterwards, so the stored PIN is prefilled only then.
			LayoutInflater factory = LayoutInflater.from(this);
			View pinDialog = factory.inflate(R.layout.change_pin_dialog, null);
			pinInput = (EditText)pinDialog.findViewById(R.id.edittext_password);
			
			
			if (pinEnabled) {
				SharedPreferences pref = getSharedPreferences(getPackageName()+"_preferences", Context.MODE_MULTI_PROCESS);
				pinInput.setText(pref.getString("key_password", ""));				
			}
			
			mDialog = new AlertDialog.Builder(this)
			.setTitle(R.string.pinlockchange)
			.setView(pinDialog)
			.setPositiveButton(R.string.ok, pinEnteredListener)
			.setNegativeButton(R.string.cancel, pinCancelListener).create();
			break;
		case 4:
			LayoutInflater confirmFactory = LayoutInflater.from(this);
			View confirmDialog = confirmFactory.inflate(R.layout.change_pin_dialog, null);
			pinConfirm = (EditText)confirmDialog.findViewById(R.id.edittext_password);
			mDialog = new AlertDialog.Builder(this)
			.setTitle(R.string.reenter_pin)
			.setView(confirmDialog)
			.setPositiveButton(R.string.ok, pinConfirmedListener)
			.setNegativeButton(R.string.cancel, confirmCancelListener).create();
			break;
			
		case 1:
			mDialog = new AlertDialog.Builder(this)
			.setTitle(R.string.dialog_titile_photo_select)
			.setSingleChoiceItems(R.array.select_background_items, photoSource, photoSourceListener)
			.setNegativeButton(R.string.cancel, cancelListener).create();
			break;
		case 2:
			mDialog = new AlertDialog.Builder(this)
			.setTitle(R.string.dialogformattimetitile)
			.setSingleChoiceItems(R.array.time_format_items, DateFormat.is24HourFormat(this) ? 1 : 0 , formatTime)
			.setNegativeButton(R.string.cancel, cancelListener).create();
			break;
		}
		return mDialog;
	}

	@Override
	public boolean onPreferenceTreeClick(PreferenceScreen preferenceScreen, final Preference preference) {
		// Each branch matches a preference by key, and every click is still passed to the
		// superclass afterwards.
		if(preference==this.findPreference("key_select_photo")){
			showDialog(1);
		}else if(preference == this.findPreference("key_time_format")){
			showDialog(2);
		} else if (preference == this.findPreference("key_rate")) {
			StatsAgent.onEvent(this, "clickrate_inactivity");
			AppUtils.rateApp(this);
		}else if(preference == this.findPreference("key_share")){
			try {
				StatsAgent.onEvent(this, "share");
				Intent shareIntent = new Intent(Intent.ACTION_SEND);
				 shareIntent.setType("text/plain");
				 shareIntent.putExtra(Intent.EXTRA_SUBJECT, AppUtils.appName);
				 String shareBody = "\nTry this application, and you will love it!!\n\n";
				 shareBody += "https://play.google.com/store/apps/details?id="+AppUtils.packageName+" \n\n";
				 shareIntent.putExtra(Intent.EXTRA_TEXT,shareBody);
				 startActivity(Intent.createChooser(shareIntent, "choose one"));
			} catch (Exception e) {
				
			}			
		}else if(preference == this.findPreference("key_open_lock")){
			Intent startLock = new Intent(this, ServiceKeyguard.class);
			startLock.putExtra("start_preview", true);
			startLock.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startService(startLock);						
			previewPending = true;
			// Shows the rate offer two seconds later, unless onResume has already shown it and
			// cleared the flag.
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					if (previewPending) AppUtils.showExitRateOfferDialog(LockSettings.this);
					previewPending = false;
				}
			}, 2000);						
		}else if(preference == this.findPreference("key_moreapps")){
			StatsAgent.onEvent(this, "clickmore");
			promoHelper.showMoreApp();
		}else if(preference == this.findPreference("key_enable_pin_lock")){
			// Ticking with no stored PIN starts the two-step PIN dialogs and leaves the flag for
			// pinConfirmedListener to set. With a PIN already stored, the lock is enabled at once.
			if (!pinEnabled && ((CheckBoxPreference) preference).isChecked()) {
				showDialog(3);
			}
			else if (pinEnabled && ((CheckBoxPreference) preference).isChecked()){
				// If the password has been set already on, we just use it
				AppUtils.setBooleanPref(getApplicationContext(), "key_enable_pin_lock", true);
			}
			// Unticking always turns the PIN lock off, but the stored PIN is kept.
			if (!((CheckBoxPreference) preference).isChecked()) {
				AppUtils.setBooleanPref(getApplicationContext(), "key_enable_pin_lock", false);
			}
		}else if(preference == this.findPreference("key_enable_home_lock")){
			AppUtils.setBooleanPref(getApplicationContext(), "key_enable_home_lock", ((CheckBoxPreference) preference).isChecked());
		}else if(preference == this.findPreference("key_change_pin")){
			showDialog(3);
		}else if(preference == this.findPreference("key_topapps")){
			promoHelper.getHandler().sendEmptyMessage(2);
		}else if(preference == this.findPreference("key_disable_sys_lock")){
			try {
				Intent i = new Intent(android.provider.Settings.ACTION_SECURITY_SETTINGS);
				startActivity(i);
			} catch (Exception e) {
			};
		}
		return super.onPreferenceTreeClick(preferenceScreen, preference);
	}
	@Override
	protected void onResume() {
		super.onResume();
		adView.c();
		final SharedPreferences pref = getSharedPreferences(getPackageName()+"_preferences", Context.MODE_MULTI_PROCESS);
		// An empty or missing password counts as no PIN.
		pinEnabled = !"".equals(pref.getString("key_password", ""));
		
		loadSettings();
		StatsAgent.onResume(this);
		
		// Reset exit flag.
		promoHelper.resetExitFlag();
		
		// Returning from the preview before the delayed task runs shows the offer here instead.
		if(previewPending){
			AppUtils.showExitRateOfferDialog(this);
			previewPending = false;
		}
	}
	
	private void loadSettings(){
		/*get select photo config*/
		SharedPreferences pref = getSharedPreferences(getPackageName()+"_preferences", Context.MODE_MULTI_PROCESS);
		// Defaults to source 1 when nothing has been saved.
		photoSource = pref.getInt("key_select_photo",1);
	}
	
	@Override
	protected void onPause() {
		adView.b();
		super.onPause();
		StatsAgent.onPause(this);
	}
	
	@Override
	protected void onDestroy() {		
		adView.a();
		super.onDestroy();
		promoHelper.cancelMessages();
		// Drops the pending rate-offer task so it cannot run after the activity is gone.
		handler.removeCallbacksAndMessages(null);
	}

	/**
	 * PIN from the first entry dialog, held until dialog 4 compares the second entry against it.
	 */
	String pendingPin = "";
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any returned data is taken as the gallery pick, whatever the request or result code.
		if(data!=null){
			Editor editor = getPrefsEditor();
			editor.putInt("key_select_photo", 2);
			editor.putString("key_gallery_select_photo", data.getDataString());
			editor.commit();
		}
	}

	private Editor getPrefsEditor(){
		// Every write goes through the same multi-process preferences file that the reads use.
		return getSharedPreferences(getPackageName()+"_preferences", Context.MODE_MULTI_PROCESS).edit();
	}
	
	/**
	 * Check if home lock is enabled or not.
	 * 
	 * @return true if enabled or false if not.
	 */
	public static boolean isHomeLockEnabled(Context context) {
		// Defaults to true when the preference was never set.
		return AppUtils.getBooleanPref(context, "key_enable_home_lock", true);
	}
	
	/**
	 * Check if PIN lock is enabled.
	 */
	public static boolean isPinLockEnabled(Context context) {
		// Defaults to false when the preference was never set.
		return AppUtils.getBooleanPref(context, "key_enable_pin_lock",false);
	}
	
	public static void setPinLockEnabled(Context context,boolean enabled) {
		AppUtils.setBooleanPref(context, "key_enable_pin_lock", enabled);
	}
}
