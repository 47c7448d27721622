/*
 * Pairs a user id with a SolicitarTaxiObj for the request that authorizes ending a ride. Its
 * structure matches the destination-address class.
 */
package br.com.solnevik.taxi.drivermachine.obj.json;

import br.com.solnevik.taxi.drivermachine.obj.DefaultObj;

/**
 * Pedido de autorização da finalização (POST solicitacao/autorizar).
 */
public class EnviarFinalizacaoObj extends DefaultObj {

    private static final long serialVersionUID = 5994870396912333295L;

    /**
     * Both fields are transient, so default Java serialization keeps nothing declared here; after
     * deserialization both read as null.
     */
    private transient String user_id;
    private transient SolicitarTaxiObj solicitacao;

    public EnviarFinalizacaoObj() {
    }

    public String getUser_id() {
        return user_id;
    }

    public void setUser_id(String user_id) {
        this.user_id = user_id;
    }

    public SolicitarTaxiObj getSolicitacao() {
        return solicitacao;
    }

    public void setSolicitacao(SolicitarTaxiObj solicitacao) {
        this.solicitacao = solicitacao;
    }
}
