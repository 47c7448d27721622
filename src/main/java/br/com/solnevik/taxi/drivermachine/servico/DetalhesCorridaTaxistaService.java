/*
 * Fetches the details of one ride for a driver. prepareToSend builds the user_id and taxista_id
 * parameters, plus an optional id, and keeps copies of those three values. prepareToReceive parses
 * the reply and writes the copies back onto the parsed object. enviar returns false without
 * sending while the device is offline.
 */
package br.com.solnevik.taxi.drivermachine.servico;

import android.content.Context;

import br.com.solnevik.taxi.drivermachine.R;
import br.com.solnevik.taxi.drivermachine.obj.DefaultObj;
import br.com.solnevik.taxi.drivermachine.obj.json.DetalhesCorridaTaxistaObj;
import br.com.solnevik.taxi.drivermachine.obj.shared.SolicitacaoSetupObj;
import br.com.solnevik.taxi.drivermachine.servico.core.CoreCommJ;
import br.com.solnevik.taxi.drivermachine.servico.core.ICallback;
import br.com.solnevik.taxi.drivermachine.util.ManagerUtil;
import br.com.solnevik.taxi.drivermachine.util.Util;

import com.google.gson.Gson;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class DetalhesCorridaTaxistaService extends CoreCommJ {

    private static final String URL_DETALHES = "solicitacao20/detalhes";
    private static final String USER_ID = "user_id";
    private static final String TAXI_ID = "taxista_id";
    private static final String SOLICITACAO_ID = "id";

    private DetalhesCorridaTaxistaObj objeto;

    /**
     * Snapshot of the request ids taken in prepareToSend; it is needed because objeto is replaced
     * by the parsed reply before they are written back.
     */
    private String t_id;
    private String u_id;
    private String s_id;

    private boolean retry = false;

    public DetalhesCorridaTaxistaService(Context ctx, boolean mostrarBox, ICallback callback) {
        super(ctx, callback, URL_DETALHES, true);
        setShowProgress(mostrarBox);
    }

    @Override
    protected String getProgressMessage() {
        if (retry) {
            return ctx.getResources().getString(R.string.internetRuim);
        }
        return super.getProgressMessage();
    }

    @Override
    protected Serializable prepareToReceive(String jsonString) {
        Gson gson = new Gson();
        objeto = gson.fromJson(jsonString, DetalhesCorridaTaxistaObj.class);

        objeto.setTaxista_id(t_id);
        // The reply's own id is kept when the request had no id, while taxista_id and user_id are
        // always overwritten, even with null.
        if (!Util.ehVazio(s_id)) {
            objeto.setId(s_id);
        }
        objeto.setUser_id(u_id);
        return objeto;
    }

    @Override
    protected Map<String, Object> prepareToSend() {
        Map<String, Object> params = new HashMap<String, Object>();

        addParam(params, USER_ID, objeto.getUser_id());
        addParam(params, TAXI_ID, objeto.getTaxista_id());

        // An empty id is not sent, so the request then carries only user_id and taxista_id.
        if (!Util.ehVazio(objeto.getId())) {
            addParam(params, SOLICITACAO_ID, objeto.getId());
        }

        t_id = objeto.getTaxista_id();
        u_id = objeto.getUser_id();
        s_id = objeto.getId();

        return params;
    }

    public boolean enviar(DefaultObj dobj) {

        // Returns false before objeto or the setup flag is touched, so an offline call leaves the
        // previous request in place.
        if (!ManagerUtil.isDeviceOnline(ctx)) {
            return false;
        }
        objeto = (DetalhesCorridaTaxistaObj) dobj;
        SolicitacaoSetupObj solicitacaoSetup = SolicitacaoSetupObj.carregar(ctx);
        // The modification flag in SolicitacaoSetupObj is cleared only when the request is
        // actually about to go out.
        solicitacaoSetup.clearHouveModificacao();
        return super.enviar();
    }
}
