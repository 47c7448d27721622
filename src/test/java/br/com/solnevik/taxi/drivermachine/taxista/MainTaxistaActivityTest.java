/*
 * Drives the driver's main screen under Robolectric against a local dispatch server after a login.
 * Most tests open the screen with abrirComCorridas, which runs one polling pass and waits until
 * the ride list holds three offers. The tests then tap rides, the status toggle and the header.
 * Each outcome is checked in three places: the stored taxi status and ride, the requests the
 * server recorded, and the screen the activity starts next. One test drives
 * CorridasProgramadasAdapter on its own to check that a recycled row is reset.
 */
package br.com.solnevik.taxi.drivermachine.taxista;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.location.LocationManager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ToggleButton;

import br.com.solnevik.taxi.drivermachine.Despacho;
import br.com.solnevik.taxi.drivermachine.R;
import br.com.solnevik.taxi.drivermachine.obj.GCM.Polling.SE_CorridasDisponiveis;
import br.com.solnevik.taxi.drivermachine.obj.enumerator.StatusTaxiEnum;
import br.com.solnevik.taxi.drivermachine.obj.json.CorridasProgramadasObj;
import br.com.solnevik.taxi.drivermachine.obj.shared.SolicitacaoSetupObj;
import br.com.solnevik.taxi.drivermachine.obj.shared.TaxiSetupObj;
import br.com.solnevik.taxi.drivermachine.taxista.corridasadapter.CorridasProgramadasAdapter;

