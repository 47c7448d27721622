/*
 * Holds the one-letter codes for ride progress records and works out from the saved request setup
 * which record the driver should log next. The driver's sequence runs CHEGADA_AO_LOCAL, then
 * TAXI_MARCA_PASSAGEIRO_ENTROU, then SAIDA_PASSAGEIRO.
 */
package br.com.solnevik.taxi.drivermachine.obj.enumerator;

import br.com.solnevik.taxi.drivermachine.obj.json.RegistroCorridaObj;
import br.com.solnevik.taxi.drivermachine.obj.shared.SolicitacaoSetupObj;
import br.com.solnevik.taxi.drivermachine.util.Util;

public enum RegistroCorridaEnum {
	ARREDORES_DO_LOCAL("A"),        
	CHEGADA_AO_LOCAL ("C"),    
	TAXI_MARCA_PASSAGEIRO_ENTROU ("E"),    
	PASSAGEIRO_MARCA_QUE_ENTROU("P"),
	SAIDA_PASSAGEIRO("S");
	
	private String registro;
	
	private RegistroCorridaEnum(String registro) {
		this.registro = registro;
	}
	
	public String getData() {
		return registro;
	}
	
    /**
     * Reads the last saved record code; with no record, or an empty code per Util.ehVazio, the
     * first step is arrival. setup must not be null, since getRegistroCorrida is called on it
     * directly.
     */
    public static String getProximoRegistroTaxista(SolicitacaoSetupObj setup) {
        RegistroCorridaObj registroCorrida = setup.getRegistroCorrida();
        if (registroCorrida == null || Util.ehVazio(registroCorrida.getRegistro())) {
            return CHEGADA_AO_LOCAL.getData();
        }
        if (CHEGADA_AO_LOCAL.getData().equals(registroCorrida.getRegistro())) {
            return TAXI_MARCA_PASSAGEIRO_ENTROU.getData();
        }
        if (TAXI_MARCA_PASSAGEIRO_ENTROU.getData().equals(registroCorrida.getRegistro())) {
            return SAIDA_PASSAGEIRO.getData();
        }
        // Any other code, such as "S" after exit, "A" or "P", ends the sequence with null.
        return null;
    }
}
