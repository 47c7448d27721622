// Stand-in for Play services' analytics: a plain stand-in that sends nothing; it keeps the
// app's opt-out choice.
package com.google.android.gms.analytics;

import android.content.Context;

public class GoogleAnalytics {
    private static GoogleAnalytics instance;
    private boolean appOptOut;

    public static synchronized GoogleAnalytics getInstance(Context context) {
        if (instance == null) instance = new GoogleAnalytics();
        return instance;
    }

    /**
     * The period is ignored here; Play services uses it to schedule dispatch.
     */
    public void setLocalDispatchPeriod(int seconds) {
    }

    public void setAppOptOut(boolean optOut) {
        appOptOut = optOut;
    }

    public boolean getAppOptOut() {
        return appOptOut;
    }

    public Tracker newTracker(String trackingId) {
        return new Tracker();
    }
}
