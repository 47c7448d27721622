/*
 * Tests the app's polling: the bound polling service with MessageController, the one-shot tasks
 * for available rides, position and taxi status, the queued end-of-ride service and the boot
 * receiver. Each test runs a task directly, then reads the result from the server's recorded
 * requests, the posted notifications, the sound pool's play count or what a registered client
 * receiver got. Despacho.esperar keeps the main looper running so that replies delivered there get
 * handled. Despacho.iniciar clears the singletons and flags first, so no cycle of an earlier test
 * holds these back.
 */
package br.com.solnevik.taxi.drivermachine.obj.GCM;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Intent;
import android.location.LocationManager;

import br.com.solnevik.taxi.drivermachine.BootStartUpReceiver;
import br.com.solnevik.taxi.drivermachine.Despacho;
import br.com.solnevik.taxi.drivermachine.R;
import br.com.solnevik.taxi.drivermachine.gps.GPSDataObj;
import br.com.solnevik.taxi.drivermachine.obj.GCM.Polling.SE_AlterarStatusTaxi;
import br.com.solnevik.taxi.drivermachine.obj.GCM.Polling.SE_CorridasDisponiveis;
import br.com.solnevik.taxi.drivermachine.obj.GCM.Polling.SE_TaxiPosicao;
import br.com.solnevik.taxi.drivermachine.obj.json.CorridasDisponiveisObj;
import br.com.solnevik.taxi.drivermachine.obj.json.CorridasPendentesObj;
import br.com.solnevik.taxi.drivermachine.obj.json.DetalhesCorridaJson;
import br.com.solnevik.taxi.drivermachine.obj.shared.SolicitacaoSetupObj;
import br.com.solnevik.taxi.drivermachine.obj.shared.TaxiSetupObj;
import br.com.solnevik.taxi.drivermachine.obj.shared.UltimaPosicaoSetupObj;
import br.com.solnevik.taxi.drivermachine.util.ManagerUtil;

import com.google.gson.Gson;

