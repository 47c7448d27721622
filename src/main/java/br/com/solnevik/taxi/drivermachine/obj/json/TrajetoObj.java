/*
 * Holds the user id and ride id for a route lookup. Both fields are transient, so neither Java
 * serialization nor Gson's default settings include them, and there is no response field.
 */
package br.com.solnevik.taxi.drivermachine.obj.json;

import br.com.solnevik.taxi.drivermachine.obj.DefaultObj;

/**
 * Trajeto da corrida (GET solicitacao/trajeto).
 */
public class TrajetoObj extends DefaultObj {

    private static final long serialVersionUID = 733392045895987420L;

    private transient String user_id;
    private transient String id;

    public TrajetoObj() {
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
