/*
 * Maps sex to one-letter codes, classifies free-form tags by their first letter and turns them
 * into localized labels through Android string resources.
 */
package br.com.solnevik.taxi.drivermachine.obj.enumerator;

import android.content.Context;

import br.com.solnevik.taxi.drivermachine.R;
import br.com.solnevik.taxi.drivermachine.util.Util;

public enum SexoEnum {
    MASCULINO("M"), FEMININO("F");	

	private String sexo;
	
	private SexoEnum (String sexo) {
		this.sexo = sexo;
	}
	
	public String getData() {
		return sexo;
	}

    /**
     * Only the first character counts, upper-cased, so "f", "F" and "Feminino" all match; empty
     * input per Util.ehVazio returns false.
     */
    public static boolean isFeminino(String sexoTag) {
        if (Util.ehVazio(sexoTag)) {
            return false;
        }

        return FEMININO.getData().equals(sexoTag.substring(0, 1).toUpperCase());
    }

    public static boolean isMasculino(String sexoTag) {
        if (Util.ehVazio(sexoTag)) {
            return false;
        }

        return MASCULINO.getData().equals(sexoTag.substring(0, 1).toUpperCase());
    }

    /**
     * Anything not classed as masculine, including an empty or unknown tag, falls back to the
     * feminine label.
     */
    public static String getDescription(Context context, String tag) {
        if (SexoEnum.isMasculino(tag)) {
            return context.getResources().getString(R.string.masculino);
        } else {
            return context.getResources().getString(R.string.feminino);
        }
    }
	
}
