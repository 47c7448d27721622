/*
 * Looks up vehicle data at "veiculo/pesquisa" from a DadosVeiculoObj request and parses the reply
 * into a new DadosVeiculoObj, with the progress display off.
 */
package br.com.solnevik.taxi.drivermachine.servico;

import android.content.Context;

import br.com.solnevik.taxi.drivermachine.R;
import br.com.solnevik.taxi.drivermachine.obj.DefaultObj;
import br.com.solnevik.taxi.drivermachine.obj.json.DadosVeiculoObj;
import br.com.solnevik.taxi.drivermachine.servico.core.CoreCommJ;
import br.com.solnevik.taxi.drivermachine.servico.core.ICallback;
import br.com.solnevik.taxi.drivermachine.util.Util;

import com.google.gson.Gson;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class DadosVeiculoService extends CoreCommJ {

    private static final String URL = "veiculo/pesquisa";
    private static final String USER_ID = "user_id";
    private static final String PLACA = "placa";
    private static final String TAXISTA_ID = "taxista_id";

    private DadosVeiculoObj objeto;

    public DadosVeiculoService(Context ctx, ICallback callback) {
        super(ctx, callback, URL, true);
        setShowProgress(false);
    }

    @Override
    protected String getProgressMessage() {
        return ctx.getResources().getString(R.string.dadosVeiculo);
    }

    @Override
    protected Serializable prepareToReceive(String jsonString) {
        Gson gson = new Gson();
        // The response replaces the request in objeto, so this same instance would send the
        // response's fields on a later call.
        objeto = gson.fromJson(jsonString, DadosVeiculoObj.class);
        return objeto;
    }

    @Override
    protected Map<String, Object> prepareToSend() {
        Map<String, Object> params = new HashMap<String, Object>();

        // user_id always goes out, while placa and taxista_id are added only when not empty. A
        // request with only a plate sends user_id and placa; one with only a driver id sends
        // user_id and taxista_id.
        addParam(params, USER_ID, objeto.getUser_id());
        if (!Util.ehVazio(objeto.getPlaca())) {
            addParam(params, PLACA, objeto.getPlaca());
        }
        if (!Util.ehVazio(objeto.getTaxista_id())) {
            addParam(params, TAXISTA_ID, objeto.getTaxista_id());
        }
        return params;
    }

    public boolean enviar(DefaultObj dobj) {
        // Throws ClassCastException for any other DefaultObj type.
        objeto = (DadosVeiculoObj) dobj;
        return super.enviar();
    }
}
