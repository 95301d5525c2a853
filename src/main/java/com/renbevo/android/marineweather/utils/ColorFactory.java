package com.renbevo.android.marineweather.utils;

import android.graphics.Color;

/**
 * Turns color strings ("#aarrggbb" or "#rrggbb") into color ints.
 */
public class ColorFactory {
    private static final ColorFactory instance = new ColorFactory();

    public static ColorFactory getInstance() {
        return instance;
    }

    public int createColorInt(String colorStr) {
        return Color.parseColor(colorStr);
    }
}
