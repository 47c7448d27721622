/*
 * Maps driver account states to one-letter codes and resolves a code back to its state.
 */
package br.com.solnevik.taxi.drivermachine.obj.enumerator;

public enum StatusTaxistaEnum {
	ATIVO("A"), REJEITADO("R"), INATIVO("I"), SUSPENSO("S"), AGUARDANDO_ATIVACAO("G");	

	private String status;
	
	private StatusTaxistaEnum (String status) {
		this.status = status;
	}
	
	public String getData() {
		return status;
	}

	/**
	 * Checks each state in turn with an exact, case-sensitive match, so "a" or null returns null
	 * rather than ATIVO; callers must handle null.
	 */
	public static StatusTaxistaEnum getEnumData(String valor) {
		if (ATIVO.getData().equals(valor)) {
			 return ATIVO;
		} else if (REJEITADO.getData().equals(valor)) { 
			return REJEITADO;
		} else if (INATIVO.getData().equals(valor)) {
			return INATIVO;
		} else if (SUSPENSO.getData().equals(valor)) {
		    return SUSPENSO;
		} else if (AGUARDANDO_ATIVACAO.getData().equals(valor)) {
            return AGUARDANDO_ATIVACAO;
        } else {
		    return null;
		}
	}
	
}
