/*
 * Builds the request for ending a ride on top of CoreCommJ. enviar stores the FinalizarCorridaObj
 * and then super.enviar runs the shared send path, while the two overrides supply the parameters
 * and parse the reply. objeto is set only by enviar, so prepareToSend depends on enviar having
 * been called first.
 */
package br.com.solnevik.taxi.drivermachine.servico;

import android.content.Context;

import br.com.solnevik.taxi.drivermachine.obj.DefaultObj;
import br.com.solnevik.taxi.drivermachine.obj.json.FinalizarCorridaObj;
import br.com.solnevik.taxi.drivermachine.servico.core.CoreCommJ;
import br.com.solnevik.taxi.drivermachine.servico.core.ICallback;

import com.google.gson.Gson;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * Sends the finished ride (values, meter and route) as one JSON parameter, with the progress
 * dialog shown; the reply carries the payment status.
 */
public class FinalizarCorridaService extends CoreCommJ {

    private static final String URL_FINALIZAR = "solicitacao/finalizar";
    private static final String USER_ID = "user_id";
    private static final String SOLICITACAO = "solicitacao";

    private FinalizarCorridaObj objeto;

    public FinalizarCorridaService(Context ctx, ICallback callback) {
        super(ctx, callback, URL_FINALIZAR, false);
        setShowProgress(true);
    }

    @Override
    protected Serializable prepareToReceive(String jsonString) {
        Gson gson = new Gson();
        // The reply is parsed into the same class used for the request.
        return gson.fromJson(jsonString, FinalizarCorridaObj.class);
    }

    @Override
    protected Map<String, Object> prepareToSend() {
        Gson gson = new Gson();
        Map<String, Object> params = new HashMap<String, Object>();

        addParam(params, USER_ID, objeto.getUser_id());
        addParam(params, SOLICITACAO, gson.toJson(objeto.getSolicitacao()));
        return params;
    }

    public boolean enviar(DefaultObj dobj) {
        // Any other DefaultObj subtype fails this cast with ClassCastException.
        objeto = (FinalizarCorridaObj) dobj;
        return super.enviar();
    }
}
