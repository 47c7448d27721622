/*
 * Sends taxista_id, conversa_id and primeira from a ListaAnterioresObj to mensagem/listaAnteriores
 * and parses the JSON reply into the same type for the callback, with a progress indicator shown.
 * enviar must run first so that objeto is set when prepareToSend reads it, and the parsed reply
 * then replaces objeto.
 */
package br.com.solnevik.taxi.drivermachine.servico.mensageria;

import android.content.Context;

import br.com.solnevik.taxi.drivermachine.obj.DefaultObj;
import br.com.solnevik.taxi.drivermachine.obj.json.ListaAnterioresObj;
import br.com.solnevik.taxi.drivermachine.servico.core.CoreCommJ;
import br.com.solnevik.taxi.drivermachine.servico.core.ICallback;

import com.google.gson.Gson;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class ListaAnterioresService extends CoreCommJ {

    private ListaAnterioresObj objeto;
    private static final String URL = "mensagem/listaAnteriores";

    private static final String TAXI_ID = "taxista_id";
    private static final String CONVERSA_ID = "conversa_id";
    private static final String PRIMEIRA = "primeira";

    public ListaAnterioresService(Context context, ICallback callback) {
        super(context, callback, URL, true);
        setShowProgress(true);
    }

    @Override
    protected Serializable prepareToReceive(String json) {
        Gson gj = new Gson();
        objeto = gj.fromJson(json, ListaAnterioresObj.class);
        return objeto;
    }

    @Override
    protected Map<String, Object> prepareToSend() {
        Map<String, Object> map = new HashMap<String, Object>();
        addParam(map, TAXI_ID, objeto.getTaxista_id());
        addParam(map, CONVERSA_ID, objeto.getConversa_id());
        // Each call builds a fresh map, so values from an earlier send are never carried over.
        addParam(map, PRIMEIRA, objeto.getPrimeira());
        return map;
    }

    @Override
    public boolean enviar(DefaultObj obj) {
        objeto = (ListaAnterioresObj) obj;
        return super.enviar();
    }
}
