/*
 * Process-wide singleton that starts and binds the polling service, takes in results from polling
 * and from push messages, and hands each one to the registered screens on the main thread. Screens
 * join through addClientReceiver. entregar offers each item to every live receiver of the
 * requested type, and for chat it falls back to a system notification when none accepts it. Ride
 * status from both polling and pushes is stored only for the ride already saved, and only when
 * StatusSolicitacaoEnum.checkTransition allows the change. The bound polling service lets pushes
 * trigger an immediate check; its reference is null until the binding completes and again after
 * pararServicos.
 */
package br.com.solnevik.taxi.drivermachine.obj.GCM;

import android.app.Activity;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import androidx.core.app.NotificationCompat;

import br.com.solnevik.taxi.drivermachine.FloatingWidgetService;
import br.com.solnevik.taxi.drivermachine.R;
import br.com.solnevik.taxi.drivermachine.obj.enumerator.StatusSolicitacaoEnum;
import br.com.solnevik.taxi.drivermachine.obj.json.Conversa;
import br.com.solnevik.taxi.drivermachine.obj.json.StatusCorridaTaxistaObj;
import br.com.solnevik.taxi.drivermachine.obj.shared.PreferencesObj;
import br.com.solnevik.taxi.drivermachine.obj.shared.SolicitacaoSetupObj;
import br.com.solnevik.taxi.drivermachine.obj.shared.UltimaPosicaoSetupObj;
import br.com.solnevik.taxi.drivermachine.servico.NotificarRecebimentoPushService;
import br.com.solnevik.taxi.drivermachine.servico.RegistrarErroService;
import br.com.solnevik.taxi.drivermachine.taxista.MainTaxistaActivity;
import br.com.solnevik.taxi.drivermachine.taxista.msgs.MensagensActivity;
import br.com.solnevik.taxi.drivermachine.util.ConfiguracaoTaxistaUtil;
import br.com.solnevik.taxi.drivermachine.util.ManagerUtil;
import br.com.solnevik.taxi.drivermachine.util.Util;
import br.com.solnevik.taxi.drivermachine.util.location.LocationGooglePlayRetriever;
import br.com.solnevik.taxi.drivermachine.util.location.TrajetoManager;

import com.crashlytics.android.Crashlytics;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Central do processo: inicia e para o polling, recebe o que chega do polling e dos pushes e
 * entrega às telas registradas, na thread principal.
 */
public class MessageController {

    /**
     * Besides being notification ids, these are the PendingIntent request codes in notificar, so
     * each kind replaces its own earlier notification and pending intent without touching the
     * others.
     */
    public static final int NOTIFICATION_MENSAGEM_ID = 2;
    public static final int NOTIFICATION_ALERTA_ID = 18;
    public static final int NOTIFICATION_PENDENTES_ID = 19;

    private static MessageController instance = null;

    /**
     * Application context, so the long-lived singleton never keeps an Activity alive.
     */
    private final Context context;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Copy-on-write, so screens can add or remove themselves while entregar iterates on the main
     * thread; each loop works on a snapshot and never throws ConcurrentModificationException.
     */
    private final CopyOnWriteArrayList<IMessageReceiver> receivers = new CopyOnWriteArrayList<>();
    /**
     * Written only by the connection callbacks and by pararServicos; callers must handle null.
     */
    private ControlPollingService pollingService;
    /**
     * True only when bindService succeeded, so unbindService, which throws for a connection that
     * is not bound, is called only then.
     */
    private boolean bound = false;
    /** Kept while the reply is on its way: the HTTP client holds the reply handler only weakly. */
    private NotificarRecebimentoPushService pingService;

