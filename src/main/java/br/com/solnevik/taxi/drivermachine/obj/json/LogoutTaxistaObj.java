/*
 * Holds the user id, login and id for the driver-logout request, each with a plain getter and
 * setter.
 */
package br.com.solnevik.taxi.drivermachine.obj.json;

import br.com.solnevik.taxi.drivermachine.obj.DefaultObj;

/**
 * Logout do taxista (POST taxista/logout).
 */
public class LogoutTaxistaObj extends DefaultObj {

    private static final long serialVersionUID = 5655822732981044849L;

    /**
     * All three fields are transient, so default Java serialization keeps none of them and they
     * read as null afterward.
     */
    private transient String user_id;
    private transient String login;
    private transient String id;

    public LogoutTaxistaObj() {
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

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }
}
