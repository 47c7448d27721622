/*
 * Holds a user id and an id used to look up the driver's registration. The two transient fields
 * are plain setter/getter pairs, and Java serialization of the object leaves them out.
 */
package br.com.solnevik.taxi.drivermachine.obj.json;

import br.com.solnevik.taxi.drivermachine.obj.DefaultObj;

/**
 * Cadastro do taxista (GET taxista/pesquisa).
 */
public class BuscarCadastroTaxistaObj extends DefaultObj {

    private static final long serialVersionUID = 4369611558170716490L;

    private transient String user_id;
    private transient String id;

    public BuscarCadastroTaxistaObj() {
    }

    public String getUser_id() {
        return user_id;
    }

    public void setUser_id(String user_id) {
        this.user_id = user_id;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }
}
