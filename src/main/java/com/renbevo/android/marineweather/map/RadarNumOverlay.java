/*
 * Declares an empty class that holds no state and defines no behavior.
 */
package com.renbevo.android.marineweather.map;

public class RadarNumOverlay {
}
