/*
 * Callback interface that receives each location measurement; it extends Serializable, so
 * implementations can be serialized.
 */
package br.com.solnevik.taxi.drivermachine.util.location;

import android.location.Location;

import java.io.Serializable;

public interface ICallbackLocation extends Serializable {
    public void measurementTaken(Location localization);
}
