/*
 * Stand-in for Google Analytics' GoogleAnalytics (com.google.android.gms.analytics), which is not
 * served whole: it hands out Trackers that send nowhere. Only the members the app calls.
 */
package com.google.android.gms.analytics;

import android.content.Context;

public class GoogleAnalytics {

    private static GoogleAnalytics instance;

    public static synchronized GoogleAnalytics getInstance(Context context) {
        if (instance == null) {
            instance = new GoogleAnalytics();
        }
        return instance;
    }

    public Tracker newTracker(int configResId) {
        return new Tracker();
    }
}
