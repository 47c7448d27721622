/*
 * Calls each app service with a filled request object and checks two things: the form fields
 * recorded by the DispatchServer under the service's path, and the decoded reply handed to the
 * callback. Despacho.chamar builds a service from a factory that receives the callback, sends the
 * object, and returns a Resposta with the decoded obj and the message. setUp starts the server and
 * logs in driver "7", and tearDown stops the server. Some tests also check local state the
 * services update, such as the taxi session, the available-rides list singleton and the stored
 * ride.
 */
package br.com.solnevik.taxi.drivermachine.servico;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import br.com.solnevik.taxi.drivermachine.Despacho;
import br.com.solnevik.taxi.drivermachine.obj.DefaultObj;
import br.com.solnevik.taxi.drivermachine.obj.enumerator.StatusTaxiEnum;
import br.com.solnevik.taxi.drivermachine.obj.json.*;
import br.com.solnevik.taxi.drivermachine.obj.shared.SolicitacaoSetupObj;
import br.com.solnevik.taxi.drivermachine.obj.shared.TaxiSetupObj;
import br.com.solnevik.taxi.drivermachine.obj.telas.CorridasDisponiveisTaxiObj;
import br.com.solnevik.taxi.drivermachine.servico.mensageria.*;

import dispatch.DispatchServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.Map;

/**
 * Each service of the app against the dispatch stand-in: the request goes out with its fields and
 * the decoded reply reaches the callback.
 */
@RunWith(RobolectricTestRunner.class)
public class ServicosTest {
    private Application app;
    private DispatchServer server;
    /**
     * Session returned by logar. The tests read it to see what the services change, such as active
     * drivers and the logged flag.
     */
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
     * Returns the params of the most recent request on path. It fails with a message naming the
     * path when none was recorded, so a missing request is not mistaken for a wrong field.
     */
    private Map<String, String> ultimo(String path) {
        List<DispatchServer.Pedido> lista = Despacho.pedidos(server, path);
        assertFalse("nenhum pedido para " + path, lista.isEmpty());
        return lista.get(lista.size() - 1).params;
    }

    /**
     * Accepts ride id as driver "7" with the given acceptance state, asserts the call succeeded,
     * and returns the decoded reply so callers can check victory, defeat or wait.
     */
    private AceitarCorridaObj.AceitarCorridaJson aceitar(String id, int estado) throws Exception {
        AceitarCorridaObj obj = new AceitarCorridaObj();
        obj.setId(id);
        obj.setTaxista_id("7");
        obj.setEstadoAceite(estado);
        AceitarCorridaObj r = (AceitarCorridaObj) Despacho.chamar(cb -> new AceitarCorridaService(app, cb), obj).obj;
        assertTrue(r.isSuccess());
        return r.getResponse();
    }

    /**
     * Accepts ride 101 and copies its details into the stored ride, so the later calls in a test
     * work on an active ride.
     */
    private void aceitarCorrida101() throws Exception {
        DetalhesCorridaJson dados = aceitar("101", 0).getDados_solicitacao();
        SolicitacaoSetupObj.carregar(app).updateFromDetalhesCorrida(app, dados);
    }

    @Test
    public void loginCertoTrazASessaoEErradoTrazAMensagem() throws Exception {
        AutenticarTaxistaObj obj = new AutenticarTaxistaObj();
        obj.setLogin("joao@taxi.com");
        obj.setSenha("1234");
        obj.setImei("imei");
        AutenticarTaxistaObj ok = (AutenticarTaxistaObj) Despacho.chamar(cb -> new AutenticarTaxistaService(app, cb), obj).obj;
        assertTrue(ok.isSuccess());
        assertEquals("7", ok.getResponse().getTaxista_id());
        assertEquals("ABC1D23", ok.getResponse().getPlaca());
        assertEquals("joao@taxi.com", ok.getLogin());
        // The imei set on the object is sent as a form field of taxista/login.
        assertEquals("imei", ultimo("taxista/login").get("imei"));

        obj = new AutenticarTaxistaObj();
        obj.setLogin("joao@taxi.com");
        obj.setSenha("errada");
        Despacho.Resposta errado = Despacho.chamar(cb -> new AutenticarTaxistaService(app, cb), obj);
        assertFalse(((DefaultObj) errado.obj).isSuccess());
        // On a failed login, the server's text arrives as Resposta.mensagem and the decoded object
        // reports no success.
        assertEquals("Login ou senha inválidos.", errado.mensagem);
    }