    private final ServiceConnection connection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder binder) {
            if (binder instanceof ControlPollingService.ControlePollingBinder) {
                pollingService = ((ControlPollingService.ControlePollingBinder) binder).getService();
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // Called when the service's process dies, not on unbind; the binding stays registered
            // and onServiceConnected runs again if the service comes back.
            pollingService = null;
        }
    };

    private MessageController(Context context) {
        this.context = context.getApplicationContext();
    }

    /**
     * The first caller's context is kept; the context passed on later calls is ignored.
     */
    public static synchronized MessageController getInstance(Context context) {
        if (instance == null) {
            instance = new MessageController(context);
        }
        return instance;
    }

    // ---------------------------------------------------------------- serviços

    /**
     * Inicia e liga o polling; chamado a cada retorno à tela, não inicia duas vezes.
     */
    public synchronized void iniciarServicos() {
        Intent intent = new Intent(context, ControlPollingService.class);
        // From Android 8.0 the service must be started with startForegroundService, and the
        // started service then has to call startForeground within a few seconds.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            context.startForegroundService(intent);
        } else {
            context.startService(intent);
        }
        // Starting repeats on every call, so onStartCommand runs each time, but binding happens
        // only once; a failed bind leaves bound false and is retried on the next call.
        if (!bound) {
            bound = context.bindService(intent, connection, Context.BIND_AUTO_CREATE);
        }
    }

    public synchronized void pararServicos() {
        // Unbinding and stopService are both needed: a service that is both started and bound only
        // stops when both are done.
        if (bound) {
            context.unbindService(connection);
            bound = false;
        }
        context.stopService(new Intent(context, ControlPollingService.class));
        // Cleared by hand because unbindService does not trigger onServiceDisconnected.
        pollingService = null;
        LocationGooglePlayRetriever.getInstance(context).stopRetrieval();
    }

    /**
     * Encerra a sessão no aparelho: para os serviços e tira as notificações, os sons e os ícones
     * flutuantes. Não fecha telas; quem chama fecha a sua.
     */
    public void sairApp() {
        pararServicos();
        ManagerUtil.cancelAllNotification(context);
        ManagerUtil.eliminarLoopSom();
        // Widgets 10 and 11 are removed if showing; the last doStop also stops the widget service.
        for (int id : new int[]{10, 11}) {
            FloatingWidgetService.FloatingWidget fw = FloatingWidgetService.getInstanceFromId(id);
            if (fw != null) fw.doStop();
        }
    }

    public ControlPollingService getPollingService() {
        return pollingService;
    }

    // ---------------------------------------------------------------- telas

    public void addClientReceiver(IMessageReceiver receiver) {
        // addIfAbsent, so a screen that registers twice still gets each item once.
        receivers.addIfAbsent(receiver);
    }

    public void removeClientReceiver(IMessageReceiver receiver) {
        receivers.remove(receiver);
    }

    /**
     * Entrega a todas as telas vivas; retorna na thread principal se alguma tratou.
     */
    private void entregar(final Object mensagem, final Class<?> tipo, final Runnable senaoTratada) {
        // Posted to the main looper, so receivers always run on the UI thread whatever thread
        // called in; the fallback is decided only after every receiver has been tried.
        mainHandler.post(() -> {
            boolean tratada = false;
            for (IMessageReceiver receiver : receivers) {
                if (receiver instanceof Activity && ((Activity) receiver).isFinishing()) continue;
                // isInstance is checked first, so only receivers of the requested type are called;
                // there is no early exit, and every matching receiver gets the item even after one
                // returns true.
                if (tipo.isInstance(receiver) && receiver.notificationCallback(mensagem)) {
                    tratada = true;
                }
            }
            // Runs only when no receiver returned true.
            if (!tratada && senaoTratada != null) senaoTratada.run();
        });
    }

    public void notificationFromPollingArrived(Object mensagem) {
        if (mensagem instanceof StatusCorridaTaxistaObj) {
            // The status is stored synchronously, before the post, so screens reading the saved
            // ride in their callback already see the new value.
            atualizarStatusCorrida((StatusCorridaTaxistaObj) mensagem);
        }
        entregar(mensagem, IMessageReceiver.class, null);
    }

    /**
     * Guarda o novo status da corrida atual, quando a transição é válida.
     */
    private void atualizarStatusCorrida(StatusCorridaTaxistaObj obj) {
        if (!obj.isSuccess() || obj.getResponse() == null) return;
        SolicitacaoSetupObj solObj = SolicitacaoSetupObj.carregar(context);
        String novo = obj.getResponse().getStatusSolicitacao_status();
        // A reply without an id, or for a ride other than the stored one, changes nothing.
        if (obj.getResponse().getId() == null || !obj.getResponse().getId().equals(solObj.getSolicitacaoID())) return;
        String atual = solObj.getSolicitacao().getStatusSolicitacao().getStatus();
        // The stored status is replaced only when checkTransition accepts the move from the
        // current status to the new one.
        if (novo != null && StatusSolicitacaoEnum.checkTransition(atual, novo)) {
            solObj.getSolicitacao().getStatusSolicitacao().setStatus(novo);
            solObj.salvar(context);
        }
    }

    // ---------------------------------------------------------------- pushes

    /**
     * Status de corrida e ponto de apoio.
     */
    public void notificationFromGCMArrived(Context ctx, PushPayloadObj pobj) {
        if (PushObjFactory.isPontoApoioPush(pobj)) {
            UltimaPosicaoSetupObj posicao = UltimaPosicaoSetupObj.carregar(ctx);
            // An exit push clears the stored support-point data; any other support-point push
            // overwrites it with the push's values before saving.
            if (pobj.isPASaida()) {
                posicao.clear();
            } else {
                posicao.setPontoApoio(Util.getSafeString(pobj.getPontoApoio()));
                posicao.setPosicaoFilaPA(Util.getSafeString(pobj.getPosicaoFila()));
                posicao.setTextoPunicao(Util.getSafeString(pobj.getMessage()));
            }
            posicao.salvarMensageriaPALogs(ctx);
        } else if (!Util.ehVazio(pobj.getStatus())) {
            SolicitacaoSetupObj solObj = SolicitacaoSetupObj.carregar(ctx);
            if (pobj.getSolicitacaoId() != null && pobj.getSolicitacaoId().equals(solObj.getSolicitacaoID())) {
                String atual = solObj.getSolicitacao().getStatusSolicitacao().getStatus();
                if (StatusSolicitacaoEnum.checkTransition(atual, pobj.getStatus())) {
                    solObj.getSolicitacao().getStatusSolicitacao().setStatus(pobj.getStatus());
                    solObj.salvar(ctx);
                }
            }
            // The poller checks status at once even when the push was for another ride; the check
            // is skipped while the service is not bound.
            if (pollingService != null) pollingService.callServiceStatusNow();
        }
        entregar(pobj, IMessageReceiver.class, null);
    }

    /**
     * Mensagem de chat: vai para a tela de conversa aberta, senão vira notificação.
     */
    public void notificationMessageFromGCMArrived(final Context ctx, final PushPayloadObj pobj, boolean logado) {
        // The popup sound plays before delivery, whether or not a chat screen takes the message.
        if (PreferencesObj.getInstance(ctx).isPopupMessages()) ManagerUtil.bubblePop();
        // Fallback when no chat screen accepts the push: a notification that opens
        // MensagensActivity for the pushed conversation id, with empty text when the message JSON
        // is absent.
        entregar(pobj, IChatReceiver.class, () -> {
            Intent intent = new Intent(ctx, MensagensActivity.class);
            intent.putExtra("br.com.solnevik.drivermachine.message_chat_push", true);
            Conversa conversa = new Conversa();
            conversa.setId(pobj.getConversaId());
            intent.putExtra("br.com.solnevik.drivermachine", conversa);
            notificar(ctx, NOTIFICATION_MENSAGEM_ID, pobj.getMensagemWAJson() == null ? "" : pobj.getMensagemWAJson().tx, intent);
        });
    }

    /**
     * Alerta em texto: guardado para a próxima tela mostrar, e notificado.
     */
    public void notificationMessageAlertArrived(Context ctx, PushPayloadObj pobj) {
        // commit writes synchronously, so the text is stored before the notification appears.
        ctx.getSharedPreferences("SHARED_PREFS", Context.MODE_PRIVATE).edit()
                .putString("PUSH_MESSAGE_KEY", pobj.getMessage()).commit();
        Intent intent = new Intent(ctx, MainTaxistaActivity.class);
        intent.putExtra("br.com.solnevik.drivermachine.MainTaxistaActivity", true);
        notificar(ctx, NOTIFICATION_ALERTA_ID, pobj.getMessage(), intent);
    }

    /**
     * Pedido do log de uma corrida: o arquivo do trajeto vai ao servidor no registro de erros.
     */
    public void notificationLogRequestArrived(Context ctx, PushPayloadObj pobj) {
        String log = TrajetoManager.getInstance(ctx).getLogCorrida(pobj.getSolicitacaoId());
        RegistrarErroService.registrar(ctx, "Log", log);
    }

    public void notificationUpdateConfiguracao(Context ctx, PushPayloadObj pobj) {
        ConfiguracaoTaxistaUtil.forceUpdate(ctx, false, null);
    }

    public void notificationFcmPing(PushPayloadObj pobj) {
        // A new sender for each ping; the field keeps only the latest one, and the reply handler
        // is null.
        pingService = new NotificarRecebimentoPushService(context, null);
        NotificarRecebimentoPushService.RetornarPingObj obj = new NotificarRecebimentoPushService.RetornarPingObj();
        obj.setPushId(pobj.getId());
        pingService.enviar(obj);
    }

    public void notificationCorridaDisponivel() {
        // Asks the poller for an immediate check of available rides; when it is not bound, no
        // check happens and an exception is logged to Crashlytics instead.
        if (pollingService != null) {
            pollingService.callServiceSolicitacaoNow();
        } else {
            Crashlytics.logException(new Exception("Erro ao obter pollingService para notificar corrida disponível."));
        }
    }

    public void showPendentesNotification() {
        Intent intent = new Intent(context, MainTaxistaActivity.class);
        intent.putExtra("br.com.solnevik.drivermachine.MainTaxistaActivity", true);
        notificar(context, NOTIFICATION_PENDENTES_ID, context.getString(R.string.corridasPendentes), intent);
    }

    public void hidePendentesNotification() {
        Util.hideNotification(context, NOTIFICATION_PENDENTES_ID);
    }

    private void notificar(Context ctx, int id, String texto, Intent intent) {
        // NEW_TASK is needed because ctx may not be an Activity; CLEAR_TOP reuses an existing
        // instance of the target screen, closing the screens above it. FLAG_UPDATE_CURRENT puts
        // the newest intent's extras into a pending intent with the same request code.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        PendingIntent pi = PendingIntent.getActivity(ctx, id, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        NotificationManager nm = (NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE);
        // Reusing the id replaces an earlier notification of the same kind; setAutoCancel removes
        // it once tapped.
        nm.notify(id, new NotificationCompat.Builder(ctx, Util.NOTIFICATION_CHANNEL_ID)
                .setSmallIcon(R.drawable.ic_taxi_white_24)
                .setContentTitle(ctx.getString(R.string.app_name))
                .setContentText(texto)
                .setAutoCancel(true)
                .setContentIntent(pi)
                .build());
    }
}
