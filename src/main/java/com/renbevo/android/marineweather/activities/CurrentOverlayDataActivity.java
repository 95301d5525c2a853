/*
 * Shows current predictions for a station in the shared overlay web view, and lets the page's
 * script ask for a different date. The page calls changeDateRange through the bridge registered in
 * onCreate. That hops to the UI thread and opens a date picker seeded with the inherited year,
 * month and day. The chosen date is stored back into those fields before the URL is rebuilt and
 * reloaded, and buildUrl folds that date into the id it passes to the parent.
 */
package com.renbevo.android.marineweather.activities;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.webkit.JavascriptInterface;
import android.widget.DatePicker;

import com.renbevo.android.marineweather.data.Country;
import com.renbevo.android.marineweather.data.FavoriteType;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class CurrentOverlayDataActivity extends ShowOverlayDataActivity implements DatePickerDialog.OnDateSetListener {
	public class JavaScriptInterface {
		Context mContext;
	 
		/** Instantiate the interface and set the context */
		JavaScriptInterface(Context c) {
			mContext = c;
		}

		@JavascriptInterface
		public void changeDateRange() {
			// JavaScript bridge calls arrive on a WebView background thread, so the dialog is
			// opened through runOnUiThread.
			runOnUiThread(new Runnable() {
				public void run() {
					doChangeDateRange();
				}
			});
		}
	}
	
	public CurrentOverlayDataActivity() {
		super();
		shareSubject = "[Android] Current Prediction - Marine Weather by Northwind";
		
		favoriteType = FavoriteType.CURRENT_STATION;
	}
	
	protected String getServiceUrl(Country cc) {
		return "http://www.weather-service.example/current";
	}
	
	/**
	 * Indexed by the zero-based month that DatePickerDialog reports, so 0 gives January and 11
	 * gives December.
	 */
	public final String[] MONTHS = {
			"January", "February", "March", "April", "May", "June", "July", "August", "September", "October", "November", "December"
		};
	@Override
	protected String getPage() {
		return "currents";
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		webview.addJavascriptInterface(new JavaScriptInterface(this), "AndroidCurrentActivity");
	}
	private void doChangeDateRange() {
		Dialog dpd = new DatePickerDialog(this, this, year, month, day);
		dpd.setTitle("Select Date");
		dpd.show();
	}
	public void onDateSet(DatePicker view, int year, int monthOfYear,
			int dayOfMonth) {
		// The picked date is stored before buildUrl runs because buildUrl reads these fields.
		this.year = year;
		this.month = monthOfYear;
		this.day = dayOfMonth;
		buildUrl();
		webview.loadUrl(url);
	}
	
	@Override
	protected void buildUrl(String id, String type, Country cc) {
		// For id "abc", day 5 and month 6 the text is "abc-5 July, " followed by the year. It is
		// URL-encoded and handed to the parent as the id.
		String date = id + "-" + day + " " + MONTHS[month] + ", " + year;
		try {
			super.buildUrl(URLEncoder.encode(date, "UTF-8"), type, cc);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		// Appended after the parent has set url, so these parameters come after the ones it
		// writes.
		url = url + "&type=usa&output=html";
	}
}
