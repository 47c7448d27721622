/*
 * Sends app error reports to the marcaAplicativo/registrarErro endpoint. The static registrar
 * methods are the entry point. They stop at once when the stored driver configuration disables
 * error logging. Otherwise they build a RegistroErroObj from stored setup objects, GPS data and
 * device details, and send it through a new service instance. That instance's callback logs to
 * Crashlytics when the server does not confirm success. enviar stores the report, prepareToSend
 * turns its fields into request parameters, and prepareToReceive replaces it with the parsed
 * reply. Error messages and progress display are both turned off.
 */
package br.com.solnevik.taxi.drivermachine.servico;

import android.content.Context;
import android.telephony.TelephonyManager;

import androidx.annotation.NonNull;

import br.com.solnevik.taxi.drivermachine.gps.GPSDataObj;
import br.com.solnevik.taxi.drivermachine.obj.DefaultObj;
import br.com.solnevik.taxi.drivermachine.obj.shared.ConfiguracaoTaxistaSetupObj;
import br.com.solnevik.taxi.drivermachine.obj.shared.FcmConfigObj;
import br.com.solnevik.taxi.drivermachine.obj.shared.SolicitacaoSetupObj;
import br.com.solnevik.taxi.drivermachine.obj.shared.TaxiSetupObj;
import br.com.solnevik.taxi.drivermachine.servico.core.CoreCommJ;
import br.com.solnevik.taxi.drivermachine.servico.core.ICallback;
import br.com.solnevik.taxi.drivermachine.util.ManagerUtil;
import br.com.solnevik.taxi.drivermachine.util.Util;
import br.com.solnevik.taxi.drivermachine.util.location.LocationGooglePlayRetriever;

