/*
 * Maps each payment form to the one-letter code that getData returns for it.
 */
package br.com.solnevik.taxi.drivermachine.obj.enumerator;

public enum FormaPagamentoEnum {
	BOLETO("B"), 
	CREDITO("C");	

	private String fp;
	
	private FormaPagamentoEnum (String fp) {
		this.fp = fp;
	}
	
	public String getData() {
		return fp;
	}
	
}
