/*
 * Asks solicitacao/pendenteAutorizacao for a driver's pending-authorization request. enviar stores
 * an AutorizacaoPendenteObj, and prepareToSend sends its user and driver ids. The reply is parsed
 * into a separate DetalhesCorridaClienteObj held in obj, so objeto keeps the request.
 */
package br.com.solnevik.taxi.drivermachine.servico;

import android.content.Context;

import br.com.solnevik.taxi.drivermachine.obj.DefaultObj;
import br.com.solnevik.taxi.drivermachine.obj.json.AutorizacaoPendenteObj;
import br.com.solnevik.taxi.drivermachine.obj.json.DetalhesCorridaClienteObj;
import br.com.solnevik.taxi.drivermachine.servico.core.CoreCommJ;
import br.com.solnevik.taxi.drivermachine.servico.core.ICallback;

import com.google.gson.Gson;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class AutorizacaoPendenteService extends CoreCommJ {

    private static final String URL = "solicitacao/pendenteAutorizacao";
    private static final String USER_ID = "user_id";
    private static final String TAXISTA_ID = "taxista_id";

    private AutorizacaoPendenteObj objeto;
    /**
     * Receives the parsed reply. It is kept apart from objeto because the response type differs
     * from the request type.
     */
    private DetalhesCorridaClienteObj obj;

    public AutorizacaoPendenteService(Context ctx, ICallback listener) {
        super(ctx, listener, URL, true);
        setShowProgress(true);
    }

    @Override
    protected Serializable prepareToReceive(String result) {
        obj = new Gson().fromJson(result, DetalhesCorridaClienteObj.class);
        return obj;
    }

    @Override
    protected Map<String, Object> prepareToSend() {
        Map<String, Object> map = new HashMap<String, Object>();
        // Only the two ids are sent, and any other field of the request object is ignored.
        addParam(map, USER_ID, objeto.getUser_id());
        addParam(map, TAXISTA_ID, objeto.getTaxista_id());
        return map;
    }

    @Override
    public boolean enviar(DefaultObj object) {
        objeto = (AutorizacaoPendenteObj) object;
        return super.enviar();
    }
}
