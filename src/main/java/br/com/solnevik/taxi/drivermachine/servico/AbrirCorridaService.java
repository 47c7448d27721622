/*
 * Sends a new ride request to the solicitacao20/nova endpoint and parses the reply into an
 * AbrirCorridaObj. enviar stores the outgoing object in objeto, and prepareToSend reads objeto to
 * build the parameter map, so enviar has to run before the map is built. prepareToReceive then
 * replaces objeto with the parsed response.
 */
package br.com.solnevik.taxi.drivermachine.servico;

import android.content.Context;

import br.com.solnevik.taxi.drivermachine.obj.DefaultObj;
import br.com.solnevik.taxi.drivermachine.obj.json.AbrirCorridaObj;
import br.com.solnevik.taxi.drivermachine.servico.core.CoreCommJ;
import br.com.solnevik.taxi.drivermachine.servico.core.ICallback;

import com.google.gson.Gson;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class AbrirCorridaService extends CoreCommJ {

    private static final String URL_SOLICITAR_TAXI = "solicitacao20/nova";
    private static final String USER_ID = "user_id";
    private static final String TAXI_ID = "taxista_id";
    private static final String SOLICITACAO = "solicitacao";

    private AbrirCorridaObj objeto;
    
    public AbrirCorridaService(Context ctx, ICallback listener) {
        super(ctx, listener, URL_SOLICITAR_TAXI, false);
        setShowProgress(false);
    }

    @Override
    protected Serializable prepareToReceive(String result) {
        objeto = new Gson().fromJson(result, AbrirCorridaObj.class);
        return objeto;
    }

    @Override
    protected Map<String, Object> prepareToSend() {
        Map<String, Object> map = new HashMap<String, Object>();
        Gson gson = new Gson();
        addParam(map, USER_ID, objeto.getUser_id());
        addParam(map, TAXI_ID, objeto.getTaxista_id());
        // The nested request is serialized to a JSON string with Gson and sent as a single
        // parameter value. The user and driver ids go as plain values.
        addParam(map, SOLICITACAO, gson.toJson(objeto.getSolicitacao()));
        return map;
    }

    @Override
    public boolean enviar(DefaultObj object) {
        objeto = (AbrirCorridaObj) object;
        return super.enviar();
    }
}
