// Stand-in for Play services' LocationResult: reads the fix that LocationManager put in the intent.
package com.google.android.gms.location;

import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;

public class LocationResult {
    private final Location location;

    private LocationResult(Location location) {
        this.location = location;
    }

    public static boolean hasResult(Intent intent) {
        return intent != null && intent.hasExtra(LocationManager.KEY_LOCATION_CHANGED);
    }

    public static LocationResult extractResult(Intent intent) {
        if (!hasResult(intent)) return null;
        // Holds the single LocationManager fix; Play services' results can carry several
        // locations.
        return new LocationResult((Location) intent.getParcelableExtra(LocationManager.KEY_LOCATION_CHANGED));
    }

    public Location getLastLocation() {
        return location;
    }
}
