/*
 * Holds the driver's request to open a ride: the user id, the driver id and the ride details. All
 * three fields are transient, so Java serialization of this object leaves them out.
 */
package br.com.solnevik.taxi.drivermachine.obj.json;

import br.com.solnevik.taxi.drivermachine.obj.DefaultObj;

/**
 * Abertura de corrida pelo taxista (POST solicitacao20/nova).
 */
public class AbrirCorridaObj extends DefaultObj {

    private static final long serialVersionUID = 7000151685000388253L;

    private transient String user_id;
    private transient String taxista_id;
    private transient SolicitarTaxiObj solicitacao;

    public AbrirCorridaObj() {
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

    public SolicitarTaxiObj getSolicitacao() {
        return solicitacao;
    }

    public void setSolicitacao(SolicitarTaxiObj solicitacao) {
        this.solicitacao = solicitacao;
    }
}
