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
	 * @param solicitacaoID
	 * @return
	 */
	public ServiceExecutor getServiceCorridaFinalizada(Context context,
			String solicitacaoID, String taxistaID, String lat, String lng) {
		return new SE_CorridaFinalizada(context, solicitacaoID, taxistaID, lat, lng);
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
	public ServiceExecutor getServiceStatusCorrida(Context context) {
		return new SE_StatusCorridaTaxista(context);
	}
	
	/**
	 * Recuperar o servico de corridas disponiveis
	 * @param context
	 * @return
	 */
	public ServiceExecutor getServiceCorridasDisponiveis(Context context) {
		return new SE_CorridasDisponiveis(context);
	}
}
