/*
 * Puts one banner ad view into a caller-supplied LinearLayout and reloads it about every 30
 * seconds. The constructor creates the view and a countdown timer, then fills a Bundle with
 * targeting strings. Each load turns the Bundle's non-empty entries into custom targeting. The
 * timer's onFinish loads a new ad and restarts the timer, so the refresh loop runs until onPause
 * or onDestroy cancels it. makeFirstAdCall starts the loop only when the is_free boolean resource
 * is true. updateLatLong and updateStateAndZip change the Bundle, so their values reach the server
 * from the next load on. onDestroy nulls the view and the Bundle, so no other method may be called
 * after it.
 */
package com.renbevo.android.marineweather.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;

import com.renbevo.android.marineweather.Dialogs;
import com.renbevo.android.marineweather.R;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.doubleclick.PublisherAdRequest;
import com.google.android.gms.ads.doubleclick.PublisherAdView;

import java.util.Locale;

public class DFPAdsManager {


    /**
     * Created once in the constructor and nulled only by onDestroy; onResume and onPause check for
     * null, but makeNewAdCall and onDestroy do not.
     */
    private PublisherAdView mPublisherAdView;

    private static final String TAG = DFPAdsManager.class.getSimpleName();

    /**
     * Prefix of the ad unit id; createPublisherAdView appends the section, so section "minutecast"
     * gives this prefix followed by "minutecast".
     */
    private String adUnitID = "/YOUR_NETWORK_CODE/YOUR_AD_UNIT_PATH/";
    /**
     * Sent as the "partner" custom-targeting value on every request, the only key added without an
     * emptiness check.
     */
    public static final String PARTNER_CODE = "YOUR_PARTNER_CODE";

    public static final String AD_TEST_KEY = "test";
    /**
     * When the section equals this value, setAdSkyMotion stores "6" under the mc key; any other
     * section stores "1".
     */
    public static final String MINUTECAST = "minutecast";

    private static final String COUNTRY_ID_US = "US";

    /**
     * Fallback lat/lon type stored by setAdLatLongType when it is given an empty type name.
     */
    private static final String WEATHER = "weather";
    /**
     * Each key below is used twice: as the Bundle key when a value is stored, and as the
     * custom-targeting key when getAdRequestBuilder copies that value into a request.
     */
    private static final String MC = "mc";
    private static final String STATE = "state";
    private static final String ZIP = "zip";
    private static final String PARTNER = "partner";
    private static final String APPVERSION = "app";
    private static final String PHYSICAL = "physical";
    private static final String COUNTRY = "country";
    private static final String SECTION = "section";
    private static final String LANG = "lang";
    private static final String ULANG = "ulang";
    private static final String LAT = "lat";
    private static final String LONG = "long";
    private static final String CITY = "city";
    private static final String LATLONTYPE = "latlontype";

    private String adSection;
    /**
     * Holds only String values; a key that is missing, null or "" is left out of the request.
     */
    private Bundle targetingParamsBundle;
    private CountDownTimer _30secCountdownTimer;

    /**
     * adLayout must be a LinearLayout, or the cast throws ClassCastException. No ad is loaded
     * here; the caller must call makeFirstAdCall or onResume for that.
     */
    public DFPAdsManager(Context context, View adLayout, final String adSection) {
        // requests a new ad every 30 seconds
        _30secCountdownTimer = new CountDownTimer(30000, 1000) {

            @Override
            public void onTick(long l) {

            }

            @Override
            public void onFinish() {
                Log.d(TAG, "Timer onFinish for " + adSection);
                // makeNewAdCall starts the timer again, so each finish schedules the next one and
                // the loop repeats every 30 seconds until cancel is called.
                makeNewAdCall();
            }
        };

        mPublisherAdView = createPublisherAdView(context, adSection);

        LinearLayout adContainerLayout = (LinearLayout) adLayout;
        // Removing old children first leaves this container with exactly one ad view, even when
        // the same layout is reused.
        adContainerLayout.removeAllViews(); // Clear out any old ad views on the page.
        adContainerLayout.addView(mPublisherAdView); // Add the AdView to it.

        // The Bundle must exist before the setters below run, because each of them writes into it.
        targetingParamsBundle = new Bundle();
        setAppVersion(context);
        setAdLang();
        setAdSection(adSection);
        setAdCountryCode(context);
        // Gets the raw section argument, so a null section ends up as mc "1".
        setAdSkyMotion(adSection);
    }


    /**
     * Should be called in onResume of a Fragment/Activity
     */
    public void onResume() {
        if (mPublisherAdView != null) {
            mPublisherAdView.resume();
        }
        // This starts the timer whether or not makeFirstAdCall loaded anything, so the first timed
        // load comes 30 seconds after resume.
        _30secCountdownTimer.start();
    }

