/*
 * Holds a user id, an id and a vehicle for confirmation. All three fields are transient, so Java
 * serialization and Gson's default settings leave them out.
 */
package br.com.solnevik.taxi.drivermachine.obj.json;

import br.com.solnevik.taxi.drivermachine.obj.DefaultObj;

/**
 * Confirmação do veículo (POST taxista/veiculo); o veículo vai em JSON.
 */
public class TratarDadosVeiculoObj extends DefaultObj {

    private static final long serialVersionUID = 5160778015521209651L;

    private transient String user_id;
    private transient String id;
    /**
     * A plain Object that accepts any value, null included. The caller must know the concrete type
     * when reading it back.
     */
    private transient Object veiculo;

    public TratarDadosVeiculoObj() {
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

    public Object getVeiculo() {
        return veiculo;
    }

    public void setVeiculo(Object veiculo) {
        this.veiculo = veiculo;
    }
}
