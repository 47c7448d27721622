// Stand-in for Play services' GoogleMap: a plain stand-in, no map is drawn here.
package com.google.android.gms.maps;

public class GoogleMap {
    public void animateCamera(CameraUpdate update) {
    }

    public void moveCamera(CameraUpdate update) {
    }
}
