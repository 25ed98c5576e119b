/*
 * Stand-in for Google Analytics' Tracker: each hit is written to the log under the tag "GAv4",
 * with the current screen name, instead of being sent. Only the members the app calls.
 */
package com.google.android.gms.analytics;

import android.util.Log;

import java.util.Map;
import java.util.TreeMap;

public class Tracker {

    private String screenName;

    public void setScreenName(String screenName) {
        this.screenName = screenName;
    }

    public void send(Map<String, String> params) {
        Map<String, String> hit = new TreeMap<>(params);
        if (screenName != null) {
            hit.put("&cd", screenName);
        }
        Log.i("GAv4", hit.toString());
    }
}
