/*
 * Shows the current time, an AM/PM label and a weekday-plus-date line in child text views found
 * after inflation, all in one shared font. While attached it listens for minute ticks, for time,
 * time zone and locale changes, and for any system settings change. Each of these events ends in
 * refreshTime, which rereads the clock and the 12/24-hour preference before it rewrites the texts.
 * The AM/PM helper must exist before the format is first computed, because the format step toggles
 * its visibility.
 */
package com.valreren.galaxy.space.lock.screen;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.ContentObserver;
import android.graphics.Typeface;
import android.os.Handler;
import android.provider.Settings;
import android.text.format.DateFormat;
import android.text.format.DateUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.text.DateFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.Calendar;

public class DigitalClock extends RelativeLayout{
	
    /**
     * Static, so the font asset is loaded once and shared by every clock instance in the process.
     */
    private static Typeface timeFont;
    private Calendar calendar;		
    private Context context;
	private String timeFormat;
	private TextView timeView;
	private AmPmView amPmView;
	private final Handler handler = new Handler();
	private ContentObserver settingsObserver;
	private TextView dateView;

	public DigitalClock(Context context) {
		this(context, null);
		this.context = context;
	}
	public DigitalClock(Context context, AttributeSet attr) {
		super(context,attr);
		this.context = context;
	}		
	
	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		timeView = (TextView)this.findViewById(R.id.timeDisplay);
		dateView = (TextView)this.findViewById(R.id.time_date);
		
		if(timeFont == null ){
			timeFont = Typeface.createFromAsset(context.getAssets(), "lightfont.otf");
		}
		
		timeView.setTypeface(timeFont);
		dateView.setTypeface(timeFont);
		
		// Created before updateTimeFormat below, which calls into amPmView and would fail on a
		// null helper.
		amPmView = new AmPmView(this, timeFont);
		calendar = Calendar.getInstance(); 
		updateTimeFormat();
		updateDateText();
	}
	
	private void updateDateText(){
		Calendar cal = Calendar.getInstance();
		String month = DateUtils.formatDateTime(getContext(), 
				cal.getTimeInMillis(), DateUtils.FORMAT_SHOW_DATE);
		
		
		String week = DateUtils.formatDateTime(getContext(), 
				cal.getTimeInMillis(), DateUtils.FORMAT_SHOW_WEEKDAY);
		
		// Joins the two parts as weekday, comma, date, with both formatted for the current locale.
		dateView.setText(week+", "+month);
	}

	@Override
	protected void onAttachedToWindow() {		
		super.onAttachedToWindow();							
		
		final IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_TIME_TICK);
        filter.addAction(Intent.ACTION_TIME_CHANGED);
        filter.addAction(Intent.ACTION_TIMEZONE_CHANGED);
        filter.addAction(Intent.ACTION_LOCALE_CHANGED);
        // Registered here and removed in onDetachedFromWindow, so updates arrive only while the
        // view is in a window. ACTION_TIME_TICK arrives once a minute.
        context.registerReceiver(timeReceiver, filter);
        settingsObserver = new SettingsObserver();
        // Watching all of Settings.System with descendants covers the 12/24-hour setting, which
        // LockSettings writes directly.
        context.getContentResolver().registerContentObserver(
                Settings.System.CONTENT_URI, true,
                settingsObserver);

		// Brings the display up to date at once instead of waiting up to a minute for the first
		// tick.
		refreshTime();				
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		context.unregisterReceiver(timeReceiver);
		context.getContentResolver().unregisterContentObserver(settingsObserver);
	}
	
	public final void refreshTime(){
		calendar = Calendar.getInstance();				
		updateTimeFormat();
		amPmView.reloadAmPmLabels();
		// Example: at 14:05 a 12-hour setting gives "02:05" with the PM label shown, while a
		// 24-hour setting gives "14:05" and hides the label.
		SimpleDateFormat dateformat = new SimpleDateFormat(timeFormat);		
		String timeString = dateformat.format(calendar.getTime());
		timeView.setText(timeString);		
		amPmView.setAmPmLabel(calendar.get(Calendar.AM_PM) == Calendar.AM);
		updateDateText();
	}
	
	private void updateTimeFormat(){
		
		// In the patterns below, hh pads hours to 01-12 and HH pads them to 00-23.
		boolean is24Hour = DateFormat.is24HourFormat(getContext());
		String format = null;
		if(!is24Hour){
			format = "hh:mm";
		}else{
			format = "HH:mm";
		}			
		amPmView.setAmPmVisible(!is24Hour);
		timeFormat = format;
	}
	
	private final BroadcastReceiver timeReceiver = new BroadcastReceiver() {
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            
            if (action.equals(Intent.ACTION_TIMEZONE_CHANGED)) {
                calendar = Calendar.getInstance();
            }else if (action.equals(Intent.ACTION_LOCALE_CHANGED)) {
                // Reload the AM/PM labels for the new locale
            	amPmView.reloadAmPmLabels();
            }
            // The refresh is posted to the view's handler rather than run inline, so it happens on
            // a later pass of the main loop after onReceive returns.
            handler.post(new Runnable() {
                public void run() {
                	refreshTime();                    
                }
            });
        }
    };
    
    private final class SettingsObserver extends ContentObserver {
        public SettingsObserver() {
            super(new Handler());
        }

        @Override
        public void onChange(boolean selfChange) {
        	updateTimeFormat();
        	refreshTime();
        }
    }
    
    static final class AmPmView {
        private TextView amPmText;
        private String amLabel;
        private String pmLabel;

        AmPmView(View view, Typeface font) {
            amPmText = (TextView) view.findViewById(R.id.time_am_pm);
            if(font!=null) amPmText.setTypeface(font);
            // Labels come from the default locale's symbols, indexed by the Calendar AM and PM
            // constants.
            String[] dateStrings = new DateFormatSymbols().getAmPmStrings();
            amLabel = dateStrings[Calendar.AM];
            pmLabel = dateStrings[Calendar.PM];
        }

        final void setAmPmVisible(boolean visible) {
            amPmText.setVisibility(visible ? View.VISIBLE : View.GONE);
        }

        final void setAmPmLabel(boolean isAm) {
            amPmText.setText(isAm ? amLabel : pmLabel);
        }

        /**
         * Needed after a locale change, because the labels are otherwise cached only at
         * construction.
         */
        final void reloadAmPmLabels() {
            String[] dateStrings = new DateFormatSymbols().getAmPmStrings();
            amLabel = dateStrings[Calendar.AM];
            pmLabel = dateStrings[Calendar.PM];
        }
    }
}
