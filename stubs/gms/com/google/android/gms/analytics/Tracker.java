/*
 * Stand-in for Google Play services' analytics tracker: it sends nothing anywhere and only logs
 * each hit with the screen name set before it.
 */
package com.google.android.gms.analytics;

import android.util.Log;

import java.util.Map;

public class Tracker {

    private final String trackingId;
    private String screenName;

    Tracker(String trackingId) {
        this.trackingId = trackingId;
    }

    public void enableAutoActivityTracking(boolean enabled) {
        Log.i("Tracker", trackingId + " auto activity tracking " + enabled);
    }

    public void setScreenName(String screenName) {
        this.screenName = screenName;
    }

    public void send(Map<String, String> hit) {
        // This only logs the hit, while the real tracker sends it to Google Analytics.
        Log.i("Tracker", trackingId + " screen=" + screenName + " " + hit);
    }
}
