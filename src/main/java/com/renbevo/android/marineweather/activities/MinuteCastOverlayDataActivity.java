/*
 * Shows minute-by-minute data in the overlay web view and keeps the URL in step with the tab the
 * page marks active. buildUrl splits the id into latitude, longitude and place name and appends
 * the active link. The page's script reports later tab changes through the bridge, which rewrites
 * that parameter in url.
 */
package com.renbevo.android.marineweather.activities;

import android.content.Context;
import android.os.Bundle;
import android.webkit.JavascriptInterface;

import com.renbevo.android.marineweather.data.Country;
import com.renbevo.android.marineweather.data.FavoriteType;
import com.google.analytics.tracking.android.Log;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class MinuteCastOverlayDataActivity extends ShowOverlayDataActivity {
	/**
	 * Starts at "1" and has to match the minutecast_active_link value last written into url, since
	 * setActiveLink finds the old value by that text.
	 */
	private String activeLink = "1";
	public class JavaScriptInterface {
		Context mContext;
	 
		/** Instantiate the interface and set the context */
		JavaScriptInterface(Context c) {
			mContext = c;
		}

		@JavascriptInterface
		public void setMinuteCastActiveLink(String activeLink) {
			MinuteCastOverlayDataActivity.this.setActiveLink(activeLink);
		}
	}
	
	public MinuteCastOverlayDataActivity() {
		super();

		shareSubject = "[Android] MinuteCast - Marine Weather by Northwind";
		
		favoriteType = FavoriteType.MINUTECAST;
	}

	protected String getServiceUrl(Country cc) {
		return "http://www.weather-service.example/minutecast";
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		webview.addJavascriptInterface(new JavaScriptInterface(this), "AndroidMinuteCastActivity");
	}
	
	@Override
	protected String getPage() {
		return "minutecast";
	}
	
	private void setActiveLink(String activeLink) {
		// With activeLink "1" and a call with "3", "minutecast_active_link=1" becomes
		// "minutecast_active_link=3". The page is not reloaded here.
		url = url.replace("minutecast_active_link=" + this.activeLink, "minutecast_active_link=" + activeLink);
		this.activeLink = activeLink;
	}
	
	@Override
	protected void buildUrl(String locationID, String type, Country cc) {
		// id is "lat|lng|location"
		super.buildUrl(locationID, type, cc);
		// Splits on a single pipe: "12.3|-45.6|Some Bay" gives "12.3", "-45.6" and "Some Bay", and
		// only the name is URL-encoded below.
		String[] parts = locationID.split("[|]{1}");
		try {
			url = url + "&lat=" + parts[0] + "&lng=" + parts[1] + "&location=" + URLEncoder.encode(parts[2], "UTF-8") + "&output=html&minutecast_active_link=" + activeLink;
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		Log.i(url);
	}
}
