package br.com.solnevik.taxi.drivermachine.obj.GCM.Polling;

import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;

import br.com.solnevik.taxi.drivermachine.ControllerActivity;
import br.com.solnevik.taxi.drivermachine.obj.enumerator.StatusTaxiEnum;
import br.com.solnevik.taxi.drivermachine.obj.json.AlterarStatusTaxiObj;
import br.com.solnevik.taxi.drivermachine.servico.AlterarStatusTaxiService;
import br.com.solnevik.taxi.drivermachine.servico.RegistrarErroService;
import br.com.solnevik.taxi.drivermachine.servico.core.ICallback;
import br.com.solnevik.taxi.drivermachine.taxista.MainTaxistaActivity;
import br.com.solnevik.taxi.drivermachine.util.ManagerUtil;
import br.com.solnevik.taxi.drivermachine.util.Util;
import br.com.solnevik.taxi.drivermachine.util.location.LocationGooglePlayRetriever;

import com.crashlytics.android.Crashlytics;

import java.io.Serializable;
import java.sql.Timestamp;

/**
 * Sends the driver's status to the backend on each polling run, skipping the send when GPS is off,
 * a send is still pending, the status is in transition, or an accepted ride was already reported.
 */
public class SE_AlterarStatusTaxi extends ServiceExecutor {

	/**
	 * Intervalo entre as execuções do polling (3 minutos)
	 */
	private final static int TIME_WAITING_UNTIL_NEXT_POLLING = 3 * 60 * 1000;

	/**
	 * Flag para saber se o processo está rodando
	 */
	private static Boolean isRunning = false;

	/**
	 * Last time the executor runs
	 */
	private static long lastRunningFalse = 0;

	/**
	 * ID da solicitação para a qual o backend já foi avisado do status
	 * OCUPADO
	 */
	private String solIDBackendAvisadoStatusOcupado = "";

	/**
	 * Construtor
	 * 
	 * @param context
	 */
	public SE_AlterarStatusTaxi(Context context) {
		super(context);
	}

