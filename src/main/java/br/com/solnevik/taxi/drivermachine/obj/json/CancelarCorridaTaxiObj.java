/*
 * Gathers what a driver-side cancellation carries: who cancels, which ride, the chosen reason id,
 * whether the cancellation message was confirmed, the driver's position and a version string.
 * Every field is a transient setter/getter pair, so none of them survives Java serialization of
 * the object.
 */
package br.com.solnevik.taxi.drivermachine.obj.json;

import br.com.solnevik.taxi.drivermachine.obj.DefaultObj;

/**
 * Cancelamento da corrida pelo taxista (POST solicitacao/cancelamento).
 */
public class CancelarCorridaTaxiObj extends DefaultObj {

    private static final long serialVersionUID = 5297535090758141993L;

    private transient String user_id;
    private transient String taxista_id;
    private transient String id;
    private transient String motivo_cancelamento_id;
    /**
     * A primitive boolean reads false until setConfirmouMensagemCancelamento(true) is called, so
     * "never set" and "not confirmed" look the same.
     */
    private transient boolean confirmouMensagemCancelamento;
    /**
     * Primitive doubles default to 0.0, so a request built without a position reports latitude 0
     * and longitude 0 rather than an absent value.
     */
    private transient double latitude;
    private transient double longitude;
    private transient String versao;

    public CancelarCorridaTaxiObj() {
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

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getMotivo_cancelamento_id() {
        return motivo_cancelamento_id;
    }

    public void setMotivo_cancelamento_id(String motivo_cancelamento_id) {
        this.motivo_cancelamento_id = motivo_cancelamento_id;
    }

    public boolean getConfirmouMensagemCancelamento() {
        return confirmouMensagemCancelamento;
    }

    public void setConfirmouMensagemCancelamento(boolean confirmouMensagemCancelamento) {
        this.confirmouMensagemCancelamento = confirmouMensagemCancelamento;
    }

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public String getVersao() {
        return versao;
    }

    public void setVersao(String versao) {
        this.versao = versao;
    }
}
