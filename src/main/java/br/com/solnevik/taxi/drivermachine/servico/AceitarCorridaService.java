/*
 * Accepts a ride request through the solicitacao/aceitar endpoint and attaches the device's
 * current coordinates. enviar stops the sound loop, drops repeated accepts, stores the object and
 * fills lat/lng from LocationGooglePlayRetriever before handing over to the base class. The base
 * class gets its parameters from prepareToSend. momentoAceite is static, so the repeat filter
 * covers every instance of this service.
 */
package br.com.solnevik.taxi.drivermachine.servico;

import android.content.Context;

import br.com.solnevik.taxi.drivermachine.gps.GPSDataObj;
import br.com.solnevik.taxi.drivermachine.obj.DefaultObj;
import br.com.solnevik.taxi.drivermachine.obj.json.AceitarCorridaObj;
import br.com.solnevik.taxi.drivermachine.servico.core.CoreCommJ;
import br.com.solnevik.taxi.drivermachine.servico.core.ICallback;
import br.com.solnevik.taxi.drivermachine.util.ManagerUtil;
import br.com.solnevik.taxi.drivermachine.util.location.LocationGooglePlayRetriever;

import com.google.gson.Gson;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class AceitarCorridaService extends CoreCommJ {

    private static final String URL = "solicitacao/aceitar";
    private static final String USER_ID = "user_id";
    private static final String TAXI_ID = "taxista_id";
    private static final String SOLICITACAO_ID = "id";
    private static final String LAT = "lat";
    private static final String LNG = "lng";
    private static final String VERSAO = "versao";
    private static final String ESTADO = "pos_aceite";
    /**
     * Time in milliseconds of the last accept that was actually sent. Because it starts at 0, the
     * first call always gets through.
     */
    private static long momentoAceite = 0l;
    private static final long OFFSET = 5000;
    private static long ultimoEstado = 0;

    private AceitarCorridaObj objeto;

    public AceitarCorridaService(Context ctx, ICallback listener) {
        super(ctx, listener, URL, false);
        setForceRetry(true);
        setShowProgress(true);
    }

    @Override
    protected Serializable prepareToReceive(String result) {
        objeto = new Gson().fromJson(result, AceitarCorridaObj.class);

        return objeto;
    }

    @Override
    protected Map<String, Object> prepareToSend() {
        Map<String, Object> map = new HashMap<String, Object>();
        addParam(map, USER_ID, objeto.getUser_id());
        addParam(map, TAXI_ID, objeto.getTaxista_id());
        addParam(map, VERSAO, objeto.getVersao());
        addParam(map, SOLICITACAO_ID, objeto.getId());
        addParam(map, ESTADO, objeto.getEstadoAceite());
        addParam(map, LAT, objeto.getLat());
        addParam(map, LNG, objeto.getLng());
        return map;
    }

    @Override
    public synchronized boolean enviar(DefaultObj object) {

        ManagerUtil.eliminarLoopSom();

        // A call with estadoAceite 0 that comes within OFFSET (5000 ms) of the last sent accept is
        // dropped, but it still returns true. Example: after a send at 100000, a call at 103000
        // gives 105000 > 103000 and is skipped, while a call at 106000 is sent. A non-zero
        // estadoAceite always sends and restarts the window.
        if (momentoAceite + OFFSET > System.currentTimeMillis() && ((AceitarCorridaObj)object).getEstadoAceite() == 0) {
            return true;
        } else {
            momentoAceite = System.currentTimeMillis();

            objeto = (AceitarCorridaObj) object;

            LocationGooglePlayRetriever locationGooglePlayRetriever = LocationGooglePlayRetriever.getInstance(ctx);

            // The coordinates are overwritten here, so any lat/lng the caller set is replaced by
            // the current fix.
            GPSDataObj gpsData = locationGooglePlayRetriever.getCurrentGPSData();
            objeto.setLat(gpsData.getLatitude());
            objeto.setLng(gpsData.getLongitude());

            return super.enviar();
        }
    }
}
