/*
 * Maps each ride pricing method to a one-letter code and resolves a code back to its constant.
 */
package br.com.solnevik.taxi.drivermachine.obj.enumerator;

public enum MetodoCalculoCorridaEnum {
	
	PRE_CALCULADO_FIXO("R"), PRE_CALCULADO_VARIVEL("V"), POS_CALCULADO("S");
	
	private String name;
	
	private MetodoCalculoCorridaEnum (String name) {
		this.name = name;
	}
	
	public String getData() {
		return this.name;
	}
	
	/**
	 * Matches ignoring case, so "s" gives POS_CALCULADO; null or an unknown code gives null, which
	 * callers must handle.
	 */
	public static MetodoCalculoCorridaEnum fromString(String texto) {
	    if (texto != null) {
	      for (MetodoCalculoCorridaEnum metodo : MetodoCalculoCorridaEnum.values()) {
	        if (texto.equalsIgnoreCase(metodo.name)) {
	          return metodo;
	        }
	      }
	    }
	    return null;
	}
}
