// Stand-in for Play services' FusedLocationProviderClient: hands on to the device's
// android.location.LocationManager (GPS provider), whose PendingIntent updates carry the fix under
// LocationManager.KEY_LOCATION_CHANGED, read back by LocationResult.
package com.google.android.gms.location;

import android.app.PendingIntent;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

import com.google.android.gms.tasks.Task;

public class FusedLocationProviderClient {
    private final LocationManager locationManager;

    FusedLocationProviderClient(Context context) {
        locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    public Task<Location> getLastLocation() {
        try {
            return Task.forResult(locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER));
        } catch (SecurityException e) {
            return Task.forException(e);
        }
    }

    public Task<Void> requestLocationUpdates(LocationRequest request, PendingIntent intent) {
        try {
            // Unlike Play services, which weighs the request's priority and interval, this stub
            // asks only GPS at the fastest interval.
            locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, request.getFastestInterval(), 0f, intent);
            return Task.forResult(null);
        } catch (SecurityException e) {
            return Task.forException(e);
        }
    }

    public Task<Void> removeLocationUpdates(PendingIntent intent) {
        locationManager.removeUpdates(intent);
        return Task.forResult(null);
    }
}
