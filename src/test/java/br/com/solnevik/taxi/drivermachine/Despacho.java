package br.com.solnevik.taxi.drivermachine;

import static org.junit.Assert.assertTrue;

import android.content.Context;

import br.com.solnevik.taxi.drivermachine.obj.GCM.MessageController;
import br.com.solnevik.taxi.drivermachine.obj.shared.ConfiguracaoTaxistaSetupObj;
import br.com.solnevik.taxi.drivermachine.obj.shared.FcmConfigObj;
import br.com.solnevik.taxi.drivermachine.obj.shared.PreferencesObj;
import br.com.solnevik.taxi.drivermachine.obj.shared.RejeitarListSetupObj;
import br.com.solnevik.taxi.drivermachine.obj.shared.SolicitacaoSetupObj;
import br.com.solnevik.taxi.drivermachine.obj.shared.TaxiSetupObj;
import br.com.solnevik.taxi.drivermachine.obj.shared.UltimaPosicaoSetupObj;
import br.com.solnevik.taxi.drivermachine.obj.telas.CorridasDisponiveisTaxiObj;
import br.com.solnevik.taxi.drivermachine.obj.enumerator.StatusTaxiEnum;
import br.com.solnevik.taxi.drivermachine.util.location.LocationGooglePlayRetriever;
import br.com.solnevik.taxi.drivermachine.util.location.TrajetoManager;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import dispatch.DispatchServer;

import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.stream.Collectors;

/**
 * Test helper: the dispatch stand-in on the port the app's settings name, a clean process state
 * for each test, and waiting for replies while the main looper runs.
 */
public final class Despacho {

    private Despacho() {
    }

    public static DispatchServer iniciar() throws Exception {
        limparEstado();
        DispatchServer server = new DispatchServer(DispatchServer.PORT, "stubs/dispatch/seed.json");
        server.start();
        return server;
    }

    /** The process singletons start anew in each test, as in a freshly started app. */
    public static void limparEstado() throws Exception {
        for (Class<?> c : new Class<?>[]{TaxiSetupObj.class, SolicitacaoSetupObj.class, ConfiguracaoTaxistaSetupObj.class,
                UltimaPosicaoSetupObj.class, FcmConfigObj.class, MessageController.class, CorridasDisponiveisTaxiObj.class,
                RejeitarListSetupObj.class, PreferencesObj.class, LocalBroadcastManager.class, LocationGooglePlayRetriever.class,
                TrajetoManager.class, br.com.solnevik.taxi.drivermachine.obj.shared.ConnectivityObj.class}) {
            // Each listed class must declare a static field named "instance". Without one,
            // getDeclaredField throws NoSuchFieldException and every test using this helper fails
            // in setup.
            Field f = c.getDeclaredField("instance");
            f.setAccessible(true);
            f.set(null, null);
        }
        // An accept in the last five seconds would make the next one a repeat.
        Field aceite = br.com.solnevik.taxi.drivermachine.servico.AceitarCorridaService.class.getDeclaredField("momentoAceite");
        aceite.setAccessible(true);
        // Zero puts the last accept at the epoch, far more than five seconds before any clock
        // reading in the test.
        aceite.set(null, 0L);
        // A position request of an earlier test still on its way would hold the next one back.
        Field posicao = br.com.solnevik.taxi.drivermachine.obj.GCM.Polling.SE_TaxiPosicao.class.getDeclaredField("running");
        posicao.setAccessible(true);
        posicao.set(null, false);
        // A sound of an earlier test whose volume restore never ran.
        Field sons = br.com.solnevik.taxi.drivermachine.util.ManagerUtil.class.getDeclaredField("volumeRaises");
        sons.setAccessible(true);
        // Zero means no raised volume is pending.
        sons.set(null, 0);
    }

    /** Launches the splash and returns the one screen it opens once the configuration arrives. */
    public static String abrirApp(DispatchServer server) throws Exception {
        // Screens started earlier in the test are set aside, so only the splash's own start is read.
        while (org.robolectric.Shadows.shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) {
        }
        // Counted before the launch, so configuration requests made earlier in the same test can't
        // satisfy the wait below.
        int pedidos = pedidos(server, "configuracao").size();
        SplashActivity splash = org.robolectric.Robolectric.buildActivity(SplashActivity.class).setup().get();
        esperar(() -> pedidos(server, "configuracao").size() > pedidos);
        // The splash shows for three seconds at least.
        ShadowLooper.idleMainLooper(3, java.util.concurrent.TimeUnit.SECONDS);
        // The splash finishes only after it has started its next screen, so this wait orders the
        // read below.
        esperar(splash::isFinishing);
        // getNextStartedActivity takes the intent off the queue, so the check below sees only a
        // second start, if any.
        String aberta = org.robolectric.Shadows.shadowOf(splash).getNextStartedActivity().getComponent().getClassName();
        org.junit.Assert.assertNull(org.robolectric.Shadows.shadowOf(splash).getNextStartedActivity());
        return aberta;
    }

