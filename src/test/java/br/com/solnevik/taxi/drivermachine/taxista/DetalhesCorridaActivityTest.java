/*
 * Runs the ride-details screen under Robolectric against a local dispatch server. setUp logs in,
 * accepts ride 101 through AceitarCorridaService, marks the taxi busy and stores the ride details
 * before the activity is built, so the screen opens from that stored state. Each test then taps
 * views or dialogs and checks two things: what the screen shows, and what reached the server,
 * through Despacho.pedidos and the server's ride status. Results of a tap show up later, so checks
 * after an action wait with Despacho.esperar or esperarDialogo instead of asserting at once.
 */
package br.com.solnevik.taxi.drivermachine.taxista;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.location.LocationManager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import br.com.solnevik.taxi.drivermachine.Despacho;
import br.com.solnevik.taxi.drivermachine.R;
import br.com.solnevik.taxi.drivermachine.gps.GPSDataObj;
import br.com.solnevik.taxi.drivermachine.obj.GCM.MessageController;
import br.com.solnevik.taxi.drivermachine.obj.enumerator.StatusTaxiEnum;
import br.com.solnevik.taxi.drivermachine.obj.json.AceitarCorridaObj;
import br.com.solnevik.taxi.drivermachine.obj.json.Conversa;
import br.com.solnevik.taxi.drivermachine.obj.json.StatusCorridaTaxistaObj;
import br.com.solnevik.taxi.drivermachine.obj.shared.SolicitacaoSetupObj;
import br.com.solnevik.taxi.drivermachine.obj.shared.TaxiSetupObj;
import br.com.solnevik.taxi.drivermachine.obj.shared.UltimaPosicaoSetupObj;
import br.com.solnevik.taxi.drivermachine.servico.AceitarCorridaService;
import br.com.solnevik.taxi.drivermachine.taxista.msgs.MensagensActivity;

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
import org.robolectric.shadows.ShadowSettings;

import java.util.Map;

/** The ride screen with ride 101 accepted, as the main screen leaves it. */
@RunWith(RobolectricTestRunner.class)
public class DetalhesCorridaActivityTest {
    private Application app;
    private DispatchServer server;
    private TaxiSetupObj taxi;
    private DetalhesCorridaActivity tela;
    /**
     * controle is kept next to tela so a test can drive the lifecycle through pause, stop and
     * destroy.
     */
    private ActivityController<DetalhesCorridaActivity> controle;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // Each test gets its own server, stopped again in tearDown.
        server = Despacho.iniciar();
        taxi = Despacho.logar(app);
        // Overlay permission and an enabled GPS provider are set before the screen is built, so it
        // opens with both already available.
        ShadowSettings.setCanDrawOverlays(true);
        shadowOf((LocationManager) app.getSystemService(LocationManager.class)).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        // The driver is at the pickup.
        UltimaPosicaoSetupObj.carregar(app).salvarLocalizacao(app, new GPSDataObj(-51.2287, -30.0277));

        AceitarCorridaObj aceite = new AceitarCorridaObj();
        aceite.setId("101");
        aceite.setTaxista_id("7");
        // Ride 101 is accepted for driver 7 through the real service; the response's solicitation
        // details are what gets stored below.
        AceitarCorridaObj r = (AceitarCorridaObj) Despacho.chamar(cb -> new AceitarCorridaService(app, cb), aceite).obj;
        // Status and ride details must be saved before buildActivity, since the screen is built
        // from stored state; corridaSemBandeiraAbreSemFichaTecnica relies on the same order with
        // different details.
        taxi.setStatus(StatusTaxiEnum.OCUPADO);
        taxi.salvar(app);
        SolicitacaoSetupObj.carregar(app).updateFromDetalhesCorrida(app, r.getResponse().getDados_solicitacao());

        controle = Robolectric.buildActivity(DetalhesCorridaActivity.class).setup();
        tela = controle.get();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private String texto(int id) {
        // Throws ClassCastException if the id is not a TextView.
        return ((TextView) tela.findViewById(id)).getText().toString();
    }

    /** The driver drags the slide bar to the end and lets go. */
    private void deslizar() {
        SeekBar barra = tela.findViewById(R.id.seekRegistro);
        // The touch callbacks are called by hand because setProgress alone reports no drag start
        // or release; this way the listener sees start, progress 90, then release.
        SeekBar.OnSeekBarChangeListener ouvinte = shadowOf(barra).getOnSeekBarChangeListener();
        ouvinte.onStartTrackingTouch(barra);
        barra.setProgress(90);
        ouvinte.onStopTrackingTouch(barra);
    }

    private Map<String, String> ultimo(String path) {
        java.util.List<DispatchServer.Pedido> lista = Despacho.pedidos(server, path);
        // Gives the params of the newest request to path; with none recorded, get(-1) throws
        // IndexOutOfBoundsException.
        return lista.get(lista.size() - 1).params;
    }

