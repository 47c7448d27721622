/*
 * Carries the values for a message request: driver id, conversation id, a marker named ultima and
 * a texto string. It also holds the MensagemJson array returned. All fields are ordinary, so they
 * take part in serialization.
 */
package br.com.solnevik.taxi.drivermachine.obj.json;

import br.com.solnevik.taxi.drivermachine.obj.DefaultObj;

public class ListaMensagensObj extends DefaultObj {

    private static final long serialVersionUID = -2123943233528884829L;

    /**
     * MensagemJson.compareTo orders entries by sq as a number, highest first. Sorting this array
     * with sq values "9" and "10" therefore gives "10" then "9". A null or non-numeric sq makes
     * the sort throw.
     */
    private MensagemJson[] response;

    public ListaMensagensObj() {

    }


    private String taxista_id;
    private String ultima;
    private String conversa_id;
    private String texto;

    public String getTaxista_id() {
        return taxista_id;
    }

    public void setTaxista_id(String taxista_id) {
        this.taxista_id = taxista_id;
    }

    public MensagemJson[] getResponse() {
        return response;
    }

    public void setResponse(MensagemJson[] response) {
        this.response = response;
    }

    public String getUltima() {
        return ultima;
    }

    public void setUltima(String ultima) {
        this.ultima = ultima;
    }

    public String getConversa_id() {
        return conversa_id;
    }

    public void setConversa_id(String conversa_id) {
        this.conversa_id = conversa_id;
    }

    public String getTexto() {
        return texto;
    }

    public void setTexto(String texto) {
        this.texto = texto;
    }


}
