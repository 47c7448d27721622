/*
 * Maps the driver's link, holder or auxiliary, to one-letter codes, classifies strings by their
 * first letter and picks the matching localized label.
 */
package br.com.solnevik.taxi.drivermachine.obj.enumerator;

import android.content.Context;

import br.com.solnevik.taxi.drivermachine.R;
import br.com.solnevik.taxi.drivermachine.util.Util;

public enum VinculoEnum {
	Titular("T"), Auxiliar("A");	

	private String vinculo;
	
	private VinculoEnum (String vinculo) {
		this.vinculo = vinculo;
	}
	
	public String getData() {
		return vinculo;
	}

	/**
	 * Only the upper-cased first character counts, so "t" and "Titular" both match; empty input
	 * per Util.ehVazio returns false.
	 */
	public static boolean isTitular(String vinculoStr) {
	    if (Util.ehVazio(vinculoStr)) {
            return false;
        }

	    return Titular.getData().equals(vinculoStr.substring(0, 1).toUpperCase());
	}

    public static boolean isAuxiliar(String vinculoStr) {
        if (Util.ehVazio(vinculoStr)) {
            return false;
        }

        return Auxiliar.getData().equals(vinculoStr.substring(0, 1).toUpperCase());
    }

    /**
     * Anything not recognised as holder, including an empty or unknown string, gets the auxiliary
     * label.
     */
    public static String getDescription(Context ctx, String vinculoStr) {
        if (VinculoEnum.isTitular(vinculoStr)) {
            return ctx.getResources().getString(R.string.titular);
        } else {
            return ctx.getResources().getString(R.string.auxiliar);
        }
    }
    
}
