// Stand-in for Play services' maps CameraUpdate: no map is drawn here.
package com.google.android.gms.maps;

public final class CameraUpdate {
}
