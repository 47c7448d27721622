/*
 * Holds a client's favorite drivers as returned from a request made with user_id and cliente_id.
 * The response nests three levels deep: TaxistaFavoritoJson carries the rating data and a Taxista,
 * and Taxista carries a RelacionamentoCliente. All three nested types are non-static inner
 * classes, so each instance needs an enclosing ListaTaxistasFavoritosObj. Ratings and averages
 * stay strings, and callers parse them where they need numbers.
 */
package br.com.solnevik.taxi.drivermachine.obj.json;

import br.com.solnevik.taxi.drivermachine.obj.DefaultObj;

import java.io.Serializable;

public class ListaTaxistasFavoritosObj extends DefaultObj {

    private static final long serialVersionUID = -3498739503733109998L;

    private TaxistaFavoritoJson[] response;

    public ListaTaxistasFavoritosObj() {

    }


    /**
     * Transient, like cliente_id below, so both request values are left out of Java serialization.
     */
    private transient String user_id;

    private transient String cliente_id;

    public String getUser_id() {
        return user_id;
    }

    public void setUser_id(String user_id) {
        this.user_id = user_id;
    }

    public String getCliente_id() {
        return cliente_id;
    }

    public void setCliente_id(String cliente_id) {
        this.cliente_id = cliente_id;
    }


    public TaxistaFavoritoJson[] getResponse() {
        return response;
    }

    public void setResponse(TaxistaFavoritoJson[] response) {
        this.response = response;
    }

    /**
     * One favorite entry. It holds the rating value, its comment and its timestamp, and the driver
     * it refers to.
     */
    public class TaxistaFavoritoJson implements Serializable {
        private static final long serialVersionUID = -4792653795272094961L;

        /**
         * Kept as a string, so code doing arithmetic must parse it and handle null or non-numeric
         * text.
         */
        private String avaliacao;

        private String id;
        /**
         * May be null when the reply has no nested driver, so check it before reading the driver's
         * fields.
         */
        private Taxista taxista;
        private String observacao_avaliacao;

        private String data_hora_avaliacao;

        public String getAvaliacao() {
            return avaliacao;
        }

        public void setAvaliacao(String avaliacao) {
            this.avaliacao = avaliacao;
        }

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public String getObservacao_avaliacao() {
            return observacao_avaliacao;
        }

        public void setObservacao_avaliacao(String observacao_avaliacao) {
            this.observacao_avaliacao = observacao_avaliacao;
        }

        public String getData_hora_avaliacao() {
            return data_hora_avaliacao;
        }

        public void setData_hora_avaliacao(String data_hora_avaliacao) {
            this.data_hora_avaliacao = data_hora_avaliacao;
        }

        public Taxista getTaxista() {
            return taxista;
        }

        public void setTaxista(Taxista taxista) {
            this.taxista = taxista;
        }
    }

    /**
     * Driver summary with id, name, status and average rating, plus how the driver relates to the
     * client.
     */
    public class Taxista implements Serializable {
        private static final long serialVersionUID = 6128656599359761781L;
        private String id;
        private String nome;
        private String status_taxi;
        /**
         * Nested object, which can be null when absent.
         */
        private RelacionamentoCliente relacionamentoCliente;
        /**
         * A string like avaliacao above, so it needs the same parse and null handling before any
         * numeric use.
         */
        private String avaliacao_media;

        public RelacionamentoCliente getRelacionamentoCliente() {
            return relacionamentoCliente;
        }

        public void setRelacionamentoCliente(RelacionamentoCliente relacionamentoCliente) {
            this.relacionamentoCliente = relacionamentoCliente;
        }

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public String getAvaliacao_media() {
            return avaliacao_media;
        }

        public void setAvaliacao_media(String avaliacao_media) {
            this.avaliacao_media = avaliacao_media;
        }

        public String getNome() {
            return nome;
        }

        public void setNome(String nome) {
            this.nome = nome;
        }

        public String getStatus_taxi() {
            return status_taxi;
        }

        public void setStatus_taxi(String status_taxi) {
            this.status_taxi = status_taxi;
        }
    }


    /**
     * Holds the kind of link between client and driver and its own id, both as strings with no
     * fixed set of values enforced here.
     */
    public class RelacionamentoCliente implements Serializable {

        private static final long serialVersionUID = 1048020155278450009L;

        private String tipo_relacionamento;
        private String id;

        public String getTipo_relacionamento() {
            return tipo_relacionamento;
        }

        public void setTipo_relacionamento(String tipo_relacionamento) {
            this.tipo_relacionamento = tipo_relacionamento;
        }

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }


    }
}
