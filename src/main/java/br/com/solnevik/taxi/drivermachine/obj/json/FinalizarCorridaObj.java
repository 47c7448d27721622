/*
 * Models ending a ride. An outer object carries the user id, a request body of type
 * FinalizarCorridaJson, and a reply of type FinalizarCorridaRespostaJson. The constructor creates
 * an empty request body, so callers can fill it at once through getSolicitacao().setX(...). Once a
 * reply has been stored with setResponse, its status_pagamento can be compared with the three
 * STATUS_PAGAMENTO constants. Both nested classes implement Serializable and hold only plain
 * fields.
 */
package br.com.solnevik.taxi.drivermachine.obj.json;

import br.com.solnevik.taxi.drivermachine.obj.DefaultObj;
import java.io.Serializable;

/**
 * Finalização da corrida (POST solicitacao/finalizar); a resposta traz o status do pagamento.
 */
public class FinalizarCorridaObj extends DefaultObj {

    private static final long serialVersionUID = 4874949248123217990L;

    /**
     * user_id and the request body are transient, so default Java serialization drops them. After
     * deserialization getSolicitacao returns null, even though the constructor had filled it.
     */
    private transient String user_id;
    private transient FinalizarCorridaJson solicitacao;
    /**
     * Not transient, so the reply survives serialization. It is null until setResponse is called.
     */
    private FinalizarCorridaRespostaJson response;

    /**
     * Single-letter codes for status_pagamento in the reply. Compare with equals, for example
     * STATUS_PAGAMENTO_PAGO.equals(getResponse().getStatus_pagamento()), which is false rather
     * than throwing when the status is null. The call still needs a non-null response.
     */
    public static final String STATUS_PAGAMENTO_PAGO = "P";
    public static final String STATUS_PAGAMENTO_PENDENTE = "E";
    public static final String STATUS_PAGAMENTO_RECUSADO = "R";

    /**
     * Starts with an empty FinalizarCorridaJson, so getSolicitacao is non-null until
     * setSolicitacao(null) is called or the object is deserialized.
     */
    public FinalizarCorridaObj() {
        solicitacao = new FinalizarCorridaJson();
    }

    public String getUser_id() {
        return user_id;
    }

    public void setUser_id(String user_id) {
        this.user_id = user_id;
    }

    public FinalizarCorridaJson getSolicitacao() {
        return solicitacao;
    }

    public void setSolicitacao(FinalizarCorridaJson solicitacao) {
        this.solicitacao = solicitacao;
    }

    public FinalizarCorridaRespostaJson getResponse() {
        return response;
    }

    public void setResponse(FinalizarCorridaRespostaJson response) {
        this.response = response;
    }

    /**
     * Request body for ending a ride. Money values are Strings, and durations, distances, the
     * adjustment flag and the coordinates are primitives. No field is checked, so blank or
     * malformed amounts pass through as given.
     */
    public static class FinalizarCorridaJson implements Serializable {
        private static final long serialVersionUID = 2774037580300083551L;

        /**
         * Monetary and descriptive fields are Strings and start as null. Any number formatting is
         * left to whoever sets them.
         */
        private String id;
        private String taxista_id;
        private String numero_autorizacao;
        private String valor_cupom;
        private String valor_desconto;
        private String valor_corrida_integral;
        private String valor_taximetro;
        private String valor_taximetro_original;
        private String valor_corrida;
        private String observacao_taxista;
        private String trajeto_passageiro;
        private String trajeto_corrida;
        /**
         * Primitive fields default to 0, 0.0 or false when never set, so an unset duration cannot
         * be told apart from a real zero.
         */
        private long duracao_passageiro_taximetro_virtual;
        private long duracao_taximetro_virtual;
        private long tempo_parado_taximetro_virtual;
        private double distancia_passageiro_taximetro_virtual;
        private double distancia_taximetro_virtual;
        /**
         * This flag is read through getValor_taximetro_virtual_reajustado rather than an
         * is-prefixed getter.
         */
        private boolean valor_taximetro_virtual_reajustado;
        /**
         * The setter keeps the caller's array and the getter returns that same array. Changing its
         * elements afterwards changes this object's content.
         */
        private String[] valor_detalhe_pagos;
        /**
         * Coordinates default to 0.0, which is a valid point on the map, so an unset destination
         * does not look empty.
         */
        private double lat_destino;
        private double lng_destino;
        private String endereco_destino;
        private String bairro_destino;
        private String nome_cidade_destino;
        private String nome_uf_destino;
        private String cep_destino;

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public String getTaxista_id() {
            return taxista_id;
        }

        public void setTaxista_id(String taxista_id) {
            this.taxista_id = taxista_id;
        }

        public String getNumero_autorizacao() {
            return numero_autorizacao;
        }

        public void setNumero_autorizacao(String numero_autorizacao) {
            this.numero_autorizacao = numero_autorizacao;
        }

        public String getValor_cupom() {
            return valor_cupom;
        }

        public void setValor_cupom(String valor_cupom) {
            this.valor_cupom = valor_cupom;
        }

        public String getValor_desconto() {
            return valor_desconto;
        }

        public void setValor_desconto(String valor_desconto) {
            this.valor_desconto = valor_desconto;
        }

        public String getValor_corrida_integral() {
            return valor_corrida_integral;
        }