import com.crashlytics.android.Crashlytics;
import com.google.gson.Gson;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class RegistrarErroService extends CoreCommJ {

    /**
     * Holds the report set by enviar and later the parsed reply. prepareToSend dereferences it, so
     * enviar must run first.
     */
    private RegistroErroObj objeto;

    private static final String URL = "marcaAplicativo/registrarErro";

    private static final String TAXISTA_ID = "taxista_id";
    private static final String USER_ID = "user_id";
    private static final String SERVICO = "servico";
    private static final String STATUS_TAXI = "status";
    private static final String LATITUDE = "latitude";
    private static final String LONGITUDE = "longitude";
    private static final String SOLICITACAO_ID = "solicitacao_id";
    private static final String ERROR_MSG = "error_msg";
    private static final String STATUS_GPS = "status_gps";
    private static final String DATA_HORA_POSICAO = "data_hora_posicao";
    private static final String IMEI = "imei";
    private static final String VERSAO = "versao";
    private static final String VERSAO_SO = "versao_so";
    private static final String MODELO = "modelo";
    private static final String OPERADORA = "operadora";

    public RegistrarErroService(Context c, ICallback callback) {
        super(c, callback, URL, false);

        super.setShowErrorMessage(false);
        setShowProgress(false);
    }

    @Override
    protected Map<String, Object> prepareToSend() {
        Map<String, Object> map = new HashMap<>();

        addParam(map, USER_ID, objeto.getUser_id());
        addParam(map, TAXISTA_ID, objeto.getTaxista_id());
        addParam(map, SERVICO, objeto.getServico());
        addParam(map, STATUS_TAXI, objeto.getStatus_taxi());
        addParam(map, LATITUDE, objeto.getLatitude());
        addParam(map, LONGITUDE, objeto.getLongitude());
        addParam(map, SOLICITACAO_ID, objeto.getSolicitacao_id());
        // The request key is error_msg, while the object's field, and so its Gson JSON form, is
        // error_message.
        addParam(map, ERROR_MSG, objeto.getErrorMessage());
        addParam(map, STATUS_GPS, objeto.getStatus_gps());
        // Latitude, longitude and position time are null when registrar received no GPS data.
        addParam(map, DATA_HORA_POSICAO, objeto.getData_hora_posicao());

        addParam(map, VERSAO, objeto.getVersao());
        addParam(map, VERSAO_SO, objeto.getVersao_so());
        addParam(map, IMEI, objeto.getImei());
        addParam(map, MODELO, objeto.getModelo());
        addParam(map, OPERADORA, objeto.getOperadora());

        return map;
    }

    @Override
    protected Serializable prepareToReceive(String result) {
        // The reply is parsed into the private RegistroErroObj type, whose isSuccess flag the
        // callback in registrar checks.
        objeto = new Gson().fromJson(result, RegistroErroObj.class);
        return objeto;
    }

    @Override
    public boolean enviar(DefaultObj obj) {
        // The cast throws ClassCastException for any DefaultObj that is not a RegistroErroObj.
        objeto = (RegistroErroObj)obj;
        return super.enviar();
    }

    /**
     * Convenience overload that passes the current GPS data from LocationGooglePlayRetriever. The
     * other overload accepts a null value.
     */
    public static void registrar(Context context, final String servico, final String mensagemErro) {
        registrar(context, servico, mensagemErro, LocationGooglePlayRetriever.getInstance(context).getCurrentGPSData());
    }

    /**
     * Collects the whole report on the calling thread before sending. Each call creates its own
     * service instance, so reports do not share an objeto field.
     */
    public static void registrar(Context context, final String servico, final String mensagemErro, GPSDataObj gpsDataObj) {

        ConfiguracaoTaxistaSetupObj config = ConfiguracaoTaxistaSetupObj.carregar(context);

        // Nothing is collected or sent when the stored configuration turns error logging off.
        if (!config.getGravarLogErroApp())
            return;

        TaxiSetupObj taxi = TaxiSetupObj.carregar(context);
        FcmConfigObj fcmConfigObj = FcmConfigObj.carregar(context);
        SolicitacaoSetupObj solicitacaoSetupObj = SolicitacaoSetupObj.carregar(context);

        RegistroErroObj erroObj = new RegistroErroObj();
        erroObj.setUser_id(fcmConfigObj.getToken());
        erroObj.setTaxista_id(taxi.getTaxistaID());
        erroObj.setServico(servico);
        // Stores the data value of the taxi's current status, not the status object itself.
        erroObj.setStatus_taxi(taxi.getStatus().getData());
        // Without GPS data, latitude, longitude and position time stay null.
        if (gpsDataObj != null) {
            erroObj.setLatitude(gpsDataObj.getLatitude());
            erroObj.setLongitude(gpsDataObj.getLongitude());
            // The fix time from getQuando is formatted by Util.formataDataHoraTimestamp before it
            // is stored as text.
            erroObj.setData_hora_posicao(Util.formataDataHoraTimestamp(gpsDataObj.getQuando()));
        }
        erroObj.setSolicitacao_id(solicitacaoSetupObj.getSolicitacaoID());
        erroObj.setError_message(mensagemErro);
        // GPS state is sent as the string "1" when enabled and "0" otherwise.
        erroObj.setStatus_gps(LocationGooglePlayRetriever.getInstance(context).isGPSEnabled(context) ? "1" : "0");

        erroObj.setImei(ManagerUtil.getIMEI(context));
        erroObj.setVersao(ManagerUtil.getAppVersion(context));
        erroObj.setModelo(ManagerUtil.getDeviceName());
        erroObj.setVersao_so(ManagerUtil.getSOVersion());


        TelephonyManager manager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        // This fallback carrier text is used only when no TelephonyManager is returned.
        String operadora = "Erro ao obter operadora";

        if (manager != null) {
            operadora = manager.getNetworkOperatorName();
        }

        erroObj.setOperadora(operadora);

        RegistrarErroService registroServ = new RegistrarErroService(context, new ICallback() {
            @Override
            public void callback(String msgErro, Serializable object) {
                // Both a missing result and a result whose isSuccess is false count as failure.
                // The cast assumes the result is a RegistroErroObj.
                boolean isError = (object == null || !((RegistroErroObj) object).isSuccess());

                if (isError) {
                    // The report is logged as JSON through toString, and a generic exception is
                    // then recorded so the failed report appears in Crashlytics.
                    Crashlytics.log("ErroObj: " + erroObj.toString());
                    Crashlytics.logException(new Exception("Erro ao registrar error_message no servidor"));
                }
            }
        });
        // The boolean returned by enviar is ignored; a failed report is only seen in the callback.
        registroServ.enviar(erroObj);
    }

    /**
     * Private payload used for both the outgoing report and the parsed reply. Latitude and
     * longitude are boxed Doubles so they can stay null when there is no fix.
     */
    private static class RegistroErroObj extends DefaultObj {

        private String taxista_id;

        private String user_id;
        private String servico;
        private String status_taxi;
        private Double latitude;
        private Double longitude;
        private String solicitacao_id;

        private String data_hora_posicao;
        private String status_gps;

        private String error_message;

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
        public String getServico() {
            return servico;
        }
        public void setServico(String servico) {
            this.servico = servico;
        }
        public String getStatus_taxi() {
            return status_taxi;
        }
        public void setStatus_taxi(String status_taxi) {
            this.status_taxi = status_taxi;
        }
        public Double getLatitude() {
            return latitude;
        }
        public void setLatitude(Double latitude) {
            this.latitude = latitude;
        }
        public Double getLongitude() {
            return longitude;
        }
        public void setLongitude(Double longitude) {
            this.longitude = longitude;
        }
        public String getSolicitacao_id() {
            return solicitacao_id;
        }
        public void setSolicitacao_id(String solicitacao_id) {
            this.solicitacao_id = solicitacao_id;
        }
        public String getStatus_gps() {
            return status_gps;
        }
        public void setStatus_gps(String status_gps) {
            this.status_gps = status_gps;
        }
        public String getUser_id() {
            return user_id;
        }
        public void setUser_id(String user_id) {
            this.user_id = user_id;
        }
        public String getErrorMessage() {
            return error_message;
        }
        public void setError_message(String error_message) {
            this.error_message = error_message;
        }

        /**
         * Serializes every field with Gson for the Crashlytics log line. Under Gson's defaults,
         * null fields such as a missing latitude are left out of the JSON.
         */
        @NonNull
        @Override
        public String toString() {
            return new Gson().toJson(this);
        }

        public String getData_hora_posicao() {
            return data_hora_posicao;
        }
        public void setData_hora_posicao(String data_hora_posicao) {
            this.data_hora_posicao = data_hora_posicao;
        }

        public void setImei(String imei) {
            this.imei = imei;
        }
        public String getImei() {
            return imei;
        }

        public void setVersao(String versao) {
            this.versao = versao;
        }
        public String getVersao() {
            return versao;
        }

        public void setModelo(String modelo) {
            this.modelo = modelo;
        }
        public String getModelo() {
            return modelo;
        }

        public void setVersao_so(String versao_so) {
            this.versao_so = versao_so;
        }
        public String getVersao_so() {
            return versao_so;
        }

        public void setOperadora(String operadora) {
            this.operadora = operadora;
        }

        public String getOperadora() {
            return operadora;
        }
    }
}
