package br.com.solnevik.taxi.drivermachine.util.location;

import br.com.solnevik.taxi.drivermachine.gps.GPSDataObj;

/**
 * One-dimensional Kalman filter over latitude and longitude that shares a single variance, the
 * accuracy squared, for both axes.
 */
public class SimpleKalmanFilter {

    private long TimeStamp_milliseconds;
    private double lat, lng;
    private float variance; // P matrix.  Negative means object uninitialised.  NB: units irrelevant, as long as same units used throughout
    private final float MinAccuracy = 1.0f;
    private float speed;

    public SimpleKalmanFilter() {
        speed = 0.0f;
        variance = -1;
    }

    public long get_TimeStamp() {
        return TimeStamp_milliseconds;
    }

    public double get_lat() {
        return lat;
    }

    public double get_lng() {
        return lng;
    }

    public float get_accuracy() {
        return (float) Math.sqrt(variance);
    }

    public void setState(double lat, double lng, float accuracy, long TimeStamp) {
        this.lat = lat;
        this.lng = lng;
        variance = accuracy * accuracy;
        this.TimeStamp_milliseconds = TimeStamp;
    }

    public GPSDataObj process(GPSDataObj location) {
        float acuracia = location.getAcuracia();
        double lat_measurement = location.getLatitude();
        double lng_measurement = location.getLongitude();
        long TimeStamp_milliseconds = location.getQuando();

        // accuracy is never below MinAccuracy
        if (acuracia < MinAccuracy)
            acuracia = MinAccuracy;
        // The first measurement seeds the state directly, so its output equals the input apart
        // from the clamped accuracy.
        if (variance < 0) {
            // if variance < 0, object is unitialised, so initialise with current values
            this.TimeStamp_milliseconds = TimeStamp_milliseconds;
            lat = lat_measurement;
            this.lng = lng_measurement;
            variance = acuracia * acuracia;
            this.speed = location.getVelocidade();
        } else {
            // else apply Kalman filter methodology

            this.speed = location.getVelocidade();
            // Uncertainty grows with speed squared times elapsed seconds; for example 10 m/s over
            // 2000 ms adds 100*2 = 200 to the variance. Out-of-order or equal timestamps add
            // nothing.
            if (speed > 0) {
                long TimeInc_milliseconds = (TimeStamp_milliseconds - this.TimeStamp_milliseconds);
                if (TimeInc_milliseconds > 0) {
                    // time has moved on, so the uncertainty in the current position increases
                    variance += speed * speed * TimeInc_milliseconds / 1000;
                }
            }

            this.TimeStamp_milliseconds = TimeStamp_milliseconds;

            // Kalman gain matrix K = Covarariance * Inverse(Covariance + MeasurementVariance)
            // NB: because K is dimensionless, it doesn't matter that variance has different units to lat and lng
            float K = variance / (variance + acuracia * acuracia);
            // apply K * (MeasurementLat - lat)
            this.lat += K * (lat_measurement - lat);
            // apply K * (MeasurementLng - lng)
            this.lng += K * (lng_measurement - lng);
            // new Covarariance  matrix is (IdentityMatrix - K) * Covariance
            variance = (1 - K) * variance;
        }

        return getGPSDataObj();
    }

    public GPSDataObj getGPSDataObj(){
        GPSDataObj res = new GPSDataObj(lng, lat);
        res.setAcuracia(get_accuracy());
        res.setVelocidade(speed);
        res.setQuando(TimeStamp_milliseconds);
        res.setKalmanFilter(true);
        return res;
    }
}
