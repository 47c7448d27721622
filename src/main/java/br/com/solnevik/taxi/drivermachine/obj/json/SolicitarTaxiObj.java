/*
 * Carries a ride's id and its status block. The nested StatusSolicitacaoObj is reused by
 * StatusCorridaTaxistaObj and SolicitacaoSetupObj, and SolicitacaoSetupObj shares one status
 * instance between its stored ride and this object. Unlike the request classes, neither field is
 * transient, so both take part in Java serialization and Gson's binding by field name.
 */
package br.com.solnevik.taxi.drivermachine.obj.json;

import br.com.solnevik.taxi.drivermachine.obj.DefaultObj;
import java.io.Serializable;

/**
 * Corrida: o id e o status da solicitação.
 */
public class SolicitarTaxiObj extends DefaultObj {

    private static final long serialVersionUID = 6871450475805677390L;

    private String id;
    private StatusSolicitacaoObj status_solicitacao;

    public SolicitarTaxiObj() {
    }

    /**
     * Returns the same field as getStatus_solicitacao(), so both names give one reference and
     * changes made through either reach the stored status.
     */
    public StatusSolicitacaoObj getStatusSolicitacao() {
        return status_solicitacao;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public StatusSolicitacaoObj getStatus_solicitacao() {
        return status_solicitacao;
    }

    public void setStatus_solicitacao(StatusSolicitacaoObj status_solicitacao) {
        this.status_solicitacao = status_solicitacao;
    }

    /**
     * Three plain strings with no checks. The status string is the value
     * SolicitacaoSetupObj.isOrderAccepted compares with StatusSolicitacaoEnum data.
     */
    public static class StatusSolicitacaoObj implements Serializable {
        private static final long serialVersionUID = 4615293112147619689L;

        private String status;
        private String nome;
        private String mensagem_cliente;

        public String getStatus() {
            return status;
        }

        public void setStatus(String status) {
            this.status = status;
        }

        public String getNome() {
            return nome;
        }

        public void setNome(String nome) {
            this.nome = nome;
        }

        public String getMensagem_cliente() {
            return mensagem_cliente;
        }

        public void setMensagem_cliente(String mensagem_cliente) {
            this.mensagem_cliente = mensagem_cliente;
        }
    }
}