    @Test
    public void mostraPassageiroEnderecoPagamentoEObservacoes() {
        assertEquals("ANA SOUZA", texto(R.id.txtNome));
        assertEquals("101", texto(R.id.txtNumOS));
        // The details show the full pickup including its complement, unlike the list row checked
        // in MainTaxistaActivityTest.
        assertEquals("Casa, Rua dos Andradas, 1000, ap 2 - Centro Histórico", texto(R.id.txtEndereco));
        assertEquals("Levar cadeirinha", texto(R.id.txtNota));
        assertEquals("Portão azul", texto(R.id.txtObs));
        assertEquals("Em frente à farmácia", texto(R.id.txtRefPartida));
        assertTrue(texto(R.id.txtPagamento).startsWith("Dinheiro"));
        // Before any slide the bar carries the arrival label.
        assertEquals(app.getString(R.string.chegouAoLocal), texto(R.id.txtRegistro));
    }

    /** Arrival, start and drop-off on the slide bar, up to the fare panel. */
    private EditText abrirPainelDeValor() throws Exception {
        deslizar();
        // The first slide records arrival, sent as registro C, and relabels the bar for starting
        // the ride.
        Despacho.esperar(() -> app.getString(R.string.iniciarCorrida).equals(texto(R.id.txtRegistro)));
        assertEquals("C", ultimo("solicitacao/registroCorrida").get("registro"));

        deslizar();
        Despacho.esperar(() -> app.getString(R.string.finalizarCorrida).equals(texto(R.id.txtRegistro)));
        // The second slide sends E and the server then holds ride 101 as E.
        assertEquals("E", ultimo("solicitacao/registroCorrida").get("registro"));
        assertEquals("E", server.getStatusCorrida("101"));

        // Far from the destination a minute after starting: the driver confirms.
        deslizar();
        Despacho.esperar(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing());
        // Only the positive button opens the fare panel; the method hands back its input field.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Despacho.esperar(() -> tela.findViewById(R.id.layValorCorrida).getVisibility() == View.VISIBLE);
        return tela.findViewById(R.id.edtValorCorrida);
    }

    @Test
    public void fecharATelaParaORelogioDaCorrida() throws Exception {
        deslizar();
        Despacho.esperar(() -> app.getString(R.string.iniciarCorrida).equals(texto(R.id.txtRegistro)));
        deslizar();
        Despacho.esperar(() -> app.getString(R.string.finalizarCorrida).equals(texto(R.id.txtRegistro)));
        // The meter thread is running once the ride has started.
        assertTrue(tela.taximetroThread.isAlive());

        controle.pause().stop().destroy();
        // join waits at most 3 seconds, so a thread left running fails the next assert instead of
        // hanging the test.
        tela.taximetroThread.join(3000);
        assertFalse(tela.taximetroThread.isAlive());
    }

