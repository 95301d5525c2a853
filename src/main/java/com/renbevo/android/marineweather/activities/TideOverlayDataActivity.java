/*
 * Tide prediction variant of the overlay screen, with one endpoint per country. The page asks for
 * a new range through the "AndroidTideActivity" bridge, which opens a begin-date picker. After a
 * date is picked, a single-choice list from the tideRanges resource appears. Choosing an item
 * rebuilds the URL, appends that range and reloads.
 */
package com.renbevo.android.marineweather.activities;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.webkit.JavascriptInterface;
import android.widget.DatePicker;

import com.renbevo.android.marineweather.R;
import com.renbevo.android.marineweather.data.Country;
import com.renbevo.android.marineweather.data.FavoriteType;

public class TideOverlayDataActivity extends ShowOverlayDataActivity 
    implements DatePickerDialog.OnDateSetListener, DialogInterface.OnClickListener {
    
    public TideOverlayDataActivity(){
        shareSubject = "[Android] Tide Prediction - Marine Weather by Harborline";
        favoriteType = FavoriteType.TIDE_STATION;
    }

    @Override
    protected String getServiceUrl(Country country) {
        return country == Country.usa ?
                "http://mobile.service-one.example/offshoreweather/tideStation.php" :
                "http://www.service-two.example/tide";
    }    
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        webview.addJavascriptInterface(new JavaScriptInterface(this), "AndroidTideActivity");
    }
    
    @Override
    protected String getPage()
    {
      return "tides";
    }
    
    private void doChangeDateRange() {
        // Opens on the currently stored begin date, which is today until one is picked.
        Dialog d = new DatePickerDialog(this, this, year, month, day);
        d.setTitle("Select Begin Date");
        d.show();
    }
    
    private CharSequence[] dateRanges = null;
    private String dateRange = null;
    
    @Override
    public void onDateSet(DatePicker view, int year, int monthOfYear,
            int dayOfMonth) {
        // Picker months are zero-based like the field; the URL is not rebuilt yet because a range
        // must be chosen first.
        this.year = year;
        this.month = monthOfYear;
        this.day = dayOfMonth;
        
        // Reloaded on each pick; onClick indexes this same array with the chosen position.
        dateRanges = getResources().getStringArray(R.array.tideRanges);
        
        final AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Select Date Range");
        // -1 means nothing is preselected; tapping an item calls onClick on this activity straight
        // away.
        builder.setSingleChoiceItems(dateRanges, -1, this);
        final AlertDialog alert = builder.create();
        alert.show();
    }
    
    /**
     * buildUrl starts from a fresh base URL, so an earlier range is dropped before the chosen
     * item's text is appended as "&range=". A later refresh keeps it, since refresh only edits
     * isFavorite.
     */
    public void onClick(final DialogInterface dialog, int item) {
        dialog.dismiss();
        dateRange = dateRanges[item].toString();
        buildUrl();
        url += "&range=" + dateRange;
        webview.loadUrl(url);
    }
    
    public class JavaScriptInterface { 
        Context mContext; 
 
        /** Instantiate the interface and set the context */ 
        JavaScriptInterface(Context c) {
            mContext = c;
        }
 
        @JavascriptInterface
        public void changeDateRange() {
            // Posted to the UI thread because the bridge call arrives on a WebView thread and
            // dialogs must be shown from the main thread.
            runOnUiThread(new Runnable() {
                public void run() {
                    doChangeDateRange();
                }
            });
        } 
    }
}
