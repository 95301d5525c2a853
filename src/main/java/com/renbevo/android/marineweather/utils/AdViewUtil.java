package com.renbevo.android.marineweather.utils;

public class AdViewUtil {
    /**
     * Where an ad's lat and long come from; DFPAdsManager.updateLatLong sends the name as latlontype.
     */
    public enum LatLngType {weather}
}
