/*
 * Cancels a ride through solicitacao/cancelamento, sending the reason, the driver's position, the
 * app version and whether the cancellation message was confirmed. enviar first flags
 * SolicitacaoSetupObj as modified, then fills latitude, longitude and version on the request
 * before the base class sends it. prepareToSend maps those fields, and prepareToReceive parses the
 * reply into a CancelarCorridaTaxiObj.
 */
package br.com.solnevik.taxi.drivermachine.servico;

import android.content.Context;

import br.com.solnevik.taxi.drivermachine.obj.DefaultObj;
import br.com.solnevik.taxi.drivermachine.obj.json.CancelarCorridaTaxiObj;
import br.com.solnevik.taxi.drivermachine.obj.shared.SolicitacaoSetupObj;
import br.com.solnevik.taxi.drivermachine.servico.core.CoreCommJ;
import br.com.solnevik.taxi.drivermachine.servico.core.ICallback;
import br.com.solnevik.taxi.drivermachine.util.ManagerUtil;
import br.com.solnevik.taxi.drivermachine.util.location.LocationGooglePlayRetriever;

import com.google.gson.Gson;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class CancelarCorridaTaxiService extends CoreCommJ {
    
    private static final String URL = "solicitacao/cancelamento";
    private static final String USER_ID = "user_id";
    private static final String TAXI_ID = "taxista_id";
    private static final String SOLICITACAO_ID = "id";
    private static final String MOTIVO_CANCELAMENTO_ID = "motivo_cancelamento_id";
    private static final String LATITUDE = "lat";
    private static final String LONGITUDE = "lng";
    private static final String VERSAO = "versao";
    private static final String CONFIRMOU_MENSAGEM_CANCELAMENTO = "confirmou_mensagem_cancelamento";
    
    private CancelarCorridaTaxiObj objeto;
    
    public CancelarCorridaTaxiService(Context ctx, ICallback listener) {
        super(ctx, listener, URL, false);
        setShowProgress(true);
    }

    @Override
    protected Serializable prepareToReceive(String result) {
        objeto = new Gson().fromJson(result, CancelarCorridaTaxiObj.class);
        return objeto;
    }

    @Override
    protected Map<String, Object> prepareToSend() {
        Map<String, Object> map = new HashMap<String, Object>();
        addParam(map, USER_ID, objeto.getUser_id());
        addParam(map, TAXI_ID, objeto.getTaxista_id());
        addParam(map, SOLICITACAO_ID, objeto.getId());
        addParam(map, MOTIVO_CANCELAMENTO_ID, objeto.getMotivo_cancelamento_id());
        addParam(map, LATITUDE, objeto.getLatitude());
        addParam(map, LONGITUDE, objeto.getLongitude());
        // The confirmation flag is passed through exactly as the caller set it.
        addParam(map, CONFIRMOU_MENSAGEM_CANCELAMENTO, objeto.getConfirmouMensagemCancelamento());
        addParam(map, VERSAO, objeto.getVersao());
        return map;
    }

    @Override
    public boolean enviar(DefaultObj object) {
        objeto = (CancelarCorridaTaxiObj) object;

        SolicitacaoSetupObj solicitacaoSetupObj = SolicitacaoSetupObj.carregar(ctx);
        // The local request state is marked as changed before the network call, so the flag is set
        // whatever the outcome of the cancellation request.
        solicitacaoSetupObj.setHouveModificacao();

        LocationGooglePlayRetriever locationGooglePlayRetriever = LocationGooglePlayRetriever.getInstance(ctx);

        // The coordinates come from the current GPS fix at send time and replace any the caller
        // set. getCurrentGPSData is called once for each coordinate.
        objeto.setLatitude(locationGooglePlayRetriever.getCurrentGPSData().getLatitude());
        objeto.setLongitude(locationGooglePlayRetriever.getCurrentGPSData().getLongitude());
        // The app version is filled here as well, so callers do not need to set it.
        objeto.setVersao(ManagerUtil.getAppVersion(ctx));

        return super.enviar();
    }

}
