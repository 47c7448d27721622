// Stand-in for the Crashlytics crash reporter: its calls are written to android.util.Log.
package com.crashlytics.android;

import android.util.Log;

public class Crashlytics {
    private static final String TAG = "Crashlytics";

    public static void log(String message) {
        Log.i(TAG, String.valueOf(message));
    }

    public static void logException(Throwable t) {
        // Crashlytics reports this as a non-fatal issue to its server; this stub only writes it to
        // Logcat.
        Log.w(TAG, "exception", t);
    }

    public static void setString(String key, String value) {
        Log.d(TAG, key + "=" + value);
    }

    public static void setLong(String key, long value) {
        Log.d(TAG, key + "=" + value);
    }

    public static void setDouble(String key, double value) {
        Log.d(TAG, key + "=" + value);
    }

    public static void setFloat(String key, float value) {
        Log.d(TAG, key + "=" + value);
    }

    public static void setBool(String key, boolean value) {
        Log.d(TAG, key + "=" + value);
    }
}