    @Test
    public void mudancaDeStatusEForcarLogout() throws Exception {
        AlterarStatusTaxiObj obj = new AlterarStatusTaxiObj();
        obj.setTaxista_id("7");
        obj.setStatus(StatusTaxiEnum.OCUPADO.getData());
        AlterarStatusTaxiObj r = (AlterarStatusTaxiObj) Despacho.chamar(cb -> new AlterarStatusTaxiService(app, cb), obj).obj;
        assertTrue(r.isSuccess());
        assertEquals("O", r.getStatus());
        assertEquals("O", server.getStatusTaxista("7"));
        // The status reply also updates the session, which now counts one active driver.
        assertEquals(Integer.valueOf(1), taxi.getTaxistasAtivos());
        // The app version is sent with the status change as the "versao" field.
        assertEquals("A11.10.1", ultimo("taxi/status").get("versao"));

        // No screen is open to take the forced logout, so the service ends the session itself.
        server.forcarLogout("7", "Conta bloqueada");
        obj = new AlterarStatusTaxiObj();
        obj.setTaxista_id("7");
        obj.setStatus(StatusTaxiEnum.LIVRE.getData());
        r = (AlterarStatusTaxiObj) Despacho.chamar(cb -> new AlterarStatusTaxiService(app, cb), obj).obj;
        assertTrue(r.getForce_logout());
        assertEquals("Conta bloqueada", r.getMessage());
        // The session is marked logged out, but the driver id stays, as the next assertion shows.
        assertFalse(taxi.getLogado());
        assertEquals("7", taxi.getTaxistaID());
    }

    @Test
    public void corridasDisponiveisEnchemAListaDaTela() throws Exception {
        CorridasDisponiveisObj obj = new CorridasDisponiveisObj();
        obj.setTaxista_id("7");
        CorridasDisponiveisObj r = (CorridasDisponiveisObj) Despacho.chamar(cb -> new CorridasDisponiveisService(app, cb), obj).obj;
        // Three rides come back, and the same reply fills the list singleton the screen reads,
        // including the scheduled rides (the first is 201).
        assertEquals(3, r.getResponse().getDisponiveis().length);
        CorridasDisponiveisTaxiObj lista = CorridasDisponiveisTaxiObj.getInstance();
        assertEquals("101", lista.getCorridasJson()[0].getId());
        assertEquals("Rua dos Andradas, 1000", lista.getCorridasJson()[0].getEndereco_partida());
        assertEquals("201", lista.getCorridasProgramadas()[0].getId());
        // Each ride seen for the first time is reported as seen, once.
        Despacho.esperar(() -> Despacho.pedidos(server, "solicitacao20/vista").size() == 3);
    }

    @Test
    public void aceiteComVitoriaDerrotaEEspera() throws Exception {
        AceitarCorridaObj.AceitarCorridaJson vitoria = aceitar("101", 0);
        assertEquals(AceitarCorridaObj.StatusAceiteEnum.VITORIA, vitoria.getStatusAceite());
        assertEquals("Ana Souza", vitoria.getDados_solicitacao().getNome());
        assertEquals("101", ultimo("solicitacao/aceitar").get("id"));
        // Acceptance state 0 goes out as pos_aceite "0".
        assertEquals("0", ultimo("solicitacao/aceitar").get("pos_aceite"));

        AceitarCorridaObj.AceitarCorridaJson derrota = aceitar("102", 1);
        assertEquals(AceitarCorridaObj.StatusAceiteEnum.DERROTA, derrota.getStatusAceite());
        assertEquals("A corrida foi aceita por outro taxista.", derrota.getMessage());

        // The first accept of 103 is told to wait 1, and accepting 103 again then wins, so the
        // server keeps state across the two calls.
        AceitarCorridaObj.AceitarCorridaJson espera = aceitar("103", 1);
        assertEquals(AceitarCorridaObj.StatusAceiteEnum.ESPERA, espera.getStatusAceite());
        assertEquals(1, espera.getTempo_espera());
        assertEquals(AceitarCorridaObj.StatusAceiteEnum.VITORIA, aceitar("103", 1).getStatusAceite());
    }

