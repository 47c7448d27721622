/*
 * Feeds FCM data maps straight into TxmFirebaseMessagingService under Robolectric and checks what
 * each kind of push leaves behind: a stored message and notification, a ping reply, a fresh
 * configuration, a rerun of one polling executor, a chat delivery or notification with its sound,
 * the music volume restored, a rejected ride dropped, or a ride log uploaded. Each test gets a
 * running DispatchServer and a logged-in driver from setUp, and tearDown stops that server. The
 * "pid" value picks the push kind in most tests, while the rejected-ride test sends "tp" instead.
 */
package br.com.solnevik.taxi.drivermachine.obj.GCM;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;

import br.com.solnevik.taxi.drivermachine.Despacho;
import br.com.solnevik.taxi.drivermachine.R;
import br.com.solnevik.taxi.drivermachine.TxmFirebaseMessagingService;
import br.com.solnevik.taxi.drivermachine.obj.shared.ConfiguracaoTaxistaSetupObj;
import br.com.solnevik.taxi.drivermachine.obj.shared.RejeitarListSetupObj;

import com.google.firebase.messaging.RemoteMessage;

import dispatch.DispatchServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** Pushes handed to the messaging service as the device would, one pid each. */
@RunWith(RobolectricTestRunner.class)
public class PushTest {
    private Application app;
    private DispatchServer server;
    /**
     * Collects what the chat receivers registered by the tests are handed. JUnit builds a new test
     * object for each method, so each test starts with an empty list.
     */
    private final List<Object> entregues = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        server = Despacho.iniciar();
        Despacho.logar(app);
    }

    @After
    public void tearDown() {
        // Stops this test's server so the next setUp can start its own.
        server.stop();
    }

    /**
     * Takes alternating keys and values, so push("pid", "18", "message", "X") builds {pid=18,
     * message=X}. An odd count throws at chaveValor[i + 1], and a repeated key keeps its last
     * value.
     */
    private void push(String... chaveValor) {
        Map<String, String> dados = new HashMap<>();
        for (int i = 0; i < chaveValor.length; i += 2) dados.put(chaveValor[i], chaveValor[i + 1]);
        // A new service instance is built for every push, and onMessageReceived is called on it
        // directly with the map wrapped in a RemoteMessage.
        Robolectric.buildService(TxmFirebaseMessagingService.class).create().get().onMessageReceived(new RemoteMessage("fcm", dados));
        // Runs whatever the handler posted to the main looper, so the assertions see its effects.
        ShadowLooper.idleMainLooper();
    }

    private NotificationManager notificacoes() {
        return (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    @Test
    public void alertaFicaGuardadoENotificado() throws Exception {
        push("pid", "18", "message", "Reunião às 18h");
        assertEquals("Reunião às 18h", app.getSharedPreferences("SHARED_PREFS", Context.MODE_PRIVATE).getString("PUSH_MESSAGE_KEY", null));
        // The notification is looked up under id 18, the same number as the pid sent.
        assertEquals("Reunião às 18h", shadowOf(shadowOf(notificacoes()).getNotification(18)).getContentText());

        // The next screen that follows the driver shows it once.
        Robolectric.buildActivity(br.com.solnevik.taxi.drivermachine.taxista.MainTaxistaActivity.class).setup();
        Despacho.esperarDialogo("Reunião às 18h");
        // Once the dialog has been shown, the stored message is gone, so it is not shown a second
        // time.
        assertNull(app.getSharedPreferences("SHARED_PREFS", Context.MODE_PRIVATE).getString("PUSH_MESSAGE_KEY", null));
    }

    @Test
    public void pingERespondido() throws Exception {
        push("pid", "31", "id", "p77");
        // The reply reaches the server asynchronously, so the test waits until the request is
        // recorded before it reads its push_id.
        Despacho.esperar(() -> !Despacho.pedidos(server, "marcaAplicativo/notificarRecebimentoPush").isEmpty());
        assertEquals("p77", Despacho.pedidos(server, "marcaAplicativo/notificarRecebimentoPush").get(0).params.get("push_id"));
    }

    @Test
    public void configuracaoEBuscadaDeNovo() throws Exception {
        push("pid", "115");
        // The currency only reads "R$" after the configuration has been fetched and stored again.
        Despacho.esperar(() -> "R$".equals(ConfiguracaoTaxistaSetupObj.carregar(app).getSiglaMoeda()));
    }

    @Test
    public void corridaDisponivelPedeAsCorridasAgora() throws Exception {
        ControlPollingService service = Robolectric.buildService(ControlPollingService.class).create().get();
        service.serviceArray = service.popularServicos();
        // Registers this instance's binder, so a bindService for ControlPollingService reaches the
        // service built above.
        shadowOf(app).setComponentNameAndServiceForBindService(new android.content.ComponentName(app, ControlPollingService.class), service.onBind(null));
        MessageController.getInstance(app).iniciarServicos();
        ShadowLooper.idleMainLooper();
        // isHitted is called on every executor before the push and its result is dropped, so the
        // count below reflects only what the push caused.
        service.serviceArray.forEach(executor -> executor.isHitted());

        push("pid", "19", "id", "101");
        // Only the available-rides executor is made to run on the next pass.
        long chamados = service.serviceArray.stream().filter(executor -> executor.isHitted()).count();
        assertEquals(1, chamados);
        // The service was created by hand, so it is destroyed by hand.
        service.onDestroy();
    }

    @Test
    public void mensagemDeChatVaiParaATelaOuViraNotificacao() throws Exception {
        br.com.solnevik.taxi.drivermachine.util.ManagerUtil.prepareFXSound(app);
        // Called before the push with its result dropped, so the assertion below counts only pops
        // from this push.
        Despacho.tocados(R.raw.popmessage);
        push("pid", "17", "cid", "501", "tx", "Olá", "sq", "9");
        // No chat receiver is registered yet, so the message becomes a notification.
        assertNotNull(shadowOf(notificacoes()).getNotification(MessageController.NOTIFICATION_MENSAGEM_ID));
        assertEquals(1, Despacho.tocados(R.raw.popmessage));

        // "Som de nova mensagem" off: the message arrives without the pop.
        android.preference.PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("pref_pop_message", false).commit();
        IChatReceiver chat = msg -> entregues.add(msg);
        MessageController.getInstance(app).addClientReceiver(chat);
        push("pid", "17", "cid", "501", "tx", "Tudo bem?", "sq", "10");
        PushPayloadObj recebido = (PushPayloadObj) entregues.get(0);
        assertEquals("501", recebido.getConversaId());
        assertEquals("Tudo bem?", recebido.getMensagemWAJson().tx);
        assertEquals(0, Despacho.tocados(R.raw.popmessage));
    }

    @Test
    public void duasMensagensSeguidasDevolvemOVolumeDaMusica() {
        br.com.solnevik.taxi.drivermachine.util.ManagerUtil.prepareFXSound(app);
        android.media.AudioManager audio = app.getSystemService(android.media.AudioManager.class);
        // The music volume starts at 2 and must be back at 2 after two chat pushes in a row, once
        // the delayed tasks have run.
        audio.setStreamVolume(android.media.AudioManager.STREAM_MUSIC, 2, 0);
        push("pid", "17", "cid", "501", "tx", "Olá", "sq", "9");
        push("pid", "17", "cid", "501", "tx", "Tudo bem?", "sq", "10");
        // Moves the main looper clock ahead two seconds so delayed tasks posted by the pushes run.
        ShadowLooper.idleMainLooper(2, java.util.concurrent.TimeUnit.SECONDS);
        assertEquals(2, audio.getStreamVolume(android.media.AudioManager.STREAM_MUSIC));
    }

    @Test
    public void pushDeCorridaRejeitadaEDescartado() {
        MessageController.getInstance(app).addClientReceiver(msg -> entregues.add(msg));
        // Ride 102 is in the rejected list, so its push must not reach the receiver, while the
        // push for 101 does.
        RejeitarListSetupObj.getInstance().addSolicitacaoID(app, "102");
        push("tp", "1", "id", "102", "sid", "102", "st", "C");
        assertTrue(entregues.isEmpty());

        push("tp", "1", "id", "101", "sid", "101", "st", "A");
        assertEquals("101", ((PushPayloadObj) entregues.get(0)).getId());
    }

    @Test
    public void pedidoDeLogEnviaOLogDaCorrida() throws Exception {
        br.com.solnevik.taxi.drivermachine.util.ConfiguracaoTaxistaUtil.forceUpdate(app, false, null);
        // The log flag must be on in the stored configuration before the log push is sent.
        Despacho.esperar(() -> ConfiguracaoTaxistaSetupObj.carregar(app).getGravarLogErroApp());
        // The file is named after ride 101, and its contents are expected back as error_msg once a
        // push with sid 101 arrives.
        br.com.solnevik.taxi.drivermachine.util.Util.appendToFile("TXM_trajeto_101.txt", "<trkpt lat=\"-30.0\"/>", app);

        push("pid", "120", "sid", "101");
        Despacho.esperar(() -> !Despacho.pedidos(server, "marcaAplicativo/registrarErro").isEmpty());
        assertEquals("<trkpt lat=\"-30.0\"/>", Despacho.pedidos(server, "marcaAplicativo/registrarErro").get(0).params.get("error_msg"));
    }
}
