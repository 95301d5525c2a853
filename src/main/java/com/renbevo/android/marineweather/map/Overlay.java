/*
 * Contract for a map shape: an info-window title, drawing onto the map activity, hit-testing a
 * tapped LatLng, and handling the tap.
 */
package com.renbevo.android.marineweather.map;

import android.content.Context;

import com.renbevo.android.marineweather.activities.OffshoreWeatherMapActivity;
import com.google.android.gms.maps.model.LatLng;

public interface Overlay {
  String getInfoWindowTitle();
  
  void add(OffshoreWeatherMapActivity mapActivity);
  
  boolean isTap(LatLng loc, OffshoreWeatherMapActivity mapActivity);
  
  void onTap(Context context);
}