    @Test
    public void statusEventoFinalizacaoDaCorrida() throws Exception {
        aceitarCorrida101();
        SolicitacaoSetupObj sol = SolicitacaoSetupObj.carregar(app);
        assertEquals("A", sol.getSolicitacao().getStatusSolicitacao().getStatus());

        RegistrarEventoCorridaTaxistaObj evento = new RegistrarEventoCorridaTaxistaObj();
        evento.setId("101");
        evento.setTaxista_id("7");
        evento.setRegistro("E");
        RegistrarEventoCorridaTaxistaObj r = (RegistrarEventoCorridaTaxistaObj) Despacho.chamar(cb -> new RegistrarEventoCorridaTaxistaService(app, cb), evento).obj;
        assertEquals("E", r.getRegistro());
        // The event reply is applied to the stored ride, which moves its status from "A" to "E".
        sol.updateFromRegistroCorrida(app, r.getResponse());
        assertEquals("E", sol.getSolicitacao().getStatusSolicitacao().getStatus());

        StatusCorridaTaxistaObj status = (StatusCorridaTaxistaObj) Despacho.chamar(cb -> new StatusCorridaTaxistaService(app, cb),
                new StatusCorridaTaxistaObj("token", "7", "101")).obj;
        assertEquals("101", status.getResponse().getId());
        assertEquals("E", status.getResponse().getStatusSolicitacao_status());

        FinalizarCorridaObj fim = new FinalizarCorridaObj();
        fim.setUser_id("token");
        fim.getSolicitacao().setId("101");
        // The ride value is set as the text "23.50". Paying marks ride 101 as "F" on the server.
        fim.getSolicitacao().setValor_corrida("23.50");
        FinalizarCorridaObj pago = (FinalizarCorridaObj) Despacho.chamar(cb -> new FinalizarCorridaService(app, cb), fim).obj;
        assertEquals(FinalizarCorridaObj.STATUS_PAGAMENTO_PAGO, pago.getResponse().getStatus_pagamento());
        assertEquals("F", server.getStatusCorrida("101"));
    }

    @Test
    public void motivosECancelamento() throws Exception {
        aceitarCorrida101();
        // The cancellation reasons are fetched with a null request object.
        MotivoCancelamentoObj motivos = (MotivoCancelamentoObj) Despacho.chamar(cb -> new MotivoCancelamentoTaxistaService(app, cb), null).obj;
        assertEquals(2, motivos.getResponse().length);

        CancelarCorridaTaxiObj obj = new CancelarCorridaTaxiObj();
        obj.setId("101");
        obj.setTaxista_id("7");
        obj.setMotivo_cancelamento_id(motivos.getResponse()[0].getId());
        assertTrue(((DefaultObj) Despacho.chamar(cb -> new CancelarCorridaTaxiService(app, cb), obj).obj).isSuccess());
        assertEquals("C", server.getStatusCorrida("101"));
        // The first reason's id goes out as "1", and the confirmation flag, never set here, goes
        // out as "false".
        assertEquals("1", ultimo("solicitacao/cancelamento").get("motivo_cancelamento_id"));
        assertEquals("false", ultimo("solicitacao/cancelamento").get("confirmou_mensagem_cancelamento"));
    }

    @Test
    public void trocaDeSenhaEEsqueciASenha() throws Exception {
        TrocarSenhaObj obj = new TrocarSenhaObj();
        obj.setLogin("joao@taxi.com");
        obj.setSenha("1234");
        obj.setNova_senha("4321");
        obj.setConfirmacao("4321");
        assertTrue(((DefaultObj) Despacho.chamar(cb -> new TrocarSenhaService(app, cb), obj).obj).isSuccess());
        // The current password is sent under the name senha_atual.
        assertEquals("1234", ultimo("taxista/trocaSenha").get("senha_atual"));

        EsqueciSenhaObj esqueci = new EsqueciSenhaObj();
        esqueci.setLogin("maria@taxi.com");
        assertTrue(((DefaultObj) Despacho.chamar(cb -> new EsqueciSenhaService(app, cb), esqueci).obj).isSuccess());
        esqueci = new EsqueciSenhaObj();
        esqueci.setLogin("ninguem@taxi.com");
        // An unknown login fails, and the server's text comes back as the message.
        assertEquals("Login não encontrado.", Despacho.chamar(cb -> new EsqueciSenhaService(app, cb), esqueci).mensagem);
    }

