/*
 * Holds a user id and a point for a nearby-taxi query. All three fields are transient, so Java
 * serialization and Gson's default settings skip them, and there is no reply field.
 */
package br.com.solnevik.taxi.drivermachine.obj.json;

import br.com.solnevik.taxi.drivermachine.obj.DefaultObj;

/**
 * Táxis próximos (GET taxi/proximos).
 */
public class TaxiProximoObj extends DefaultObj {

    private static final long serialVersionUID = 2517459737509160043L;

    private transient String user_id;
    /**
     * Primitive doubles start at 0.0, so a query built without setLatitude and setLongitude
     * carries the point (0.0, 0.0).
     */
    private transient double latitude;
    private transient double longitude;

    public TaxiProximoObj() {
    }

    public String getUser_id() {
        return user_id;
    }

    public void setUser_id(String user_id) {
        this.user_id = user_id;
    }

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }
}
