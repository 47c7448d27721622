/*
 * Tells solicitacao20/vista that a driver has seen a ride request, sending the driver id and the
 * request id. enviar stores the AvistarCorridaObj that prepareToSend reads, and prepareToReceive
 * replaces it with the parsed reply. The constructor passes setForceRetry(true) to the base class.
 */
package br.com.solnevik.taxi.drivermachine.servico;

import android.content.Context;

import br.com.solnevik.taxi.drivermachine.obj.DefaultObj;
import br.com.solnevik.taxi.drivermachine.obj.json.AvistarCorridaObj;
import br.com.solnevik.taxi.drivermachine.servico.core.CoreCommJ;
import br.com.solnevik.taxi.drivermachine.servico.core.ICallback;

import com.google.gson.Gson;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class AvistarCorridaService extends CoreCommJ {

    private static final String URL = "solicitacao20/vista";
    private static final String TAXI_ID = "taxista_id";
    private static final String SOLICITACAO_ID = "id";

    private AvistarCorridaObj objeto;

    public AvistarCorridaService(Context ctx, ICallback listener) {
        super(ctx, listener, URL, false);
        setForceRetry(true);
        setShowProgress(false);
    }

    @Override
    protected Serializable prepareToReceive(String result) {
        objeto = new Gson().fromJson(result, AvistarCorridaObj.class);
        return objeto;
    }

    @Override
    protected Map<String, Object> prepareToSend() {
        Map<String, Object> map = new HashMap<String, Object>();
        addParam(map, TAXI_ID, objeto.getTaxista_id());
        // The ride request's id is sent under the plain key id.
        addParam(map, SOLICITACAO_ID, objeto.getId());
        return map;
    }

    @Override
    public boolean enviar(DefaultObj object) {
        // The cast throws ClassCastException if a different DefaultObj subtype is passed.
        objeto = (AvistarCorridaObj) object;
        return super.enviar();
    }
}
