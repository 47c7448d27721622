/*
 * Holds the request identifiers for the ride-details call together with the DetalhesCorridaJson
 * response. Every accessor is a plain getter or setter with no checks or conversion.
 */
package br.com.solnevik.taxi.drivermachine.obj.json;

import br.com.solnevik.taxi.drivermachine.obj.DefaultObj;

/**
 * Detalhes da corrida (GET solicitacao20/detalhes).
 */
public class DetalhesCorridaTaxistaObj extends DefaultObj {

    private static final long serialVersionUID = 1443537254605498957L;

    /**
     * The three identifiers are transient, so default Java serialization leaves them out and they
     * read as null after deserialization. The non-transient response field is the only one here
     * that is kept.
     */
    private transient String user_id;
    private transient String taxista_id;
    private transient String id;
    /**
     * Stays null until setResponse is called with a value; callers that read it should expect null
     * before that.
     */
    private DetalhesCorridaJson response;

    public DetalhesCorridaTaxistaObj() {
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

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public DetalhesCorridaJson getResponse() {
        return response;
    }

    public void setResponse(DetalhesCorridaJson response) {
        this.response = response;
    }
}
