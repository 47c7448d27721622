/*
 * Holds three identifiers for asking for a new ride built from an existing one. All three fields
 * are transient, so Java serialization and Gson's default settings leave them out, and they are
 * read only through the getters.
 */
package br.com.solnevik.taxi.drivermachine.obj.json;

import br.com.solnevik.taxi.drivermachine.obj.DefaultObj;

/**
 * Nova corrida baseada em uma existente (POST solicitacao/novaBaseadaExistente).
 */
public class SolicitarTaxiNovamenteObj extends DefaultObj {

    private static final long serialVersionUID = 5734351654609318934L;

    private transient String user_id;
    private transient String id;
    private transient String cliente_id;

    public SolicitarTaxiNovamenteObj() {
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

    public String getCliente_id() {
        return cliente_id;
    }

    public void setCliente_id(String cliente_id) {
        this.cliente_id = cliente_id;
    }
}
