/*
 * Holds one point read from a GPX track and converts it to a GPSDataObj or a Location. The static
 * time_equivalence is the offset between the current time and the timestamp of the first point
 * converted, and all instances share it. As a result, GPSDataObj timestamps keep the track's
 * spacing while being shifted to the present.
 */
package br.com.solnevik.taxi.drivermachine.gps;

import android.location.Location;

import java.io.Serializable;
import java.sql.Timestamp;

public class GPXDataObj implements Serializable {
    private static final long serialVersionUID = -7312224246456876106L;
    private double lon, lat;
    private float accuracy;
    private String time;
    private Float speed;
    private static Long time_equivalence = null;

    public GPXDataObj(double lon, double lat, float accuracy, String time, Float speed) {
        this.lon = lon;
        this.lat = lat;
        this.accuracy = accuracy;
        this.time = time;
        this.speed = speed;
    }

    public GPSDataObj toGPSDataObj() {
        GPSDataObj ret = new GPSDataObj();

        ret.setLatitude(this.lat);
        ret.setLongitude(this.lon);
        ret.setAcuracia(this.accuracy);
        ret.setVelocidade(this.speed);
        // "T" becomes a space and "Z" is dropped to fit Timestamp.valueOf's format, so the time is
        // read in the device's local zone.
        long referencia = Timestamp.valueOf(this.time.replace("T"," ").replace("Z","")).getTime();
        if (time_equivalence == null) time_equivalence = System.currentTimeMillis() - referencia;
        ret.setQuando(referencia + time_equivalence);

        return ret;
    }

    public Location toLocation() {
        Location responseLocation = new Location("GPX");
        responseLocation.setLatitude(this.lat);
        responseLocation.setLongitude(this.lon);
        responseLocation.setAccuracy(this.accuracy);
        // speed pode ser null
        if (this.speed!=null) {
            responseLocation.setSpeed(this.speed);
        }

        long referencia = Timestamp.valueOf(this.time.replace("T"," ").replace("Z","")).getTime();
        if (time_equivalence == null) time_equivalence = System.currentTimeMillis() - referencia;
        // The Location keeps the unshifted track time, but the call still fixes the shared offset
        // if it is unset.
        responseLocation.setTime(referencia);

        return responseLocation;
    }

    /**
     * Requires time_equivalence to have been set by an earlier conversion; while it is still null,
     * unboxing it throws NullPointerException.
     */
    public long getCurrentTimeEquivalence(){
        long referencia = Timestamp.valueOf(this.time.replace("T"," ").replace("Z","")).getTime();
        return  referencia+time_equivalence;
    }
}
