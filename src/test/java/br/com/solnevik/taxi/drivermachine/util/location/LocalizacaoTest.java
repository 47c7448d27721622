/*
 * Drives the location pipeline through Robolectric's shadow LocationManager. A simulated GPS fix
 * makes the app start LocationService, which the fix helper builds and runs by hand. The tests
 * then check what that run leaves behind: the best fix, the stored last position, the ride's route
 * file, and the blocking-area state with its broadcasts. setUp enables the GPS provider and starts
 * the retriever before any fix is sent.
 */
package br.com.solnevik.taxi.drivermachine.util.location;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.Location;
import android.location.LocationManager;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import br.com.solnevik.taxi.drivermachine.Despacho;
import br.com.solnevik.taxi.drivermachine.gps.GPSDataObj;
import br.com.solnevik.taxi.drivermachine.obj.enumerator.StatusSolicitacaoEnum;
import br.com.solnevik.taxi.drivermachine.obj.json.DetalhesCorridaJson;
import br.com.solnevik.taxi.drivermachine.obj.json.SolicitarTaxiObj;
import br.com.solnevik.taxi.drivermachine.obj.shared.SolicitacaoSetupObj;
import br.com.solnevik.taxi.drivermachine.obj.shared.TaxiSetupObj;
import br.com.solnevik.taxi.drivermachine.obj.shared.UltimaPosicaoSetupObj;
import br.com.solnevik.taxi.drivermachine.util.ConfiguracaoTaxistaUtil;
import br.com.solnevik.taxi.drivermachine.obj.shared.ConfiguracaoTaxistaSetupObj;
import br.com.solnevik.taxi.drivermachine.util.Util;

import dispatch.DispatchServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/** Fixes reported by the device's LocationManager, as the GPS would. */
@RunWith(RobolectricTestRunner.class)
public class LocalizacaoTest {
    private Application app;
    private DispatchServer server;
    private LocationManager lm;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        server = Despacho.iniciar();
        Despacho.logar(app);
        lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        LocationGooglePlayRetriever.getInstance(app).startRetrieval();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** The GPS reports a fix; the device starts LocationService with it. */
    private void fix(double lat, double lng) {
        fix(lat, lng, false);
    }

    /**
     * Sends one fix and runs the service it triggers. The looper is first advanced past the
     * request interval, and the fix gets accuracy 5 and wall and elapsed times set to now, so it
     * counts as recent.
     */
    private void fix(double lat, double lng, boolean comDisponibilidade) {
        // The app asks for a fix at most once a second.
        ShadowLooper.idleMainLooper(2, java.util.concurrent.TimeUnit.SECONDS);
        Location l = new Location(LocationManager.GPS_PROVIDER);
        l.setLatitude(lat);
        l.setLongitude(lng);
        l.setAccuracy(5);
        l.setTime(System.currentTimeMillis());
        l.setElapsedRealtimeNanos(android.os.SystemClock.elapsedRealtimeNanos());
        shadowOf(lm).simulateLocation(l);
        // The app answers the fix by starting LocationService; the test takes that intent and
        // checks its target before running it.
        Intent intent = shadowOf(app).getNextStartedService();
        assertEquals(LocationService.class.getName(), intent.getComponent().getClassName());
        // Only the availability test adds KEY_PROVIDER_ENABLED, the extra LocationManager uses to
        // report a provider being switched on or off.
        if (comDisponibilidade) intent.putExtra(LocationManager.KEY_PROVIDER_ENABLED, true);
        LocationService servico = Robolectric.buildService(LocationService.class, intent).create().get();
        // onHandleIntent is called on the test thread, so its work is done when it returns.
        servico.onHandleIntent(intent);
        // The service is stopped by its queue once empty, not from inside one intent.
        assertFalse(shadowOf(servico).isStoppedBySelf());
        // Runs what the service posted to the main thread; the LocalBroadcastManager used here
        // posts each delivery there, so receivers fire only at this point.
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void fixFicaGuardadoEDuranteACorridaEntraNoTrajeto() {
        DetalhesCorridaJson corrida = new DetalhesCorridaJson();
        corrida.setId("101");
        corrida.setStatus_solicitacao(new SolicitarTaxiObj.StatusSolicitacaoObj());
        corrida.getStatus_solicitacao().setStatus("E");
        // Ride 101 with status E is stored first, so the fix below is written to
        // TXM_trajeto_101.txt.
        SolicitacaoSetupObj.carregar(app).updateFromDetalhesCorrida(app, corrida);

        fix(-30.0277, -51.2287);

        // The next position poll takes the best recent fix and keeps it.
        assertEquals(-30.0277, LocationGooglePlayRetriever.getInstance(app).getBestFix().getLatitude(), 1e-9);
        UltimaPosicaoSetupObj posicao = UltimaPosicaoSetupObj.carregarForceSharedPrefs(app);
        assertEquals(-30.0277, posicao.getLat(), 1e-9);
        assertEquals(-51.2287, posicao.getLng(), 1e-9);
        // The route file holds a GPX track point, with latitude before longitude.
        assertTrue(Util.readFromFile("TXM_trajeto_101.txt", app).contains("<trkpt lat=\"-30.0277\" lon=\"-51.2287\">"));
    }

    @Test
    public void fixQueChegaComADisponibilidadeTambemEGuardado() {
        fix(-30.0277, -51.2287, true);
        assertEquals(-30.0277, LocationGooglePlayRetriever.getInstance(app).getBestFix().getLatitude(), 1e-9);

        // The device has no last location: asking for it with a callback reports nothing.
        shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, null);
        boolean[] chamado = new boolean[1];
        LocationGooglePlayRetriever.getInstance(app).getLastFusedLocation((msg, obj) -> chamado[0] = true);
        // chamado stays false: with no last location the callback has not run.
        assertFalse(chamado[0]);
    }

