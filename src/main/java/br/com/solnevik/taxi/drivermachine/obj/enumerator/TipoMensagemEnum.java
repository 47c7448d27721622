/*
 * Numbers message sender types and renders an id string as a short bracketed sender tag.
 */
package br.com.solnevik.taxi.drivermachine.obj.enumerator;

import br.com.solnevik.taxi.drivermachine.util.Util;

public enum TipoMensagemEnum {
	GESTOR_GERAL(1), CLIENTE(2), TAXISTA(3), GESTOR_REVENDA(4), GESTOR_BANDEIRA(5), GESTOR_EMPRESA(6);
	
	private int tipo;
	
	private TipoMensagemEnum (int tipo) {
		this.tipo = tipo;
	}
	
	public int getID () {
		return tipo;
	}
	
	/**
	 * Input that fails Util.ehNumeroValido gives an empty string. Otherwise the id is parsed and
	 * compared with each type: 3 gives "(T)", while 6 and any unmatched number, such as 9, fall to
	 * the final branch "(GE)".
	 */
	public static String getStringFromID(String id) {
	    
	    if (!Util.ehNumeroValido(id)) {
	        return "";
	    }
	    
		if (Integer.valueOf(id) == GESTOR_GERAL.getID()) {
			return "(GG)";
		} else if (Integer.valueOf(id) == CLIENTE.getID()) { 
			return "(C)";
		} else if (Integer.valueOf(id) == TAXISTA.getID()) {
			return "(T)";
		} else if (Integer.valueOf(id) == GESTOR_REVENDA.getID()) {
		    return "(GR)";
		} else if (Integer.valueOf(id) == GESTOR_BANDEIRA.getID()) {
            return "(GB)";
		} else {
			return "(GE)";
		}
	}
	
}
