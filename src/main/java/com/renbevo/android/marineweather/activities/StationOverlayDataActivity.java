/*
 * Live-station variant of the overlay screen: the constructor sets the share subject and
 * LIVE_STATION type that onCreate needs, getServiceUrl picks the endpoint by country, and getPage
 * tags ads "weather-station".
 */
package com.renbevo.android.marineweather.activities;

import com.renbevo.android.marineweather.data.Country;
import com.renbevo.android.marineweather.data.FavoriteType;

public class StationOverlayDataActivity extends ShowOverlayDataActivity {
    
    public StationOverlayDataActivity() {
        shareSubject = "[Android] Live Station Data - Marine Weather by Harborline";
        favoriteType = FavoriteType.LIVE_STATION;        
    }

    protected String getServiceUrl(Country country) {
        return country == Country.usa ? 
                "http://mobile.service-one.example/offshoreweather/liveWeatherStation.php" :
                "http://www.service-two.example/station";        
    }
    
    @Override
    protected String getPage()
    {
      return "weather-station";
    }
}
