/*
 * Holds only the driver id and ride id for rejecting a ride. A reply can fill only the success and
 * error state inherited from DefaultObj.
 */
package br.com.solnevik.taxi.drivermachine.obj.json;

import br.com.solnevik.taxi.drivermachine.obj.DefaultObj;

public class RejeitarCorridaObj extends DefaultObj {

    private static final long serialVersionUID = -4676150395907620238L;

    public RejeitarCorridaObj() {

    }

    /**
     * Both fields are transient, so Java serialization skips them.
     */
    private transient String taxista_id;
    private transient String id;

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
