// Stand-in for Google Analytics v3 (an analytics service, not rebuilt here): it sends nothing and
// writes each activity start and stop to the Android log under the tag "EasyTracker".
package com.google.analytics.tracking.android;

import android.app.Activity;
import android.content.Context;

public final class EasyTracker {
    private static EasyTracker instance;

    public static synchronized EasyTracker getInstance(Context context) {
        if (instance == null) {
            instance = new EasyTracker();
        }
        return instance;
    }

    public void activityStart(Activity activity) {
        android.util.Log.i("EasyTracker", "activityStart " + activity.getClass().getSimpleName());
    }

    public void activityStop(Activity activity) {
        android.util.Log.i("EasyTracker", "activityStop " + activity.getClass().getSimpleName());
    }
}
