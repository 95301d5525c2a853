/*
 * Kinds of favorite, each with a fixed code 1 to 7 that the favorites table stores as type.
 */
package com.renbevo.android.marineweather.data;

public enum FavoriteType {
  FORECAST(1), LIVE_STATION(2), TIDE_STATION(3), SST(4), CURRENT_STATION(5), SUNMOON_STATION(6), MINUTECAST(7);
  
  private int code = -1;
  
  private FavoriteType(int code) {
    this.code = code;
  }
  
  public int getCode() {
    return this.code;
  }
}
