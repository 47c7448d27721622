/*
 * Holds a driver's free/busy status change. Device and session details go out as transient fields,
 * and status, force_logout, message and taxistasAtivos are the non-transient fields a
 * Java-serialized copy keeps.
 */
package br.com.solnevik.taxi.drivermachine.obj.json;

import br.com.solnevik.taxi.drivermachine.obj.DefaultObj;

/**
 * Mudança de status livre/ocupado (POST taxi/status).
 */
public class AlterarStatusTaxiObj extends DefaultObj {

    private static final long serialVersionUID = 8051203396448817274L;

    private transient String user_id;
    private transient String taxista_id;
    private String status;
    private transient String imei;
    private transient String modelo;
    private transient String versao;
    private transient String versao_so;
    private transient boolean botao_pressionado;
    /**
     * force_logout, message and taxistasAtivos are filled from the server's answer.
     */
    private boolean force_logout;
    private String message;
    /**
     * Integer rather than int, so a count that is never set stays null instead of reading as 0.
     */
    private Integer taxistasAtivos;

    public AlterarStatusTaxiObj() {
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

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getImei() {
        return imei;
    }

    public void setImei(String imei) {
        this.imei = imei;
    }

    public String getModelo() {
        return modelo;
    }

    public void setModelo(String modelo) {
        this.modelo = modelo;
    }

    public String getVersao() {
        return versao;
    }

    public void setVersao(String versao) {
        this.versao = versao;
    }

    public String getVersao_so() {
        return versao_so;
    }

    public void setVersao_so(String versao_so) {
        this.versao_so = versao_so;
    }

    /**
     * Boolean getters here use the get prefix, not is.
     */
    public boolean getBotao_pressionado() {
        return botao_pressionado;
    }

    public void setBotao_pressionado(boolean botao_pressionado) {
        this.botao_pressionado = botao_pressionado;
    }

    public boolean getForce_logout() {
        return force_logout;
    }

    public void setForce_logout(boolean force_logout) {
        this.force_logout = force_logout;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public Integer getTaxistasAtivos() {
        return taxistasAtivos;
    }

    public void setTaxistasAtivos(Integer taxistasAtivos) {
        this.taxistasAtivos = taxistasAtivos;
    }
}
