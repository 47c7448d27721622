package br.com.solnevik.taxi.drivermachine.servico;

import android.content.Context;

import br.com.solnevik.taxi.drivermachine.obj.DefaultObj;
import br.com.solnevik.taxi.drivermachine.obj.json.LogoutTaxistaObj;
import br.com.solnevik.taxi.drivermachine.servico.core.CoreCommJ;
import br.com.solnevik.taxi.drivermachine.servico.core.ICallback;

import com.google.gson.Gson;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * Registers the driver's logout, with no progress dialog: the app closes right after sending.
 */
public class LogoutTaxistaService extends CoreCommJ {

    private static final String URL_LOGOUT = "taxista/logout";
    private static final String USER_ID = "user_id";
    private static final String LOGIN = "login";
    private static final String ID = "id";

    private LogoutTaxistaObj objeto;

    public LogoutTaxistaService(Context ctx, ICallback callback) {
        super(ctx, callback, URL_LOGOUT, false);
        // No progress dialog, because the app closes right after sending.
        setShowProgress(false);
    }

    @Override
    protected Serializable prepareToReceive(String jsonString) {
        Gson gson = new Gson();
        // The reply replaces objeto, so a later prepareToSend without a new enviar would send the
        // reply's fields.
        objeto = gson.fromJson(jsonString, LogoutTaxistaObj.class);
        return objeto;
    }

    @Override
    protected Map<String, Object> prepareToSend() {
        Map<String, Object> params = new HashMap<String, Object>();

        addParam(params, USER_ID, objeto.getUser_id());
        addParam(params, LOGIN, objeto.getLogin());
        addParam(params, ID, objeto.getId());
        return params;
    }

    /**
     * The session is already closed when this is sent, so the login goes in the Email-Key header
     * from the object.
     */
    public boolean enviar(DefaultObj dobj) {
        // objeto and the email header must both be set before super.enviar, since sending reads
        // them.
        objeto = (LogoutTaxistaObj) dobj;
        setEmail(objeto.getLogin());
        return super.enviar();
    }
}