    @Test
    public void trajetoDeUmaCorridaRetomadaContinuaDoUltimoPonto() {
        TrajetoCorrida trajeto = new TrajetoCorrida("101", StatusSolicitacaoEnum.EM_ANDAMENTO, app);
        GPSDataObj pos = new GPSDataObj(-51.2287, -30.0277);
        pos.setQuando(System.currentTimeMillis());
        pos.setVelocidade(8f);
        pos.setAcuracia(5);
        trajeto.addPosition(pos);
        // Compared within 1e-4, looser than the 1e-9 used for raw fixes, because this is the
        // filtered position.
        assertEquals(-30.0277, trajeto.getLastKalmanPosition().getLatitude(), 1e-4);

        // The app restarts mid-ride.
        assertEquals(-30.0277, new TrajetoCorrida("101", StatusSolicitacaoEnum.EM_ANDAMENTO, app).getLastKalmanPosition().getLatitude(), 1e-4);
        // With no ride at all, there is no route to send.
        assertEquals("", TrajetoManager.getInstance(app).getTrajetoCodificado(StatusSolicitacaoEnum.ACEITO));
    }

    @Test
    public void entrarNaAreaDeBloqueioAvisaAsTelas() throws Exception {
        // Loads the driver settings, which hold blocking area 1, with no callback; the wait below
        // checks that they were stored.
        ConfiguracaoTaxistaUtil.forceUpdate(app, false, null);
        Despacho.esperar(() -> ConfiguracaoTaxistaSetupObj.carregar(app).getAreas_bloqueio() != null);
        int[] avisos = new int[1];
        // Counts every INTENT_TAXISTA_AREA_BLOQUEIO broadcast; deliveries run when fix idles the
        // main looper.
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                avisos[0]++;
            }
        }, new IntentFilter("INTENT_TAXISTA_AREA_BLOQUEIO"));

        // This point lies inside area 1, so the taxi records the area and one broadcast is sent.
        fix(-29.99, -51.17);
        assertEquals("1", TaxiSetupObj.carregar(app).getAreaBloqueio().getArea_id());
        assertEquals(1, avisos[0]);

        // Leaving the area clears it and sends a second broadcast, so entering and leaving both
        // notify.
        fix(-30.0277, -51.2287);
        assertNull(TaxiSetupObj.carregar(app).getAreaBloqueio());
        assertEquals(2, avisos[0]);
    }
}