    @Test
    public void barraRegistraChegadaInicioEFimComOValorEODesconto() throws Exception {
        EditText valor = abrirPainelDeValor();
        valor.setText("2500");
        // The field is masked as cents: typed digits 2500 read as 25,00.
        assertEquals("25,00", valor.getText().toString());
        // 10% off: 22,50.
        assertEquals("R$ 22,50", texto(R.id.txtValorTotalValue));
        tela.findViewById(R.id.btnEnviarValor).performClick();

        Despacho.esperar(tela::isFinishing);
        String solicitacao = ultimo("solicitacao/finalizar").get("solicitacao");
        // The request carries the same amounts with a dot separator: 22.50 charged and 2.50
        // discount.
        assertTrue(solicitacao, solicitacao.contains("\"valor_corrida\":\"22.50\""));
        assertTrue(solicitacao, solicitacao.contains("\"valor_desconto\":\"2.50\""));
        // After finishing, the server holds the ride as F, the taxi is free again and the main
        // screen is started.
        assertEquals("F", server.getStatusCorrida("101"));
        assertEquals(StatusTaxiEnum.LIVRE, taxi.getStatus());
        assertEquals(MainTaxistaActivity.class.getName(), shadowOf(tela).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void valorVazioOuBaixoNaoEEnviadoSemConfirmar() throws Exception {
        EditText valor = abrirPainelDeValor();

        valor.setText("");
        tela.findViewById(R.id.btnEnviarValor).performClick();
        // Running the pending main-thread tasks first means any request the tap would post has
        // been sent before checking the list is empty.
        ShadowLooper.idleMainLooper();
        assertTrue(Despacho.pedidos(server, "solicitacao/finalizar").isEmpty());

        valor.setText("200");
        tela.findViewById(R.id.btnEnviarValor).performClick();
        // 200 reads as R$ 2,00, low enough that the screen asks for confirmation before sending.
        AlertDialog confirmar = Despacho.esperarDialogo(String.format(app.getString(R.string.confirmarValorBaixo), "R$ 2,00"));
        // Declining sends nothing and keeps the screen open with the panel.
        confirmar.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(Despacho.pedidos(server, "solicitacao/finalizar").isEmpty());
        assertFalse(tela.isFinishing());
    }

    @Test
    public void cancelamentoBuscaOsMotivosEnviaOEscolhidoEVoltaAPrincipal() throws Exception {
        tela.findViewById(R.id.btnCancelar).performClick();
        // The reasons dialog is ready once its OK button exists.
        Despacho.esperar(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.btnOK) != null);
        AlertDialog dialogo = ShadowAlertDialog.getLatestAlertDialog();
        ListView motivos = dialogo.findViewById(R.id.list);
        // The reasons come from the server; there are two.
        assertEquals(2, motivos.getAdapter().getCount());
        // Worked: the second row (position 1) sends motivo_cancelamento_id 2.
        motivos.performItemClick(null, 1, 1);
        dialogo.findViewById(R.id.btnOK).performClick();

        Despacho.esperar(tela::isFinishing);
        assertEquals("2", ultimo("solicitacao/cancelamento").get("motivo_cancelamento_id"));
        // The server then holds ride 101 as C and the main screen is started.
        assertEquals("C", server.getStatusCorrida("101"));
        assertEquals(MainTaxistaActivity.class.getName(), shadowOf(tela).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void cancelamentoRecusadoMostraAMensagemDoServidor() throws Exception {
        // The central no longer knows the ride.
        SolicitacaoSetupObj.carregar(app).updateFromDetalhesCorrida(app, new com.google.gson.Gson().fromJson(
                "{\"id\":\"999\",\"status_solicitacao\":{\"status\":\"A\"}}", br.com.solnevik.taxi.drivermachine.obj.json.DetalhesCorridaJson.class));
        // The stored ride is swapped for id 999, so the cancel request names a ride the server
        // rejects.
        tela.findViewById(R.id.btnCancelar).performClick();
        Despacho.esperar(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.btnOK) != null);
        AlertDialog dialogo = ShadowAlertDialog.getLatestAlertDialog();
        ((ListView) dialogo.findViewById(R.id.list)).performItemClick(null, 0, 0);
        dialogo.findViewById(R.id.btnOK).performClick();

        // The server's rejection text is shown in a dialog and the screen stays open.
        Despacho.esperarDialogo("Corrida não encontrada.");
        assertFalse(tela.isFinishing());
    }

    @Test
    public void corridaSemBandeiraAbreSemFichaTecnica() {
        SolicitacaoSetupObj.carregar(app).updateFromDetalhesCorrida(app, new com.google.gson.Gson().fromJson(
                "{\"id\":\"101\",\"nome\":\"Ana Souza\",\"status_solicitacao\":{\"status\":\"A\"}}", br.com.solnevik.taxi.drivermachine.obj.json.DetalhesCorridaJson.class));
        DetalhesCorridaActivity semBandeira = Robolectric.buildActivity(DetalhesCorridaActivity.class).setup().get();
        // Details without bandeira_chamada hide the technical-sheet button.
        assertEquals(View.GONE, semBandeira.findViewById(R.id.btnFichaTecnica).getVisibility());
    }

    @Test
    public void passageiroCancelandoFechaATela() throws Exception {
        // The server marks ride 101 as cancelled, and the status service reads that back for
        // driver 7.
        server.setStatusCorrida("101", "C");
        StatusCorridaTaxistaObj status = (StatusCorridaTaxistaObj) Despacho.chamar(
                cb -> new br.com.solnevik.taxi.drivermachine.servico.StatusCorridaTaxistaService(app, cb), new StatusCorridaTaxistaObj("", "7", "101")).obj;
        // As the status poll hands it on.
        MessageController.getInstance(app).notificationFromPollingArrived(status);
        Despacho.esperar(tela::isFinishing);
        // Besides closing, the screen flags the stored ride as cancelled by the passenger.
        assertTrue(SolicitacaoSetupObj.carregar(app).getCanceladaPeloCliente());
    }

    @Test
    public void ligarAbreODiscadorComONumero() {
        tela.findViewById(R.id.btnLigar).performClick();
        Intent discar = shadowOf(tela).getNextStartedActivity();
        // The dial intent carries the stored passenger phone as a tel: URI.
        assertEquals("tel:51999990001", discar.getDataString());
    }

    @Test
    public void smsLevaAMensagemEscolhidaDaListaDoTaxi() throws Exception {
        // Without in-app chat with the passenger, the passenger button offers SMS.
        SolicitacaoSetupObj.carregar(app).updateFromDetalhesCorrida(app,
                new com.google.gson.Gson().fromJson("{\"id\":\"101\",\"telefone\":\"51999990001\",\"permite_mensagem_cliente\":false,"
                        + "\"status_solicitacao\":{\"status\":\"A\"},\"bandeira_chamada\":{\"exibir_telefone_passageiro\":true}}",
                        br.com.solnevik.taxi.drivermachine.obj.json.DetalhesCorridaJson.class));
        // The choice dialog offers central and passenger; the passenger button fills its list with
        // canned texts.
        tela.findViewById(R.id.btnMensagem).performClick();
        AlertDialog escolha = ShadowAlertDialog.getLatestAlertDialog();
        escolha.findViewById(R.id.btnPassageiro).performClick();
        ListView mensagens = escolha.findViewById(R.id.list);
        mensagens.performItemClick(null, 1, 1);

        Intent sms = shadowOf(tela).getNextStartedActivity();
        assertEquals("smsto:51999990001", sms.getDataString());
        // The chosen text, entry 1 of sms_msg_array_taxi, gets the vehicle model and plate
        // appended after " - ".
        assertEquals(app.getResources().getStringArray(R.array.sms_msg_array_taxi)[1] + " - Modelo: Spin; Placa: ABC1D23", sms.getStringExtra("sms_body"));
    }

    @Test
    public void rotaAbreOWazeOuOMapsEAvisaSemNenhum() throws Exception {
        // No navigation app at all on the phone.
        shadowOf(app).checkActivities(true);
        tela.findViewById(R.id.btnRota).performClick();
        Despacho.esperarDialogo(app.getString(R.string.nenhumAppMapaInstalado));

        PackageInfo waze = new PackageInfo();
        waze.packageName = "com.waze";
        shadowOf(app.getPackageManager()).installPackage(waze);
        Intent navegar = new Intent(Intent.ACTION_VIEW, android.net.Uri.parse("waze://?ll=-30.0277,-51.2287&navigate=yes"));
        android.content.pm.ResolveInfo info = new android.content.pm.ResolveInfo();
        info.activityInfo = new android.content.pm.ActivityInfo();
        info.activityInfo.packageName = "com.waze";
        info.activityInfo.name = "com.waze.NavigateActivity";
        // The resolve info is registered for this exact intent, so only a matching route request
        // finds an activity.
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(navegar, info);
        tela.findViewById(R.id.btnRota).performClick();
        // The expected URI carries the two coordinates saved in setUp, in the other order.
        assertEquals(navegar.getDataString(), shadowOf(tela).getNextStartedActivity().getDataString());
    }

    @Test
    public void chatDaCentralAbreAConversaQueOServidorDa() throws Exception {
        tela.findViewById(R.id.btnMensagem).performClick();
        ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.btnCentral).performClick();
        // The conversation comes back from the server, so the chat screen starts only after that
        // answer.
        Despacho.esperar(() -> shadowOf(tela).peekNextStartedActivity() != null);
        Intent chat = shadowOf(tela).getNextStartedActivity();
        assertEquals(MensagensActivity.class.getName(), chat.getComponent().getClassName());
        // The Conversa passed under this extra key has the id the server gave, 501.
        assertEquals("501", ((Conversa) chat.getSerializableExtra("br.com.solnevik.drivermachine")).getId());
    }

    @Test
    public void fichaTecnicaMostraACorridaEVolta() {
        // checkActivities makes the technical-sheet intent fail unless it resolves.
        shadowOf(app).checkActivities(true);
        tela.findViewById(R.id.btnFichaTecnica).performClick();
        Intent it = shadowOf(tela).getNextStartedActivity();
        // The sheet is built from the intent the details screen started, to check what that intent
        // carries.
        FichaTecnicaActivity ficha = Robolectric.buildActivity(FichaTecnicaActivity.class, it).setup().get();
        assertEquals("Corrida 101\nPassageiro: Ana Souza\nPartida: Casa, Rua dos Andradas, 1000, ap 2 - Centro Histórico\n"
                + "Destino: Av. Ipiranga, 500 - Azenha\nPagamento: Dinheiro (10% off)", ((TextView) ficha.findViewById(R.id.txtFichaTecnica)).getText().toString());
        ficha.findViewById(R.id.btnBackHeader).performClick();
        // The back button closes only the sheet; the details screen underneath keeps running.
        assertTrue(ficha.isFinishing());
        assertFalse(tela.isFinishing());
    }

    @Test
    public void voltarFicaBloqueadoDuranteACorrida() {
        KeyEvent voltar = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        // onKeyDown returns true, so BACK is consumed and the ride screen does not finish.
        assertTrue(tela.onKeyDown(KeyEvent.KEYCODE_BACK, voltar));
        assertFalse(tela.isFinishing());
    }
}
