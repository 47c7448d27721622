/*
 * Requests a driver's pending rides: enviar stores the request object, prepareToSend sends its
 * user_id and taxista_id, and prepareToReceive parses the reply into a CorridasPendentesObj, with
 * the progress display switched on.
 */
package br.com.solnevik.taxi.drivermachine.servico;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import br.com.solnevik.taxi.drivermachine.obj.DefaultObj;
import br.com.solnevik.taxi.drivermachine.obj.json.CorridasPendentesObj;
import br.com.solnevik.taxi.drivermachine.servico.core.CoreCommJ;
import br.com.solnevik.taxi.drivermachine.servico.core.ICallback;
import br.com.solnevik.taxi.drivermachine.util.ManagerUtil;

import com.google.gson.Gson;

import java.io.Serializable;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;

public class CorridasPendentesService extends CoreCommJ {

    private static final String URL = "solicitacao20/listaPendentes";
    private static final String USER_ID = "user_id";
    private static final String TAXI_ID = "taxista_id";

    /**
     * Static, so one set of request ids is shared by every instance; it stays null until the first
     * reply is parsed.
     */
    private static HashSet<String> listaSolicitacaoID = null;

    private CorridasPendentesObj objeto;

    public CorridasPendentesService(Context ctx, ICallback callback) {
        super(ctx, callback, URL, true);
        setShowProgress(true);
    }

    @Override
    protected Serializable prepareToReceive(String jsonString) {
        Gson gson = new Gson();
        objeto = gson.fromJson(jsonString, CorridasPendentesObj.class);

        // Created lazily on the first reply and kept afterwards; later replies do not reset it.
        if (listaSolicitacaoID == null) {
            listaSolicitacaoID = new HashSet<String>();
        }
        return objeto;
    }

    private void tocarSom() {
        ManagerUtil.prepareFXSound(ctx);

        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                ManagerUtil.playBipSolicitacaoPendente();
            }
        }, 1000);
    }

    private boolean colocarSolicitacaoPendenteNaLista(CorridasPendentesObj.CorridaPendenteJson[] pendentes) {

        if (pendentes == null || pendentes.length == 0){
            return false;
        }
        boolean mudou = false;
        for (CorridasPendentesObj.CorridaPendenteJson pend: pendentes) {
            if (listaSolicitacaoID.add(pend.getId())) {
                mudou = true;
            }
        }
        return mudou;
    }

    @Override
    protected Map<String, Object> prepareToSend() {
        Map<String, Object> params = new HashMap<String, Object>();

        // Reads objeto, so enviar must have stored a CorridasPendentesObj first or this
        // dereferences null.
        addParam(params, USER_ID, objeto.getUser_id());
        addParam(params, TAXI_ID, objeto.getTaxista_id());

        return params;
    }

    public boolean enviar(DefaultObj dobj) {
        // Any other DefaultObj subtype throws ClassCastException here.
        objeto = (CorridasPendentesObj) dobj;
        return super.enviar();
    }
}
