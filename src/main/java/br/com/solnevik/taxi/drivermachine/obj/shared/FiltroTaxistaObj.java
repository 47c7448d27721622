/*
 * Holds one filter option with an id, a display label and a checked state. The checked state is
 * kept as a plain int, and this class does not enforce any range on it.
 */
package br.com.solnevik.taxi.drivermachine.obj.shared;

public class FiltroTaxistaObj {
    private String filtro_id;
    private String label;
    private int checked;

    public FiltroTaxistaObj(String filtro_id, String label, int checked) {
        this.filtro_id = filtro_id;
        this.label = label;
        this.checked = checked;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public String getFiltro_id() {
        return filtro_id;
    }

    public void setFiltro_id(String filtro_id) {
        this.filtro_id = filtro_id;
    }

    public int getChecked() {
        return checked;
    }

    public void setChecked(int checked) {
        this.checked = checked;
    }

}
