/*
 * Numbers the ride list categories and converts an id back to its category.
 */
package br.com.solnevik.taxi.drivermachine.obj.enumerator;

public enum TipoCorridaEnum {
	DISPONIVEIS(1), PENDENTES(2), PROGRAMADAS(3);
	
	private int tipo;
	
	private TipoCorridaEnum (int tipo) {
		this.tipo = tipo;
	}
	
	public int getID () {
		return tipo;
	}
	
	/**
	 * Any id other than 1 or 2, including 0 or negatives, falls through to PROGRAMADAS, so this
	 * never returns null.
	 */
	public static TipoCorridaEnum getEnumFromID(int id) {
		if (id == DISPONIVEIS.getID()) {
			return DISPONIVEIS;
		} else if (id == PENDENTES.getID()) { 
			return PENDENTES;
		} else {
			return PROGRAMADAS;
		}
	}
	
}
