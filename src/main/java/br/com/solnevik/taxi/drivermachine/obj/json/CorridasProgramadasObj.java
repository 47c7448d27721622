/*
 * Models the scheduled-rides query: transient user and driver ids go out, and the reply is kept as
 * a bare array of CorridaProgramadaJson in response. The same element type backs the programadas
 * list in CorridasDisponiveisObj's reply, so both replies share one shape for scheduled rides.
 * Nothing here parses or orders the date, time or lead-time strings; they are stored as sent.
 */
package br.com.solnevik.taxi.drivermachine.obj.json;

import br.com.solnevik.taxi.drivermachine.obj.DefaultObj;
import java.io.Serializable;

/**
 * Corridas programadas (GET solicitacao20/listaProgramadas).
 */
public class CorridasProgramadasObj extends DefaultObj {

    private static final long serialVersionUID = 7042019283222506208L;

    private transient String user_id;
    private transient String taxista_id;
    /**
     * The response is the array itself, with no wrapper. It is null until filled, and it is the
     * only instance field kept by Java serialization, since both ids are transient.
     */
    private CorridaProgramadaJson[] response;

    public CorridasProgramadasObj() {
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

    public CorridaProgramadaJson[] getResponse() {
        return response;
    }

    public void setResponse(CorridaProgramadaJson[] response) {
        this.response = response;
    }

    /**
     * Shares the address, notice, observation, payment, company and discount fields of the other
     * ride entries. It adds data, hora and antecedencia for the schedule and lacks
     * nome_bandeira_chamada.
     */
    public static class CorridaProgramadaJson implements Serializable {
        private static final long serialVersionUID = 4928802961062640794L;

        private String id;
        private String bairro_partida;
        private String nome_cidade_partida;
        private String endereco_partida;
        private String apelido_endereco_partida;
        private String aviso_taxista;
        private String observacao;
        private String tipo_pagamento;
        /**
         * data and hora are separate strings; combining them into one point in time is left to
         * callers, using whatever format the server sends.
         */
        private String data;
        private String hora;
        /**
         * Kept as a String, so any arithmetic on it needs a parse first, and that parse can fail
         * if the value isn't numeric.
         */
        private String antecedencia;
        private String nomeEmpresa;
        /**
         * A boxed Double, so null stands for a discount the server didn't send, distinct from 0.0.
         */
        private Double perc_desconto;

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public String getBairro_partida() {
            return bairro_partida;
        }

        public void setBairro_partida(String bairro_partida) {
            this.bairro_partida = bairro_partida;
        }

        public String getNome_cidade_partida() {
            return nome_cidade_partida;
        }

        public void setNome_cidade_partida(String nome_cidade_partida) {
            this.nome_cidade_partida = nome_cidade_partida;
        }

        public String getEndereco_partida() {
            return endereco_partida;
        }

        public void setEndereco_partida(String endereco_partida) {
            this.endereco_partida = endereco_partida;
        }

        public String getApelido_endereco_partida() {
            return apelido_endereco_partida;
        }

        public void setApelido_endereco_partida(String apelido_endereco_partida) {
            this.apelido_endereco_partida = apelido_endereco_partida;
        }

        public String getAviso_taxista() {
            return aviso_taxista;
        }

        public void setAviso_taxista(String aviso_taxista) {
            this.aviso_taxista = aviso_taxista;
        }

        public String getObservacao() {
            return observacao;
        }

        public void setObservacao(String observacao) {
            this.observacao = observacao;
        }

        public String getTipo_pagamento() {
            return tipo_pagamento;
        }

        public void setTipo_pagamento(String tipo_pagamento) {
            this.tipo_pagamento = tipo_pagamento;
        }

        public String getData() {
            return data;
        }

        public void setData(String data) {
            this.data = data;
        }

        public String getHora() {
            return hora;
        }

        public void setHora(String hora) {
            this.hora = hora;
        }

        public String getAntecedencia() {
            return antecedencia;
        }

        public void setAntecedencia(String antecedencia) {
            this.antecedencia = antecedencia;
        }

        public String getNomeEmpresa() {
            return nomeEmpresa;
        }

        public void setNomeEmpresa(String nomeEmpresa) {
            this.nomeEmpresa = nomeEmpresa;
        }

        public Double getPerc_desconto() {
            return perc_desconto;
        }

        public void setPerc_desconto(Double perc_desconto) {
            this.perc_desconto = perc_desconto;
        }
    }
}
