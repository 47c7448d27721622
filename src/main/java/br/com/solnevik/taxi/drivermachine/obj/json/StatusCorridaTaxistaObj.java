/*
 * Pairs three transient identifiers with a non-transient response, so only the response takes part
 * in Java serialization or in Gson's default binding. The three-argument constructor sets the
 * identifiers at once. The response reuses SolicitarTaxiObj's status type, and
 * getStatusSolicitacao_status reads its code without the caller having to check for a missing
 * status block.
 */
package br.com.solnevik.taxi.drivermachine.obj.json;

import br.com.solnevik.taxi.drivermachine.obj.DefaultObj;
import java.io.Serializable;

/**
 * Status da corrida para o taxista (GET solicitacao20/status).
 */
public class StatusCorridaTaxistaObj extends DefaultObj {

    private static final long serialVersionUID = 6221037250211903530L;

    private transient String user_id;
    private transient String taxista_id;
    private transient String id;
    private StatusCorridaJson response;

    public StatusCorridaTaxistaObj() {
    }

    /**
     * The arguments go in the same order as the fields: user_id, taxista_id, id. All three are
     * Strings, so swapping two of them still compiles.
     */
    public StatusCorridaTaxistaObj(String user_id, String taxista_id, String id) {
        this.user_id = user_id;
        this.taxista_id = taxista_id;
        this.id = id;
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

    public StatusCorridaJson getResponse() {
        return response;
    }

    public void setResponse(StatusCorridaJson response) {
        this.response = response;
    }

    public static class StatusCorridaJson implements Serializable {
        private static final long serialVersionUID = 8546868866986367135L;

        private String id;
        private SolicitarTaxiObj.StatusSolicitacaoObj status_solicitacao;

        /**
         * Returns the status code, or null when the response had no status block. For example, a
         * response holding only an id returns null here instead of throwing NullPointerException.
         */
        public String getStatusSolicitacao_status() {
            return status_solicitacao == null ? null : status_solicitacao.getStatus();
        }

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public SolicitarTaxiObj.StatusSolicitacaoObj getStatus_solicitacao() {
            return status_solicitacao;
        }

        public void setStatus_solicitacao(SolicitarTaxiObj.StatusSolicitacaoObj status_solicitacao) {
            this.status_solicitacao = status_solicitacao;
        }
    }
}
