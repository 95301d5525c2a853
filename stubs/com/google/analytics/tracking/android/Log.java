// Stand-in for Google Analytics v3's logger (an analytics service, not rebuilt here): it writes to
// the Android log under the tag "GAV3".
package com.google.analytics.tracking.android;

public final class Log {
    public static void i(String message) {
        android.util.Log.i("GAV3", String.valueOf(message));
    }
}
