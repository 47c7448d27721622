/*
 * Sends only taxista_id from a ListaConversasObj to mensagem/listaConversas, with a progress
 * indicator shown. Gson parses the JSON reply into a ListaConversasObj that goes to the callback.
 * enviar casts and stores the object, prepareToSend reads it, and the reply overwrites it.
 */
package br.com.solnevik.taxi.drivermachine.servico.mensageria;

import android.content.Context;

import br.com.solnevik.taxi.drivermachine.obj.DefaultObj;
import br.com.solnevik.taxi.drivermachine.obj.json.ListaConversasObj;
import br.com.solnevik.taxi.drivermachine.servico.core.CoreCommJ;
import br.com.solnevik.taxi.drivermachine.servico.core.ICallback;

import com.google.gson.Gson;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class ListaConversasService extends CoreCommJ {

    private ListaConversasObj objeto;
    private static final String URL = "mensagem/listaConversas";

    private static final String TAXI_ID = "taxista_id";

    public ListaConversasService(Context context, ICallback callback) {
        super(context, callback, URL, true);
        setShowProgress(true);
    }

    @Override
    protected Serializable prepareToReceive(String json) {
        Gson gj = new Gson();
        objeto = gj.fromJson(json, ListaConversasObj.class);
        return objeto;
    }

    @Override
    protected Map<String, Object> prepareToSend() {
        Map<String, Object> map = new HashMap<String, Object>();
        addParam(map, TAXI_ID, objeto.getTaxista_id());
        return map;
    }

    @Override
    public boolean enviar(DefaultObj obj) {
        // A DefaultObj of any other type fails this cast with a ClassCastException before anything
        // is sent.
        objeto = (ListaConversasObj) obj;
        return super.enviar();
    }
}
