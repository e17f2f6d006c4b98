/*
 * Stand-in for Google Play services' analytics entry point, which is not served here. It only hands
 * out trackers that log what they are sent.
 */
package com.google.android.gms.analytics;

import android.content.Context;

public class GoogleAnalytics {

    private static final GoogleAnalytics instance = new GoogleAnalytics();

    public static GoogleAnalytics getInstance(Context context) {
        return instance;
    }

    public Tracker newTracker(String trackingId) {
        // Unlike the real tracker, the one returned here sends no hits.
        return new Tracker(trackingId);
    }
}
