package br.com.solnevik.taxi.drivermachine.obj.GCM;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;

import br.com.solnevik.taxi.drivermachine.BootStartUpReceiver;
import br.com.solnevik.taxi.drivermachine.Despacho;
import br.com.solnevik.taxi.drivermachine.gps.GPSDataObj;
import br.com.solnevik.taxi.drivermachine.obj.json.CorridasDisponiveisObj;
import br.com.solnevik.taxi.drivermachine.obj.shared.TaxiSetupObj;
import br.com.solnevik.taxi.drivermachine.obj.shared.UltimaPosicaoSetupObj;

import dispatch.DispatchServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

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
        if (service != null) service.onDestroy();
        server.stop();
    }

    /** Plays the device: the started polling service is created and bound to MessageController. */
    private Intent iniciarPolling() {
        service = Robolectric.buildService(ControlPollingService.class).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, ControlPollingService.class), service.onBind(null));
        MessageController.getInstance(app).iniciarServicos();
        org.robolectric.shadows.ShadowLooper.idleMainLooper();
        return shadowOf(app).getNextStartedService();
    }

    @Test
    public void pollingEnviaStatusPosicaoECorridasEParaNoLogout() throws Exception {
        TaxiSetupObj taxi = Despacho.logar(app);
        GPSDataObj pos = new GPSDataObj(-51.2287, -30.0277);
        pos.setQuando(System.currentTimeMillis());
        UltimaPosicaoSetupObj.carregar(app).salvarLocalizacao(app, pos);
        CorridasDisponiveisObj[] recebido = new CorridasDisponiveisObj[1];
        MessageController.getInstance(app).addClientReceiver(msg -> {
            if (msg instanceof CorridasDisponiveisObj) recebido[0] = (CorridasDisponiveisObj) msg;
            return true;
        });

        Intent iniciado = iniciarPolling();
        assertEquals(ControlPollingService.class.getName(), iniciado.getComponent().getClassName());
        assertSame(service, MessageController.getInstance(app).getPollingService());
        service.onStartCommand(iniciado, 0, 1);

        Despacho.esperar(() -> recebido[0] != null);
        assertEquals("101", recebido[0].getResponse().getDisponiveis()[0].getId());
        Despacho.esperar(() -> !Despacho.pedidos(server, "taxi/posicao").isEmpty() && !Despacho.pedidos(server, "taxi/status").isEmpty());
        assertEquals("-30.0277", Despacho.pedidos(server, "taxi/posicao").get(0).params.get("lat"));

        taxi.doLogout(app);
        Despacho.esperar(() -> service.stop);
    }

    @Test
    public void bootIniciaOsServicosSoComTaxistaLogado() {
        new BootStartUpReceiver().onReceive(app, new Intent(Intent.ACTION_BOOT_COMPLETED));
        assertNull(shadowOf(app).getNextStartedService());

        Despacho.logar(app);
        new BootStartUpReceiver().onReceive(app, new Intent(Intent.ACTION_BOOT_COMPLETED));
        assertEquals(ControlPollingService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
    }
}