import dispatch.DispatchServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class MainTaxistaActivityTest {
    private Application app;
    private DispatchServer server;
    private TaxiSetupObj taxi;
    /**
     * Set only by abrirComCorridas; tests that skip it leave it null.
     */
    private MainTaxistaActivity tela;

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

    /** Opens the main screen as the splash does, then lets a polling pass fetch the rides. */
    private ListView abrirComCorridas() throws Exception {
        // The boolean extra is how the splash opens this screen.
        Intent intent = new Intent(app, MainTaxistaActivity.class).putExtra("br.com.solnevik.drivermachine.MainTaxistaActivity", true);
        ActivityController<MainTaxistaActivity> controller = Robolectric.buildActivity(MainTaxistaActivity.class, intent).setup();
        tela = controller.get();
        // One polling pass fetches the offered rides into the list.
        new SE_CorridasDisponiveis(app).execute();
        ListView lista = tela.findViewById(R.id.listCorridas);
        Despacho.esperar(() -> lista.getAdapter().getCount() == 3);
        return lista;
    }

    private void tocarCorrida(ListView lista, int posicao) throws Exception {
        // Only the position matters; the clicked view is null and the id is 0.
        lista.performItemClick(null, posicao, 0);
    }

    @Test
    public void corridasOferecidasAparecemNaLista() throws Exception {
        ListView lista = abrirComCorridas();
        // Laying out the list first gives getView a measured parent.
        lista.measure(0, 0);
        lista.layout(0, 0, 1080, 1920);
        TextView endereco = lista.getAdapter().getView(0, null, lista).findViewById(R.id.txtEndereco);
        // The list row shows the pickup without the complement that the details screen adds.
        assertEquals("Casa, Rua dos Andradas, 1000 - Centro Histórico", endereco.getText().toString());
    }

    @Test
    public void chaveDeStatusMudaParaOcupadoEVoltaEmCasoDeRecusa() throws Exception {
        abrirComCorridas();
        ToggleButton chave = tela.findViewById(R.id.tgButton);
        chave.performClick();
        // Turning the toggle on makes the taxi busy locally and on the server, where driver 7 is
        // then O.
        Despacho.esperar(() -> taxi.getStatus() == StatusTaxiEnum.OCUPADO && chave.isChecked());
        assertEquals("O", server.getStatusTaxista("7"));

        chave.performClick();
        Despacho.esperar(() -> taxi.getStatus() == StatusTaxiEnum.LIVRE && !chave.isChecked());

        // From here the server refuses status changes for driver 7, with this text.
        server.recusarStatus("7", "Você tem pendências com a central.");
        chave.performClick();
        Despacho.esperarDialogo("Você tem pendências com a central.");
        // After a refusal the toggle and stored status both stay free.
        assertFalse(chave.isChecked());
        assertEquals(StatusTaxiEnum.LIVRE, taxi.getStatus());
    }

    @Test
    public void aceiteComVitoriaAbreATelaDaCorrida() throws Exception {
        // The distance of the ride before is still stored.
        SolicitacaoSetupObj.carregar(app).setKm("12");
        SolicitacaoSetupObj.carregar(app).salvar(app);
        // Offer 0 wins, so ride 101 is stored as accepted, the taxi turns busy and the details
        // screen starts.
        tocarCorrida(abrirComCorridas(), 0);
        Despacho.esperar(() -> SolicitacaoSetupObj.carregar(app).isOrderAccepted());
        // Running the main looper lets the activity start once acceptance has been stored.
        ShadowLooper.idleMainLooper();
        assertEquals(DetalhesCorridaActivity.class.getName(), shadowOf(tela).getNextStartedActivity().getComponent().getClassName());
        assertEquals("101", SolicitacaoSetupObj.carregar(app).getSolicitacaoID());
        assertEquals(StatusTaxiEnum.OCUPADO, taxi.getStatus());

        // The app restarts: the new ride starts from zero.
        Despacho.limparEstado();
        assertEquals("0", SolicitacaoSetupObj.carregar(app).getKm());
    }

    @Test
    public void cabecalhoDoGpsSegueOGpsLigadoOuDesligado() throws Exception {
        LocationManager lm = app.getSystemService(LocationManager.class);
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        abrirComCorridas();
        assertEquals(View.GONE, tela.findViewById(R.id.incHeaderNoGPS).getVisibility());

        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        // Idling the main looper delivers the provider change that shows the no-GPS header.
        ShadowLooper.idleMainLooper();
        assertEquals(View.VISIBLE, tela.findViewById(R.id.incHeaderNoGPS).getVisibility());
    }

    @Test
    public void linhasDeProgramadasReusadasPerdemOAmareloEHoraVaziaEscondeAAgenda() {
        CorridasProgramadasObj.CorridaProgramadaJson[] programadas = new com.google.gson.Gson().fromJson(
                "[{\"id\":\"201\",\"endereco_partida\":\"Av. Protásio Alves, 3000\",\"data\":\"2026-12-14\",\"hora\":\"07:30\",\"perc_desconto\":10},"
                        + "{\"id\":\"202\",\"endereco_partida\":\"Rua da Praia, 10\",\"data\":\"\",\"hora\":\"\"}]",
                CorridasProgramadasObj.CorridaProgramadaJson[].class);
        ListView lista = new ListView(app);
        CorridasProgramadasAdapter adapter = new CorridasProgramadasAdapter(app, programadas);
        // Row 0 has a discount and gets a state-list background.
        View linha = adapter.getView(0, null, lista);
        assertTrue(linha.findViewById(R.id.layCorridaTaxistaRow).getBackground() instanceof android.graphics.drawable.StateListDrawable);

        // Passing row 0's view back as convertView shows reuse must reset the background to plain
        // white and hide the schedule when the hour is empty.
        linha = adapter.getView(1, linha, lista);
        assertEquals(Color.WHITE, ((ColorDrawable) linha.findViewById(R.id.layCorridaTaxistaRow).getBackground()).getColor());
        assertEquals(View.GONE, linha.findViewById(R.id.txtAgenda).getVisibility());
    }

    @Test
    public void aceiteComDerrotaMostraAMensagemELiberaOTaxista() throws Exception {
        ListView lista = abrirComCorridas();
        // Offer 1 was taken by another driver: the server's text is shown, the taxi is freed and
        // nothing is stored as accepted.
        tocarCorrida(lista, 1);
        Despacho.esperarDialogo("A corrida foi aceita por outro taxista.");
        assertEquals(StatusTaxiEnum.LIVRE, taxi.getStatus());
        assertFalse(SolicitacaoSetupObj.carregar(app).isOrderAccepted());

        // The lost ride is not offered again.
        new SE_CorridasDisponiveis(app).execute();
        // Worked: the next pass drops the lost offer, so the list goes from 3 rows to 2, ids 101
        // and 103.
        Despacho.esperar(() -> lista.getAdapter().getCount() == 2);
        assertEquals(101, lista.getAdapter().getItemId(0));
        assertEquals(103, lista.getAdapter().getItemId(1));
    }

    @Test
    public void aceiteComEsperaAguardaEPedeDeNovo() throws Exception {
        // Offer 2 first gets a wait from the server instead of an answer.
        tocarCorrida(abrirComCorridas(), 2);
        // The wait the server gave runs out, and the accept is asked again.
        Despacho.esperar(() -> {
            // Each check advances the main looper 200 ms, so the wait timer can run out and send
            // the second request.
            ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);
            return SolicitacaoSetupObj.carregar(app).isOrderAccepted();
        });
        String aguardando = app.getString(R.string.selecao_taxista);
        assertTrue(org.robolectric.shadows.ShadowDialog.getShownDialogs().stream().anyMatch(d -> d instanceof android.app.ProgressDialog
                && aguardando.equals(String.valueOf(shadowOf((android.app.ProgressDialog) d).getMessage()))));
        assertEquals("0", Despacho.pedidos(server, "solicitacao/aceitar").get(0).params.get("pos_aceite"));
        // Worked: the first request sends pos_aceite 0 and the retry sends 1; ride 103 ends up
        // accepted.
        assertEquals("1", Despacho.pedidos(server, "solicitacao/aceitar").get(1).params.get("pos_aceite"));
        assertEquals("103", SolicitacaoSetupObj.carregar(app).getSolicitacaoID());
    }

    @Test
    public void pendenteDoPontoDeApoioApareceNaAbaEOToqueAceita() throws Exception {
        ListView lista = abrirComCorridas();
        tela.findViewById(R.id.btnPendentes).performClick();
        // The pending tab narrows the list to the single pending offer.
        assertEquals(1, lista.getAdapter().getCount());
        tocarCorrida(lista, 0);
        Despacho.esperar(() -> SolicitacaoSetupObj.carregar(app).isOrderAccepted());
        ShadowLooper.idleMainLooper();
        assertEquals(DetalhesCorridaActivity.class.getName(), shadowOf(tela).getNextStartedActivity().getComponent().getClassName());
        // Tapping it accepts ride 104 and opens the details screen.
        assertEquals("104", SolicitacaoSetupObj.carregar(app).getSolicitacaoID());
    }

    @Test
    public void logoutForcadoMostraAMensagemEEncerraASessao() throws Exception {
        abrirComCorridas();
        // The forced logout only reaches the app in the answer to the next request, here the
        // toggle's status change.
        server.forcarLogout("7", "Sessão encerrada pela central.");
        ((ToggleButton) tela.findViewById(R.id.tgButton)).performClick();
        Despacho.esperarDialogo("Sessão encerrada pela central.");
        // The session ends locally when the message arrives, before the dialog is confirmed.
        assertFalse(taxi.getLogado());

        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Confirming sends the logout for driver 7; two seconds later the screen closes.
        Despacho.esperar(() -> !Despacho.pedidos(server, "taxista/logout").isEmpty());
        assertEquals("7", Despacho.pedidos(server, "taxista/logout").get(0).params.get("id"));
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        assertTrue(tela.isFinishing());
    }

    @Test
    public void taxistaDeslogadoNaoFicaNaTelaPrincipal() {
        taxi.doLogout(app);
        MainTaxistaActivity deslogada = Robolectric.buildActivity(MainTaxistaActivity.class).setup().get();
        // With no logged-in driver, the screen finishes as soon as it is set up.
        assertTrue(deslogada.isFinishing());
    }

    @Test
    public void iconeDeConfiguracoesAbreAsConfiguracoes() throws Exception {
        abrirComCorridas();
        // The footer has the settings icon and the status toggle, and no main button.
        assertNull(tela.findViewById(R.id.imgMainBotao));
        tela.findViewById(R.id.imgConfig).performClick();
        assertEquals(ConfiguracaoTaxistaActivity.class.getName(), shadowOf(tela).getNextStartedActivity().getComponent().getClassName());
    }
}
