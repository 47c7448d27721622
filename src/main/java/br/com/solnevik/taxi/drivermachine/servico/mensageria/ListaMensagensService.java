/*
 * Sends taxista_id, conversa_id and ultima from a ListaMensagensObj to mensagem/listaMensagens and
 * parses the JSON reply into the same type for the callback, with a progress indicator shown. The
 * object given to enviar is kept in objeto for prepareToSend, and prepareToReceive replaces it
 * with the reply, so objeto holds the reply once a response is in.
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

public class ListaMensagensService extends CoreCommJ {

    private ListaMensagensObj objeto;
    private static final String URL = "mensagem/listaMensagens";

    private static final String TAXI_ID = "taxista_id";
    private static final String CONVERSA_ID = "conversa_id";
    private static final String ULTIMA = "ultima";

    public ListaMensagensService(Context context, ICallback callback) {
        super(context, callback, URL, true);
        setShowProgress(true);
    }

    @Override
    protected Serializable prepareToReceive(String json) {
        Gson gj = new Gson();
        objeto = gj.fromJson(json, ListaMensagensObj.class);
        return objeto;
    }

    @Override
    protected Map<String, Object> prepareToSend() {
        Map<String, Object> map = new HashMap<String, Object>();
        addParam(map, TAXI_ID, objeto.getTaxista_id());
        addParam(map, CONVERSA_ID, objeto.getConversa_id());
        addParam(map, ULTIMA, objeto.getUltima());
        return map;
    }

    @Override
    public boolean enviar(DefaultObj obj) {
        // Set before super.enviar() so prepareToSend finds the ids; an instance of another
        // DefaultObj type throws here.
        objeto = (ListaMensagensObj) obj;
        return super.enviar();
    }
}
