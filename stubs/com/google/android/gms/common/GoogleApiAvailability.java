// Stand-in for Play services' GoogleApiAvailability: this device has Play services.
package com.google.android.gms.common;

import android.app.Activity;
import android.content.Context;

public class GoogleApiAvailability {
    private static final GoogleApiAvailability INSTANCE = new GoogleApiAvailability();

    public static GoogleApiAvailability getInstance() {
        return INSTANCE;
    }

    public int isGooglePlayServicesAvailable(Context context) {
        // Always SUCCESS here, unlike Play services, which checks the device.
        return ConnectionResult.SUCCESS;
    }

    public void makeGooglePlayServicesAvailable(Activity activity) {
    }
}
