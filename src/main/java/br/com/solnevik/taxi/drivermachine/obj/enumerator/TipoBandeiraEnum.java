/*
 * Maps each fleet kind, moto-taxi, taxi or executive, to the one-letter code that getData returns.
 */
package br.com.solnevik.taxi.drivermachine.obj.enumerator;

public enum TipoBandeiraEnum {
	MOTOTAXI("M"), 
	TAXI("T"),
	EXECUTIVO("E");
	
	private String tipoBandeira;
	
	private TipoBandeiraEnum (String tipoBandeira) {
		this.tipoBandeira = tipoBandeira;
	}
	
	public String getData() {
		return tipoBandeira;
	}
}
