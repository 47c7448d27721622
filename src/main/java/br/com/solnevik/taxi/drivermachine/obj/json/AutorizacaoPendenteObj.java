/*
 * Holds the user id and driver id for the pending-authorization query. Each is a plain
 * setter/getter pair that callers fill before use. Both fields are transient, so Java
 * serialization of the object leaves them out.
 */
package br.com.solnevik.taxi.drivermachine.obj.json;

import br.com.solnevik.taxi.drivermachine.obj.DefaultObj;

/**
 * Consulta de autorização pendente (GET solicitacao/pendenteAutorizacao).
 */
public class AutorizacaoPendenteObj extends DefaultObj {

    private static final long serialVersionUID = 1452729418940629895L;

    private transient String user_id;
    private transient String taxista_id;

    public AutorizacaoPendenteObj() {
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
}