    /** What a service's callback received. */
    public static class Resposta {
        public String mensagem;
        public java.io.Serializable obj;
        boolean chegou;
    }

    /** Sends through a service built with the given callback and waits for the reply. */
    public static Resposta chamar(java.util.function.Function<br.com.solnevik.taxi.drivermachine.servico.core.ICallback,
            br.com.solnevik.taxi.drivermachine.servico.core.CoreCommJ> criar, br.com.solnevik.taxi.drivermachine.obj.DefaultObj pedido) throws InterruptedException {
        Resposta r = new Resposta();
        // chegou is set last, so once the wait ends both mensagem and obj are already filled.
        br.com.solnevik.taxi.drivermachine.servico.core.CoreCommJ service = criar.apply((msg, obj) -> {
            r.mensagem = msg;
            r.obj = obj;
            r.chegou = true;
        });
        service.setShowErrorMessage(false);
        // A false return means nothing was sent; failing here avoids a ten-second timeout in the
        // wait.
        assertTrue(service.enviar(pedido));
        esperar(() -> r.chegou);
        return r;
    }

    /** Runs the main looper until the condition holds, for at most ten seconds. */
    public static void esperar(BooleanSupplier condicao) throws InterruptedException {
        // 10000 ms deadline; with 20 ms pauses that is about 500 passes at most.
        long fim = System.currentTimeMillis() + 10000;
        while (!condicao.getAsBoolean()) {
            assertTrue("tempo esgotado", System.currentTimeMillis() < fim);
            // The pause lets the server and background threads progress between runs of the main
            // looper.
            Thread.sleep(20);
            // Runs only the main-looper tasks due now; the looper clock does not move forward.
            ShadowLooper.idleMainLooper();
        }
    }

    /** Waits until the dialog on screen shows this message, and returns it. */
    public static android.app.AlertDialog esperarDialogo(String mensagem) throws InterruptedException {
        esperar(() -> {
            android.app.AlertDialog d = org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog();
            // A dialog with a custom layout has no message view, so the lookup can return null.
            return d != null && d.isShowing() && d.findViewById(android.R.id.message) != null
                    && mensagem.equals(((android.widget.TextView) d.findViewById(android.R.id.message)).getText().toString());
        });
        return org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog();
    }

    /** How often the app's sound pool played this raw sound since the last ask. */
    public static int tocados(int som) throws Exception {
        Field f = br.com.solnevik.taxi.drivermachine.util.ManagerUtil.class.getDeclaredField("soundPool");
        f.setAccessible(true);
        // The pool is a static field of ManagerUtil; prepareFXSound must have run first, or the
        // cast value is null.
        org.robolectric.shadows.ShadowSoundPool pool = org.robolectric.Shadows.shadowOf((android.media.SoundPool) f.get(null));
        int vezes = pool.getResourcePlaybacks(som).size();
        // Clearing makes each call count only plays since the previous call. A first call in a
        // test therefore discards what came before.
        pool.clearPlayed();
        return vezes;
    }

    public static List<DispatchServer.Pedido> pedidos(DispatchServer server, String path) {
        // Exact path match, in the order the server recorded the requests.
        return server.getPedidos().stream().filter(p -> p.path.equals(path)).collect(Collectors.toList());
    }

    /** The session as the login screen leaves it, for the stand-in's driver João. */
    public static TaxiSetupObj logar(Context ctx) {
        org.robolectric.Shadows.shadowOf((android.app.Application) ctx.getApplicationContext())
                .grantPermissions(br.com.solnevik.taxi.drivermachine.util.ManagerUtil.REQUIRED_PERMISSIONS);
        TaxiSetupObj taxi = TaxiSetupObj.carregar(ctx);
        taxi.setLogin("joao@taxi.com");
        taxi.setTaxistaID("7");
        taxi.setStatus(StatusTaxiEnum.LIVRE);
        taxi.setModelo("Spin");
        taxi.setPlaca("ABC1D23");
        taxi.setVeiculoConfirmado(true);
        taxi.setLogado(true);
        // Persisted, so later carregar calls and app starts see a logged-in driver.
        taxi.salvar(ctx);
        return taxi;
    }
}
