/*
 * Defines request status codes with optional allowed transitions, validates a change of status and
 * checks whether the stored request is still active.
 */
package br.com.solnevik.taxi.drivermachine.obj.enumerator;

import android.content.Context;

import br.com.solnevik.taxi.drivermachine.obj.shared.SolicitacaoSetupObj;

public enum StatusSolicitacaoEnum {
	// ESTADOS
	PENDENTE("D", null),
	AGUARDANDO_ACEITE("G", null),
	ACEITO("A", null),
	EM_ANDAMENTO("E", new String[]{"D", "F", "C"}),
	FINALIZADO("F", null), 
	NAO_ATENDIDO("N", null),
	CANCELADO("C", null);
	
	private String status;
	/**
	 * Allowed next codes from this state; null means any change is accepted.
	 */
	private String[] transitions;
	
	private StatusSolicitacaoEnum (String status, String[] transitions) {
	    this.status = status;
	    this.transitions = transitions;
	}
	
	/**
	 * A null old state or an unchanged state always passes, while a null new state fails. Old
	 * states are matched ignoring case but targets must match exactly, so from "E" only "D", "F"
	 * or "C" are allowed and "E" to "A" is refused. Unknown old codes and states with null
	 * transitions accept anything.
	 */
	public static boolean checkTransition(String oldState, String newState) {
		if (oldState == null) {
			return true;
		}
		if (newState == null) {
			return false;
		}
		if (oldState.equals(newState)) {
			return true;
		}
		for (StatusSolicitacaoEnum item : values()) {
			if (item.getData().equalsIgnoreCase(oldState)) {
				if (item.transitions == null) {
					return true;
				}
				for (int i = 0; i < item.transitions.length; i++) {
					if (item.transitions[i].equals(newState)) {
						return true;
					}
				}
				return false;
			}
		}
		return true;
	}
	
	public String getData() {
		return status;
	}
	
	/**
	 * Loads the saved setup and counts the request as active when its status is D, G, A or E. Any
	 * exception thrown while reading the status chain inside the try, such as from a missing
	 * object, leaves the result false.
	 */
	public static boolean isSolicitacaoAtiva(Context ctx) {
		boolean ativa = false;

		SolicitacaoSetupObj setup = SolicitacaoSetupObj.carregar(ctx);

		try {
		    String status = setup.getSolicitacao().getStatusSolicitacao().getStatus();

		    if (ACEITO.getData().equals(status) ||
		            AGUARDANDO_ACEITE.getData().equals(status) ||
		            PENDENTE.getData().equals(status) ||
		            EM_ANDAMENTO.getData().equals(status)) {
		        ativa = true;
		    }
		} catch (Exception e) { 
		    //evitar null pointer
		}

	    return ativa;
    }
}
