package br.com.solnevik.taxi.drivermachine.servico.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import br.com.solnevik.taxi.drivermachine.Despacho;
import br.com.solnevik.taxi.drivermachine.obj.DefaultObj;
import br.com.solnevik.taxi.drivermachine.obj.json.ConfiguracaoObj;
import br.com.solnevik.taxi.drivermachine.obj.json.StatusCorridaTaxistaObj;
import br.com.solnevik.taxi.drivermachine.obj.json.TrocarSenhaObj;
import br.com.solnevik.taxi.drivermachine.servico.ConfiguracaoTaxistaService;
import br.com.solnevik.taxi.drivermachine.servico.StatusCorridaTaxistaService;
import br.com.solnevik.taxi.drivermachine.servico.TrocarSenhaService;

import dispatch.DispatchServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.Serializable;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Runs the service layer against the DispatchServer from Despacho, on Robolectric's main looper.
 */
@RunWith(RobolectricTestRunner.class)
public class CoreCommJTest {
    private Application app;
    private DispatchServer server;
    /**
     * Each array has one slot. The callback from guardar refills it, and setUp replaces it before
     * every test.
     */
    private String[] mensagem;
    private Serializable[] resposta;
    private boolean[] chamado;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // Every test starts from the state Despacho.limparEstado leaves, so values stored by an
        // earlier test are not seen.
        Despacho.limparEstado();
        mensagem = new String[1];
        resposta = new Serializable[1];
        chamado = new boolean[1];
    }

    @After
    public void tearDown() {
        // server is set only by tests that call Despacho.iniciar. conexoesDeUmGet binds its own
        // socket on the port instead.
        if (server != null) server.stop();
    }

    /**
     * Keeps the last message and object and sets chamado, which is the flag every wait in this
     * class polls.
     */
    private ICallback guardar() {
        return (msg, obj) -> {
            mensagem[0] = msg;
            resposta[0] = obj;
            chamado[0] = true;
        };
    }

    @Test
    public void pedidoLevaOsCabecalhosERespostaChegaDecodificada() throws Exception {
        server = Despacho.iniciar();
        ConfiguracaoObj pedido = new ConfiguracaoObj();
        pedido.setTaxista_id("7");
        new ConfiguracaoTaxistaService(app, guardar()).enviar(pedido);
        Despacho.esperar(() -> chamado[0]);

        DispatchServer.Pedido recebido = Despacho.pedidos(server, "configuracao").get(0);
        assertEquals("7", recebido.params.get("taxista_id"));
        assertEquals("TXdrivermachine-1", recebido.headers.get("app-key"));
        assertEquals("A11.10.1", recebido.headers.get("app-version"));
        assertEquals("M", recebido.headers.get("app-type"));
        assertEquals("D", recebido.headers.get("app-flags"));
        assertTrue(recebido.headers.get("accept-language").startsWith("pt-BR"));

        ConfiguracaoObj obj = (ConfiguracaoObj) resposta[0];
        assertTrue(obj.isSuccess());
        assertEquals("R$", obj.getResponse().getSiglaMoeda());
        assertEquals("Aeroporto", obj.getResponse().getAreas_bloqueio()[0].getNome());

        // The push token goes in a GET as it is, colon included.
        chamado[0] = false;
        new StatusCorridaTaxistaService(app, guardar()).enviar(new StatusCorridaTaxistaObj("cX1:APA91b_x-y", "7", "101"));
        // chamado was cleared before this call, so this wait ends on the status reply and not on
        // the earlier configuration one.
        Despacho.esperar(() -> chamado[0]);
        // A status poll an earlier test left running carries no token, so it is passed over.
        assertEquals("cX1:APA91b_x-y", Despacho.pedidos(server, "solicitacao20/status").stream()
                .filter(p -> p.params.containsKey("user_id")).findFirst().get().params.get("user_id"));
    }

    @Test
    public void erroDeValidacaoChegaComoMensagemDoCampo() throws Exception {
        server = Despacho.iniciar();
        TrocarSenhaService service = new TrocarSenhaService(app, guardar());
        service.setShowErrorMessage(false);
        TrocarSenhaObj obj = new TrocarSenhaObj();
        obj.setLogin("joao@taxi.com");
        obj.setSenha("errada");
        obj.setNova_senha("nova");
        obj.setConfirmacao("nova");
        service.enviar(obj);
        Despacho.esperar(() -> chamado[0]);

        // "senha_atual - Senha atual incorreta." is split at the separator: the text reaches the screen.
        assertEquals("Senha atual incorreta.", mensagem[0]);
        assertEquals("senha_atual", ((DefaultObj) resposta[0]).getValidationErrors()[0].getField());
    }

    /** Connections a GET makes against a server that closes every connection unanswered. */
    private int conexoesDeUmGet(boolean semTentativasDoApp, int conexoesDeUmaTentativa) throws Exception {
        // Atomic because the accept thread increments it while the test thread reads it.
        AtomicInteger conexoes = new AtomicInteger();
        chamado[0] = false;
        try (ServerSocket fechaSemResponder = new ServerSocket()) {
            // Must be set before bind to take effect. It lets the port be bound again while an
            // earlier connection on it is still closing.
            fechaSemResponder.setReuseAddress(true);
            // The stand-in of the test before may still be releasing the port.
            for (int i = 0; !fechaSemResponder.isBound(); i++) {
                try {
                    fechaSemResponder.bind(new InetSocketAddress(InetAddress.getLoopbackAddress(), DispatchServer.PORT));
                } catch (java.net.BindException e) {
                    // Gives up after 51 attempts, about five seconds of waiting.
                    if (i == 50) throw e;
                    Thread.sleep(100);
                }
            }
            // The loop ends when accept throws, which happens once the try-with-resources closes
            // the socket.
            new Thread(() -> {
                while (true) {
                    Socket s;
                    try {
                        s = fechaSemResponder.accept();
                    } catch (Exception e) {
                        return;
                    }
                    // Only this GET counts: a request left on its way by an earlier test may reach
                    // the same port.
                    try (s) {
                        // Only the request line is read, and the socket is then closed without any
                        // answer.
                        String linha = new BufferedReader(new InputStreamReader(s.getInputStream())).readLine();
                        if (linha != null && linha.startsWith("GET /configuracao")) conexoes.incrementAndGet();
                    } catch (Exception e) {
                        // The client gave up on this connection; the next one is still counted.
                    }
                }
            }).start();
            ConfiguracaoTaxistaService service = new ConfiguracaoTaxistaService(app, guardar());
            service.setShowErrorMessage(false);
            // With no app retries the count is what one try alone makes, including any attempts
            // the HTTP client makes by itself.
            if (semTentativasDoApp) service.setNoRetries();
            service.enviar(new ConfiguracaoObj());
            if (!semTentativasDoApp) {
                // The first try failed; its retry waits two seconds of the main looper's clock
                // without holding the main thread.
                Despacho.esperar(() -> service.getRetryCounter() == 1);
                // Gives the accept thread time to count the last connection of the first try
                // before the count is checked.
                Thread.sleep(300);
                assertEquals(conexoesDeUmaTentativa, conexoes.get());
            }
            Despacho.esperar(() -> {
                // Each pass moves the main looper two seconds ahead so that the pending retry
                // runs.
                ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
                return chamado[0];
            });
        }
        return conexoes.get();
    }

    @Test
    public void getSemConexaoETentadoDeNovoEDepoisInformado() throws Exception {
        // The first call skips the per-try check, so the 0 passed here is never compared.
        int umaTentativa = conexoesDeUmGet(true, 0);
        int comTentativas = conexoesDeUmGet(false, umaTentativa);
        // The first try and the app's three retries, each as many connections as one try makes;
        // then the failure reaches the callback.
        assertEquals(4 * umaTentativa, comTentativas);
        // Nothing was decoded, so the callback gets no object, only an error message.
        assertNull(resposta[0]);
        assertNotNull(mensagem[0]);
    }
}
