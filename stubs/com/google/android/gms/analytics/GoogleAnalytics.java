// Stand-in for Play services' analytics: a plain stand-in that sends nothing.
package com.google.android.gms.analytics;

import android.content.Context;

public class GoogleAnalytics {
    private static GoogleAnalytics instance;

    public static synchronized GoogleAnalytics getInstance(Context context) {
        if (instance == null) instance = new GoogleAnalytics();
        return instance;
    }

    public void setLocalDispatchPeriod(int seconds) {
    }

    public void setAppOptOut(boolean optOut) {
    }

    public Tracker newTracker(String trackingId) {
        return new Tracker();
    }
}
