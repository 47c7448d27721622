/*
 * Holds the area id used to ask for a queue, and the queue entries returned for it. Each entry is
 * a name and a position, both kept as text.
 */
package br.com.solnevik.taxi.drivermachine.obj.json;

import br.com.solnevik.taxi.drivermachine.obj.DefaultObj;

import java.io.Serializable;

public class ListaFilaAreaObj extends DefaultObj {

    private static final long serialVersionUID = -5935759169646256397L;

    private FilaArea[] response;

    public ListaFilaAreaObj() {

    }


    /**
     * Transient, so Java serialization skips it and it reads as null after deserialization.
     */
    private transient String area_id;

    public FilaArea[] getResponse() {
        return response;
    }

    public void setResponse(FilaArea[] response) {
        this.response = response;
    }


    public String getArea_id() {
        return area_id;
    }

    public void setArea_id(String area_id) {
        this.area_id = area_id;
    }


    /**
     * Has public fields and no accessors. Because pos is a string, ordering entries by position
     * needs a parse first.
     */
    public class FilaArea implements Serializable {
        private static final long serialVersionUID = 2956726687745395167L;
        public String nome;
        public String pos;
    }
}
