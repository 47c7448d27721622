// Stand-in for Play services' LocationAvailability: LocationManager tells a provider switched on or
// off under KEY_PROVIDER_ENABLED, an intent with no fix.
package com.google.android.gms.location;

import android.content.Intent;
import android.location.LocationManager;

public class LocationAvailability {
    public static boolean hasLocationAvailability(Intent intent) {
        return intent != null && intent.hasExtra(LocationManager.KEY_PROVIDER_ENABLED);
    }
}
