/*
 * Sends a login to "taxista/esqueci" together with user_id and parses the JSON reply into an
 * EsqueciSenhaObj, with the progress display on.
 */
package br.com.solnevik.taxi.drivermachine.servico;

import android.content.Context;

import br.com.solnevik.taxi.drivermachine.obj.DefaultObj;
import br.com.solnevik.taxi.drivermachine.obj.json.EsqueciSenhaObj;
import br.com.solnevik.taxi.drivermachine.servico.core.CoreCommJ;
import br.com.solnevik.taxi.drivermachine.servico.core.ICallback;

import com.google.gson.Gson;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class EsqueciSenhaService extends CoreCommJ {

    private static final String URL_ESQUECI = "taxista/esqueci";
    private static final String USER_ID = "user_id";
    private static final String LOGIN = "login";

    private EsqueciSenhaObj objeto;

    public EsqueciSenhaService(Context ctx, ICallback callback) {
        super(ctx, callback, URL_ESQUECI, false);
        setShowProgress(true);
    }

    @Override
    protected Serializable prepareToReceive(String jsonString) {
        Gson gson = new Gson();
        // The reply replaces the request in objeto.
        objeto = gson.fromJson(jsonString, EsqueciSenhaObj.class);
        return objeto;
    }

    @Override
    protected Map<String, Object> prepareToSend() {
        Map<String, Object> params = new HashMap<String, Object>();

        addParam(params, USER_ID, objeto.getUser_id());
        // The login goes through addParam just like user_id, with no empty check in this class.
        addParam(params, LOGIN, objeto.getLogin());
        return params;
    }

    public boolean enviar(DefaultObj dobj) {
        // Must run before prepareToSend, which reads objeto; any other DefaultObj type throws
        // ClassCastException.
        objeto = (EsqueciSenhaObj) dobj;
        return super.enviar();
    }
}
