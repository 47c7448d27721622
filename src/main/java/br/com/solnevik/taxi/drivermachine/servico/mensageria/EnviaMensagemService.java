/*
 * Sends taxista_id, conversa_id and texto from a ListaMensagensObj to mensagem/enviaMensagem and
 * parses the JSON reply back into a ListaMensagensObj for the callback. enviar records the object,
 * prepareToSend builds a new map from it, and prepareToReceive replaces it with the reply. Unlike
 * the other message services here, it turns the progress indicator off and passes false to the
 * base constructor.
 */
package br.com.solnevik.taxi.drivermachine.servico.mensageria;

import android.content.Context;

import br.com.solnevik.taxi.drivermachine.obj.DefaultObj;
import br.com.solnevik.taxi.drivermachine.obj.json.ListaMensagensObj;
import br.com.solnevik.taxi.drivermachine.servico.core.CoreCommJ;
import br.com.solnevik.taxi.drivermachine.servico.core.ICallback;

import com.google.gson.Gson;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class EnviaMensagemService extends CoreCommJ {

    private ListaMensagensObj objeto;
    private static final String URL = "mensagem/enviaMensagem";

    private static final String TAXI_ID = "taxista_id";
    private static final String CONVERSA_ID = "conversa_id";
    private static final String TEXTO = "texto";

    public EnviaMensagemService(Context context, ICallback callback) {
        super(context, callback, URL, false);
        setShowProgress(false);
    }

    @Override
    protected Serializable prepareToReceive(String json) {
        Gson gj = new Gson();
        // Request and reply share the ListaMensagensObj type, so the reply simply overwrites the
        // object that was sent.
        objeto = gj.fromJson(json, ListaMensagensObj.class);
        return objeto;
    }

    @Override
    protected Map<String, Object> prepareToSend() {
        Map<String, Object> map = new HashMap<String, Object>();
        addParam(map, TAXI_ID, objeto.getTaxista_id());
        addParam(map, CONVERSA_ID, objeto.getConversa_id());
        addParam(map, TEXTO, objeto.getTexto());
        return map;
    }

    @Override
    public boolean enviar(DefaultObj obj) {
        objeto = (ListaMensagensObj) obj;
        return super.enviar();
    }
}
