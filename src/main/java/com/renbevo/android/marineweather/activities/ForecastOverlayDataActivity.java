/*
 * Configures the shared overlay screen for marine forecasts. The constructor sets the share
 * subject and favourite type. getServiceUrl picks one service for the United States setting and
 * another for every other country.
 */
package com.renbevo.android.marineweather.activities;

import com.renbevo.android.marineweather.data.Country;
import com.renbevo.android.marineweather.data.FavoriteType;

public class ForecastOverlayDataActivity extends ShowOverlayDataActivity {
	public ForecastOverlayDataActivity() {
		super();
		
		shareSubject = "[Android] Marine Weather Forecast - Marine Weather by Northwind";
		
		favoriteType = FavoriteType.FORECAST;
	}
	
	protected String getServiceUrl(Country cc) {
		if (cc == Country.usa) {
			return "http://mobile.app-backend.example/offshoreweather/forecast.php";
		} else {
			return "http://www.weather-service.example/forecast";
		}
	}

	@Override
	protected String getPage() {
		return "forecast-details";
	}
}