    @Test
    public void posicaoNoPontoDeApoio() throws Exception {
        TaxiPosicaoObj obj = new TaxiPosicaoObj();
        obj.setTaxista_id("7");
        obj.setLatitude(-30.025);
        obj.setLongitude(-51.215);
        obj.setKm("0");
        obj.setSec("0");
        TaxiPosicaoObj r = (TaxiPosicaoObj) Despacho.chamar(cb -> new TaxiPosicaoService(app, cb), obj).obj;
        assertEquals("Rodoviária", r.getResponse().getPa());
        // A position inside the support point returns its name and a polygon of four vertices. The
        // latitude is sent as the text "-30.025".
        assertEquals(4, r.getResponse().getVertices().length);
        assertEquals("-30.025", ultimo("taxi/posicao").get("lat"));
    }

    @Test
    public void conversasMensagensAnterioresEEnvio() throws Exception {
        ListaConversasObj conversas = new ListaConversasObj();
        conversas.setTaxista_id("7");
        Conversa[] lista = ((ListaConversasObj) Despacho.chamar(cb -> new ListaConversasService(app, cb), conversas).obj).getResponse();
        assertEquals("501", lista[0].getId());
        assertFalse(lista[0].isGrupo());

        ListaMensagensObj pedido = new ListaMensagensObj();
        pedido.setTaxista_id("7");
        pedido.setConversa_id("501");
        MensagemJson[] novas = ((ListaMensagensObj) Despacho.chamar(cb -> new ListaMensagensService(app, cb), pedido).obj).getResponse();
        assertEquals("3", novas[0].sq);
        // New messages come back in order: the first has sq "3", and there are two in all.
        assertEquals(2, novas.length);

        ListaAnterioresObj anteriores = new ListaAnterioresObj();
        anteriores.setTaxista_id("7");
        anteriores.setConversa_id("501");
        // primeira "2" asks for the messages before sequence 2, which come from
        // ListaAnterioresService.
        anteriores.setPrimeira("2");
        MensagemJson[] antigas = ((ListaAnterioresObj) Despacho.chamar(cb -> new ListaAnterioresService(app, cb), anteriores).obj).getResponse();
        assertEquals("Bom dia!", antigas[0].tx);

        ListaMensagensObj envio = new ListaMensagensObj();
        envio.setTaxista_id("7");
        envio.setConversa_id("501");
        envio.setTexto("Chegando");
        assertTrue(((DefaultObj) Despacho.chamar(cb -> new EnviaMensagemService(app, cb), envio).obj).isSuccess());
        // Asking again for messages after sequence 3 returns the one just sent as the first.
        pedido.setUltima("3");
        assertEquals("Chegando", ((ListaMensagensObj) Despacho.chamar(cb -> new ListaMensagensService(app, cb), pedido).obj).getResponse()[0].tx);
    }

