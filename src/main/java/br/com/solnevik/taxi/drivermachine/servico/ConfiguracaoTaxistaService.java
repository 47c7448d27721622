/*
 * Fetches driver configuration from the "configuracao" endpoint: enviar stores the request object,
 * prepareToSend turns its taxista_id into a parameter, and prepareToReceive parses the JSON reply
 * into a ConfiguracaoObj that is returned.
 */
package br.com.solnevik.taxi.drivermachine.servico;

import android.content.Context;

import br.com.solnevik.taxi.drivermachine.R;
import br.com.solnevik.taxi.drivermachine.obj.DefaultObj;
import br.com.solnevik.taxi.drivermachine.obj.json.ConfiguracaoObj;
import br.com.solnevik.taxi.drivermachine.servico.core.CoreCommJ;
import br.com.solnevik.taxi.drivermachine.servico.core.ICallback;
import br.com.solnevik.taxi.drivermachine.util.Util;

import com.google.gson.Gson;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class ConfiguracaoTaxistaService extends CoreCommJ {

    private static final String URL = "configuracao";

    private ConfiguracaoObj objeto;
    private static final String TAXISTA_ID = "taxista_id";

    public ConfiguracaoTaxistaService(Context ctx, ICallback callback) {
        super(ctx, callback, URL, true);
        setShowProgress(false);
    }

    @Override
    protected String getProgressMessage() {
        return ctx.getResources().getString(R.string.carregandoConfiguracoes);
    }

    @Override
    protected Serializable prepareToReceive(String jsonString) {
        Gson gson = new Gson();
        // The parsed reply replaces the request in objeto, so a later prepareToSend on this same
        // instance reads the taxista_id from the response.
        objeto = gson.fromJson(jsonString, ConfiguracaoObj.class);
        return objeto;
    }

    @Override
    protected Map<String, Object> prepareToSend() {
        Map<String, Object> params = new HashMap<String, Object>();

        // An empty taxista_id is left out, giving an empty parameter map.
        if (!Util.ehVazio(objeto.getTaxista_id())) {
            params.put(TAXISTA_ID, objeto.getTaxista_id());
        }
        return params;
    }

    public boolean enviar(DefaultObj dobj) {
        // Throws ClassCastException unless a ConfiguracaoObj is passed.
        objeto = (ConfiguracaoObj) dobj;
        return super.enviar();
    }

}
