/*
 * Holds the user id and login for a password-reset request, with plain getters and setters and no
 * validation.
 */
package br.com.solnevik.taxi.drivermachine.obj.json;

import br.com.solnevik.taxi.drivermachine.obj.DefaultObj;

/**
 * Pedido de nova senha (POST taxista/esqueci).
 */
public class EsqueciSenhaObj extends DefaultObj {

    private static final long serialVersionUID = 8489984780700745621L;

    /**
     * Both fields are transient, so a deserialized copy has a null login and user id.
     */
    private transient String user_id;
    private transient String login;

    public EsqueciSenhaObj() {
    }

    public String getUser_id() {
        return user_id;
    }

    public void setUser_id(String user_id) {
        this.user_id = user_id;
    }

    public String getLogin() {
        return login;
    }

    public void setLogin(String login) {
        this.login = login;
    }
}