import dispatch.DispatchServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class PollingTest {
    private Application app;
    private DispatchServer server;
    private ControlPollingService service;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        server = Despacho.iniciar();
    }

    @After
    public void tearDown() {
        // The polling service is set only by tests that call iniciarPolling, so the others skip
        // this.
        if (service != null) service.onDestroy();
        server.stop();
    }

    /** Plays the device: the started polling service is created and bound to MessageController. */
    private Intent iniciarPolling() {
        service = Robolectric.buildService(ControlPollingService.class).create().get();
        // Robolectric's bindService hands out a binder only for a component registered here, so
        // MessageController ends up bound to this same service instance.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, ControlPollingService.class), service.onBind(null));
        MessageController.getInstance(app).iniciarServicos();
        // The bind connection is delivered on the main looper, so it has to idle before
        // getPollingService is filled.
        org.robolectric.shadows.ShadowLooper.idleMainLooper();
        // Robolectric records started services without running them, so the test later delivers
        // this intent to onStartCommand itself.
        return shadowOf(app).getNextStartedService();
    }

    @Test
    public void pollingEnviaStatusPosicaoECorridasEParaNoLogout() throws Exception {
        TaxiSetupObj taxi = Despacho.logar(app);
        GPSDataObj pos = new GPSDataObj(-51.2287, -30.0277);
        pos.setQuando(System.currentTimeMillis());
        UltimaPosicaoSetupObj.carregar(app).salvarLocalizacao(app, pos);
        CorridasDisponiveisObj[] recebido = new CorridasDisponiveisObj[1];
        // The receiver accepts every message but keeps only the available-rides one.
        MessageController.getInstance(app).addClientReceiver(msg -> {
            if (msg instanceof CorridasDisponiveisObj) recebido[0] = (CorridasDisponiveisObj) msg;
            return true;
        });

        Intent iniciado = iniciarPolling();
        assertEquals(ControlPollingService.class.getName(), iniciado.getComponent().getClassName());
        assertSame(service, MessageController.getInstance(app).getPollingService());
        // Starts the loop with the recorded intent, as the system would for a started service.
        service.onStartCommand(iniciado, 0, 1);

        Despacho.esperar(() -> recebido[0] != null);
        // 101 is the first available ride the seeded server returns.
        assertEquals("101", recebido[0].getResponse().getDisponiveis()[0].getId());
        Despacho.esperar(() -> !Despacho.pedidos(server, "taxi/posicao").isEmpty() && !Despacho.pedidos(server, "taxi/status").isEmpty());
        // The lat matches the second GPSDataObj argument of the saved position.
        assertEquals("-30.0277", Despacho.pedidos(server, "taxi/posicao").get(0).params.get("lat"));

        // Work posted while the loop runs the queue, as a queued runnable does, runs on a later tick.
        boolean[] rodou = new boolean[1];
        // The inner post is queued from inside the outer runnable, so rodou becomes true only if
        // the loop keeps draining after that tick.
        service.post(() -> service.post(() -> rodou[0] = true));
        Despacho.esperar(() -> rodou[0]);

        taxi.doLogout(app);
        // The wait fails after ten seconds if logout never sets the service's stop flag.
        Despacho.esperar(() -> service.stop);
    }

    @Test
    public void pendenteNovaAvisaEUmaConsultaSemPendentesTiraOAviso() throws Exception {
        Despacho.logar(app);
        // prepareFXSound builds the sound pool that tocados reads; the tocados call after it
        // clears earlier plays, so the count of one below comes from this poll alone.
        ManagerUtil.prepareFXSound(app);
        Despacho.tocados(R.raw.solicitacaopendente);
        NotificationManager notificacoes = app.getSystemService(NotificationManager.class);
        new SE_CorridasDisponiveis(app).execute();
        // The pending-rides notification shows that the poll found a new pending ride.
        Despacho.esperar(() -> shadowOf(notificacoes).getNotification(MessageController.NOTIFICATION_PENDENTES_ID) != null);
        assertEquals(1, Despacho.tocados(R.raw.solicitacaopendente));

        // Another driver takes it.
        server.setStatusCorrida("104", "A");
        // After the server marks ride 104 with status A, this poll finds no pending ride and the
        // notification is removed.
        new SE_CorridasDisponiveis(app).execute();
        Despacho.esperar(() -> shadowOf(notificacoes).getNotification(MessageController.NOTIFICATION_PENDENTES_ID) == null);
    }

    @Test
    public void posicaoNoPontoDeApoioTrazAsPendentesDeleComBip() throws Exception {
        Despacho.logar(app);
        ManagerUtil.prepareFXSound(app);
        Despacho.tocados(R.raw.solicitacaopendente);
        // Longitude then latitude; the server answers this position with pending ride 104.
        GPSDataObj pos = new GPSDataObj(-51.2150, -30.0250);
        pos.setQuando(System.currentTimeMillis());
        UltimaPosicaoSetupObj.carregar(app).salvarLocalizacao(app, pos);
        CorridasPendentesObj[] recebido = new CorridasPendentesObj[1];
        MessageController.getInstance(app).addClientReceiver(msg -> {
            if (msg instanceof CorridasPendentesObj) recebido[0] = (CorridasPendentesObj) msg;
            return true;
        });

        new SE_TaxiPosicao(app).execute();
        // A second cycle while the first position is on its way sends nothing.
        new SE_TaxiPosicao(app).execute();
        Despacho.esperar(() -> recebido[0] != null);
        // The second execute above ran while the first request was still on its way, so exactly
        // one posicao request and one beep are expected.
        assertEquals("104", recebido[0].getResponse().getPendentes()[0].getId());
        assertEquals(1, Despacho.tocados(R.raw.solicitacaopendente));
        assertEquals(1, Despacho.pedidos(server, "taxi/posicao").size());
    }

    @Test
    public void statusOcupadoDeUmaCorridaAceitaVaiUmaVezAoServidor() throws Exception {
        TaxiSetupObj taxi = Despacho.logar(app);
        shadowOf((LocationManager) app.getSystemService(LocationManager.class)).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        // A saved ride whose status is A is what makes the status task report the taxi as
        // occupied, sent as O.
        SolicitacaoSetupObj.carregar(app).updateFromDetalhesCorrida(app,
                new Gson().fromJson("{\"id\":\"101\",\"status_solicitacao\":{\"status\":\"A\"}}", DetalhesCorridaJson.class));
        SE_AlterarStatusTaxi status = new SE_AlterarStatusTaxi(app);

        status.execute();
        // getTaxistasAtivos being filled shows that the status reply was handled.
        Despacho.esperar(() -> taxi.getTaxistasAtivos() != null);
        assertEquals("O", Despacho.pedidos(server, "taxi/status").get(0).params.get("status"));
        status.execute();
        // Idling gives the second run a chance to send; the count staying at one shows the
        // unchanged occupied status is not sent again.
        ShadowLooper.idleMainLooper();
        assertEquals(1, Despacho.pedidos(server, "taxi/status").size());
    }

    @Test
    public void finalizacaoSemLongitudeFicaNaFila() {
        TaxiFinalizacaoCorridaAndroidService finalizacao = Robolectric.buildService(TaxiFinalizacaoCorridaAndroidService.class).create().get();
        Intent pedido = new Intent().putExtra("taxista_id", "7").putExtra("solicitacao_id", "101")
                .putExtra("latitude", "-30.0277").putExtra("longitude", "");
        finalizacao.onStartCommand(pedido, 0, 1);
        // A true result shows a queued end-of-ride request is still there after the start command.
        assertTrue(finalizacao.buscarProximoID());
        // Destroyed here, since nothing else stops this service between tests.
        finalizacao.onDestroy();
    }

    @Test
    public void bootIniciaOsServicosSoComTaxistaLogado() {
        new BootStartUpReceiver().onReceive(app, new Intent(Intent.ACTION_BOOT_COMPLETED));
        // With no logged-in session, the boot broadcast starts no service.
        assertNull(shadowOf(app).getNextStartedService());

        Despacho.logar(app);
        new BootStartUpReceiver().onReceive(app, new Intent(Intent.ACTION_BOOT_COMPLETED));
        // Once Despacho.logar has saved a session, the same broadcast starts the polling service.
        assertEquals(ControlPollingService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
    }
}
