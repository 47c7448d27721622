/*
 * Sends taxista_id and solicitacao_id, taken from a ConversaSolicitacaoObj, to
 * mensagem/conversaSolicitacao and shows a progress indicator meanwhile. Gson parses the JSON
 * reply into the same type for the callback. enviar stores the object, prepareToSend reads it, and
 * the reply then overwrites it.
 */
package br.com.solnevik.taxi.drivermachine.servico.mensageria;

import android.content.Context;

import br.com.solnevik.taxi.drivermachine.obj.DefaultObj;
import br.com.solnevik.taxi.drivermachine.obj.json.ConversaSolicitacaoObj;
import br.com.solnevik.taxi.drivermachine.servico.core.CoreCommJ;
import br.com.solnevik.taxi.drivermachine.servico.core.ICallback;

import com.google.gson.Gson;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class ConversaSolicitacaoService extends CoreCommJ {

    private ConversaSolicitacaoObj objeto;
    private static final String URL = "mensagem/conversaSolicitacao";

    private static final String TAXI_ID = "taxista_id";
    private static final String SOLICITACAO_ID = "solicitacao_id";

    public ConversaSolicitacaoService(Context context, ICallback callback) {
        super(context, callback, URL, true);
        setShowProgress(true);
    }

    @Override
    protected Serializable prepareToReceive(String json) {
        Gson gj = new Gson();
        // The parsed reply replaces objeto, so after a response the field holds the server's data,
        // not the object passed to enviar.
        objeto = gj.fromJson(json, ConversaSolicitacaoObj.class);
        return objeto;
    }

    @Override
    protected Map<String, Object> prepareToSend() {
        Map<String, Object> map = new HashMap<String, Object>();
        addParam(map, TAXI_ID, objeto.getTaxista_id());
        addParam(map, SOLICITACAO_ID, objeto.getSolicitacao_id());
        return map;
    }

    @Override
    public boolean enviar(DefaultObj obj) {
        // Stored first because prepareToSend reads its ids from this field; an object of another
        // DefaultObj type fails this cast.
        objeto = (ConversaSolicitacaoObj) obj;
        return super.enviar();
    }
}
