/*
 * Fetches a driver's registration record from taxista/pesquisa by id and parses it into
 * BuscarCadastroTaxistaObj. enviar stores the query object, and prepareToSend sends its user id
 * and the searched driver id. prepareToReceive replaces the stored object with the reply. The
 * progress text comes from the carregandoDados string resource.
 */
package br.com.solnevik.taxi.drivermachine.servico;

import android.content.Context;

import br.com.solnevik.taxi.drivermachine.R;
import br.com.solnevik.taxi.drivermachine.obj.DefaultObj;
import br.com.solnevik.taxi.drivermachine.obj.json.BuscarCadastroTaxistaObj;
import br.com.solnevik.taxi.drivermachine.servico.core.CoreCommJ;
import br.com.solnevik.taxi.drivermachine.servico.core.ICallback;

import com.google.gson.Gson;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class BuscarCadastroTaxistaService extends CoreCommJ {

    private static final String URL = "taxista/pesquisa";
    private static final String USER_ID = "user_id";
    /**
     * The searched driver's id is sent under the key id and is taken from the request object's
     * getId.
     */
    private static final String TAXISTA = "id";

    private BuscarCadastroTaxistaObj objeto;

    public BuscarCadastroTaxistaService(Context ctx, ICallback listener) {
        super(ctx, listener, URL, true);
        setShowProgress(true);
    }

    @Override
    protected String getProgressMessage() {
        return ctx.getResources().getString(R.string.carregandoDados);
    }

    @Override
    protected Serializable prepareToReceive(String result) {
        // After parsing, objeto holds the response. A later prepareToSend on this instance would
        // therefore read the response's ids unless enviar stores a new object first.
        objeto = new Gson().fromJson(result, BuscarCadastroTaxistaObj.class);
        return objeto;
    }

    @Override
    protected Map<String, Object> prepareToSend() {
        Map<String, Object> map = new HashMap<String, Object>();
        addParam(map, USER_ID, objeto.getUser_id());
        addParam(map, TAXISTA, objeto.getId());
        return map;
    }

    @Override
    public boolean enviar(DefaultObj object) {
        objeto = (BuscarCadastroTaxistaObj) object;

        return super.enviar();
    }

}
