package br.com.solnevik.taxi.drivermachine.obj.GCM.Polling;

import android.content.Context;
import android.os.SystemClock;

import br.com.solnevik.taxi.drivermachine.obj.GCM.MessageController;
import br.com.solnevik.taxi.drivermachine.obj.json.StatusCorridaTaxistaObj;
import br.com.solnevik.taxi.drivermachine.servico.StatusCorridaTaxistaService;
import br.com.solnevik.taxi.drivermachine.servico.core.ICallback;
import br.com.solnevik.taxi.drivermachine.util.ManagerUtil;

import java.io.Serializable;

/**
 * Polls the status of the accepted ride. It is skipped while no order is accepted.
 */
public class SE_StatusCorridaTaxista extends ServiceExecutor {

    private final static int TIME_WAITING_UNTIL_NEXT_POLLING = 30 * 1000;
    /**
     * startRunning doubles as the in-flight guard. Zero means free, so any elapsed time is at
     * least TIMEOUT and the call goes through. Otherwise new calls wait until the response or 30
     * s.
     */
    private final static int TIMEOUT = 30 * 1000;
    private static long startRunning = 0;

    public SE_StatusCorridaTaxista(Context context) {
        super(context);
    }

    @Override
    public void execute() {
        // Unlike the other executors, lastHit is refreshed before the guards, so even a skipped
        // call restarts the polling wait.
        super.execute();

        //se a solicitacao nao foi aceita, não faz nada
        if (!solObj.isOrderAccepted()) return;
        //se estah rodando e nao tem mais de 30 segundos, não faz nada
        if (SystemClock.elapsedRealtime() - startRunning < TIMEOUT) return;

        startRunning = SystemClock.elapsedRealtime();

        StatusCorridaTaxistaObj statusCorridaTaxistaObj = new StatusCorridaTaxistaObj(confObj.getToken(), taxiSetupObj.getTaxistaID(), solObj.getSolicitacaoID());

        StatusCorridaTaxistaService sc = new StatusCorridaTaxistaService(context, new ICallback() {
            @Override
            public void callback(String message, Serializable serializable) {

                // permite nova chamada após a resposta
                startRunning = 0;

                MessageController instance = MessageController.getInstance(context);
                // houve modificacao
                if (solObj.getHouveModificacao()) {
                    // atualizar solicitacao e notificar controller
                    if (instance.getPollingService() != null) {
                        try {
                            // When the ride changed, the full order is reloaded instead of
                            // forwarding this status. Failures here are swallowed so the callback
                            // never throws.
                            instance.getPollingService().callServiceSolicitacaoNow();
                        } catch (Exception e) {
                            // ignora
                        }
                    }
                } else {
                    instance.notificationFromPollingArrived(serializable);
                }
            }
        });

        sc.setShowErrorMessage(false);
        //não coloca mais que uma chamada por vez
        sc.setNoRetries();
        //se não conseguiu enviar, evita a espera (tudo bem deixar isso acontecer sem esperar os 30 segundos)
        if (!sc.enviar(statusCorridaTaxistaObj) || !ManagerUtil.isDeviceOnline(context)) {
            // Being offline also releases the guard, even if the send was accepted, so the next
            // cycle retries without waiting 30 s.
            startRunning = 0;
        }
    }

    @Override
    public int getTimeWaitingNextPolling() {
        return TIME_WAITING_UNTIL_NEXT_POLLING;
    }
}
