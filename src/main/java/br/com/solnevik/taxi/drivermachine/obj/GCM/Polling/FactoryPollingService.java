package br.com.solnevik.taxi.drivermachine.obj.GCM.Polling;

import android.content.Context;

/**
 * Fábrica de Servicos
 */
public class FactoryPollingService {

	private static FactoryPollingService instance;

	/**
	 * Construtor
	 */
	private FactoryPollingService() {
		super();
	}

	/**
	 * Recuperar instancia desse objeto
	 * 
	 * @return
	 */
	public synchronized static FactoryPollingService getInstance() {
		// Lazy singleton; the method is synchronized so concurrent first calls cannot create two
		// instances.
		if (instance == null) {
			instance = new FactoryPollingService();
		}

		return instance;
	}

	/**
	 * Recuperar o servico de alterar o status do usuario
	 * 
	 * @param context
	 * @return
	 */
	public ServiceExecutor getServiceStatus(Context context) {
		// Each call builds a new executor, so per-instance state such as the last notified request
		// ID does not carry over between calls.
		return new SE_AlterarStatusTaxi(context);
	}

	/**
	 * Recuperar o servico de verificar se a corrida foi finalizada
	 * 
	 * @param context
	 * @param trackID
	 * @return
	 */
	public ServiceExecutor getServiceCorridaFinalizada(Context context,
			String trackID, String taxistaID, String showRating, String makePayment) {
		return new SE_CorridaFinalizada(context, trackID, taxistaID, showRating, makePayment);
	}

	/**
	 * Recuperar o servico de enviar a posição para o backend
	 * 
	 * @param context
	 * @return
	 */
	public ServiceExecutor getServicePosicao(Context context) {
		return new SE_TaxiPosicao(context);
	}

	/**
	 * Recuperar o servico de verificar o status da corrida do taxista
	 * 
	 * @param context
	 * @return
	 */
	public ServiceExecutor getServiceCorridasDisponiveis(Context context) {
		// The method name and the executor type differ: this returns the ride-status checker, not
		// the available-rides service.
		return new SE_StatusCorridaTaxista(context);
	}
	
	/**
	 * Recuperar o servico de corridas disponiveis
	 * @param context
	 * @return
	 */
	public ServiceExecutor getServiceDetalhesCorrida(Context context) {
		// Returns the available-rides executor despite the method name saying details.
		return new SE_CorridasDisponiveis(context);
	}
}
