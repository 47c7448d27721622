/*
 * Maps the taxi's availability to one-letter codes and turns those codes back into constants or
 * localized labels.
 */
package br.com.solnevik.taxi.drivermachine.obj.enumerator;

import android.content.Context;

import br.com.solnevik.taxi.drivermachine.R;

public enum StatusTaxiEnum {
	OCUPADO("O"), TRANSICAO("T"), LIVRE("L");	

	private String status;
	
	private StatusTaxiEnum (String status) {
		this.status = status;
	}
	
	public String getData() {
		return status;
	}

	/**
	 * Only OCUPADO and LIVRE are recognised; TRANSICAO, null or any other code gives null.
	 */
	public static StatusTaxiEnum getEnumData(String valor) {
		if (OCUPADO.getData().equals(valor)) {
			 return OCUPADO;
		} else if (LIVRE.getData().equals(valor)) { 
			return LIVRE;
		} else {
		    return null;
		}
	}

    /**
     * Comparison is exact and case-sensitive; codes other than "O" and "L", including TRANSICAO's
     * "T", yield an empty string rather than a label.
     */
    public static String getText(String status, Context ctx) {
        if (StatusTaxiEnum.OCUPADO.getData().equals(status)) {
            return ctx.getResources().getString(R.string.ocupado);
        } else if (StatusTaxiEnum.LIVRE.getData().equals(status)) {
            return ctx.getResources().getString(R.string.livre);
        } else {
            return "";
        }
    }
	
}
