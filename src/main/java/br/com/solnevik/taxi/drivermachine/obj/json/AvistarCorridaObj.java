/*
 * Carries the driver id and the ride id used to mark a ride as seen. Both are transient
 * setter/getter pairs, so they live only in memory and are dropped when the object goes through
 * Java serialization.
 */
package br.com.solnevik.taxi.drivermachine.obj.json;

import br.com.solnevik.taxi.drivermachine.obj.DefaultObj;

/**
 * Corrida vista pelo taxista (POST solicitacao20/vista).
 */
public class AvistarCorridaObj extends DefaultObj {

    private static final long serialVersionUID = 8778701110718993065L;

    private transient String taxista_id;
    private transient String id;

    public AvistarCorridaObj() {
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
}
