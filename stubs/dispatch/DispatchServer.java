// Stand-in for the taxi dispatch server the app talks to (not to be had here): a small HTTP
// server on 127.0.0.1 that answers every path the app's services call, in the JSON shapes the
// app's data classes read, from state it keeps: drivers, rides, cancel reasons, chat
// conversations and the configuration, seeded from stubs/dispatch/seed.json.
// Start: mvn -q compile exec:java -Dexec.mainClass=dispatch.DispatchServer  (port 8089)
package dispatch;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DispatchServer {

    public static final int PORT = 8089;

    /** One request as the server received it. */
    public static class Pedido {
        public final String path;
        public final Map<String, String> params;
        public final Map<String, String> headers;

        Pedido(String path, Map<String, String> params, Map<String, String> headers) {
            this.path = path;
            this.params = params;
            this.headers = headers;
        }
    }

    private final HttpServer server;
    private final JsonObject config;
    private final List<JsonObject> taxistas = new ArrayList<>();
    private final List<JsonObject> corridas = new ArrayList<>();
    private final JsonArray programadas;
    private final JsonArray motivos;
    private final JsonArray pontosApoio;
    private final List<JsonObject> conversas = new ArrayList<>();
    private final List<Pedido> pedidos = Collections.synchronizedList(new ArrayList<>());
    private boolean falhar = false;

    public DispatchServer(int port, String seedFile) throws IOException {
        JsonObject seed = JsonParser.parseString(new String(Files.readAllBytes(Paths.get(seedFile)), StandardCharsets.UTF_8)).getAsJsonObject();
        config = seed.getAsJsonObject("configuracao");
        for (JsonElement e : seed.getAsJsonArray("taxistas")) {
            JsonObject t = e.getAsJsonObject();
            t.addProperty("status", "L");
            taxistas.add(t);
        }
        for (JsonElement e : seed.getAsJsonArray("corridas")) corridas.add(e.getAsJsonObject());
        for (JsonElement e : seed.getAsJsonArray("conversas")) conversas.add(e.getAsJsonObject());
        programadas = seed.getAsJsonArray("programadas");
        motivos = seed.getAsJsonArray("motivos_cancelamento");
        pontosApoio = seed.getAsJsonArray("pontos_apoio");

        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::tratar);
    }

    public void start() {
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    /** Requests received so far, oldest first. */
    public List<Pedido> getPedidos() {
        synchronized (pedidos) {
            return new ArrayList<>(pedidos);
        }
    }

    /** While set, every path answers HTTP 500, as a failing server would. */
    public void setFalhar(boolean falhar) {
        this.falhar = falhar;
    }

    /** The next status change of this driver is answered with a forced logout and this message. */
    public synchronized void forcarLogout(String taxistaId, String mensagem) {
        taxista(taxistaId).addProperty("force_logout", mensagem);
    }

    /** The next status change of this driver is refused with this message. */
    public synchronized void recusarStatus(String taxistaId, String mensagem) {
        taxista(taxistaId).addProperty("recusar_status", mensagem);
    }

    /** Sets the status of a ride, as the passenger or the central would. */
    public synchronized void setStatusCorrida(String corridaId, String status) {
        corrida(corridaId).addProperty("status", status);
    }

    public synchronized String getStatusCorrida(String corridaId) {
        JsonElement st = corrida(corridaId).get("status");
        return st == null ? null : st.getAsString();
    }

    public synchronized String getStatusTaxista(String taxistaId) {
        return taxista(taxistaId).get("status").getAsString();
    }

    // ------------------------------------------------------------------ HTTP

    private void tratar(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath().substring(1);
        Map<String, String> params = "POST".equals(ex.getRequestMethod())
                ? lerMultipart(ex) : lerQuery(ex.getRequestURI().getRawQuery());
        Map<String, String> headers = new HashMap<>();
        ex.getRequestHeaders().forEach((k, v) -> headers.put(k.toLowerCase(), v.get(0)));
        pedidos.add(new Pedido(path, params, headers));
        int codigo = 200;
        String corpo;
        if (falhar) {
            codigo = 500;
            corpo = "erro";
        } else if ("sobre".equals(path)) {
            corpo = "<html><body>Fale conosco</body></html>";
        } else {
            synchronized (this) {
                corpo = responder(path, params).toString();
            }
        }
        byte[] bytes = corpo.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().add("Content-Type", path.equals("sobre") ? "text/html; charset=utf-8" : "application/json; charset=utf-8");
        ex.sendResponseHeaders(codigo, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static Map<String, String> lerQuery(String query) {
        Map<String, String> params = new HashMap<>();
        if (query == null) return params;
        for (String par : query.split("&")) {
            int i = par.indexOf('=');
            if (i < 0) continue;
            params.put(decode(par.substring(0, i)), decode(par.substring(i + 1)));
        }
        return params;
    }

    private static String decode(String s) {
        return URLDecoder.decode(s, StandardCharsets.UTF_8);
    }

    private static Map<String, String> lerMultipart(HttpExchange ex) throws IOException {
        Map<String, String> params = new HashMap<>();
        String tipo = ex.getRequestHeaders().getFirst("Content-Type");
        byte[] corpo = lerTudo(ex.getRequestBody());
        if (tipo == null || !tipo.contains("boundary=")) return params;
        String boundary = "--" + tipo.substring(tipo.indexOf("boundary=") + 9).split(";")[0].replace("\"", "").trim();
        String texto = new String(corpo, StandardCharsets.UTF_8);
        for (String parte : texto.split(java.util.regex.Pattern.quote(boundary))) {
            int fimCabecalho = parte.indexOf("\r\n\r\n");
            int nome = parte.indexOf("name=\"");
            if (fimCabecalho < 0 || nome < 0 || nome > fimCabecalho) continue;
            String chave = parte.substring(nome + 6, parte.indexOf('"', nome + 6));
            String valor = parte.substring(fimCabecalho + 4);
            if (valor.endsWith("\r\n")) valor = valor.substring(0, valor.length() - 2);
            params.put(chave, valor);
        }
        return params;
    }

    private static byte[] lerTudo(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        in.transferTo(out);
        return out.toByteArray();
    }

    // ------------------------------------------------------------------ answers

    private static JsonObject ok(JsonElement response) {
        JsonObject r = new JsonObject();
        r.addProperty("success", true);
        if (response != null) r.add("response", response);
        return r;
    }

    private static JsonObject erro(String mensagem) {
        JsonObject r = new JsonObject();
        r.addProperty("success", false);
        JsonArray erros = new JsonArray();
        erros.add(mensagem);
        r.add("errors", erros);
        return r;
    }

    private static JsonObject erroCampo(String campo, String mensagem) {
        JsonObject r = new JsonObject();
        r.addProperty("success", false);
        JsonObject v = new JsonObject();
        v.addProperty("field", campo);
        v.addProperty("message", mensagem);
        JsonArray lista = new JsonArray();
        lista.add(v);
        r.add("validationErrors", lista);
        return r;
    }

    private JsonObject taxista(String id) {
        for (JsonObject t : taxistas) if (t.get("id").getAsString().equals(id)) return t;
        return null;
    }

    private JsonObject taxistaPorLogin(String login) {
        for (JsonObject t : taxistas) if (t.get("login").getAsString().equalsIgnoreCase(login)) return t;
        return null;
    }

    private JsonObject corrida(String id) {
        for (JsonObject c : corridas) if (c.get("id").getAsString().equals(id)) return c;
        return null;
    }

    private static String texto(JsonObject o, String campo) {
        JsonElement e = o.get(campo);
        return e == null || e.isJsonNull() ? null : e.getAsString();
    }

    private JsonObject responder(String path, Map<String, String> p) {
        String taxistaId = p.get("taxista_id");
        switch (path) {
            case "configuracao":
                return ok(config);
            case "taxista/login": {
                JsonObject t = taxistaPorLogin(String.valueOf(p.get("login")));
                if (t == null || !t.get("senha").getAsString().equals(p.get("senha"))) {
                    return erro("Login ou senha inválidos.");
                }
                JsonObject r = new JsonObject();
                r.addProperty("taxista_id", texto(t, "id"));
                r.addProperty("nome", texto(t, "nome"));
                r.addProperty("status", texto(t, "status"));
                r.addProperty("modelo", texto(t, "modelo"));
                r.addProperty("placa", texto(t, "placa"));
                r.addProperty("veiculo_confirmado", true);
                r.addProperty("bandeira_id", texto(t, "bandeira_id"));
                return ok(r);
            }
            case "taxista/logout": {
                JsonObject t = taxista(p.get("id"));
                if (t != null) t.addProperty("status", "L");
                return ok(null);
            }
            case "taxista/esqueci":
                return taxistaPorLogin(String.valueOf(p.get("login"))) == null ? erro("Login não encontrado.") : ok(null);
            case "taxista/trocaSenha": {
                JsonObject t = taxistaPorLogin(String.valueOf(p.get("login")));
                if (t == null || !t.get("senha").getAsString().equals(p.get("senha_atual"))) {
                    return erroCampo("senha_atual", "Senha atual incorreta.");
                }
                if (p.get("nova_senha") == null || !p.get("nova_senha").equals(p.get("confirmacao"))) {
                    return erroCampo("confirmacao", "As senhas não conferem.");
                }
                t.addProperty("senha", p.get("nova_senha"));
                return ok(null);
            }
            case "taxista/panico":
                return ok(null);
            case "taxi/status": {
                JsonObject t = taxista(taxistaId);
                if (t == null) return erro("Taxista não encontrado.");
                JsonObject r = new JsonObject();
                r.addProperty("success", true);
                if (t.has("recusar_status")) {
                    String mensagem = texto(t, "recusar_status");
                    t.remove("recusar_status");
                    return erro(mensagem);
                }
                if (t.has("force_logout")) {
                    r.addProperty("force_logout", true);
                    r.addProperty("message", texto(t, "force_logout"));
                    t.remove("force_logout");
                    return r;
                }
                t.addProperty("status", p.get("status"));
                r.addProperty("status", p.get("status"));
                int ativos = 0;
                for (JsonObject outro : taxistas) if ("L".equals(texto(outro, "status"))) ativos++;
                r.addProperty("taxistasAtivos", ativos);
                return r;
            }
            case "taxi/posicao":
                return ok(posicao(taxistaId, p));
            case "taxi/proximos": {
                JsonArray proximos = new JsonArray();
                for (JsonObject t : taxistas) {
                    if (t.has("lat")) {
                        JsonObject o = new JsonObject();
                        o.addProperty("lat", t.get("lat").getAsDouble());
                        o.addProperty("lng", t.get("lng").getAsDouble());
                        proximos.add(o);
                    }
                }
                return ok(proximos);
            }
            case "solicitacao20/listaDisponiveis": {
                JsonObject r = new JsonObject();
                JsonArray disponiveis = new JsonArray();
                for (JsonObject c : corridas) if (!c.has("status") && !c.has("area_nome")) disponiveis.add(linha(c));
                JsonArray pendentes = pendentes();
                JsonArray ids = new JsonArray();
                for (JsonElement e : pendentes) ids.add(e.getAsJsonObject().get("id").getAsInt());
                r.add("disponiveis", disponiveis);
                r.add("pendentes", pendentes);
                r.add("programadas", programadas);
                r.add("pendentes_ids", ids);
                r.addProperty("hash_pendentes", String.valueOf(ids.toString().hashCode()));
                r.addProperty("hash_programadas", String.valueOf(programadas.size()));
                r.addProperty("tempoListaDisponiveis", "5");
                return ok(r);
            }
            case "solicitacao20/listaPendentes": {
                JsonObject r = new JsonObject();
                r.add("pendentes", pendentes());
                return ok(r);
            }
            case "solicitacao20/listaProgramadas":
                return ok(programadas);
            case "solicitacao20/vista":
            case "solicitacao20/rejeitada":
                return corrida(p.get("id")) == null ? erro("Corrida não encontrada.") : ok(null);
            case "solicitacao/aceitar":
                return aceitar(taxistaId, p);
            case "solicitacao20/status": {
                JsonObject c = corrida(p.get("id"));
                if (c == null) return erro("Corrida não encontrada.");
                JsonObject r = new JsonObject();
                r.addProperty("id", texto(c, "id"));
                r.add("status_solicitacao", statusSolicitacao(texto(c, "status")));
                return ok(r);
            }
            case "solicitacao20/detalhes":
            case "solicitacao/pendenteAutorizacao": {
                JsonObject c = p.get("id") == null ? null : corrida(p.get("id"));
                return ok(c == null ? null : detalhes(c));
            }
            case "solicitacao/registroCorrida":
                return registro(p);
            case "motivoCancelamento/taxista":
                return ok(motivos);
            case "solicitacao/cancelamento": {
                JsonObject c = corrida(p.get("id"));
                if (c == null) return erro("Corrida não encontrada.");
                if (p.get("motivo_cancelamento_id") == null) return erroCampo("motivo_cancelamento_id", "Escolha o motivo.");
                c.addProperty("status", "C");
                JsonObject t = taxista(taxistaId);
                if (t != null) t.addProperty("status", "L");
                return ok(null);
            }
            case "solicitacao/finalizar":
            case "solicitacao/autorizar": {
                JsonObject dados = JsonParser.parseString(String.valueOf(p.get("solicitacao"))).getAsJsonObject();
                JsonObject c = corrida(texto(dados, "id"));
                if (c == null) return erro("Corrida não encontrada.");
                c.addProperty("status", "F");
                c.addProperty("valor_final", texto(dados, "valor_corrida"));
                JsonObject r = new JsonObject();
                r.addProperty("status_pagamento", "P");
                return ok(r);
            }
            case "mensagem/listaConversas": {
                JsonArray lista = new JsonArray();
                for (JsonObject c : conversas) lista.add(conversa(c));
                return ok(lista);
            }
            case "mensagem/conversaSolicitacao": {
                String id = "s" + p.get("solicitacao_id");
                JsonObject c = null;
                for (JsonObject o : conversas) if (texto(o, "id").equals(id)) c = o;
                if (c == null) {
                    c = new JsonObject();
                    c.addProperty("id", id);
                    c.addProperty("nome", "Passageiro");
                    c.addProperty("grupo", false);
                    c.add("mensagens", new JsonArray());
                    conversas.add(c);
                }
                return ok(conversa(c));
            }
            case "mensagem/listaMensagens":
            case "mensagem/listaAnteriores":
                return mensagens(p.get("conversa_id"), p.get("ultima"), p.get("primeira"));
            case "mensagem/enviaMensagem": {
                for (JsonObject c : conversas) {
                    if (texto(c, "id").equals(p.get("conversa_id"))) {
                        JsonArray lista = c.getAsJsonArray("mensagens");
                        JsonObject m = new JsonObject();
                        m.addProperty("sq", String.valueOf(lista.size() + 1));
                        m.addProperty("au", "Taxista");
                        m.addProperty("tu", "3");
                        m.addProperty("eu", true);
                        m.addProperty("tx", p.get("texto"));
                        m.addProperty("dt", new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new java.util.Date()));
                        lista.add(m);
                        return ok(new JsonArray());
                    }
                }
                return erro("Conversa não encontrada.");
            }
            default:
                // The remaining paths (registration, vehicle, filters, push receipt, error log,
                // photo, route, distance) only record what they received.
                return ok(null);
        }
    }

    /** Waiting rides that wait in a support point, named by their area_nome. */
    private JsonArray pendentes() {
        JsonArray pendentes = new JsonArray();
        for (JsonObject c : corridas) if (!c.has("status") && c.has("area_nome")) pendentes.add(linha(c));
        return pendentes;
    }

    private JsonObject linha(JsonObject c) {
        JsonObject l = new JsonObject();
        JsonObject end = c.getAsJsonObject("endereco");
        l.addProperty("id", texto(c, "id"));
        l.addProperty("endereco_partida", texto(end, "endereco"));
        l.addProperty("bairro_partida", texto(end, "bairro"));
        l.addProperty("apelido_endereco_partida", texto(end, "apelido_partida"));
        l.addProperty("observacao", texto(end, "observacao"));
        l.addProperty("nome_cidade_partida", texto(c, "nome_cidade_partida"));
        l.addProperty("aviso_taxista", texto(c, "aviso_taxista"));
        l.addProperty("tipo_pagamento", texto(c, "tipo_pagamento"));
        l.addProperty("nomeEmpresa", texto(c, "nomeEmpresa"));
        if (c.has("perc_desconto")) l.add("perc_desconto", c.get("perc_desconto"));
        l.addProperty("nome_bandeira_chamada", texto(c.getAsJsonObject("bandeira_chamada"), "nome"));
        l.addProperty("area_nome", texto(c, "area_nome"));
        return l;
    }

    private static JsonObject statusSolicitacao(String status) {
        JsonObject st = new JsonObject();
        st.addProperty("status", status == null ? "G" : status);
        st.addProperty("nome", status == null ? "Aguardando aceite" : status);
        return st;
    }

    private JsonObject detalhes(JsonObject c) {
        JsonObject d = c.deepCopy();
        d.remove("aceite");
        d.add("status_solicitacao", statusSolicitacao(texto(c, "status")));
        return d;
    }

    private JsonObject aceitar(String taxistaId, Map<String, String> p) {
        JsonObject c = corrida(p.get("id"));
        JsonObject t = taxista(taxistaId);
        if (c == null || t == null) return erro("Corrida não encontrada.");
        JsonObject r = new JsonObject();
        String aceite = texto(c, "aceite");
        if (c.has("status") && !taxistaId.equals(texto(c, "taxista"))) aceite = "DERROTA";
        r.addProperty("statusAceite", aceite);
        if ("ESPERA".equals(aceite)) {
            // The ride is disputed: the next try of this driver wins.
            r.addProperty("tempo_espera", 1);
            c.addProperty("aceite", "VITORIA");
        } else if ("DERROTA".equals(aceite)) {
            r.addProperty("message", "A corrida foi aceita por outro taxista.");
        } else {
            c.addProperty("status", "A");
            c.addProperty("taxista", taxistaId);
            t.addProperty("status", "O");
            r.add("dados_solicitacao", detalhes(c));
        }
        return ok(r);
    }

    private JsonObject registro(Map<String, String> p) {
        JsonObject c = corrida(p.get("id"));
        if (c == null) return erro("Corrida não encontrada.");
        String registro = p.get("registro");
        // Arriving keeps the ride accepted; the passenger boarding starts it.
        if ("E".equals(registro) || "P".equals(registro)) c.addProperty("status", "E");
        JsonObject r = new JsonObject();
        r.addProperty("success", true);
        r.addProperty("registro", registro);
        JsonObject resp = new JsonObject();
        resp.add("status_solicitacao", statusSolicitacao(texto(c, "status")));
        r.add("response", resp);
        return r;
    }

    private JsonObject posicao(String taxistaId, Map<String, String> p) {
        JsonObject t = taxista(taxistaId);
        double lat = Double.parseDouble(p.getOrDefault("lat", "0"));
        double lng = Double.parseDouble(p.getOrDefault("lng", "0"));
        if (t != null) {
            t.addProperty("lat", lat);
            t.addProperty("lng", lng);
        }
        JsonObject r = new JsonObject();
        for (JsonElement e : pontosApoio) {
            JsonObject pa = e.getAsJsonObject();
            double[][] v = new Gson().fromJson(pa.get("vertices"), double[][].class);
            if (dentro(v, lat, lng)) {
                r.addProperty("pa", texto(pa, "nome"));
                r.addProperty("pf", "1");
                r.addProperty("preferencia", false);
                r.add("vertices", pa.get("vertices"));
            }
        }
        r.addProperty("tc", "20");
        r.addProperty("tn", "30");
        return r;
    }

    private static boolean dentro(double[][] v, double lat, double lng) {
        boolean dentro = false;
        for (int i = 0, j = v.length - 1; i < v.length; j = i++) {
            if ((v[i][0] > lat) != (v[j][0] > lat) && lng < (v[j][1] - v[i][1]) * (lat - v[i][0]) / (v[j][0] - v[i][0]) + v[i][1]) {
                dentro = !dentro;
            }
        }
        return dentro;
    }

    private static JsonObject conversa(JsonObject c) {
        JsonObject o = new JsonObject();
        o.addProperty("id", texto(c, "id"));
        o.addProperty("nome", texto(c, "nome"));
        o.addProperty("grupo", c.get("grupo").getAsBoolean());
        return o;
    }

    /** The newest two after "ultima", or the two before "primeira". */
    private JsonObject mensagens(String conversaId, String ultima, String primeira) {
        for (JsonObject c : conversas) {
            if (!texto(c, "id").equals(conversaId)) continue;
            JsonArray todas = c.getAsJsonArray("mensagens");
            JsonArray lista = new JsonArray();
            for (int i = todas.size() - 1; i >= 0 && lista.size() < 2; i--) {
                JsonObject m = todas.get(i).getAsJsonObject();
                int sq = Integer.parseInt(texto(m, "sq"));
                if (primeira != null ? sq < Integer.parseInt(primeira) : ultima == null || sq > Integer.parseInt(ultima)) {
                    lista.add(m);
                }
            }
            return ok(lista);
        }
        return erro("Conversa não encontrada.");
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : PORT;
        DispatchServer server = new DispatchServer(port, args.length > 1 ? args[1] : "stubs/dispatch/seed.json");
        server.start();
        System.out.println("Dispatch stand-in on http://127.0.0.1:" + server.getPort() + "/");
    }
}
