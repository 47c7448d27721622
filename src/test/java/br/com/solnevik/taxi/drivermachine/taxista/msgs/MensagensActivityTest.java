/*
 * Drives the messaging screen against the DispatchServer that Despacho.iniciar starts, after
 * Despacho.logar has run. The first test fills conversation 501 through EnviaMensagemService and
 * opens the screen on it. It then pages back to older messages, sends a reply and feeds a push to
 * the Firebase service, checking the list and the server's requests after each step. The second
 * test opens the screen with no conversation extra and checks that the conversation is found from
 * the stored ride id. Each step waits through Despacho.esperar for the list count it expects
 * before asserting.
 */
package br.com.solnevik.taxi.drivermachine.taxista.msgs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;

import br.com.solnevik.taxi.drivermachine.Despacho;
import br.com.solnevik.taxi.drivermachine.R;
import br.com.solnevik.taxi.drivermachine.TxmFirebaseMessagingService;
import br.com.solnevik.taxi.drivermachine.obj.json.Conversa;
import br.com.solnevik.taxi.drivermachine.obj.json.DetalhesCorridaJson;
import br.com.solnevik.taxi.drivermachine.obj.json.ListaMensagensObj;
import br.com.solnevik.taxi.drivermachine.obj.shared.SolicitacaoSetupObj;
import br.com.solnevik.taxi.drivermachine.servico.mensageria.EnviaMensagemService;

import com.google.firebase.messaging.RemoteMessage;

import dispatch.DispatchServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.HashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class MensagensActivityTest {
    private Application app;
    private DispatchServer server;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // A fresh server for each test, stopped in tearDown; logar runs before any screen or
        // service is built.
        server = Despacho.iniciar();
        Despacho.logar(app);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Text of row i as the adapter item prints it; the assertions match on this string, so they
     * depend on the item's toString.
     */
    private String linha(ListAdapter adapter, int i) {
        return String.valueOf(adapter.getItem(i));
    }

    @Test
    public void chatDaCentralListaCarregaAnterioresEnviaERecebePush() throws Exception {
        // Nine more messages after the seed's three: twelve in all.
        for (int i = 4; i <= 12; i++) {
            ListaMensagensObj msg = new ListaMensagensObj();
            msg.setTaxista_id("7");
            msg.setConversa_id("501");
            msg.setTexto("Mensagem " + i);
            // Each message goes through the app's own send service for driver 7 in conversation
            // 501, the one opened below.
            Despacho.chamar(cb -> new EnviaMensagemService(app, cb), msg);
        }
        Conversa central = new Conversa();
        central.setId("501");
        Intent intent = new Intent(app, MensagensActivity.class).putExtra("br.com.solnevik.drivermachine", central)
                .putExtra("br.com.solnevik.drivermachine.message_chat_push", Boolean.FALSE);
        MensagensActivity tela = Robolectric.buildActivity(MensagensActivity.class, intent).setup().get();
        ListAdapter lista = ((ListView) tela.findViewById(R.id.listMensagens)).getAdapter();

        // Only two of the twelve are shown at first; pressing btnAnteriores then brings the count
        // to four.
        Despacho.esperar(() -> lista.getCount() == 2);
        tela.findViewById(R.id.btnAnteriores).performClick();
        Despacho.esperar(() -> lista.getCount() == 4);
        // Rows run newest first: row 0 holds Mensagem 12 and row 3 holds Mensagem 9.
        for (int i = 0; i < 4; i++) assertTrue(linha(lista, i).contains("Mensagem " + (12 - i)));

        ((EditText) tela.findViewById(R.id.edtMensagem)).setText("A caminho");
        tela.findViewById(R.id.btnEnviar).performClick();
        Despacho.esperar(() -> lista.getCount() == 5);
        // The sent text goes to the top of the list with the R.string.eu label in front, and the
        // count rises from 4 to 5.
        assertTrue(linha(lista, 0).startsWith(app.getString(R.string.eu) + ": A caminho"));
        java.util.List<DispatchServer.Pedido> envios = Despacho.pedidos(server, "mensagem/enviaMensagem");
        assertEquals("A caminho", envios.get(envios.size() - 1).params.get("texto"));
        java.util.List<DispatchServer.Pedido> buscas = Despacho.pedidos(server, "mensagem/listaMensagens");
        // After sending, the newest list request carries 12 as ultima, equal to the twelve
        // messages created before the reply.
        assertEquals("12", buscas.get(buscas.size() - 1).params.get("ultima"));

        // A message for this conversation arrives by push while the screen is open.
        Map<String, String> dados = new HashMap<>();
        dados.put("pid", "17");
        dados.put("cid", "501");
        // cid 501 is the conversation this screen has open, which is why the push lands in its
        // list.
        dados.put("sq", "14");
        dados.put("au", "Central");
        dados.put("tu", "1");
        dados.put("tx", "Obrigado");
        dados.put("dt", "2026-12-13 09:00:00");
        // The messaging service is built in Robolectric and handed the data map directly, with no
        // real push involved.
        Robolectric.buildService(TxmFirebaseMessagingService.class).create().get().onMessageReceived(new RemoteMessage("fcm", dados));
        Despacho.esperar(() -> lista.getCount() == 6);
        assertTrue(linha(lista, 0).startsWith("Central (GG): Obrigado"));
    }

    @Test
    public void chatDoPassageiroBuscaAConversaDaCorrida() throws Exception {
        DetalhesCorridaJson corrida = new DetalhesCorridaJson();
        corrida.setId("101");
        SolicitacaoSetupObj.carregar(app).updateFromDetalhesCorrida(app, corrida);
        Intent intent = new Intent(app, MensagensActivity.class).putExtra("br.com.solnevik.drivermachine.message_chat_push", Boolean.FALSE);
        Robolectric.buildActivity(MensagensActivity.class, intent).setup();

        Despacho.esperar(() -> !Despacho.pedidos(server, "mensagem/listaMensagens").isEmpty());
        // The screen first asks conversaSolicitacao with ride id 101, then lists messages for
        // s101, the id the server answered with.
        assertEquals("101", Despacho.pedidos(server, "mensagem/conversaSolicitacao").get(0).params.get("solicitacao_id"));
        assertEquals("s101", Despacho.pedidos(server, "mensagem/listaMensagens").get(0).params.get("conversa_id"));
    }
}
