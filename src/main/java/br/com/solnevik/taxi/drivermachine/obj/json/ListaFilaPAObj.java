/*
 * Holds the support-point id used for a queue request, and the queue entries returned. Each entry
 * is a name and a position string.
 */
package br.com.solnevik.taxi.drivermachine.obj.json;

import br.com.solnevik.taxi.drivermachine.obj.DefaultObj;

import java.io.Serializable;

public class ListaFilaPAObj extends DefaultObj {

    private static final long serialVersionUID = -5935759169646256397L;

    private FilaPA[] response;

    public ListaFilaPAObj() {

    }


    /**
     * Transient, so Java serialization skips it.
     */
    private transient String ponto_apoio_id;

    public FilaPA[] getResponse() {
        return response;
    }

    public void setResponse(FilaPA[] response) {
        this.response = response;
    }


    public String getPonto_apoio_id() {
        return ponto_apoio_id;
    }

    public void setPonto_apoio_id(String ponto_apoio_id) {
        this.ponto_apoio_id = ponto_apoio_id;
    }


    /**
     * Plain public fields. As a non-static inner class, each instance is tied to an enclosing
     * ListaFilaPAObj.
     */
    public class FilaPA implements Serializable {
        private static final long serialVersionUID = 2956726687745395167L;
        public String nome;
        public String pos;
    }
}