    @Test
    public void servicosSemTelaLevamSeusCampos() throws Exception {
        // One ride object with id 101 is reused by every service below that carries a whole ride.
        SolicitarTaxiObj corrida = new SolicitarTaxiObj();
        corrida.setId("101");

        AbrirCorridaObj abrir = new AbrirCorridaObj();
        abrir.setTaxista_id("7");
        abrir.setSolicitacao(corrida);
        assertTrue(((DefaultObj) Despacho.chamar(cb -> new AbrirCorridaService(app, cb), abrir).obj).isSuccess());
        // The ride goes out as a JSON string in the "solicitacao" field, so only the id's presence
        // is checked.
        assertTrue(ultimo("solicitacao20/nova").get("solicitacao").contains("\"id\":\"101\""));

        AutorizacaoPendenteObj pendente = new AutorizacaoPendenteObj();
        pendente.setTaxista_id("7");
        assertTrue(((DefaultObj) Despacho.chamar(cb -> new AutorizacaoPendenteService(app, cb), pendente).obj).isSuccess());
        assertEquals("7", ultimo("solicitacao/pendenteAutorizacao").get("taxista_id"));

        BuscarCadastroTaxistaObj cadastro = new BuscarCadastroTaxistaObj();
        cadastro.setId("7");
        // The reply is ignored here. Only the request's fields are checked, as in several calls
        // below.
        Despacho.chamar(cb -> new BuscarCadastroTaxistaService(app, cb), cadastro);
        assertEquals("7", ultimo("taxista/pesquisa").get("id"));

        CidadeObj cidade = new CidadeObj();
        cidade.setUf_id("21");
        Despacho.chamar(cb -> new CidadeService(app, cb), cidade);
        assertEquals("21", ultimo("cidade").get("uf_id"));

        CorridasProgramadasObj programadas = new CorridasProgramadasObj();
        programadas.setTaxista_id("7");
        assertEquals("201", ((CorridasProgramadasObj) Despacho.chamar(cb -> new CorridasProgramadasService(app, cb), programadas).obj).getResponse()[0].getId());

        DadosVeiculoObj veiculo = new DadosVeiculoObj();
        veiculo.setPlaca("ABC1D23");
        Despacho.chamar(cb -> new DadosVeiculoService(app, cb), veiculo);
        assertEquals("ABC1D23", ultimo("veiculo/pesquisa").get("placa"));

        DetalhesCorridaTaxistaObj detalhes = new DetalhesCorridaTaxistaObj();
        detalhes.setTaxista_id("7");
        detalhes.setId("101");
        // DetalhesCorridaTaxistaService takes an extra boolean, passed as false. Its reply is read
        // for the passenger's name.
        assertEquals("Ana Souza", ((DetalhesCorridaTaxistaObj) Despacho.chamar(cb -> new DetalhesCorridaTaxistaService(app, false, cb), detalhes).obj).getResponse().getNome());

        DetalhesTaxistaObj detalhesTaxista = new DetalhesTaxistaObj();
        detalhesTaxista.setCliente_id("21");
        detalhesTaxista.setId("101");
        Despacho.chamar(cb -> new DetalhesTaxistaService(app, cb), detalhesTaxista);
        assertEquals("21", ultimo("solicitacao/detalhesTaxista").get("cliente_id"));

        EnderecoDestinoObj destino = new EnderecoDestinoObj();
        destino.setSolicitacao(corrida);
        Despacho.chamar(cb -> new EnderecoDestinoTaxistaService(app, cb), destino);
        assertTrue(ultimo("solicitacao/enderecoDestino").get("solicitacao").contains("\"id\":\"101\""));

        NotificarRecebimentoPushService.RetornarPingObj ping = new NotificarRecebimentoPushService.RetornarPingObj();
        ping.setPushId("p1");
        Despacho.chamar(cb -> new NotificarRecebimentoPushService(app, cb), ping);
        assertEquals("p1", ultimo("marcaAplicativo/notificarRecebimentoPush").get("push_id"));
        // The ping object sets only pushId, yet the request carries taxista_id "7", the driver
        // logged in by setUp.
        assertEquals("7", ultimo("marcaAplicativo/notificarRecebimentoPush").get("taxista_id"));

        RegistroDistanciaObj distancia = new RegistroDistanciaObj();
        distancia.setId("101");
        distancia.setDistancia("1500");
        Despacho.chamar(cb -> new RegistroDistanciaService(app, cb), distancia);
        assertEquals("1500", ultimo("solicitacao/registroDistancia").get("distancia"));

        SalvarFiltrosService.FiltrosObj filtros = new SalvarFiltrosService.FiltrosObj();
        filtros.setDesconto_maximo(15);
        Despacho.chamar(cb -> new SalvarFiltrosService(app, cb), filtros);
        // The integer 15 is sent as the text "15".
        assertEquals("15", ultimo("taxista/salvarFiltros").get("desconto_maximo"));

        SolicitarTaxiNovamenteObj novamente = new SolicitarTaxiNovamenteObj();
        novamente.setId("101");
        novamente.setCliente_id("21");
        Despacho.chamar(cb -> new SolicitarTaxiNovamenteService(app, cb), novamente);
        assertEquals("21", ultimo("solicitacao/novaBaseadaExistente").get("cliente_id"));

        TaxiProximoObj proximo = new TaxiProximoObj();
        proximo.setLatitude(-30.0);
        proximo.setLongitude(-51.0);
        Despacho.chamar(cb -> new TaxiProximoService(app, cb), proximo);
        assertEquals("-51.0", ultimo("taxi/proximos").get("lng"));

        TrajetoObj trajeto = new TrajetoObj();
        trajeto.setId("101");
        Despacho.chamar(cb -> new TrajetoService(app, cb), trajeto);
        assertEquals("101", ultimo("solicitacao/trajeto").get("id"));

        TratarCadastrarTaxistaObj cadastrar = new TratarCadastrarTaxistaObj();
        cadastrar.setTaxista(java.util.Collections.singletonMap("nome", "João"));
        Despacho.chamar(cb -> new TratarCadastrarTaxistaService(app, cb), cadastrar);
        // A map field is sent as a JSON object string in one form field.
        assertEquals("{\"nome\":\"João\"}", ultimo("taxista").get("taxista"));

        TratarDadosVeiculoObj dadosVeiculo = new TratarDadosVeiculoObj();
        dadosVeiculo.setId("7");
        dadosVeiculo.setVeiculo(java.util.Collections.singletonMap("placa", "ABC1D23"));
        Despacho.chamar(cb -> new TratarDadosVeiculoService(app, cb), dadosVeiculo);
        assertEquals("{\"placa\":\"ABC1D23\"}", ultimo("taxista/veiculo").get("veiculo"));

        ConversaSolicitacaoObj conversa = new ConversaSolicitacaoObj();
        conversa.setTaxista_id("7");
        conversa.setSolicitacao_id("101");
        // The conversation for ride 101 comes back with id "s101".
        assertEquals("s101", ((ConversaSolicitacaoObj) Despacho.chamar(cb -> new ConversaSolicitacaoService(app, cb), conversa).obj).getResponse().getId());

        EnviarFinalizacaoObj autorizar = new EnviarFinalizacaoObj();
        autorizar.setSolicitacao(corrida);
        assertTrue(((DefaultObj) Despacho.chamar(cb -> new EnviarFinalizacaoService(app, cb), autorizar).obj).isSuccess());

        AcionarPanicoService.AcionarPanicoObj panico = new AcionarPanicoService.AcionarPanicoObj();
        panico.setTaxista_id("7");
        panico.setLat(-30.0);
        Despacho.chamar(cb -> new AcionarPanicoService(app, cb), panico);
        // The panic call sends the latitude as the text "-30.0".
        assertEquals("-30.0", ultimo("taxista/panico").get("lat"));

        LogoutTaxistaObj logout = new LogoutTaxistaObj();
        logout.setLogin("joao@taxi.com");
        logout.setId("7");
        Despacho.chamar(cb -> new LogoutTaxistaService(app, cb), logout);
        assertEquals("joao@taxi.com", ultimo("taxista/logout").get("login"));

        ObterFotoObj foto = new ObterFotoObj();
        foto.setId("7");
        Despacho.chamar(cb -> new ObterFotoService(app, cb), foto);
        assertEquals("7", ultimo("foto").get("id"));
    }

    @Test
    public void listaDeEstadosVemDoArquivoDoApp() throws Exception {
        br.com.solnevik.taxi.drivermachine.util.EnderecoUtil.setListaUFs(app);
        UFObj ufs = br.com.solnevik.taxi.drivermachine.util.EnderecoUtil.getListaUFs();
        // The state list is read from a file in the app, with 27 entries and "SP" at index 24. No
        // request is made on the "uf" path.
        assertEquals(27, ufs.getResponse().length);
        assertEquals("SP", ufs.getResponse()[24].getSigla());
        assertTrue(Despacho.pedidos(server, "uf").isEmpty());
    }
}
