/*
 * Polls the server for the list of available rides while the driver has no accepted order, and
 * passes each answer to MessageController. The static flags running and lastExecution are shared
 * by every instance, so at most one request goes out per 20-second window. The server's reply can
 * also set the next polling interval, which getTimeWaitingNextPolling returns in milliseconds.
 */
package br.com.solnevik.taxi.drivermachine.obj.GCM.Polling;

import android.content.Context;
import android.os.SystemClock;

import br.com.solnevik.taxi.drivermachine.obj.GCM.MessageController;
import br.com.solnevik.taxi.drivermachine.obj.json.CorridasDisponiveisObj;
import br.com.solnevik.taxi.drivermachine.servico.CorridasDisponiveisService;
import br.com.solnevik.taxi.drivermachine.servico.core.ICallback;
import br.com.solnevik.taxi.drivermachine.util.Util;

import java.io.Serializable;

public class SE_CorridasDisponiveis extends ServiceExecutor {

    /**
     * Twenty seconds in milliseconds. It is both the busy window during which a running request
     * blocks another and the default polling interval.
     */
    public static final int TIME_WAITING_UNTIL_NEXT_POLLING = 20 * 1000;
    private static boolean running = false;
    private static long lastExecution = 0;
    /**
     * Interval in seconds taken from the last reply; 0 means no server value, so the default is
     * used.
     */
    private static int newTimeToWaitUntilNextPolling = 0;

    public SE_CorridasDisponiveis(Context context) {
        super(context);
    }

    @Override
    public void execute() {

        //se a solicitacao foi aceita, não faz nada
        if (solObj.isOrderAccepted()) return;

        //se estah rodando e nao tem mais de 20 segundos, não faz nada
        if (running && (SystemClock.elapsedRealtime() - lastExecution < TIME_WAITING_UNTIL_NEXT_POLLING))
            return;

        // Marks the request busy before sending, so a second execute within 20 s returns early;
        // after 20 s a request still flagged as running no longer blocks.
        running = true;
        lastExecution = SystemClock.elapsedRealtime();

        // Called only after the gates pass, so lastHit is refreshed only when a request is
        // actually attempted.
        super.execute();

        CorridasDisponiveisObj corridasDisponiveisObj = new CorridasDisponiveisObj();
        corridasDisponiveisObj.setTaxista_id(taxiSetupObj.getTaxistaID());
        corridasDisponiveisObj.setUser_id(confObj.getToken());

        CorridasDisponiveisService sc = new CorridasDisponiveisService(context, new ICallback() {
            @Override
            public void callback(String message, Serializable serializable) {
                // Cleared on every answer, including a null one, so the next tick is not held off.
                running = false;
                CorridasDisponiveisObj corrDispObj = (CorridasDisponiveisObj) serializable;
                if (corrDispObj != null) {

                    //Reseta o tempo até o próximo polling
                    String tempoListaCorridasDisponiveis = corrDispObj.getResponse().getTempoListaDisponiveis();
                    if (!Util.ehVazio(tempoListaCorridasDisponiveis)) {
                        // For example "45" is stored as 45 and becomes 45000 ms in
                        // getTimeWaitingNextPolling.
                        newTimeToWaitUntilNextPolling = Integer.parseInt(tempoListaCorridasDisponiveis);
                    } else {
                        newTimeToWaitUntilNextPolling = 0;
                    }

                    MessageController.getInstance(context).notificationFromPollingArrived(serializable);
                }
            }
        });

        //não coloca mais que uma chamada por vez
        sc.setNoRetries();

        //se não conseguiu enviar, evita a espera (tudo bem deixar isso acontecer sem esperar os 20 segundos)
        if (!sc.enviar(corridasDisponiveisObj)) {
            running = false;
        }
    }

    @Override
    public int getTimeWaitingNextPolling() {
        // Zero or negative falls back to 20000 ms; otherwise seconds are converted to ms.
        if(newTimeToWaitUntilNextPolling <= 0) {
            return TIME_WAITING_UNTIL_NEXT_POLLING;
        } else {
            return (newTimeToWaitUntilNextPolling * 1000);
        }
    }
}
