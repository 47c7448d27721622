/*
 * Posts a request's solicitacao object to "solicitacao/autorizar" as user_id plus that object
 * serialized to JSON, and parses the reply into an EnviarFinalizacaoObj while the progress display
 * is on.
 */
package br.com.solnevik.taxi.drivermachine.servico;

import android.content.Context;

import br.com.solnevik.taxi.drivermachine.obj.DefaultObj;
import br.com.solnevik.taxi.drivermachine.obj.json.EnviarFinalizacaoObj;
import br.com.solnevik.taxi.drivermachine.servico.core.CoreCommJ;
import br.com.solnevik.taxi.drivermachine.servico.core.ICallback;

import com.google.gson.Gson;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class EnviarFinalizacaoService extends CoreCommJ {

    private static final String URL = "solicitacao/autorizar";
    private static final String USER_ID = "user_id";
    private static final String SOLICITACAO = "solicitacao";

    private EnviarFinalizacaoObj objeto;

    public EnviarFinalizacaoService(Context ctx, ICallback callback) {
        super(ctx, callback, URL, false);
        setShowProgress(true);
    }

    @Override
    protected Serializable prepareToReceive(String jsonString) {
        Gson gson = new Gson();
        // The reply replaces the request in objeto.
        objeto = gson.fromJson(jsonString, EnviarFinalizacaoObj.class);

        return objeto;
    }

    @Override
    protected Map<String, Object> prepareToSend() {
        Gson gson = new Gson();
        Map<String, Object> params = new HashMap<String, Object>();

        addParam(params, USER_ID, objeto.getUser_id());
        // Gson turns the whole solicitacao into one JSON string, so the server receives it as a
        // single parameter value rather than as separate fields.
        addParam(params, SOLICITACAO, gson.toJson(objeto.getSolicitacao()));

        return params;
    }

    public boolean enviar(DefaultObj dobj) {
        // Must run before prepareToSend; any other DefaultObj type throws ClassCastException.
        objeto = (EnviarFinalizacaoObj) dobj;
        return super.enviar();
    }
}
