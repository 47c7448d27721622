/*
 * Reports a driver status change to taxi/status together with device details, then applies the
 * server reply to local state. enviar stores the request and fills in IMEI, model, app version and
 * OS version. prepareToSend adds those, the network operator name and, when configured, the root
 * check. prepareToReceive keeps the requested status, updates the status-bar icon, may log out and
 * stop services when the server forces a logout, and stores the active-driver count in
 * TaxiSetupObj before broadcasting it.
 */
package br.com.solnevik.taxi.drivermachine.servico;

import android.content.Context;
import android.telephony.TelephonyManager;

import br.com.solnevik.taxi.drivermachine.obj.DefaultObj;
import br.com.solnevik.taxi.drivermachine.obj.GCM.MessageController;
import br.com.solnevik.taxi.drivermachine.obj.enumerator.StatusTaxiEnum;
import br.com.solnevik.taxi.drivermachine.obj.json.AlterarStatusTaxiObj;
import br.com.solnevik.taxi.drivermachine.obj.shared.ConfiguracaoTaxistaSetupObj;
import br.com.solnevik.taxi.drivermachine.obj.shared.TaxiSetupObj;
import br.com.solnevik.taxi.drivermachine.servico.core.CoreCommJ;
import br.com.solnevik.taxi.drivermachine.servico.core.ICallback;
import br.com.solnevik.taxi.drivermachine.util.ManagerUtil;
import br.com.solnevik.taxi.drivermachine.util.Util;

import com.google.gson.Gson;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class AlterarStatusTaxiService extends CoreCommJ {

    private static final String URL = "taxi/status";
    private static final String USER_ID = "user_id";
    private static final String TAXI_ID = "taxista_id";
    private static final String STATUS = "status";
    private static final String IMEI = "imei";
    private static final String MODELO = "modelo";
    private static final String VERSAO = "versao";
    private static final String VERSAO_SO = "versao_so";
    private static final String BOTAO_PRESSIONADO = "botao_pressionado";
    private static final String OPERADORA = "operadora";
    private static final String IS_ROOTED = "is_rooted";

    private AlterarStatusTaxiObj objeto;

    /**
     * Holds the status from the request while objeto is replaced by the parsed reply.
     */
    private String status_aux;

    public AlterarStatusTaxiService(Context ctx, ICallback listener) {
        super(ctx, listener, URL, false);
        setShowProgress(true);
    }

    @Override
    protected Serializable prepareToReceive(String result) {
        //reatribuindo a propriedade status, pois a que vem do webservice não está com a mesma do request
        status_aux = objeto.getStatus();

        objeto = new Gson().fromJson(result, AlterarStatusTaxiObj.class);

        objeto.setStatus(status_aux);

        Util.showIconStatusBar(ctx, StatusTaxiEnum.getText(objeto.getStatus(), ctx));

        boolean deslogar = false;

        // The force-logout broadcast returns whether another city can be selected. The app logs
        // out here only when it returns false.
        if (objeto.getForce_logout() == true) {
            boolean selecionar_outra_cidade = Util.sendBroadcastForceLogout(ctx, objeto.getMessage());
            deslogar = selecionar_outra_cidade == false;
        }

        if (deslogar) {
            TaxiSetupObj taxiSetupObj = TaxiSetupObj.carregar(ctx);
            taxiSetupObj.doLogout(ctx);
            // Parar Servicos
            MessageController.getInstance(ctx).pararServicos();
        }

        // TaxiSetupObj is loaded again here because the earlier instance exists only inside the
        // logout branch.
        TaxiSetupObj taxiSetupObj = TaxiSetupObj.carregar(ctx);

        taxiSetupObj.setTaxistasAtivos(objeto.getTaxistasAtivos());

        Util.sendBroadcastTaxistasAtivos(ctx);

        return objeto;
    }

    @Override
    protected Map<String, Object> prepareToSend() {
        Map<String, Object> map = new HashMap<String, Object>();
        addParam(map, USER_ID, objeto.getUser_id());
        addParam(map, TAXI_ID, objeto.getTaxista_id());
        addParam(map, STATUS, objeto.getStatus());
        addParam(map, IMEI, objeto.getImei());
        addParam(map, MODELO, objeto.getModelo());
        addParam(map, VERSAO, objeto.getVersao());
        addParam(map, VERSAO_SO, objeto.getVersao_so());
        addParam(map, BOTAO_PRESSIONADO, objeto.getBotao_pressionado());
        TelephonyManager tm = (TelephonyManager) ctx.getSystemService(Context.TELEPHONY_SERVICE);
        // A null TelephonyManager still produces the parameter, with a fixed error text in place
        // of the operator name.
        String operadora = tm != null ? tm.getNetworkOperatorName() : "Erro ao obter operadora";
        addParam(map, OPERADORA, operadora);
        
        // is_rooted is sent only when the driver configuration asks for the root check. Otherwise
        // the key is absent from the map.
        if (ConfiguracaoTaxistaSetupObj.carregar(ctx).getVerificarRoot()) {
            addParam(map, IS_ROOTED, Util.verificarRoot(ctx));
        }

        return map;
    }

    @Override
    public boolean enviar(DefaultObj object) {
        // After the request is stored, the device fields are filled on every send. This overwrites
        // whatever the caller set before the base class builds the request.
        objeto = (AlterarStatusTaxiObj) object;

        // Preencher dados do aparelho
        objeto.setImei(ManagerUtil.getIMEI(ctx));
        objeto.setModelo(ManagerUtil.getDeviceName());
        objeto.setVersao(ManagerUtil.getAppVersion(ctx));
        objeto.setVersao_so(ManagerUtil.getSOVersion());
        return super.enviar();
    }

}
