/*
 * Carries the user id, vehicle plate and driver id for the vehicle lookup. All three are transient
 * setter/getter pairs, so none of them is kept when the object goes through Java serialization.
 */
package br.com.solnevik.taxi.drivermachine.obj.json;

import br.com.solnevik.taxi.drivermachine.obj.DefaultObj;

/**
 * Dados do veículo (GET veiculo/pesquisa).
 */
public class DadosVeiculoObj extends DefaultObj {

    private static final long serialVersionUID = 3127534291977580108L;

    private transient String user_id;
    private transient String placa;
    private transient String taxista_id;

    public DadosVeiculoObj() {
    }

    public String getUser_id() {
        return user_id;
    }

    public void setUser_id(String user_id) {
        this.user_id = user_id;
    }

    public String getPlaca() {
        return placa;
    }

    public void setPlaca(String placa) {
        this.placa = placa;
    }

    public String getTaxista_id() {
        return taxista_id;
    }

    public void setTaxista_id(String taxista_id) {
        this.taxista_id = taxista_id;
    }
}
