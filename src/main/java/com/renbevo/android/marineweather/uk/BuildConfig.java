package com.renbevo.android.marineweather.uk;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
