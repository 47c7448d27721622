/*
 * Holds a single location reading: coordinates, accuracy, wall-clock time, optional speed, an
 * elapsed-time stamp in nanoseconds and the wall-clock moment that counter started from. Instances
 * are built from an Android Location, from a longitude/latitude pair, or by parsing the bracketed
 * text written by serializeToString. The class also renders the reading as display strings and as
 * a GPX track point, and offers static zoomSpan helpers that fit a map camera to a set of points.
 */
package br.com.solnevik.taxi.drivermachine.gps;

import android.location.Location;
import android.os.Build;

import com.crashlytics.android.Crashlytics;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

import java.io.Serializable;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

public class GPSDataObj implements Serializable {
	private static final long serialVersionUID = -7312224246456876106L;
	private double latitude;
	private double longitude;
	private float acuracia;
	private long quando;
	/**
	 * Null means the reading had no speed; getVelocidade then returns 0, so use hasVelocidade to
	 * tell the two apart.
	 */
	private Float velocidade;
	private int leiturasEfetuadas;
	private boolean fromPrefs;
	private String fluxo;
	private boolean isMock;
	private boolean kalmanFilter;
	/**
	 * Wall-clock millis at which the nanoquando counter was zero, derived in setNanoquando.
	 */
	private long nanoquando;
	private long nanotimeInitMillis;

	public GPSDataObj () {}

	/**
	 * Note the argument order: longitude first, then latitude.
	 */
	public GPSDataObj(double longitude, double latitude) {
		super();

		this.longitude = longitude;
		this.latitude = latitude;
	}

	/**
	 * Parses text like "[-23.5,-46.6,5.0,1000,null,7,9]": brackets are stripped and fields split
	 * on commas. "null" speed throws NumberFormatException and is caught, giving null. Missing
	 * fields 5 and 6 are caught and leave 0. Null or empty input leaves all defaults.
	 */
	public GPSDataObj(String pos) {
		String[] posString;
		if (pos == null || pos.length() == 0) return;

		// remove os colchetes gerados por serializeToString
		pos = pos.substring(1, pos.length() - 1);
		posString = pos.split(",");
		if (posString.length == 0) return;

		this.latitude = Double.parseDouble(posString[0]);
		this.longitude = Double.parseDouble(posString[1]);
		this.acuracia = Float.parseFloat(posString[2]);
		this.quando = Long.parseLong(posString[3]);

		try {this.velocidade = Float.parseFloat(posString[4]);} catch (Throwable e) {this.velocidade=null;}
		try {
			this.nanoquando = Long.parseLong(posString[5]);
			this.nanotimeInitMillis = Long.parseLong((posString[6]));
		} catch (Throwable e) {}
	}

	public GPSDataObj(Location location) {
		this.latitude = location.getLatitude();
		this.longitude = location.getLongitude();
		// isFromMockProvider exists only on API 18 and later; older devices are always reported as
		// not mock.
		this.isMock = Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2 ? location.isFromMockProvider() : false;
		this.acuracia = location.getAccuracy();
		this.quando = location.getTime();
		// setNanoquando also derives nanotimeInitMillis; on platforms lacking
		// getElapsedRealtimeNanos, System.nanoTime is used instead.
		try {
			this.setNanoquando(location.getElapsedRealtimeNanos());
		} catch (NoSuchMethodError e){
			this.setNanoquando(System.nanoTime());
		} catch (Throwable e){
			Crashlytics.logException(e);
		}
		this.velocidade = location.hasSpeed() ? location.getSpeed() : null;
	}

	@Override
	public boolean equals(Object obj) {
		// Equality compares only coordinates truncated to millionths of a degree, ignoring time,
		// accuracy and speed; 1.0000004 and 1.0000009 both give 1000000 and compare equal.
		if(!(obj instanceof GPSDataObj)) return false;
		return ((GPSDataObj)obj).getLatitudeE6() == this.getLatitudeE6() && ((GPSDataObj)obj).getLongitudeE6() == this.getLongitudeE6();
	}

	public LatLng getLatLng() {
		return new LatLng(this.latitude, this.longitude);
	}

	public String getLongitudeString() {
		// Rounds to six decimals: -46.1234567 becomes Math.round(-46123456.7) = -46123457, printed
		// as -46.123457.
		return String.valueOf(Math.round(longitude * 1E6) / 1E6);
	}

	public double getLongitude() {
		return longitude;
	}

	public int getLongitudeE6() {
		// The int cast truncates toward zero, unlike the string getters: 1.0000009 gives 1000000
		// here but "1.000001" from the string form.
		return (int) (longitude * 1E6);
	}

	public void setLongitude(double longitude) {
		this.longitude = longitude;
	}

	public String getLatitudeString() {
		return String.valueOf(Math.round(latitude * 1E6) / 1E6);
	}

	public int getLatitudeE6() {
		return (int) (latitude * 1E6);
	}

	public double getLatitude() {
		return latitude;
	}

	public void setLatitude(double latitude) {
		this.latitude = latitude;
	}

	public float getAcuracia() {
		return acuracia;
	}

	public void setAcuracia(float acuracia) {
		this.acuracia = acuracia;
	}

	public int getLeiturasEfetuadas() {
		return leiturasEfetuadas;
	}

	public void setLeiturasEfetuadas(int leiturasEfetuadas) {
		this.leiturasEfetuadas = leiturasEfetuadas;
	}

	public void addLeiturasEfetuadas() {
		this.leiturasEfetuadas++;
	}


	public long getQuando() {
		return quando;
	}

