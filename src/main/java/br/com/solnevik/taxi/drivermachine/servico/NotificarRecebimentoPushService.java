/*
 * Reports to the server that a push message arrived on this device. enviar takes a RetornarPingObj
 * built by the caller and fills it with the FCM token, the driver ID from TaxiSetupObj and device
 * details (IMEI, app version, model, OS version, carrier), then calls the base send. prepareToSend
 * copies those fields into the request map, and prepareToReceive parses the JSON reply into a new
 * RetornarPingObj that replaces the stored one. The objeto field is the state these three methods
 * share, so enviar must run before prepareToSend reads it.
 */
package br.com.solnevik.taxi.drivermachine.servico;

import android.content.Context;
import android.telephony.TelephonyManager;

import br.com.solnevik.taxi.drivermachine.obj.DefaultObj;
import br.com.solnevik.taxi.drivermachine.obj.shared.FcmConfigObj;
import br.com.solnevik.taxi.drivermachine.obj.shared.TaxiSetupObj;
import br.com.solnevik.taxi.drivermachine.servico.core.CoreCommJ;
import br.com.solnevik.taxi.drivermachine.servico.core.ICallback;
import br.com.solnevik.taxi.drivermachine.util.ManagerUtil;

import com.google.gson.Gson;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class NotificarRecebimentoPushService extends CoreCommJ {

    private static final String URL = "marcaAplicativo/notificarRecebimentoPush";
    
    private static final String USER_ID = "user_id";
    private static final String TAXISTA_ID = "taxista_id";
    private static final String PUSH_ID = "push_id";
    private static final String IMEI = "imei";
    private static final String VERSAO = "versao";
    private static final String VERSAO_SO = "versao_so";
    private static final String MODELO = "modelo";
    private static final String OPERADORA = "operadora";

    /**
     * Holds the outgoing payload after enviar and the parsed reply after prepareToReceive.
     */
    private RetornarPingObj objeto;

    public NotificarRecebimentoPushService(Context c, ICallback callback) {
        super(c, callback, URL, false);
        // Forced retry is on and progress display is off for this report.
        setForceRetry(true);
        setShowProgress(false);
    }

    @Override
    protected Map<String, Object> prepareToSend() {
        HashMap<String,Object> map = new HashMap<>();
        addParam(map, USER_ID, objeto.getUser_id());
        addParam(map, TAXISTA_ID, objeto.getTaxista_id());
        // enviar does not fill push_id, so this sends whatever the caller set through setPushId,
        // or null.
        addParam(map, PUSH_ID, objeto.getPushId());
        addParam(map, VERSAO, objeto.getVersao());
        addParam(map, VERSAO_SO, objeto.getVersao_so());
        addParam(map, IMEI, objeto.getImei());
        addParam(map, MODELO, objeto.getModelo());
        addParam(map, OPERADORA, objeto.getOperadora());
        return map;
    }

    @Override
    protected Serializable prepareToReceive(String result) {
        // The new object replaces the request payload, so the values enviar filled in are no
        // longer held here after the reply.
        objeto = new Gson().fromJson(result, RetornarPingObj.class);
        return objeto;
    }

    public boolean enviar(DefaultObj obj) {

        // The cast throws ClassCastException for any DefaultObj that is not a RetornarPingObj.
        objeto = (RetornarPingObj)obj;

        // The user_id field carries the FCM token, not a separate user identifier.
        objeto.setUser_id(FcmConfigObj.carregar(ctx).getToken());
        objeto.setTaxista_id(TaxiSetupObj.carregar(ctx).getTaxistaID());

        objeto.setImei(ManagerUtil.getIMEI(ctx));
        objeto.setVersao(ManagerUtil.getAppVersion(ctx));
        objeto.setModelo(ManagerUtil.getDeviceName());
        objeto.setVersao_so(ManagerUtil.getSOVersion());

        TelephonyManager manager = (TelephonyManager) ctx.getSystemService(Context.TELEPHONY_SERVICE);
        // This text is sent as the carrier only when getSystemService returns no TelephonyManager;
        // otherwise the network operator name reported by the system is sent as given.
        String operadora = "Erro ao obter operadora";

        if (manager != null) {
            operadora = manager.getNetworkOperatorName();
        }

        objeto.setOperadora(operadora);

        return super.enviar();
    }

    /**
     * One payload type serves for both the request fields and the parsed reply. With no name
     * annotations, Gson maps the JSON keys straight to these field names, such as push_id.
     */
    public static class RetornarPingObj extends DefaultObj {
        /**
         * Fixed serialization version for this Serializable payload.
         */
        private static final long serialVersionUID = 6569270775961491395L;

        private String taxista_id;
        private String user_id;
        private String push_id;
        private String imei;
        private String versao;
        private String versao_so;
        private String modelo;
        private String operadora;

        public String getTaxista_id() {
            return taxista_id;
        }
        public void setTaxista_id(String taxista_id) {
            this.taxista_id = taxista_id;
        }
        public String getUser_id() {
            return user_id;
        }
        public void setUser_id(String user_id) {
            this.user_id = user_id;
        }

        public String getVersao() {
            return versao;
        }
        public void setVersao(String versao) {
            this.versao = versao;
        }

        public String getVersao_so() {
            return versao_so;
        }
        public void setVersao_so(String versao_so) {
            this.versao_so = versao_so;
        }

        public String getImei() {
            return imei;
        }

        public void setImei(String imei) {
            this.imei = imei;
        }

        public String getModelo() {
            return modelo;
        }

        public void setModelo(String modelo) {
            this.modelo = modelo;
        }

        public void setPushId(String push_id) {
            this.push_id = push_id;
        }

        public String getPushId() {
            return push_id;
        }

        public String getOperadora() {
            return operadora;
        }

        public void setOperadora(String operadora) {
            this.operadora = operadora;
        }
    }
}
