/*
 * Loads the cities of a state from the cidade endpoint. enviar stores a CidadeObj carrying the
 * state id, and prepareToSend sends only uf_id. prepareToReceive replaces the stored object with
 * the parsed reply.
 */
package br.com.solnevik.taxi.drivermachine.servico;

import android.content.Context;

import br.com.solnevik.taxi.drivermachine.obj.DefaultObj;
import br.com.solnevik.taxi.drivermachine.obj.json.CidadeObj;
import br.com.solnevik.taxi.drivermachine.servico.core.CoreCommJ;
import br.com.solnevik.taxi.drivermachine.servico.core.ICallback;

import com.google.gson.Gson;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class CidadeService extends CoreCommJ {

    private static final String URL_CIDADE = "cidade";
    private static final String UF_ID = "uf_id";

    private CidadeObj objeto;

    public CidadeService(Context ctx, ICallback listener) {
        super(ctx, listener, URL_CIDADE, true);
        setShowProgress(true);
    }

    @Override
    protected Serializable prepareToReceive(String result) {
        objeto = new Gson().fromJson(result, CidadeObj.class);
        return objeto;
    }

    @Override
    protected Map<String, Object> prepareToSend() {
        Map<String, Object> map = new HashMap<String, Object>();
        // uf_id is the only parameter, so the request object needs nothing else set.
        addParam(map, UF_ID, objeto.getUf_id());
        return map;
    }

    @Override
    public boolean enviar(DefaultObj object) {
        // Passing a different DefaultObj subtype fails here with ClassCastException.
        objeto = (CidadeObj) object;

        return super.enviar();
    }
}
