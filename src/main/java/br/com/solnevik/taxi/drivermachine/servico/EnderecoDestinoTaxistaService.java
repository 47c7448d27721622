/*
 * Sends a request's destination data to "solicitacao/enderecoDestino" and parses the reply into an
 * EnderecoDestinoObj, with the progress display off.
 */
package br.com.solnevik.taxi.drivermachine.servico;

import android.content.Context;

import br.com.solnevik.taxi.drivermachine.R;
import br.com.solnevik.taxi.drivermachine.obj.DefaultObj;
import br.com.solnevik.taxi.drivermachine.obj.json.EnderecoDestinoObj;
import br.com.solnevik.taxi.drivermachine.servico.core.CoreCommJ;
import br.com.solnevik.taxi.drivermachine.servico.core.ICallback;

import com.google.gson.Gson;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class EnderecoDestinoTaxistaService extends CoreCommJ {

    private static final String URL = "solicitacao/enderecoDestino";
    private static final String USER_ID = "user_id";
    private static final String SOLICITACAO = "solicitacao";

    private EnderecoDestinoObj objeto;

    public EnderecoDestinoTaxistaService(Context ctx, ICallback callback) {
        // Built with the fourth constructor flag false, where the polling services pass true.
        super(ctx, callback, URL, false);
        setShowProgress(false);
    }

    @Override
    protected String getProgressMessage() {
        return ctx.getResources().getString(R.string.dadosVeiculo);
    }

    @Override
    protected Serializable prepareToReceive(String jsonString) {
        Gson gson = new Gson();
        // The reply replaces the request in objeto.
        objeto = gson.fromJson(jsonString, EnderecoDestinoObj.class);

        return objeto;
    }

    @Override
    protected Map<String, Object> prepareToSend() {
        Gson gson = new Gson();
        Map<String, Object> params = new HashMap<String, Object>();

        addParam(params, USER_ID, objeto.getUser_id());
        // Gson serializes the nested solicitacao into one JSON string, sent as the value of a
        // single "solicitacao" parameter beside user_id.
        addParam(params, SOLICITACAO, gson.toJson(objeto.getSolicitacao()));

        return params;
    }

    public boolean enviar(DefaultObj dobj) {
        // objeto must be set here because prepareToSend reads it; a non-EnderecoDestinoObj
        // argument throws ClassCastException.
        objeto = (EnderecoDestinoObj) dobj;
        return super.enviar();
    }
}
