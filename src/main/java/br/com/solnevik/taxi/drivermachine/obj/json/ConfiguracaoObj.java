/*
 * Pairs the driver id sent with the configuration query with the reply kept in the nested
 * ConfiguracaoJson. This class gives response no setter, so only code that writes the field
 * directly can fill it; readers go through getResponse or the getTempoEspera shortcut. AreaTaxista
 * describes each blocked area inside that reply.
 */
package br.com.solnevik.taxi.drivermachine.obj.json;

import br.com.solnevik.taxi.drivermachine.obj.DefaultObj;

import java.io.Serializable;

/**
 * Configuração da bandeira e do taxista (GET configuracao).
 */
public class ConfiguracaoObj extends DefaultObj {

    private static final long serialVersionUID = -2371853476245163310L;

    /**
     * It is transient and response is not, so Java serialization keeps the stored configuration
     * but drops the request's driver id.
     */
    private transient String taxista_id;

    private ConfiguracaoJson response;

    public ConfiguracaoObj() {
    }

    public String getTaxista_id() {
        return taxista_id;
    }

    public void setTaxista_id(String taxista_id) {
        this.taxista_id = taxista_id;
    }

    public ConfiguracaoJson getResponse() {
        return response;
    }

    /**
     * Returns null both when no response is stored and when the response has no tempoEspera, so
     * callers can't tell those two cases apart.
     */
    public String getTempoEspera() {
        return response == null ? null : response.tempoEspera;
    }

    /**
     * Exposes getters only, with no setters. Its booleans default to false and its strings and
     * array to null for any value the payload leaves out.
     */
    public static class ConfiguracaoJson implements Serializable {
        private static final long serialVersionUID = 6057412113420874571L;

        private String tempoEspera;
        private boolean confirma_mudanca_status_taxi;
        private boolean exibe_botao_panico;
        private AreaTaxista[] areas_bloqueio;
        private String siglaMoeda;
        private String urlSobre;
        private String nomeCidadeBandeira;
        private boolean gravarLogErroApp;
        private boolean verificarRoot;

        public boolean isConfirma_mudanca_status_taxi() {
            return confirma_mudanca_status_taxi;
        }

        public boolean getExibe_botao_panico() {
            return exibe_botao_panico;
        }

        public AreaTaxista[] getAreas_bloqueio() {
            return areas_bloqueio;
        }

        public String getSiglaMoeda() {
            return siglaMoeda;
        }

        public String getUrlSobre() {
            return urlSobre;
        }

        public String getNomeCidadeBandeira() {
            return nomeCidadeBandeira;
        }

        public boolean getGravarLogErroApp() {
            return gravarLogErroApp;
        }

        public boolean getVerificarRoot() {
            return verificarRoot;
        }
    }

    /**
     * Área de bloqueio: um polígono de vértices [lat, lng].
     */
    public static class AreaTaxista implements Serializable {
        private static final long serialVersionUID = -6408712406124385122L;

        private String area_id;
        private String nome;
        /**
         * The outer index walks the polygon's vertices, and each inner array holds one vertex's
         * coordinates. The getter returns this stored array itself, so a caller that edits it
         * changes this object.
         */
        private double[][] vertices;

        public String getArea_id() {
            return area_id;
        }

        public String getNome() {
            return nome;
        }

        public double[][] getVertices() {
            return vertices;
        }
    }
}
