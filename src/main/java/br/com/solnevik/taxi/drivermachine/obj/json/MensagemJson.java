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
        // Pattern uses SS, which means milliseconds, so seconds are not read from dt.
        return Util.getDateFromString(dt, "yyyy-MM-dd HH:mm:SS");
    }

    /**
     * Descending by sq string, compared character by character, so "10" sorts before "9" would; a
     * null sq throws.
     */
    @Override
    public int compareTo(MensagemJson another) {
        return this.sq.compareTo(another.sq) * -1;
    }
}