	public void setQuando(long quando) {
		this.quando = quando;
	}

	public static LatLng zoomSpan(LatLng[] latlngs, GoogleMap map) throws Exception {
		return zoomSpan(latlngs,map,true);
	}

	/**
	 * Returns null without touching the map for a null or empty array; otherwise fits the bounds
	 * of all points with 40 px padding and returns the bounds' center. A single point yields
	 * zero-size bounds centered on it.
	 */
	public static LatLng zoomSpan(LatLng[] latlngs, GoogleMap map, boolean usarAnimacao) throws Exception {
		LatLngBounds.Builder builder;

		if (latlngs == null || latlngs.length == 0) return null;

		builder = new LatLngBounds.Builder();
		for (LatLng latLng : latlngs) builder.include(latLng);

		if (usarAnimacao) {
			map.animateCamera(CameraUpdateFactory.newLatLngBounds(builder.build(), 40)); // 40 is padding in pixel
		} else {
			map.moveCamera(CameraUpdateFactory.newLatLngBounds(builder.build(),40));
		}

		return builder.build().getCenter();
	}

	public float getVelocidade() {
		return velocidade==null ? 0 : velocidade;
	}

	public void setVelocidade(Float velocidade) {
		this.velocidade = velocidade;
	}

	public boolean hasVelocidade() {
		return this.velocidade != null;
	}

	public String toString() {
		return "Lat: " + this.latitude + " - Lng: " + this.longitude + " - Acuracia: " + this.acuracia
				+ " - Vel.: " + this.velocidade;
	}

	public boolean isFromPrefs() {
		return this.fromPrefs;
	}

	public void setFromPrefs(boolean fromPrefs) {
		this.fromPrefs = fromPrefs;
	}

	/**
	 * Field order must match the indices read by the String constructor; a null speed is written
	 * as "null", which that parser turns back into null.
	 */
	public String serializeToString() {
	    /*
	    0 latitude,
	    1 longitude,
	    2 acuracia,
	    3 quando,
	    4 velocidade,
	    5 nanoquando,
	    6 nanotimeInitMillis
	     */

		return "["
				+ this.latitude + ","
				+ this.longitude + ","
				+ this.acuracia + ","
				+ this.quando  + ","
				+ this.velocidade  + ","
				+ this.nanoquando + ","
				+ this.nanotimeInitMillis
				+ "]";
	}

	/**
	 * Produces one trkpt element, indented by three tabs and with no line break, with times
	 * formatted in UTC; a missing speed is written as the literal text null.
	 */
	public String toGPX() {
        TimeZone timeZone = TimeZone.getTimeZone("UTC");
        DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");
        dateFormat.setTimeZone(timeZone);
        String valForGPX = dateFormat.format(new Date(this.getQuando()));
		String valForNanoZero = dateFormat.format(new Date(this.getNanotimeInitMillis()));

        StringBuilder sb = new StringBuilder();
        sb.append("\t\t\t<trkpt lat=\"")
                .append(this.getLatitude())
                .append("\" lon=\"")
                .append(this.getLongitude())
                .append("\">")
                .append("<speed>").append(this.hasVelocidade() ? this.getVelocidade() : "null").append("</speed>")
                .append("<time>").append(valForGPX).append("</time>")
                .append("<accuracy>").append(this.getAcuracia()).append("</accuracy>")
				.append("<extensions>")
				.append("<nanotime>").append(this.getNanoquando()).append("</nanotime>")
				.append("<nanozero>").append(valForNanoZero).append("</nanozero>")
				.append("</extensions>")
                .append("</trkpt>");

        return sb.toString();
    }

	public boolean isMock() {
		return isMock;
	}

	public void setMock(boolean mock) {
		isMock = mock;
	}

	/**
	 * Appends to a trace string that starts empty on the first call.
	 */
	public void addFluxo(String s) {
		if (this.fluxo == null) this.fluxo = "";
		this.fluxo += s;
	}
	public String getFluxo() {
		return this.fluxo;
	}

	/**
	 * Copies only coordinates, accuracy, speed, time and nano fields; mock, prefs, Kalman flags,
	 * trace and reading count are left at defaults.
	 */
	public GPSDataObj copy() {
		GPSDataObj ret = new GPSDataObj(this.longitude,this.latitude);
		ret.setAcuracia(this.acuracia);
		if (this.hasVelocidade()) ret.setVelocidade(this.velocidade);
		ret.setQuando(this.quando);
		ret.setNanoquando(this.nanoquando);
		// setNanoquando above recomputed the init millis from the current clock, so the original
		// value is restored here.
		ret.setNanotimeInitMillis(this.getNanotimeInitMillis());

		return ret;
	}

	public boolean isKalmanFilter() {
		return kalmanFilter;
	}

	public void setKalmanFilter(boolean kalmanFilter) {
		this.kalmanFilter = kalmanFilter;
	}

	public long getNanoquando() {
		return nanoquando;
	}

	public void setNanoquando(long nanoquando) {
		this.nanoquando = nanoquando;
		// Example: with the clock at 1,000,000 ms and nanoquando of 5,000,000,000 ns (5,000 ms),
		// the init time is 995,000 ms.
		this.nanotimeInitMillis = System.currentTimeMillis() - TimeUnit.NANOSECONDS.toMillis(nanoquando);
		}

	public long getNanotimeInitMillis() {
		return nanotimeInitMillis;
	}

	public void setNanotimeInitMillis(long nanotimeInitMillis) {
		this.nanotimeInitMillis = nanotimeInitMillis;
	}
}
