/*
 * Carries a driver's ride event: ride id, user id, driver id, coordinates and a registro code. The
 * reply holds the resulting request status. setRegistro also records the code with Crashlytics
 * each time it is called, so crash reports show the latest value. The response is wrapped in a
 * static nested class, but the status inside it is a non-static inner class that needs an
 * enclosing RegistrarEventoCorridaTaxistaObj.
 */
package br.com.solnevik.taxi.drivermachine.obj.json;

import br.com.solnevik.taxi.drivermachine.obj.DefaultObj;

import com.crashlytics.android.Crashlytics;

public class RegistrarEventoCorridaTaxistaObj extends DefaultObj {

    private static final long serialVersionUID = 1551056819379420855L;

    private String id;

    private String user_id;
    private String taxista_id;
    /**
     * Primitive doubles, so unset coordinates read as 0.0, 0.0 rather than null, and that point
     * cannot be told apart from a missing position.
     */
    private double lng, lat;
    private String registro;

    public RegistrarEventoCorridaTaxistaObj() {

    }

    private RegistrarEventoCorridaTaxistaJson response;

    public String getUser_id() {
        return user_id;
    }

    public void setUser_id(String user_id) {
        this.user_id = user_id;
    }

    public String getTaxista_id() {
        return taxista_id;
    }

    public void setTaxista_id(String taxista_id) {
        this.taxista_id = taxista_id;
    }

    public String getId() {
        return id;
    }


    public void setId(String id) {
        this.id = id;

    }

    public String getRegistro() {
        return registro;
    }

    /**
     * Before storing, the value is set as a custom Crashlytics key, which each call overwrites,
     * and appended to the Crashlytics log. A null registro logs as "registro_corrida => null".
     */
    public void setRegistro(String registro) {
        Crashlytics.setString("registro_corrida", registro);
        Crashlytics.log("registro_corrida" + " => " + registro);
        this.registro = registro;
    }

    public double getLng() {
        return lng;
    }

    public void setLng(double lng) {
        this.lng = lng;
    }

    public double getLat() {
        return lat;
    }

    public void setLat(double lat) {
        this.lat = lat;
    }

    public RegistrarEventoCorridaTaxistaJson getResponse() {
        return response;
    }

    public void setResponse(RegistrarEventoCorridaTaxistaJson response) {
        this.response = response;
    }


    /**
     * Static, so it can be created without an enclosing object. Its only field is the status
     * returned for the request.
     */
    public static class RegistrarEventoCorridaTaxistaJson {
        private StatusSolicitacaoJson status_solicitacao;

        public StatusSolicitacaoJson getStatus_solicitacao() {
            return status_solicitacao;
        }

        public void setStatus_solicitacao(StatusSolicitacaoJson status_solicitacao) {
            this.status_solicitacao = status_solicitacao;
        }
    }

    /**
     * Status code and name, plus a client message, with each text in three language variants kept
     * side by side. Nothing here picks among the variants.
     */
    public class StatusSolicitacaoJson {
        private String status;
        private String nome;
        private String nome_en;
        private String nome_es;
        private String mensagem_cliente;
        private String mensagem_cliente_en;
        private String mensagem_cliente_es;

        public String getStatus() {
            return status;
        }

        public void setStatus(String status) {
            this.status = status;
        }


        public String getNome_en() {
            return nome_en;
        }

        public void setNome_en(String nome_en) {
            this.nome_en = nome_en;
        }

        public String getNome_es() {
            return nome_es;
        }

        public void setNome_es(String nome_es) {
            this.nome_es = nome_es;
        }

        public String getNome() {
            return nome;
        }

        public void setNome(String nome) {
            this.nome = nome;
        }

        public String getMensagem_cliente() {
            return mensagem_cliente;
        }

        public void setMensagem_cliente(String mensagem_cliente) {
            this.mensagem_cliente = mensagem_cliente;
        }

        public String getMensagem_cliente_es() {
            return mensagem_cliente_es;
        }

        public void setMensagem_cliente_es(String mensagem_cliente_es) {
            this.mensagem_cliente_es = mensagem_cliente_es;
        }

        public String getMensagem_cliente_en() {
            return mensagem_cliente_en;
        }

        public void setMensagem_cliente_en(String mensagem_cliente_en) {
            this.mensagem_cliente_en = mensagem_cliente_en;
        }
    }

}
