/*
 * Pairs a user id with a SolicitarTaxiObj for the destination-address request. The setter stores
 * the given object itself, so later changes to that object show through the getter.
 */
package br.com.solnevik.taxi.drivermachine.obj.json;

import br.com.solnevik.taxi.drivermachine.obj.DefaultObj;

/**
 * Endereço de destino da corrida (POST solicitacao/enderecoDestino).
 */
public class EnderecoDestinoObj extends DefaultObj {

    private static final long serialVersionUID = 6269085212223325621L;

    /**
     * Both fields are transient, so the nested request object is also dropped by default Java
     * serialization.
     */
    private transient String user_id;
    private transient SolicitarTaxiObj solicitacao;

    public EnderecoDestinoObj() {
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
