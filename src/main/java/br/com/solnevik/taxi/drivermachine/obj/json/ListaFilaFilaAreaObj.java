/*
 * Holds a queue id used as request input, and the queue entries returned. Each entry has a name, a
 * position and two optional Boolean flags, and the getters turn a missing flag into false.
 */
package br.com.solnevik.taxi.drivermachine.obj.json;

import br.com.solnevik.taxi.drivermachine.obj.DefaultObj;

import java.io.Serializable;

public class ListaFilaFilaAreaObj extends DefaultObj {

    private static final long serialVersionUID = -5935759169646256397L;

    private FilaFilaArea[] response;

    public ListaFilaFilaAreaObj() {

    }


    /**
     * Transient, so Java serialization leaves it out.
     */
    private transient String fila_fila_taxista_id;


    public FilaFilaArea[] getResponse() {
        return response;
    }

    public void setResponse(FilaFilaArea[] response) {
        this.response = response;
    }

    public String getFila_fila_taxista_id() {
        return fila_fila_taxista_id;
    }

    public void setFila_fila_taxista_id(String fila_fila_taxista_id) {
        this.fila_fila_taxista_id = fila_fila_taxista_id;
    }


    /**
     * Non-static inner class, so each entry belongs to an enclosing ListaFilaFilaAreaObj.
     */
    public class FilaFilaArea implements Serializable {
        private static final long serialVersionUID = 2956726687745395167L;
        public String nome;
        public String pos;
        /**
         * Boxed so that a missing value can stay null instead of being forced to false when the
         * object is built.
         */
        private Boolean travado;
        private Boolean preferencia;

        /**
         * A null travado returns false rather than throwing on unboxing, so only an explicit true
         * yields true.
         */
        public boolean getTravado() {
            if (this.travado == null) {
                return false;
            }
            return (travado);
        }

        public void setTravado(Boolean travado) {
            this.travado = travado;
        }

        /**
         * Same rule as getTravado: a null preferencia reads as false.
         */
        public boolean getPreferencia() {
            if (this.preferencia == null) {
                return false;
            }
            return (preferencia);
        }

        public void setPreferencia(Boolean preferencia) {
            this.preferencia = preferencia;
        }
    }
}
