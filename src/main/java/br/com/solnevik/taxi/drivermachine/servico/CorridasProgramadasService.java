/*
 * Requests a driver's scheduled rides: enviar stores the request, prepareToSend sends its user_id
 * and taxista_id through addParam, and prepareToReceive parses the JSON reply into a
 * CorridasProgramadasObj that replaces the request in objeto.
 */
package br.com.solnevik.taxi.drivermachine.servico;

import android.content.Context;

import br.com.solnevik.taxi.drivermachine.obj.DefaultObj;
import br.com.solnevik.taxi.drivermachine.obj.json.CorridasProgramadasObj;
import br.com.solnevik.taxi.drivermachine.servico.core.CoreCommJ;
import br.com.solnevik.taxi.drivermachine.servico.core.ICallback;

import com.google.gson.Gson;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class CorridasProgramadasService extends CoreCommJ {

    private static final String URL = "solicitacao20/listaProgramadas";
    private static final String USER_ID = "user_id";
    private static final String TAXI_ID = "taxista_id";

    private CorridasProgramadasObj objeto;

    public CorridasProgramadasService(Context ctx, ICallback callback) {
        super(ctx, callback, URL, true);
        setShowProgress(true);
    }

    @Override
    protected Serializable prepareToReceive(String jsonString) {
        Gson gson = new Gson();
        objeto = gson.fromJson(jsonString, CorridasProgramadasObj.class);
        return objeto;
    }

    @Override
    protected Map<String, Object> prepareToSend() {
        Map<String, Object> params = new HashMap<String, Object>();

        addParam(params, USER_ID, objeto.getUser_id());
        addParam(params, TAXI_ID, objeto.getTaxista_id());

        return params;
    }

    public boolean enviar(DefaultObj dobj) {
        // Must run before prepareToSend, which reads objeto; any other DefaultObj type throws
        // ClassCastException.
        objeto = (CorridasProgramadasObj) dobj;
        return super.enviar();
    }
}
