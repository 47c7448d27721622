/*
 * Exercises the app's start-up under Robolectric with the local dispatch server: the splash
 * fetching the configuration, the login screen sending credentials and saving the session, the
 * restart screen and the analytics opt-out preference. Each test begins with the singletons
 * cleared by Despacho.iniciar, so nobody is logged in unless a test logs in through the screen.
 * Screens are built with Robolectric and driven by clicks, and Despacho.esperar runs the main
 * looper until the asynchronous replies are handled.
 */
package br.com.solnevik.taxi.drivermachine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.DialogInterface;
import android.widget.EditText;

import br.com.solnevik.taxi.drivermachine.obj.shared.EmailListSetupObj;
import br.com.solnevik.taxi.drivermachine.obj.shared.TaxiSetupObj;
import br.com.solnevik.taxi.drivermachine.taxista.LoginTaxistaActivity;
import br.com.solnevik.taxi.drivermachine.taxista.MainTaxistaActivity;
import br.com.solnevik.taxi.drivermachine.util.ManagerUtil;

import com.google.android.gms.analytics.GoogleAnalytics;

import dispatch.DispatchServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.Arrays;
import java.util.concurrent.TimeUnit;

/** The app's start: the splash, then the login or the main screen. */
@RunWith(RobolectricTestRunner.class)
public class InicioTest {
    private Application app;
    private DispatchServer server;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        server = Despacho.iniciar();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private LoginTaxistaActivity telaDeLogin(String login, String senha) {
        // setup() takes the activity through create, start and resume, so its views exist before
        // the fields are filled.
        LoginTaxistaActivity tela = Robolectric.buildActivity(LoginTaxistaActivity.class).setup().get();
        ((EditText) tela.findViewById(R.id.edtLogin)).setText(login);
        ((EditText) tela.findViewById(R.id.edtSenha)).setText(senha);
        return tela;
    }

    @Test
    public void semTaxistaLogadoOAppAbreNoLogin() throws Exception {
        // setUp logs nobody in, so once the configuration reply arrives the splash hands off to
        // the login screen.
        assertEquals(LoginTaxistaActivity.class.getName(), Despacho.abrirApp(server));
    }

    @Test
    public void loginGuardaASessaoEAbreAPrincipalTambemNaProximaVez() throws Exception {
        LoginTaxistaActivity tela = telaDeLogin("joao@taxi.com", "1234");
        // The login screen asks for what the app needs; the driver grants it at the prompt.
        assertTrue(Arrays.asList(shadowOf(tela).getLastRequestedPermission().requestedPermissions).containsAll(Arrays.asList(ManagerUtil.REQUIRED_PERMISSIONS)));
        // The permissions are granted on the application shadow, so the work that follows the
        // click finds them held.
        shadowOf(app).grantPermissions(ManagerUtil.REQUIRED_PERMISSIONS);

        tela.findViewById(R.id.btnLogin).performClick();
        // The login reply is handled on the main looper, so the looper runs until the screen
        // finishes itself.
        Despacho.esperar(tela::isFinishing);
        assertEquals(MainTaxistaActivity.class.getName(), shadowOf(tela).getNextStartedActivity().getComponent().getClassName());
        TaxiSetupObj taxi = TaxiSetupObj.carregar(app);
        assertTrue(taxi.getLogado());
        // Despacho.logar is not called in this test, so ID 7 and model Spin can only come from the
        // server's login reply, which the screen saved.
        assertEquals("7", taxi.getTaxistaID());
        assertEquals("Spin", taxi.getModelo());

        // A second login leaves the e-mail suggested once.
        LoginTaxistaActivity denovo = telaDeLogin("joao@taxi.com", "1234");
        denovo.findViewById(R.id.btnLogin).performClick();
        Despacho.esperar(denovo::isFinishing);
        // Two logins with the same e-mail leave a single entry, so the suggestion list holds no
        // duplicates.
        assertEquals(Arrays.asList("joao@taxi.com"), Arrays.asList(new EmailListSetupObj(app).loadArray()));

        // With the session now saved, a fresh start skips the login screen.
        assertEquals(MainTaxistaActivity.class.getName(), Despacho.abrirApp(server));
    }

