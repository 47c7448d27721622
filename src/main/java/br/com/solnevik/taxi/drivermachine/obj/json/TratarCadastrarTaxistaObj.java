/*
 * Pairs a user id with driver data for registration. Both fields are transient, and the driver is
 * typed as Object, so any value can be set and nothing here checks or converts it.
 */
package br.com.solnevik.taxi.drivermachine.obj.json;

import br.com.solnevik.taxi.drivermachine.obj.DefaultObj;

/**
 * Cadastro do taxista (POST taxista); o taxista vai em JSON.
 */
public class TratarCadastrarTaxistaObj extends DefaultObj {

    private static final long serialVersionUID = 2569952021823663171L;

    private transient String user_id;
    private transient Object taxista;

    public TratarCadastrarTaxistaObj() {
    }

    public String getUser_id() {
        return user_id;
    }

    public void setUser_id(String user_id) {
        this.user_id = user_id;
    }

    public Object getTaxista() {
        return taxista;
    }

    public void setTaxista(Object taxista) {
        this.taxista = taxista;
    }
}
