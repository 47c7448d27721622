/*
 * Polling step that asks the server for the status of one ride and records whether the ride has
 * reached finalized or cancelled. Each execute sends a single request with retries and error
 * messages turned off. running stays true from the send until the reply arrives or the send fails,
 * and the reply decides dutyCompleted. The flags are volatile so that whatever thread reads them
 * sees the reply callback's writes.
 */
package br.com.solnevik.taxi.drivermachine.obj.GCM.Polling;

import android.content.Context;

import br.com.solnevik.taxi.drivermachine.obj.enumerator.StatusSolicitacaoEnum;
import br.com.solnevik.taxi.drivermachine.obj.json.StatusCorridaTaxistaObj;
import br.com.solnevik.taxi.drivermachine.servico.StatusCorridaTaxistaService;

/**
 * Verifica se a corrida foi finalizada no servidor: pergunta o status da corrida até ele ser
 * finalizado ou cancelado.
 */
public class SE_CorridaFinalizada extends ServiceExecutor {

    /**
     * 15 × 1000 ms, that is 15 s between checks, returned by getTimeWaitingNextPolling.
     */
    private static final int TIME_WAITING_UNTIL_NEXT_POLLING = 15 * 1000;

    private final String solicitacaoID;
    private final String taxistaID;
    private volatile boolean running = false;
    private volatile boolean dutyCompleted = false;
    private StatusCorridaTaxistaService service;

    public SE_CorridaFinalizada(Context context, String solicitacaoID, String taxistaID, String lat, String lng) {
        super(context);
        this.solicitacaoID = solicitacaoID;
        this.taxistaID = taxistaID;
    }

    @Override
    public void execute() {
        super.execute();
        running = true;
        service = new StatusCorridaTaxistaService(context, (message, serializable) -> {
            if (serializable != null) {
                StatusCorridaTaxistaObj obj = (StatusCorridaTaxistaObj) serializable;
                if (obj.isSuccess() && obj.getResponse() != null) {
                    String status = obj.getResponse().getStatusSolicitacao_status();
                    // A FINALIZADO or CANCELADO status sets the flag; any other status in a
                    // successful reply sets it back to false, and a failed or empty reply leaves
                    // it as it was.
                    dutyCompleted = StatusSolicitacaoEnum.FINALIZADO.getData().equals(status)
                            || StatusSolicitacaoEnum.CANCELADO.getData().equals(status);
                }
            }
            running = false;
        });
        service.setShowErrorMessage(false);
        service.setNoRetries();
        // enviar returning false means nothing went out, so running is cleared here or it would
        // stay true with no reply to clear it.
        if (!service.enviar(new StatusCorridaTaxistaObj(confObj.getToken(), taxistaID, solicitacaoID))) {
            running = false;
        }
    }

    @Override
    public int getTimeWaitingNextPolling() {
        return TIME_WAITING_UNTIL_NEXT_POLLING;
    }

    public boolean isRunning() {
        return running;
    }

    public boolean isDutyCompleted() {
        return dutyCompleted;
    }

    public String getSolicitacaoID() {
        return solicitacaoID;
    }
}