    /**
     * Should be called in onPause of a Fragment/Activity
     */
    public void onPause() {
        if (mPublisherAdView != null) {
            mPublisherAdView.pause();
        }
        // Cancelling here stops the refresh loop while the host is hidden; onResume restarts it.
        _30secCountdownTimer.cancel();
    }

    /**
     * Should be called in onDestroy of a Fragment/Activity
     */
    public void onDestroy() {
        adSection = null;
        // Meant to run once: a second call would find mPublisherAdView null and throw.
        mPublisherAdView.destroy();
        mPublisherAdView = null;
        targetingParamsBundle.clear();
        targetingParamsBundle = null;
        // Cancelling also drops any pending onFinish, which would otherwise call loadAd on the
        // view that was just nulled.
        _30secCountdownTimer.cancel();
    }

    private PublisherAdView createPublisherAdView(Context context, String adSection) {
        PublisherAdView retAdView = new PublisherAdView(context);
        retAdView.setAdSizes(AdSize.BANNER);
        // The ad unit id is the prefix plus the section, with no separator added.
        retAdView.setAdUnitId(adUnitID + adSection);
        AccuAdListener adListener = new AccuAdListener();
        retAdView.setAdListener(adListener);

        return retAdView;
    }

    public void makeFirstAdCall(Context context) {
        boolean is_lite = context.getResources().getBoolean(R.bool.is_free);

        // Only the free build loads an ad right away; otherwise the first load waits for the
        // timer.
        if(is_lite == true){
            makeNewAdCall();
        }

    }

    private void makeNewAdCall() {
        // A new request is built from the current Bundle on each call, so location, state and zip
        // updates apply from the next load.
        PublisherAdRequest adRequest = getAdRequestBuilder().build();
        mPublisherAdView.loadAd(adRequest);
        _30secCountdownTimer.start();
    }

    /**
     * Adds partner, then each stored value that is non-empty. For example, before
     * updateStateAndZip is called, the request has no state or zip keys, while section, country,
     * app, lang, ulang and mc are added as soon as the constructor has stored non-empty values for
     * them.
     */
    private PublisherAdRequest.Builder getAdRequestBuilder() {
        PublisherAdRequest.Builder adRequestBuilder = new PublisherAdRequest.Builder();
        adRequestBuilder.addCustomTargeting(PARTNER, PARTNER_CODE);

        if(!TextUtils.isEmpty(targetingParamsBundle.getString(SECTION))) {
            adRequestBuilder.addCustomTargeting(SECTION, targetingParamsBundle.getString(SECTION));
        }
        if(!TextUtils.isEmpty(targetingParamsBundle.getString(LAT))) {
            adRequestBuilder.addCustomTargeting(LAT, targetingParamsBundle.getString(LAT));
        }
        if(!TextUtils.isEmpty(targetingParamsBundle.getString(LONG))) {
            adRequestBuilder.addCustomTargeting(LONG, targetingParamsBundle.getString(LONG));
        }
        if(!TextUtils.isEmpty(targetingParamsBundle.getString(STATE))) {
            adRequestBuilder.addCustomTargeting(STATE, targetingParamsBundle.getString(STATE));
        }
        if(!TextUtils.isEmpty(targetingParamsBundle.getString(LATLONTYPE))) {
            adRequestBuilder.addCustomTargeting(LATLONTYPE, targetingParamsBundle.getString(LATLONTYPE));
        }
        if(!TextUtils.isEmpty(targetingParamsBundle.getString(ZIP))) {
            adRequestBuilder.addCustomTargeting(ZIP, targetingParamsBundle.getString(ZIP));
        }
        if(!TextUtils.isEmpty(targetingParamsBundle.getString(COUNTRY))) {
            adRequestBuilder.addCustomTargeting(COUNTRY, targetingParamsBundle.getString(COUNTRY));
        }
        if(!TextUtils.isEmpty(targetingParamsBundle.getString(APPVERSION))) {
            adRequestBuilder.addCustomTargeting(APPVERSION, targetingParamsBundle.getString(APPVERSION));
        }
        if(!TextUtils.isEmpty(targetingParamsBundle.getString(LANG))) {
            adRequestBuilder.addCustomTargeting(LANG, targetingParamsBundle.getString(LANG));
        }
        if(!TextUtils.isEmpty(targetingParamsBundle.getString(ULANG))) {
            adRequestBuilder.addCustomTargeting(ULANG, targetingParamsBundle.getString(ULANG));
        }
        if(!TextUtils.isEmpty(targetingParamsBundle.getString(MC))) {
            adRequestBuilder.addCustomTargeting(MC, targetingParamsBundle.getString(MC));
        }
        return adRequestBuilder;
    }

//    Public Methods
    public void updateLatLong(double lat, double lon, AdViewUtil.LatLngType latLongType) {
        setLatLong(lat, lon);
        // Stores the enum constant's name as the latlontype targeting value.
        setAdLatLongType(latLongType.name());
    }