	@Override
	public void execute() {
		super.execute();

		// Adicionar o status do taxista
		Crashlytics.setString("status", taxiSetupObj.getStatus().getData());

		// Adicionar o ID da solicitação
		Crashlytics.setString("solicitacao_id", solObj.getSolicitacaoID());

		// Adicionar o status da solicitação
		Crashlytics.setString("solicitacao_status", solObj.getSolicitacao()
				.getStatusSolicitacao().getStatus());

		Crashlytics.setString("solIDBackendAvisadoStatusOcupado",
				solIDBackendAvisadoStatusOcupado);

		Crashlytics.setString("lastHitted", new Timestamp(lastHit).toString());

		// Verificar se o GPS está ligado
		boolean gpsAtivo = LocationGooglePlayRetriever.getInstance(context)
				.isGPSEnabled(context);
		if (!gpsAtivo) {

			Boolean appEstaEmForeground = null;

			// Verificar se o taxista está com o LIVRE
			// Nesse caso, o APP precisa estar em foreground para que o sistema
			// possa reativar o gps dele
			if (StatusTaxiEnum.LIVRE.equals(taxiSetupObj.getStatus())) {

				// Verificar se não há solicitação pendente
				if (Util.ehVazio(solObj.getSolicitacaoID())) {

					// Garantir que o APP está em foreground
					appEstaEmForeground = ManagerUtil
							.isApplicationInForeground(context);
					// With GPS off, a free driver with no pending request is brought to the
					// foreground so the app can prompt to re-enable GPS.
					if (!appEstaEmForeground) {

						ControllerActivity.resetShowMessage();

						// Colocar o aplicativo em foreground
						Intent dialogIntent = new Intent(context,
								MainTaxistaActivity.class);
						dialogIntent.setAction(Intent.ACTION_MAIN);
						dialogIntent.addCategory(Intent.CATEGORY_LAUNCHER);
						dialogIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						context.startActivity(dialogIntent);
					}
				}
			}

			// Formatar mensagem
			String appInForeground = "";
			// Only set when the foreground check actually ran; otherwise the message carries no
			// foreground suffix.
			if (appEstaEmForeground != null) {

				// Salvar valor no crashlitics
				Crashlytics.setBool("AppForeground", appEstaEmForeground);

				// Montar mensagem do erro para registrar no backend
				appInForeground = " (Foreground:"
						+ (appEstaEmForeground ? "true" : "false") + ")";
			}

			Crashlytics.log("Não enviando status.\nMotivo: GPS desativado.");

			// Registrar o erro
			RegistrarErroService.registrar(context, "Status", "GPS desativado"
					+ appInForeground);

			// Abortar
			return;
		} else {

			/*
			 * Se ainda estiver rodando há menos de 2 minutos, não enviar
			 * novamente; depois disso, liberar a flag
			 */
			if (isRunning) {
				long timeAtual = SystemClock.elapsedRealtime();
				// A send is treated as stuck after 2 minutes (120000 ms since the last run); only
				// then is the flag cleared so a new send may start.
				if ((timeAtual - lastRunningFalse) <= (2 * 60 * 1000)) {

					Crashlytics.log("Não enviando "
							+ "status.\nMotivo: IsRunning com menos de 2 minutos.");
					Crashlytics
							.logException(new Exception(
									"GPS prevenção de isRunning com menos de 2 minutos"));
					return;
				} else {
					// Past the 2-minute window the previous send is abandoned and this run
					// proceeds.
					isRunning = false;
				}
			}

			// Se o status for transição
			// Sair fora da execução do serviço
			if (StatusTaxiEnum.TRANSICAO.equals(taxiSetupObj.getStatus())) {

				// Registrar o erro
				RegistrarErroService.registrar(context, "Status",
						"Status em transição");

				Crashlytics.log("Não enviando "
						+ "status.\nMotivo: Em transição.");
				// Sair fora
				return;
			}
		}

		// Salvar o momento da execução
		lastRunningFalse = SystemClock.elapsedRealtime();

		// Verificar o status da solicitação
		final String statusSolicitacao = solObj.getSolicitacao()
				.getStatusSolicitacao().getStatus();
		
		// With an accepted order the status is forced to OCUPADO before the checks, so the value
		// sent below is OCUPADO.
		if (solObj.isOrderAccepted(statusSolicitacao)) {

			// Set taxi status to OCUPADO
			taxiSetupObj.setStatus(StatusTaxiEnum.OCUPADO);

			// Não enviar se essa mesma solicitação já foi avisada
			if (solIDBackendAvisadoStatusOcupado.equals(solObj
							.getSolicitacaoID())) {

				// Skips when this same request was already notified; a request not notified yet
				// gets sent.
				Crashlytics.log("Não enviando status.\nMotivo: Prevenção "
						+ "de mudança de status com corrida em andamento.");

				// Registrar o erro
				RegistrarErroService.registrar(context, "Status",
						"Prevenção de mudança de status com corrida em andamento");

				// Proibir continuar
				return;
			} else {

				Util.dlog("------ AVISANDO STATUS OCUPADO AO BACKEND -------");
			}
		} else {

			// Limpar variável que salva o ID da ultima solicitacão que avisamos
			// o estado de ocupado para o BackEnd
			solIDBackendAvisadoStatusOcupado = "";

			// Marcar que o envio está em andamento
			isRunning = true;
		}

		// Montar obj de enviar o status do usuario
		final AlterarStatusTaxiObj obj = new AlterarStatusTaxiObj();
		obj.setUser_id(confObj.getToken());
		obj.setTaxista_id(taxiSetupObj.getTaxistaID());
		obj.setStatus(taxiSetupObj.getStatus().getData());

		// Enviar o status
		final AlterarStatusTaxiService service = new AlterarStatusTaxiService(
				context, new ICallback() {

					@Override
					public void callback(final String mensagemErro,
							final Serializable response) {

						if (response != null) {

							// Obter o objeto
							final AlterarStatusTaxiObj responseObj = (AlterarStatusTaxiObj) response;

							// Se o status foi enviado com uma corrida aceita,
							// guardar o ID da solicitação avisada ao backend
							if (responseObj.isSuccess()) {
								// Uses the status captured before sending, so a change while the
								// request is in flight does not affect which ID is stored.
								if (solObj.isOrderAccepted(statusSolicitacao)) {
									Util.dlog("------ AVISADO STATUS DE OCUPADO AO BACKEND APÓS CORRIDA ACEITA -------");
									// Remembers the notified request so later runs for the same
									// ride are skipped.
									solIDBackendAvisadoStatusOcupado = solObj
											.getSolicitacaoID();
								}
							}

						} else {

							long timeahora = SystemClock.elapsedRealtime();

							// Erro ao se comunicar com o servidor
							if (!Util.ehVazio(mensagemErro)) {
								Crashlytics.log(mensagemErro);

								// Registrar o erro
								RegistrarErroService.registrar(context,
										"Status", "Erro ao enviar o status: "
												+ mensagemErro);
							} else {
								// Registrar o erro
								RegistrarErroService.registrar(context,
										"Status", "Erro ao enviar o status");
							}

							// Salvar valor no crashlitics para o grafico

							Crashlytics.setLong("Exception", timeahora);
							Crashlytics
									.logException(new Exception(
											"Erro ao enviar o status."));

						}
						// Cleared on every response, success or failure, so the next poll may send
						// again.
						isRunning = false;
					}
				});

		// Não mostrar dialog
		service.setShowProgress(false);

		// Failure to even start the request would otherwise leave the flag set until the 2-minute
		// timeout.
		if (!service.enviar(obj)) {

			// Registrar o erro
			RegistrarErroService.registrar(context, "Status",
					"Erro ao tentar enviar o status: "
							+ service.getMensagemFalha());

			// Rodando false
			isRunning = false;
		}
	}

	@Override
	public int getTimeWaitingNextPolling() {

		// Interval of 180000 ms (3 minutes) between runs.
		return TIME_WAITING_UNTIL_NEXT_POLLING;
	}
}
