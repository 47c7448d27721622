/*
 * Pairs each payment type's display name with a one-letter code.
 */
package br.com.solnevik.taxi.drivermachine.obj.enumerator;

public enum TipoPagamentoEnum {
	DINHEIRO("Dinheiro", "D"), 
	DEBITO("Debito", "B"), 
	CREDITO("Credito", "C"), 
	/**
	 * ETICKET and E_TICKET share the code "E", so a lookup by code alone cannot tell them apart.
	 */
	ETICKET("eTicket", "E"),
	E_TICKET("e-Ticket", "E"),
	VOUCHER("Voucher", "V"),
	CARTAO_APP("Cartão App", "A");
	
	private String tp;
	private String sigla;
	
	private TipoPagamentoEnum (String tp, String sigla) {
		this.tp = tp;
		this.sigla = sigla;
	}
	
	public String getData() {
		return tp;
	}
	
	public String getSigla() {
	    return sigla;
	}
	
}
