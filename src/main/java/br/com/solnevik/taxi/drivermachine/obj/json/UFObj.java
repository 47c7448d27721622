/*
 * Reads a list of states, each with an id, sigla and nome. There are no setters, so the values
 * arrive only through field-level binding such as Gson's.
 */
package br.com.solnevik.taxi.drivermachine.obj.json;

import br.com.solnevik.taxi.drivermachine.obj.DefaultObj;

import java.io.Serializable;

/**
 * Estados brasileiros (res/raw/uf).
 */
public class UFObj extends DefaultObj {

    private static final long serialVersionUID = 2748935528364513101L;

    /**
     * getResponse returns this array itself. If the "response" key is missing it stays null, so
     * check for null before iterating.
     */
    private UFJson[] response;

    public UFJson[] getResponse() {
        return response;
    }

    public static class UFJson implements Serializable {
        private static final long serialVersionUID = -1504771418950398771L;

        private String id;
        private String sigla;
        private String nome;

        public String getId() {
            return id;
        }

        public String getSigla() {
            return sigla;
        }

        public String getNome() {
            return nome;
        }
    }
}
