/*
 * Sends the driver id and ride id for fetching a ride's passenger conversation and keeps the reply
 * as a Conversa in response. The two ids are transient and the response is not, so Java
 * serialization of the object keeps only the conversation.
 */
package br.com.solnevik.taxi.drivermachine.obj.json;

import br.com.solnevik.taxi.drivermachine.obj.DefaultObj;

/**
 * Conversa do passageiro de uma corrida (GET mensagem/conversaSolicitacao).
 */
public class ConversaSolicitacaoObj extends DefaultObj {

    private static final long serialVersionUID = 8606866874566148516L;

    private transient String taxista_id;
    private transient String solicitacao_id;
    private Conversa response;

    public ConversaSolicitacaoObj() {
    }

    public String getTaxista_id() {
        return taxista_id;
    }

    public void setTaxista_id(String taxista_id) {
        this.taxista_id = taxista_id;
    }

    public String getSolicitacao_id() {
        return solicitacao_id;
    }

    public void setSolicitacao_id(String solicitacao_id) {
        this.solicitacao_id = solicitacao_id;
    }

    public Conversa getResponse() {
        return response;
    }

    public void setResponse(Conversa response) {
        this.response = response;
    }
}
