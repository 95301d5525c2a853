/*
 * Sun rise and set variant of the overlay screen. Its id packs latitude, longitude and location
 * name separated by '|'. buildUrl sends an empty id to the base URL, then appends timezone, UTC
 * offset, month name, coordinates and encoded location. The page can open a date picker through
 * the "AndroidSunmoonActivity" bridge; the chosen date rebuilds the URL and reloads the WebView.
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
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

public class SunmoonOverlayDataActivity extends ShowOverlayDataActivity
implements DatePickerDialog.OnDateSetListener {
    
    /**
     * Indexed by the zero-based month field, so month 0 gives "January".
     */
    public final String[] MONTHS = {
            "January", "February", "March", "April", "May", 
            "June", "July", "August", "September", "October",
            "November", "December"
    };
    
    public SunmoonOverlayDataActivity(){
        shareSubject = "[Android] Sun Rise/Set - Marine Weather by Harborline";
        favoriteType = FavoriteType.SUNMOON_STATION;
    }

    @Override
    protected String getServiceUrl(Country country) {
        return "http://mobile.service-one.example/offshoreweather/sunmoon.php";
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        // A second script object next to the base "Android" one; it exposes only changeDateRange.
        webview.addJavascriptInterface(new JavaScriptInterface(this), "AndroidSunmoonActivity");
    }
    
    @Override
    protected String getPage()
    {
      return "sun-rise-set";
    }
    
    private void doChangeDateRange() {
        // Opens on the date now shown, because the fields hold the last picked date or today.
        Dialog d = new DatePickerDialog(this, this, year, month, day);
        d.setTitle("Select Date");
        d.show();
    }
    
    /**
     * DatePicker months are zero-based like the field, so they are stored unchanged before the
     * rebuild and reload.
     */
    public void onDateSet(DatePicker view, int year, int monthOfYear,
            int dayOfMonth) {
        this.year = year;
        this.month = monthOfYear;
        this.day = dayOfMonth;
        
        buildUrl();
        webview.loadUrl(url);
    }
    
    @Override
    protected void buildUrl(final String id, final String type, final Country country) {
        // The base receives an empty id, giving "?id=&day=..."; the real location is sent through
        // the lat, lng and location parameters added below.
        super.buildUrl("", type, country);
        
        // Splits on a single literal pipe: "12.5|-45.25|Bay" gives three parts. The id must have
        // at least three parts, or the index reads below throw.
        final String[] split = id.split("[|]{1}");
        
        final Calendar cal = Calendar.getInstance();
        
        final TimeZone tz = cal.getTimeZone();
        final Date now = new Date();
        // Offset in hours, daylight saving included: -18000000 ms gives -5.0, and half-hour zones
        // give values such as 5.5.
        final float offset = (tz.getOffset(now.getTime())/3600000f);
        
        final StringBuilder sb = new StringBuilder();
        sb.append(url);           
        try {
            // Short zone name for whether daylight time applies now, URL-encoded because such
            // names can contain '+' or spaces.
            sb.append("&timezone=").append(URLEncoder.encode(tz.getDisplayName(tz.inDaylightTime(now), TimeZone.SHORT), "UTF-8"));
            sb.append("&offset=").append(offset);
            sb.append("&monthStr=").append(MONTHS[this.month]);
            sb.append("&lat=").append(split[0]);
            sb.append("&lng=").append(split[1]);
            sb.append("&location=").append(URLEncoder.encode(split[2], "UTF-8"));
        } catch (final UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        
        url = sb.toString();
    }
    
    public class JavaScriptInterface { 
        Context mContext; 
 
        /** Instantiate the interface and set the context */ 
        JavaScriptInterface(Context c) {
            mContext = c;
        }
 
        @JavascriptInterface
        public void changeDateRange() {
            runOnUiThread(new Runnable() {
                public void run() {
                    doChangeDateRange();
                }
            });
        } 
    }    
}
