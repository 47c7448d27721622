/*
 * Holds a driver's ride acceptance: the request fields (user, driver, version, ride id, acceptance
 * state and position) and the server's reply. The request fields are transient and the reply is
 * not, so a Java-serialized copy keeps only the reply.
 */
package br.com.solnevik.taxi.drivermachine.obj.json;

import br.com.solnevik.taxi.drivermachine.obj.DefaultObj;
import java.io.Serializable;

/**
 * Aceite de corrida (POST solicitacao/aceitar).
 */
public class AceitarCorridaObj extends DefaultObj {

    private static final long serialVersionUID = 2013261686937513373L;

    private transient String user_id;
    private transient String taxista_id;
    private transient String versao;
    private transient String id;
    /**
     * Plain int and doubles default to 0 and 0.0 until set.
     */
    private transient int estadoAceite;
    private transient double lat;
    private transient double lng;
    private AceitarCorridaJson response;

    public AceitarCorridaObj() {
    }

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

    public String getVersao() {
        return versao;
    }

    public void setVersao(String versao) {
        this.versao = versao;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public int getEstadoAceite() {
        return estadoAceite;
    }

    public void setEstadoAceite(int estadoAceite) {
        this.estadoAceite = estadoAceite;
    }

    public double getLat() {
        return lat;
    }

    public void setLat(double lat) {
        this.lat = lat;
    }

    public double getLng() {
        return lng;
    }

    public void setLng(double lng) {
        this.lng = lng;
    }

    public AceitarCorridaJson getResponse() {
        return response;
    }

    public void setResponse(AceitarCorridaJson response) {
        this.response = response;
    }

    /**
     * Server's reply: the acceptance outcome, a waiting time, a message and the ride details. It
     * is Serializable on its own so the reply can be passed around without the request.
     */
    public static class AceitarCorridaJson implements Serializable {
        private static final long serialVersionUID = 7536338372158104337L;

        /**
         * Holds one of the three StatusAceiteEnum values, or null until set.
         */
        private StatusAceiteEnum statusAceite;
        private int tempo_espera;
        private String message;
        private DetalhesCorridaJson dados_solicitacao;

        public StatusAceiteEnum getStatusAceite() {
            return statusAceite;
        }

        public void setStatusAceite(StatusAceiteEnum statusAceite) {
            this.statusAceite = statusAceite;
        }

        public int getTempo_espera() {
            return tempo_espera;
        }

        public void setTempo_espera(int tempo_espera) {
            this.tempo_espera = tempo_espera;
        }

        public String getMessage() {
            return message;
        }

        public void setMessage(String message) {
            this.message = message;
        }

        public DetalhesCorridaJson getDados_solicitacao() {
            return dados_solicitacao;
        }

        public void setDados_solicitacao(DetalhesCorridaJson dados_solicitacao) {
            this.dados_solicitacao = dados_solicitacao;
        }
    }

    /**
     * The three acceptance outcomes the reply can carry.
     */
    public enum StatusAceiteEnum {
        ESPERA, DERROTA, VITORIA
    }
}