        public void setValor_corrida_integral(String valor_corrida_integral) {
            this.valor_corrida_integral = valor_corrida_integral;
        }

        public String getValor_taximetro() {
            return valor_taximetro;
        }

        public void setValor_taximetro(String valor_taximetro) {
            this.valor_taximetro = valor_taximetro;
        }

        public String getValor_taximetro_original() {
            return valor_taximetro_original;
        }

        public void setValor_taximetro_original(String valor_taximetro_original) {
            this.valor_taximetro_original = valor_taximetro_original;
        }

        public String getValor_corrida() {
            return valor_corrida;
        }

        public void setValor_corrida(String valor_corrida) {
            this.valor_corrida = valor_corrida;
        }

        public String getObservacao_taxista() {
            return observacao_taxista;
        }

        public void setObservacao_taxista(String observacao_taxista) {
            this.observacao_taxista = observacao_taxista;
        }

        public String getTrajeto_passageiro() {
            return trajeto_passageiro;
        }

        public void setTrajeto_passageiro(String trajeto_passageiro) {
            this.trajeto_passageiro = trajeto_passageiro;
        }

        public String getTrajeto_corrida() {
            return trajeto_corrida;
        }

        public void setTrajeto_corrida(String trajeto_corrida) {
            this.trajeto_corrida = trajeto_corrida;
        }

        public long getDuracao_passageiro_taximetro_virtual() {
            return duracao_passageiro_taximetro_virtual;
        }

        public void setDuracao_passageiro_taximetro_virtual(long duracao_passageiro_taximetro_virtual) {
            this.duracao_passageiro_taximetro_virtual = duracao_passageiro_taximetro_virtual;
        }

        public long getDuracao_taximetro_virtual() {
            return duracao_taximetro_virtual;
        }

        public void setDuracao_taximetro_virtual(long duracao_taximetro_virtual) {
            this.duracao_taximetro_virtual = duracao_taximetro_virtual;
        }

        public long getTempo_parado_taximetro_virtual() {
            return tempo_parado_taximetro_virtual;
        }

        public void setTempo_parado_taximetro_virtual(long tempo_parado_taximetro_virtual) {
            this.tempo_parado_taximetro_virtual = tempo_parado_taximetro_virtual;
        }

        public double getDistancia_passageiro_taximetro_virtual() {
            return distancia_passageiro_taximetro_virtual;
        }

        public void setDistancia_passageiro_taximetro_virtual(double distancia_passageiro_taximetro_virtual) {
            this.distancia_passageiro_taximetro_virtual = distancia_passageiro_taximetro_virtual;
        }

        public double getDistancia_taximetro_virtual() {
            return distancia_taximetro_virtual;
        }

        public void setDistancia_taximetro_virtual(double distancia_taximetro_virtual) {
            this.distancia_taximetro_virtual = distancia_taximetro_virtual;
        }

        public boolean getValor_taximetro_virtual_reajustado() {
            return valor_taximetro_virtual_reajustado;
        }

        public void setValor_taximetro_virtual_reajustado(boolean valor_taximetro_virtual_reajustado) {
            this.valor_taximetro_virtual_reajustado = valor_taximetro_virtual_reajustado;
        }

        public String[] getValor_detalhe_pagos() {
            return valor_detalhe_pagos;
        }

        public void setValor_detalhe_pagos(String[] valor_detalhe_pagos) {
            this.valor_detalhe_pagos = valor_detalhe_pagos;
        }

        public double getLat_destino() {
            return lat_destino;
        }

        public void setLat_destino(double lat_destino) {
            this.lat_destino = lat_destino;
        }

        public double getLng_destino() {
            return lng_destino;
        }

        public void setLng_destino(double lng_destino) {
            this.lng_destino = lng_destino;
        }

        public String getEndereco_destino() {
            return endereco_destino;
        }

        public void setEndereco_destino(String endereco_destino) {
            this.endereco_destino = endereco_destino;
        }

        public String getBairro_destino() {
            return bairro_destino;
        }

        public void setBairro_destino(String bairro_destino) {
            this.bairro_destino = bairro_destino;
        }

        public String getNome_cidade_destino() {
            return nome_cidade_destino;
        }

        public void setNome_cidade_destino(String nome_cidade_destino) {
            this.nome_cidade_destino = nome_cidade_destino;
        }

        public String getNome_uf_destino() {
            return nome_uf_destino;
        }

        public void setNome_uf_destino(String nome_uf_destino) {
            this.nome_uf_destino = nome_uf_destino;
        }

        public String getCep_destino() {
            return cep_destino;
        }

        public void setCep_destino(String cep_destino) {
            this.cep_destino = cep_destino;
        }
    }

    /**
     * Reply to the end-ride request; it carries only the payment status.
     */
    public static class FinalizarCorridaRespostaJson implements Serializable {
        private static final long serialVersionUID = 7182315757623965245L;

        /**
         * Expected to hold one of the STATUS_PAGAMENTO codes declared in the outer class. Nothing
         * here checks that, so null or any other string is stored as is.
         */
        private String status_pagamento;

        public String getStatus_pagamento() {
            return status_pagamento;
        }

        public void setStatus_pagamento(String status_pagamento) {
            this.status_pagamento = status_pagamento;
        }
    }
}
