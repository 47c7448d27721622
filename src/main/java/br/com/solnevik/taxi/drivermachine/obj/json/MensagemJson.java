package br.com.solnevik.taxi.drivermachine.obj.json;

import br.com.solnevik.taxi.drivermachine.util.Util;

import java.util.Date;

/**
 * Not Serializable, unlike the containers that hold arrays of it.
 */
public class MensagemJson implements Comparable<MensagemJson> {
    public String tu, au, dt, sq;
    public boolean eu;
    public String tx;

    public MensagemJson() {
    }

    public String getDataStr() {
        return Util.getDataExtenso(dt);
    }

    public Date getData() {
        return Util.getDateFromString(dt, "yyyy-MM-dd HH:mm:ss");
    }

    /**
     * Descending by sq as a number, so "10" sorts before "9"; a null or non-numeric sq throws.
     */
    @Override
    public int compareTo(MensagemJson another) {
        return Long.compare(Long.parseLong(another.sq), Long.parseLong(this.sq));
    }
}
