/*
 * Resolves the country from a string resource once and caches it statically for later calls; the
 * URL getters return fixed strings and ignore the activity.
 */
package com.renbevo.android.marineweather.data;

import android.app.Activity;
import android.content.Context;

import com.renbevo.android.marineweather.R;

public enum Country {
  usa, uk, au;

  private static Country instance = null;
  
  public static Country get(Activity activity) {
    if (instance == null) {
      // valueOf needs an exact match such as uk; any other text throws IllegalArgumentException.
      instance = Country.valueOf(activity.getString(R.string.country));
    }

    return instance;
  }

  public static Country get(Context context) {
    if (instance == null) {
      instance = Country.valueOf(context.getString(R.string.country));
    }

    return instance;
  }

  public static String getAboutUrl(Activity activity) {
    return "http://www.app-vendor.example/mobile/about";
  }

  public static String getHelpUrl(Activity activity) {
    return "http://www.app-vendor.example/mobile/help";
  }
}
