/*
 * Turns each fused-location intent into one GPSDataObj fix and hands it to
 * LocationGooglePlayRetriever.didReceiveNewLocationFix. The fix is the last location of the
 * intent's LocationResult; if there is none, the retriever's last fused location is used instead.
 * An intent that carries only an availability update and no fix is ignored. The fix is tagged with
 * a trace string, and updates are stopped when the stored setup shows no logged-in user. When no
 * fix can be found at all, location updates are set up again and an exception is logged.
 */
package br.com.solnevik.taxi.drivermachine.util.location;

import android.app.IntentService;
import android.content.Intent;
import android.location.Location;
import android.os.Build;

import br.com.solnevik.taxi.drivermachine.gps.GPSDataObj;
import br.com.solnevik.taxi.drivermachine.gps.GPXDataObj;
import br.com.solnevik.taxi.drivermachine.obj.shared.TaxiSetupObj;
import br.com.solnevik.taxi.drivermachine.util.Util;

import com.crashlytics.android.Crashlytics;
import com.google.android.gms.location.LocationAvailability;
import com.google.android.gms.location.LocationResult;

/**
 * Receives fused location updates delivered as intents; each intent is handled once on a worker
 * thread, and the service stops once no intent is left in its queue.
 */
public class LocationService extends IntentService {
    static int idx = 0;
    static GPXDataObj[] gpxList = null;
    static Long diff_time = null;
    boolean debug = false;

    // default constructor
    public LocationService() {
        super("TXM Location");
    }

    public LocationService(String name) {
        super("TXM Location");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        Location currentLocation = null;
        // Trace of where the fix came from: "A" means it came from the intent, "B" means the
        // retriever's fallback, and "C" is added once a fix exists. For example, "[AC]" or "[BC]".
        String fluxo = "[";
        if (LocationResult.hasResult(intent)) {
            LocationResult place = LocationResult.extractResult(intent);
            if (place != null) {
                currentLocation = place.getLastLocation();
                fluxo += "A";
            }
        }

        // An intent that only reports availability returns here, before the fallback and before
        // updates are set up again.
        if (currentLocation == null && LocationAvailability.hasLocationAvailability(intent)) {
            return;
        }

        if (currentLocation == null) {
            LocationGooglePlayRetriever retriever = LocationGooglePlayRetriever.getInstance(this);
            if (retriever.hasFusedLocation()) {
                fluxo += "B";
                currentLocation = retriever.getLastFusedLocation();
            }
        }

        LocationGooglePlayRetriever retriever = LocationGooglePlayRetriever.getInstance(this);

        if (currentLocation != null) {
            fluxo += "C";
            // Refreshes the kept GPS state, which broadcasts a change of provider.
            retriever.isGPSEnabled(this);
            boolean isMock = false;
            // isFromMockProvider exists only from API 18, so on older devices the fix is marked as
            // not mocked.
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2){
                isMock = currentLocation.isFromMockProvider();
            }

            // Cria objeto de posição
            GPSDataObj pos = new GPSDataObj(currentLocation.getLongitude(), currentLocation.getLatitude());
            pos.setMock(isMock);
            pos.setAcuracia(currentLocation.getAccuracy());
            pos.setQuando(currentLocation.getTime());
            // On platforms without getElapsedRealtimeNanos, the NoSuchMethodError falls back to
            // System.nanoTime(). Any other error is logged, and nanoquando is left unset.
            try {
                pos.setNanoquando(currentLocation.getElapsedRealtimeNanos());
            } catch (NoSuchMethodError e) {
                pos.setNanoquando(System.nanoTime());
            } catch (Throwable t) {
                Crashlytics.logException(t);
            }

            if (currentLocation.hasSpeed()) {
                pos.setVelocidade(currentLocation.getSpeed());
            } else {
                // A fix without speed stores null rather than 0.
                pos.setVelocidade(null);
            }
            pos.addFluxo(fluxo + "]");

            retriever.didReceiveNewLocationFix(pos);

            // cria texto de log
            String logtxt = "GEO LOC NULL!";
            if (currentLocation != null) {
                logtxt = "" + currentLocation.getTime() + " " + currentLocation.getLatitude() + "/" + currentLocation.getLongitude() + "/" + currentLocation.getAccuracy();
            }

            Util.dlog(logtxt);

            TaxiSetupObj setup = TaxiSetupObj.carregar(this);
            // A logged-out user needs no tracking, so retrieval stops after this fix is delivered.
            if (!setup.getLogado()) {
                retriever.stopRetrieval();
            }
        } else {
            // No fix from the intent or the retriever, so updates are registered again.
            LocationGooglePlayRetriever.getInstance(this).setupLocationUpdates();
            Crashlytics.logException(new Exception("Erro ao tratar posição recebida."));
        }
    }
}