    @Test
    public void senhaErradaFicaNoLoginComAMensagemDoServidor() throws Exception {
        LoginTaxistaActivity tela = telaDeLogin("joao@taxi.com", "0000");
        tela.findViewById(R.id.btnLogin).performClick();
        // The expected text is the server's own error message, not an app string.
        Despacho.esperarDialogo("Login ou senha inválidos.");
        assertFalse(tela.isFinishing());
        // A rejected login must leave the saved session logged out.
        assertFalse(TaxiSetupObj.carregar(app).getLogado());
    }

    @Test
    public void loginVazioNaoEEnviado() throws Exception {
        LoginTaxistaActivity tela = telaDeLogin("", "1234");
        tela.findViewById(R.id.btnLogin).performClick();
        Despacho.esperarDialogo(app.getString(R.string.camposObrigatorios));
        // The empty field is caught on the device: the dialog appears and the server records no
        // login request.
        assertTrue(Despacho.pedidos(server, "taxista/login").isEmpty());
    }

    @Test
    public void esqueciASenhaEnviaOPedido() throws Exception {
        // The password is left empty on purpose; the forgotten-password request is expected to
        // carry only the login.
        LoginTaxistaActivity tela = telaDeLogin("maria@taxi.com", "");
        tela.findViewById(R.id.btnEsqueciSenha).performClick();
        Despacho.esperarDialogo(app.getString(R.string.esqueciSenhaEnviado));
        assertEquals("maria@taxi.com", Despacho.pedidos(server, "taxista/esqueci").get(0).params.get("login"));
    }

    @Test
    public void escolhaDeNaoSerRastreadoValeNoInicioEAoMudar() {
        android.content.SharedPreferences prefs = android.preference.PreferenceManager.getDefaultSharedPreferences(app);
        prefs.edit().putBoolean("trackingPreference", true).commit();
        ((CustomApplication) app).getDefaultTracker();
        // A true preference means the driver opted out, and building the tracker applies it at
        // start.
        assertTrue(GoogleAnalytics.getInstance(app).getAppOptOut());

        // The listener outlives a garbage collection.
        System.gc();
        // SharedPreferences holds change listeners only weakly, so this change reaches the
        // analytics setting only if the app keeps the listener strongly referenced through the gc
        // above.
        prefs.edit().putBoolean("trackingPreference", false).commit();
        assertFalse(GoogleAnalytics.getInstance(app).getAppOptOut());
    }

    @Test
    public void falhaNaConfiguracaoMostraOErroEEncerraASplash() throws Exception {
        // From here every request to the server fails, including the splash's configuration
        // request.
        server.setFalhar(true);
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        Despacho.esperarDialogo(app.getString(R.string.internetNOK));
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(splash.isFinishing());
        // Four seconds is more than the splash's three-second minimum, so any delayed hand-off
        // would already have started.
        ShadowLooper.idleMainLooper(4, TimeUnit.SECONDS);
        assertNull(shadowOf(splash).getNextStartedActivity());
    }

    @Test
    public void reinicioAbreASplashOuAvisaQueEstaSemInternet() throws Exception {
        ChooseActivity reinicio = Robolectric.buildActivity(ChooseActivity.class).setup().get();
        // With a network, the restart screen just passes on to the splash and closes.
        assertEquals(SplashActivity.class.getName(), shadowOf(reinicio).getNextStartedActivity().getComponent().getClassName());
        assertTrue(reinicio.isFinishing());

        android.net.ConnectivityManager rede = app.getSystemService(android.net.ConnectivityManager.class);
        // A null active network is how the shadow reports that the device is offline.
        shadowOf(rede).setActiveNetworkInfo(null);
        ChooseActivity semRede = Robolectric.buildActivity(ChooseActivity.class).setup().get();
        Despacho.esperarDialogo(app.getString(R.string.deviceNotOnline)).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(semRede.isFinishing());
        // Confirming the offline dialog closes the screen and starts nothing.
        assertNull(shadowOf(semRede).getNextStartedActivity());
    }
}
