/*
 * Pairs a driver id with the array of conversations returned for it. Neither field is checked. The
 * response stays null until set, and taxista_id is an ordinary field rather than a transient one.
 */
package br.com.solnevik.taxi.drivermachine.obj.json;

import br.com.solnevik.taxi.drivermachine.obj.DefaultObj;

public class ListaConversasObj extends DefaultObj {

    private static final long serialVersionUID = -5935759169646256397L;

    private Conversa[] response;

    public ListaConversasObj() {

    }


    private String taxista_id;

    public String getTaxista_id() {
        return taxista_id;
    }

    public void setTaxista_id(String taxista_id) {
        this.taxista_id = taxista_id;
    }

    public Conversa[] getResponse() {
        return response;
    }

    public void setResponse(Conversa[] response) {
        this.response = response;
    }


}
