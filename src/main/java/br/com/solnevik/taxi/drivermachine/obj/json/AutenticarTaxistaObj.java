/*
 * Holds a driver login: login, password, device id and app version go in transient fields, and the
 * session data comes back in response. Only response survives Java serialization, so a serialized
 * copy never carries the password.
 */
package br.com.solnevik.taxi.drivermachine.obj.json;

import br.com.solnevik.taxi.drivermachine.obj.DefaultObj;
import java.io.Serializable;

/**
 * Login do taxista (POST taxista/login); a resposta traz a sessão.
 */
public class AutenticarTaxistaObj extends DefaultObj {

    private static final long serialVersionUID = 8905855826788895022L;

    private transient String user_id;
    private transient String login;
    private transient String senha;
    private transient String imei;
    private transient String versao;
    /**
     * Null until the server's reply has been set.
     */
    private AutenticarTaxistaJson response;

    public AutenticarTaxistaObj() {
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

    public String getSenha() {
        return senha;
    }

    public void setSenha(String senha) {
        this.senha = senha;
    }

    public String getImei() {
        return imei;
    }

    public void setImei(String imei) {
        this.imei = imei;
    }

    public String getVersao() {
        return versao;
    }

    public void setVersao(String versao) {
        this.versao = versao;
    }

    public AutenticarTaxistaJson getResponse() {
        return response;
    }

    public void setResponse(AutenticarTaxistaJson response) {
        this.response = response;
    }

    /**
     * Session data returned by the login: driver id, name, status, vehicle model and plate,
     * whether the vehicle is confirmed, and a bandeira id. It is Serializable on its own so it can
     * be stored or passed apart from the request.
     */
    public static class AutenticarTaxistaJson implements Serializable {
        private static final long serialVersionUID = 4946843845179088695L;

        private String taxista_id;
        private String nome;
        private String status;
        private String modelo;
        private String placa;
        /**
         * Primitive, so it reads false until set.
         */
        private boolean veiculo_confirmado;
        private String bandeira_id;

        public String getTaxista_id() {
            return taxista_id;
        }

        public void setTaxista_id(String taxista_id) {
            this.taxista_id = taxista_id;
        }

        public String getNome() {
            return nome;
        }

        public void setNome(String nome) {
            this.nome = nome;
        }

        public String getStatus() {
            return status;
        }

        public void setStatus(String status) {
            this.status = status;
        }

        public String getModelo() {
            return modelo;
        }

        public void setModelo(String modelo) {
            this.modelo = modelo;
        }

        public String getPlaca() {
            return placa;
        }

        public void setPlaca(String placa) {
            this.placa = placa;
        }

        public boolean getVeiculo_confirmado() {
            return veiculo_confirmado;
        }

        public void setVeiculo_confirmado(boolean veiculo_confirmado) {
            this.veiculo_confirmado = veiculo_confirmado;
        }

        public String getBandeira_id() {
            return bandeira_id;
        }

        public void setBandeira_id(String bandeira_id) {
            this.bandeira_id = bandeira_id;
        }
    }
}
