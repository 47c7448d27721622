/*
 * Fetches driver details for a request via "solicitacao/detalhesTaxista", sending user_id,
 * cliente_id and id, and restores those same three values onto the parsed reply.
 */
package br.com.solnevik.taxi.drivermachine.servico;

import android.content.Context;

import br.com.solnevik.taxi.drivermachine.obj.DefaultObj;
import br.com.solnevik.taxi.drivermachine.obj.json.DetalhesTaxistaObj;
import br.com.solnevik.taxi.drivermachine.servico.core.CoreCommJ;
import br.com.solnevik.taxi.drivermachine.servico.core.ICallback;

import com.google.gson.Gson;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class DetalhesTaxistaService extends CoreCommJ {

    private static final String URL_DETALHES = "solicitacao/detalhesTaxista";
    private static final String USER_ID = "user_id";
    private static final String CLIENTE_ID = "cliente_id";
    private static final String SOLICITACAO_ID = "id";

    private DetalhesTaxistaObj objeto;

    /**
     * Copies of the request ids, saved in prepareToSend and reapplied in prepareToReceive after
     * objeto has been replaced by the reply.
     */
    private String c_id;
    private String u_id;
    private String s_id;

    public DetalhesTaxistaService(Context ctx, ICallback callback) {
        super(ctx, callback, URL_DETALHES, true);
        setShowProgress(true);
    }

    @Override
    protected Serializable prepareToReceive(String jsonString) {
        Gson gson = new Gson();
        objeto = gson.fromJson(jsonString, DetalhesTaxistaObj.class);

        // All three ids are overwritten unconditionally, so any id, cliente_id or user_id in the
        // reply never reaches the caller.
        objeto.setCliente_id(c_id);
        objeto.setId(s_id);
        objeto.setUser_id(u_id);
        return objeto;
    }

    @Override
    protected Map<String, Object> prepareToSend() {
        Map<String, Object> params = new HashMap<String, Object>();

        addParam(params, USER_ID, objeto.getUser_id());
        addParam(params, CLIENTE_ID, objeto.getCliente_id());
        // Unlike the optional fields in the other services, all three parameters are passed to
        // addParam whatever their value.
        addParam(params, SOLICITACAO_ID, objeto.getId());

        c_id = objeto.getCliente_id();
        u_id = objeto.getUser_id();
        s_id = objeto.getId();

        return params;
    }

    public boolean enviar(DefaultObj dobj) {
        objeto = (DetalhesTaxistaObj) dobj;
        return super.enviar();
    }
}
