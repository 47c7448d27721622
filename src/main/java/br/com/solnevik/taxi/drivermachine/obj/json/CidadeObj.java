/*
 * Holds the single transient state id that selects which cities to list, set and read through one
 * setter/getter pair.
 */
package br.com.solnevik.taxi.drivermachine.obj.json;

import br.com.solnevik.taxi.drivermachine.obj.DefaultObj;

/**
 * Cidades de uma UF (GET cidade).
 */
public class CidadeObj extends DefaultObj {

    private static final long serialVersionUID = 4780827392956886515L;

    private transient String uf_id;

    public CidadeObj() {
    }

    public String getUf_id() {
        return uf_id;
    }

    public void setUf_id(String uf_id) {
        this.uf_id = uf_id;
    }
}
