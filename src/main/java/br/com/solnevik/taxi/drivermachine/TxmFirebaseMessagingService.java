/*
 * Handles Firebase Cloud Messaging callbacks: a new token is stored, with the current app version
 * code, in FcmConfigObj. For each incoming message a PushPayloadObj is built, a visibility rule
 * based on expiry, message type, login state and already-rejected request IDs decides whether it
 * is shown, and shown messages are posted to the main thread. There the first matching type picks
 * the MessageController handler.
 */
package br.com.solnevik.taxi.drivermachine;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import br.com.solnevik.taxi.drivermachine.obj.GCM.MessageController;
import br.com.solnevik.taxi.drivermachine.obj.GCM.PushObjFactory;
import br.com.solnevik.taxi.drivermachine.obj.GCM.PushPayloadObj;
import br.com.solnevik.taxi.drivermachine.obj.shared.FcmConfigObj;
import br.com.solnevik.taxi.drivermachine.obj.shared.RejeitarListSetupObj;
import br.com.solnevik.taxi.drivermachine.obj.shared.TaxiSetupObj;
import br.com.solnevik.taxi.drivermachine.util.ManagerUtil;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

public class TxmFirebaseMessagingService extends FirebaseMessagingService {

    public static final int NOTIFICATION_ID = 1;
    private RejeitarListSetupObj listaIdsRejeitados;
    /**
     * Holds the token only in this service instance; the persisted copy lives in FcmConfigObj.
     */
    public String push_token = null;

    public static class FcmToken{
        String token;
        public FcmToken(String token) {
            this.token = token;
        }
    }

    @Override
    public void onNewToken(String token) {
        super.onNewToken(token);
        push_token = token;
        Log.d("FCMDBG"  , "New token: " + token);

        FcmConfigObj configObj = FcmConfigObj.carregar(this);
        configObj.setToken(token);
        // The version code is saved together with the token, recording which build received it.
        configObj.setVersion(ManagerUtil.getAppVersionCode(this));
        configObj.salvar(this);
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        Log.d("FCMDBG"  , "From: " + remoteMessage.getFrom());

        final PushPayloadObj pobj = PushObjFactory.createPushObj(remoteMessage);
        final TaxiSetupObj obj = TaxiSetupObj.carregar(getApplicationContext());

        listaIdsRejeitados = RejeitarListSetupObj.getInstance();

        // Rules in order: expired messages are never shown, not even chat; chat messages are
        // always shown; when logged in, support-point pushes are shown, rejected request IDs are
        // hidden and everything else is shown; when logged out, only alerts and log requests are
        // shown.
        boolean showOnScreen = true;
        if (PushObjFactory.pushIsExpired(pobj))
            // mensagem expirada, não faz nada!
            showOnScreen = false;
        else if (PushObjFactory.isNovaMensagemConversaPush(pobj))
            // mensagens de conversa são sempre exibidas
        {
        } else if (obj.getLogado())
        {
            if (PushObjFactory.isPontoApoioPush(pobj))
                // ponto de apoio é sempre exibido
            {
            } else if ((listaIdsRejeitados.isSolicitacaoIDRejected(pobj.getId())))
                // solicitação já rejeitada não é exibida
                showOnScreen = false;
        } else {

            // sem login, exibe apenas alertas e pedidos de log
            if (PushObjFactory.isMessageAlert(pobj))
            {
            } else if (PushObjFactory.isLogSolicitacaoPush(pobj)) {
            } else showOnScreen = false;
        }

        if (showOnScreen) {
            // onMessageReceived runs off the main thread, so the MessageController calls are
            // posted to the main Looper.
            Handler h = new Handler(Looper.getMainLooper());
            h.post(new Runnable() {
                @Override
                public void run() {
                    // The checks run in order and the first match wins; any type not matched falls
                    // through to the generic notificationFromGCMArrived.
                    if (PushObjFactory.isNovaMensagemConversaPush(pobj)) {
                        // Passes the login state read when the message arrived, not when the
                        // Runnable runs.
                        MessageController.getInstance(getApplicationContext()).notificationMessageFromGCMArrived(getApplicationContext(),pobj,obj.getLogado());
                    }
                    else if(PushObjFactory.isMessageAlert(pobj)){
                        MessageController.getInstance(getApplicationContext()).notificationMessageAlertArrived(getApplicationContext(),pobj);
                    }
                    else if(PushObjFactory.isLogSolicitacaoPush(pobj)){
                        MessageController.getInstance(getApplicationContext()).notificationLogRequestArrived(getApplicationContext(),pobj);
                    }
                    else if(PushObjFactory.isUpdateConfiguracao(pobj)) {
                        MessageController.getInstance(getApplicationContext()).notificationUpdateConfiguracao(getApplicationContext(),pobj);
                    }
                    else if (PushObjFactory.isFcmPing(pobj)) {
                        MessageController.getInstance(getApplicationContext()).notificationFcmPing(pobj);
                    }
                    else if (PushObjFactory.isCorridaDisponivelPush(pobj)) {
                        MessageController.getInstance(getApplicationContext()).notificationCorridaDisponivel();
                    }
                    else
                    {
                        MessageController.getInstance(getApplicationContext()).notificationFromGCMArrived(getApplicationContext(),pobj);
                    }
                }
            });
        }
    }

}
