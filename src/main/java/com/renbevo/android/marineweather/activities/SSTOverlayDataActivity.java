/*
 * Configures the inherited overlay-data screen for sea surface temperature by setting its share
 * subject and favorite type when it is constructed.
 */
package com.renbevo.android.marineweather.activities;

import com.renbevo.android.marineweather.data.Country;
import com.renbevo.android.marineweather.data.FavoriteType;

public class SSTOverlayDataActivity extends ShowOverlayDataActivity {
    public SSTOverlayDataActivity() {
        shareSubject = "[Android] Sea Surface Temperature - Marine Weather by Northwind";
        favoriteType = FavoriteType.SST;
    }

    @Override
    protected String getServiceUrl(Country country) {
        // The country argument is ignored, so every country gets this same URL.
        return "http://mobile.marine-app.example/offshoreweather/sst.php";
    }
}