    public void updateStateAndZip(String state, String zip) {
        setAdStateCode(state);
        setAdPostalCode(zip);
    }

//    Private Methods
    private void setAdLatLongType(String latLong) {
        if(TextUtils.isEmpty(latLong)) {
            latLong = WEATHER;
        }

        targetingParamsBundle.putString(LATLONTYPE, latLong);

    }

    /**
     * String.valueOf on a double gives text such as "41.5" or "-70.25", which is stored under lat
     * and long.
     */
    private void setLatLong(double lat, double lon) {

        String latString = "";
        String lonString = "";
        try {
            latString = String.valueOf(lat);
            lonString = String.valueOf(lon);
        } catch (Exception e) {
        }
        targetingParamsBundle.putString(LAT, latString);
        targetingParamsBundle.putString(LONG, lonString);
    }

    private void setAdPostalCode(String zip) {
        targetingParamsBundle.putString(ZIP, zip);
    }

    private void setAdStateCode(String stateCode) {
        targetingParamsBundle.putString(STATE, stateCode);
    }

    private void setAdSkyMotion(String artType) {
        if(MINUTECAST.equals(artType)) {
            // For example, section "minutecast" gives mc "6", and "radar" or null gives mc "1".
            targetingParamsBundle.putString(MC, "6");
        } else {
            targetingParamsBundle.putString(MC, "1");
        }
    }

    private void setAdSection(String artType) {
        // Normalizing to "" means the section key is stored but then skipped by
        // getAdRequestBuilder, and the ad unit id still gets the raw value.
        if(TextUtils.isEmpty(artType)) {
            artType = "";
        }

        adSection = artType;
        targetingParamsBundle.putString(SECTION, adSection);
    }

    private void setAdCountryCode(Context ctx) {
        try {
            // getUserCountry returns null when nothing is found; storing null means the country
            // key is left out of the request, just as "" is in the catch branch.
            String country = getUserCountry(ctx);
            targetingParamsBundle.putString(COUNTRY, country);
        } catch (Exception e) {
            targetingParamsBundle.putString(COUNTRY, "");
        }
    }

    /**
     * Builds "android-" + the result of Dialogs.getVersionName + "-" + the package versionName. If
     * any step throws, nothing is stored and the app key is left out.
     */
    private void setAppVersion(Context ctx) {
        try {
            PackageInfo pInfo = ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), 0);
            String os = Dialogs.getVersionName(ctx, Dialogs.class);
            String appVersion = "android-" + os;
            appVersion += "-" + pInfo.versionName;
            targetingParamsBundle.putString(APPVERSION, appVersion);
        } catch (Exception e) {
        }
    }

    private void setAdLang() {
        String lang = "";
        try {
            Locale locale = Locale.getDefault();
            // Locale.toString gives text such as "en_US"; the same value goes into both lang and
            // ulang.
            lang = locale.toString();
        } catch (Exception e) {
        }

        targetingParamsBundle.putString(LANG, lang);
        targetingParamsBundle.putString(ULANG, lang);
    }

    /**
     * This method returns the country of user.
     * @param context Context
     * @return Country code or null if not available
     */
    private String getUserCountry(Context context) {
        // Tries the SIM country ISO first, then the network country ISO, but the network value is
        // used only on non-CDMA phones. Only two-letter values are accepted, and they are
        // lower-cased, so "US" becomes "us". It returns null when neither value qualifies or when
        // any call throws.
        try {
            final TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            final String simCountry = tm.getSimCountryIso();
            if (simCountry != null && simCountry.length() == 2) { // SIM country code is available
                return simCountry.toLowerCase(Locale.US);
            }
            else if (tm.getPhoneType() != TelephonyManager.PHONE_TYPE_CDMA) { // not a CDMA phone
                String networkCountry = tm.getNetworkCountryIso();
                if (networkCountry != null && networkCountry.length() == 2) { // network country code is available
                    return networkCountry.toLowerCase(Locale.US);
                }
            }
        }
        catch (Exception e) { }
        return null;
    }


    /**
     * Only logs load results; opening an ad falls through to the base class.
     */
    private class AccuAdListener extends AdListener {

        @Override
        public void onAdOpened() {
            super.onAdOpened();
        }

        @Override
        public void onAdLoaded() {
            Log.d(TAG, "onAdLoaded");
            super.onAdLoaded();
        }

        @Override
        public void onAdFailedToLoad(int i) {
            String reason = "";
            // Codes 0 to 3 map to the texts below; any other code logs an empty reason.
            switch(i) {
                case 0:
                    reason = "ERROR CODE INTERNAL ERROR";
                    break;
                case 1:
                    reason = "ERROR CODE INVALID REQUEST";
                    break;
                case 2:
                    reason = "ERROR CODE NETWORK ERROR";
                    break;
                case 3:
                    reason = "ERROR CODE NO FILL";
                    break;

            }

            Log.e(TAG, "onAdFailedToLoad: " + reason);
            super.onAdFailedToLoad(i);
        }
    }


}
