/*
 * Drives the settings, change-password and contact screens under Robolectric for a logged-in
 * driver, against a local dispatch server. Password tests build a new TrocaSenhaActivity per
 * attempt and read back either the local validation dialog or the server's answer. The contact
 * screen is checked before and after its address is fetched into the stored configuration. The
 * settings tests check that checkboxes change what PreferencesObj reads at once. Logout is
 * followed from the button to the stopped polling service and the closed screens.
 */
package br.com.solnevik.taxi.drivermachine.taxista;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.DialogInterface;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.EditText;

import br.com.solnevik.taxi.drivermachine.Despacho;
import br.com.solnevik.taxi.drivermachine.R;
import br.com.solnevik.taxi.drivermachine.obj.shared.ConfiguracaoTaxistaSetupObj;
import br.com.solnevik.taxi.drivermachine.obj.shared.PreferencesObj;
import br.com.solnevik.taxi.drivermachine.obj.shared.TaxiSetupObj;
import br.com.solnevik.taxi.drivermachine.util.ConfiguracaoTaxistaUtil;

import dispatch.DispatchServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

/** Settings, change password and "fale conosco", for a logged-in driver. */
@RunWith(RobolectricTestRunner.class)
public class TelasDoTaxistaTest {
    private Application app;
    private DispatchServer server;
    private TaxiSetupObj taxi;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        server = Despacho.iniciar();
        taxi = Despacho.logar(app);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * A fresh screen per call, so each attempt starts with empty fields.
     */
    private TrocaSenhaActivity trocarSenha(String atual, String nova, String repetida) {
        TrocaSenhaActivity tela = Robolectric.buildActivity(TrocaSenhaActivity.class).setup().get();
        ((EditText) tela.findViewById(R.id.edtSenhaAtual)).setText(atual);
        ((EditText) tela.findViewById(R.id.edtNovaSenha)).setText(nova);
        ((EditText) tela.findViewById(R.id.edtRepetirSenha)).setText(repetida);
        tela.findViewById(R.id.btnSalvarSenha).performClick();
        return tela;
    }

    @Test
    public void trocaDeSenhaCertaErradaDiferenteEVazia() throws Exception {
        trocarSenha("1234", "", "");
        // An empty new password fails locally with camposObrigatorios, and a mismatched repeat
        // fails with senhasNaoBatem.
        Despacho.esperarDialogo(app.getString(R.string.camposObrigatorios));
        trocarSenha("1234", "abcd", "abce");
        Despacho.esperarDialogo(app.getString(R.string.senhasNaoBatem));
        // Neither local failure reaches the server.
        assertTrue(Despacho.pedidos(server, "taxista/trocaSenha").isEmpty());

        trocarSenha("9999", "abcd", "abcd");
        // A wrong current password goes to the server, which answers with its own text.
        Despacho.esperarDialogo("Senha atual incorreta.");

        TrocaSenhaActivity tela = trocarSenha("1234", "abcd", "abcd");
        Despacho.esperarDialogo(app.getString(R.string.senhaAlterada)).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Despacho.esperar(tela::isFinishing);
        // Worked: the wrong attempt was request 0 and the right one request 1, which carries the
        // driver's login.
        assertEquals("joao@taxi.com", Despacho.pedidos(server, "taxista/trocaSenha").get(1).params.get("login"));
    }

    @Test
    public void faleConoscoCarregaAPaginaConfiguradaESemEnderecoFecha() throws Exception {
        SobreTaxistaActivity semEndereco = Robolectric.buildActivity(SobreTaxistaActivity.class).setup().get();
        // With no address stored yet, the screen closes itself.
        assertTrue(semEndereco.isFinishing());

        // forceUpdate fetches the configuration, and the wait ends once the about address is
        // stored.
        ConfiguracaoTaxistaUtil.forceUpdate(app, false, null);
        Despacho.esperar(() -> !ConfiguracaoTaxistaSetupObj.carregar(app).getUrlSobre().isEmpty());
        SobreTaxistaActivity tela = Robolectric.buildActivity(SobreTaxistaActivity.class).setup().get();
        WebView pagina = tela.findViewById(R.id.wvSobre);
        assertEquals("http://127.0.0.1:8089/sobre", shadowOf(pagina).getLastLoadedUrl());
        // The page is loaded with an App-Key header as well as the configured address.
        assertEquals("TXdrivermachine-1", shadowOf(pagina).getLastAdditionalHttpHeaders().get("App-Key"));
        assertFalse(tela.isFinishing());
    }

    @Test
    public void personalizacoesMudamOQueAsPreferenciasLeem() {
        ConfiguracaoTaxistaActivity tela = Robolectric.buildActivity(ConfiguracaoTaxistaActivity.class).setup().get();
        PreferencesObj prefs = PreferencesObj.getInstance(app);
        // Defaults: loud sound on and repeated sound off.
        assertTrue(prefs.isLoudSound());
        assertFalse(prefs.isRepeatedSound());

        ((CheckBox) tela.findViewById(R.id.chkMaxVolume)).performClick();
        ((CheckBox) tela.findViewById(R.id.chkFreqSound)).performClick();
        ((CheckBox) tela.findViewById(R.id.chkAlertaPendencias)).performClick();
        // Each checkbox toggles its preference at once, with no save step; PreferencesObj reads
        // the new values.
        assertFalse(prefs.isLoudSound());
        assertTrue(prefs.isRepeatedSound());
        assertFalse(prefs.isAlertaPendentes());

        tela.findViewById(R.id.btnTrocarSenha).performClick();
        assertEquals(TrocaSenhaActivity.class.getName(), shadowOf(tela).getNextStartedActivity().getComponent().getClassName());
        tela.findViewById(R.id.btnFaleConosco).performClick();
        assertEquals(SobreTaxistaActivity.class.getName(), shadowOf(tela).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void sairEnviaOLogoutEEncerraASessao() throws Exception {
        // The main screen is set up and paused so it is open underneath settings when logout
        // happens.
        ActivityController<MainTaxistaActivity> principal = Robolectric.buildActivity(MainTaxistaActivity.class).setup().pause();
        ConfiguracaoTaxistaActivity tela = Robolectric.buildActivity(ConfiguracaoTaxistaActivity.class).setup().get();
        tela.findViewById(R.id.btnSair).performClick();
        // The session ends locally right on the click, before the logout request is seen.
        assertFalse(taxi.getLogado());
        Despacho.esperar(() -> !Despacho.pedidos(server, "taxista/logout").isEmpty());
        // The logout request carries both the login and driver id 7.
        assertEquals("joao@taxi.com", Despacho.pedidos(server, "taxista/logout").get(0).params.get("login"));
        assertEquals("7", Despacho.pedidos(server, "taxista/logout").get(0).params.get("id"));
        // Two seconds later the session's services and notifications end, and the screens close.
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        assertEquals(br.com.solnevik.taxi.drivermachine.obj.GCM.ControlPollingService.class.getName(),
                shadowOf(app).getNextStoppedService().getComponent().getClassName());
        assertTrue(tela.isFinishing());
        // Resuming the main screen shows it was finished too.
        assertTrue(principal.resume().get().isFinishing());

        // Opening the app afterwards lands on the login screen.
        assertEquals(LoginTaxistaActivity.class.getName(), Despacho.abrirApp(server));
    }
}
