/*
 * Logs a driver in through taxista/login and, on success, subscribes the device to a Firebase
 * Messaging topic for the driver's bandeira. enviar stores the credentials object and copies its
 * login into the inherited email field. prepareToSend sends user id, login, password, IMEI and
 * version. prepareToReceive parses the reply and restores the login from the request, because the
 * parsed object replaces objeto.
 */
package br.com.solnevik.taxi.drivermachine.servico;

import android.content.Context;

import br.com.solnevik.taxi.drivermachine.R;
import br.com.solnevik.taxi.drivermachine.obj.DefaultObj;
import br.com.solnevik.taxi.drivermachine.obj.GCM.PushPayloadObj;
import br.com.solnevik.taxi.drivermachine.obj.json.AutenticarTaxistaObj;
import br.com.solnevik.taxi.drivermachine.obj.json.MensagemJson;
import br.com.solnevik.taxi.drivermachine.servico.core.CoreCommJ;
import br.com.solnevik.taxi.drivermachine.servico.core.ICallback;

import com.crashlytics.android.Crashlytics;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.gson.Gson;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class AutenticarTaxistaService extends CoreCommJ {

    private static final String URL = "taxista/login";
    private static final String USER_ID = "user_id";
    private static final String LOGIN = "login";
    private static final String SENHA = "senha";
    private static final String IMEI = "imei";
    private static final String VERSAO = "versao";

    private AutenticarTaxistaObj objeto;

    private String login_aux;

    private static Integer ultimoIDMensageria = 0;


    public AutenticarTaxistaService(Context ctx, ICallback listener) {
        super(ctx, listener, URL, false);
        setShowProgress(true);
    }

    @Override
    protected String getProgressMessage() {
        return ctx.getResources().getString(R.string.fazendoLogin);
    }

    @Override
    protected Serializable prepareToReceive(String result) {
        // mantém o login enviado na requisição
        login_aux = objeto.getLogin();

        objeto = new Gson().fromJson(result, AutenticarTaxistaObj.class);

        objeto.setLogin(login_aux);

        // The topic name is the firebase_push_tag string followed by the bandeira id from the
        // response. Any exception here, including one from a missing response, is logged to
        // Crashlytics with the raw reply and swallowed, so the successful login is still returned.
        if (objeto.isSuccess()) {
            try {
                FirebaseMessaging
                        .getInstance()
                        .subscribeToTopic(ctx.getString(R.string.firebase_push_tag)
                                + objeto.getResponse().getBandeira_id());
            } catch (Exception ex) {
                Crashlytics.log("RESPONSE: " + result);
                Crashlytics.logException(ex);
            }
        }

        return objeto;
    }

    @Override
    protected Map<String, Object> prepareToSend() {
        Map<String, Object> map = new HashMap<String, Object>();
        addParam(map, USER_ID, objeto.getUser_id());
        addParam(map, LOGIN, objeto.getLogin());
        addParam(map, SENHA, objeto.getSenha());
        addParam(map, IMEI, objeto.getImei());
        addParam(map, VERSAO, objeto.getVersao());
        return map;
    }

    @Override
    public boolean enviar(DefaultObj object) {
        objeto = (AutenticarTaxistaObj) object;

        // Sets email, a field of the base class, from the login before the request is sent.
        email = objeto.getLogin();

        return super.enviar();
    }

    /**
     * Builds a push payload for a conversation with a fixed push type. It sets eu to false and sq
     * to mensageriaId as text, and a null mensageriaId throws NullPointerException at toString.
     */
    private PushPayloadObj popularPayLoadMessage(String conversaId, Integer mensageriaId) {

        MensagemJson mensagemJson = new MensagemJson();

        mensagemJson.eu = false;
        mensagemJson.sq = mensageriaId.toString();

        PushPayloadObj payload = new PushPayloadObj();
        payload.setPushType("17");
        payload.setConversaId(conversaId);
        payload.setMensagemWAJson(mensagemJson);

        return payload;
    }


}
