/*
 * Models the available-rides query: transient user and driver ids go out, and the reply sits in
 * CorridasDisponiveisJson. That reply bundles available, pending and scheduled rides with two hash
 * strings, a pending-id list and a timing string. The pending and scheduled entries reuse the
 * element types of CorridasPendentesObj and CorridasProgramadasObj. eliminarCorridasRejeitadas
 * filters the available list against the shared RejeitarListSetupObj singleton, so it only has an
 * effect once the reply has been filled in.
 */
package br.com.solnevik.taxi.drivermachine.obj.json;

import br.com.solnevik.taxi.drivermachine.obj.DefaultObj;
import br.com.solnevik.taxi.drivermachine.obj.shared.RejeitarListSetupObj;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Corridas disponíveis, pendentes e programadas (GET solicitacao20/listaDisponiveis).
 */
public class CorridasDisponiveisObj extends DefaultObj implements Cloneable {

    private static final long serialVersionUID = 4282113026152096388L;

    private transient String user_id;
    private transient String taxista_id;
    /**
     * It is not transient, so unlike the two ids it is kept when the object goes through Java
     * serialization.
     */
    private CorridasDisponiveisJson response;

    public CorridasDisponiveisObj() {
    }

    @Override
    public CorridasDisponiveisObj clone() throws CloneNotSupportedException {
        // Returns super.clone cast to this type. The class implements Cloneable so Object.clone
        // accepts it, and this method adds no deep copy of response, so the copy holds the same
        // response reference.
        return (CorridasDisponiveisObj) super.clone();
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

    public CorridasDisponiveisJson getResponse() {
        return response;
    }

    public void setResponse(CorridasDisponiveisJson response) {
        this.response = response;
    }

    /**
     * Arrays the server omits stay null. eliminarCorridasRejeitadas turns a missing disponiveis
     * into an empty array, while pendentes, programadas and pendentes_ids stay null when absent.
     */
    public static class CorridasDisponiveisJson implements Serializable {
        private static final long serialVersionUID = 4326002559873492088L;

        private CorridaJson[] disponiveis;
        private CorridasPendentesObj.CorridaPendenteJson[] pendentes;
        private CorridasProgramadasObj.CorridaProgramadaJson[] programadas;
        private String hash_pendentes;
        private String hash_programadas;
        /**
         * Holds plain ints, unlike the String id fields of the ride entries, so matching these
         * against ride ids needs a conversion on one side.
         */
        private int[] pendentes_ids;
        private String tempoListaDisponiveis;

        /**
         * Tira da lista as corridas que o taxista já rejeitou ou perdeu para outro.
         */
        public void eliminarCorridasRejeitadas() {
            // A null list becomes an empty array and the method returns early, so code that
            // iterates disponiveis after the filter doesn't meet null.
            if (disponiveis == null) {
                disponiveis = new CorridaJson[0];
                return;
            }
            // The kept rides are collected into a new list because a Java array can't shrink;
            // their relative order is preserved.
            List<CorridaJson> restantes = new ArrayList<>();
            for (CorridaJson corrida : disponiveis) {
                // A ride stays only if its id is in neither of the singleton's two rejection
                // checks. For example, ids A, B and C, with B rejected as a request and C rejected
                // as an event, leave just A. getInstance is called for every check, so each ride
                // is tested against the sets as they stand at that moment.
                if (!RejeitarListSetupObj.getInstance().isSolicitacaoIDRejected(corrida.getId())
                        && !RejeitarListSetupObj.getInstance().isEventoSolicitacaoIDRejected(corrida.getId())) {
                    restantes.add(corrida);
                }
            }
            // The zero-length array only tells toArray the element type; it allocates a new array
            // of the right size. When nothing was rejected, the result is a fresh array holding
            // the same elements.
            disponiveis = restantes.toArray(new CorridaJson[0]);
        }

        public CorridaJson[] getDisponiveis() {
            return disponiveis;
        }

        public void setDisponiveis(CorridaJson[] disponiveis) {
            this.disponiveis = disponiveis;
        }

        public CorridasPendentesObj.CorridaPendenteJson[] getPendentes() {
            return pendentes;
        }

        public void setPendentes(CorridasPendentesObj.CorridaPendenteJson[] pendentes) {
            this.pendentes = pendentes;
        }

        public CorridasProgramadasObj.CorridaProgramadaJson[] getProgramadas() {
            return programadas;
        }

        public void setProgramadas(CorridasProgramadasObj.CorridaProgramadaJson[] programadas) {
            this.programadas = programadas;
        }

        public String getHash_pendentes() {
            return hash_pendentes;
        }

        public void setHash_pendentes(String hash_pendentes) {
            this.hash_pendentes = hash_pendentes;
        }

        public String getHash_programadas() {
            return hash_programadas;
        }

        public void setHash_programadas(String hash_programadas) {
            this.hash_programadas = hash_programadas;
        }

        public int[] getPendentes_ids() {
            return pendentes_ids;
        }

        public void setPendentes_ids(int[] pendentes_ids) {
            this.pendentes_ids = pendentes_ids;
        }

        public String getTempoListaDisponiveis() {
            return tempoListaDisponiveis;
        }

        public void setTempoListaDisponiveis(String tempoListaDisponiveis) {
            this.tempoListaDisponiveis = tempoListaDisponiveis;
        }
    }

    /**
     * One entry of the available list. It has no setter logic; every field is stored as the server
     * sends it.
     */
    public static class CorridaJson implements Serializable {
        private static final long serialVersionUID = 8484179583338592226L;

        /**
         * This String id is what eliminarCorridasRejeitadas passes to both rejection checks.
         */
        private String id;
        private String bairro_partida;
        private String nome_cidade_partida;
        private String endereco_partida;
        private String apelido_endereco_partida;
        private String aviso_taxista;
        private String observacao;
        private String tipo_pagamento;
        private String nomeEmpresa;
        /**
         * A boxed Double, so a discount the server leaves out stays null instead of reading as
         * 0.0.
         */
        private Double perc_desconto;
        private String nome_bandeira_chamada;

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

        public String getNome_bandeira_chamada() {
            return nome_bandeira_chamada;
        }

        public void setNome_bandeira_chamada(String nome_bandeira_chamada) {
            this.nome_bandeira_chamada = nome_bandeira_chamada;
        }
    }
}
