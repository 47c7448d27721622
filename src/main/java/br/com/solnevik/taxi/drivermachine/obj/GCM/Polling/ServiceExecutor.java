/*
 * Base for the polling executors: holds the application context and three loaded setup objects,
 * records when execute last ran, and answers whether the subclass's interval has passed.
 * Subclasses call super.execute() to stamp lastHit and to reload any setup object that is null;
 * isTimeToRun then compares that stamp with getTimeWaitingNextPolling.
 */
package br.com.solnevik.taxi.drivermachine.obj.GCM.Polling;

import android.content.Context;
import android.os.SystemClock;

import br.com.solnevik.taxi.drivermachine.obj.shared.FcmConfigObj;
import br.com.solnevik.taxi.drivermachine.obj.shared.SolicitacaoSetupObj;
import br.com.solnevik.taxi.drivermachine.obj.shared.TaxiSetupObj;
import br.com.solnevik.taxi.drivermachine.servico.core.ICallback;

public abstract class ServiceExecutor {
    protected ICallback callback;
    protected boolean hitted = false;
    protected long lastHit = 0;
    protected Context context;
    protected FcmConfigObj confObj;
    protected SolicitacaoSetupObj solObj;
    protected TaxiSetupObj taxiSetupObj;
    protected static final long DOIS_MINUTOS = 2 * 60 * 1000;

    public ServiceExecutor(Context context){

        // Keeps the application context so a long-lived executor does not hold a caller's
        // Activity.
        this.context = context.getApplicationContext();
        this.confObj = FcmConfigObj.carregar(context);
        this.solObj = SolicitacaoSetupObj.carregar(context);
        this.taxiSetupObj = TaxiSetupObj.carregar(context);
    }

    public void setCallback (ICallback callback) {
        this.callback = callback;
    }

    public void execute() {
        // Stamped whenever a subclass calls super.execute(), which is the reference point for
        // isTimeToRun.
        lastHit = SystemClock.elapsedRealtime();
        if (confObj == null) confObj = FcmConfigObj.carregar(context);
        if (solObj == null) solObj = SolicitacaoSetupObj.carregar(context);
        if (taxiSetupObj == null) taxiSetupObj = TaxiSetupObj.carregar(context);
    }

    /**
     * Example: lastHit = 100000 with a 20000 ms interval gives true only once elapsedRealtime
     * exceeds 120000.
     */
    public boolean isTimeToRun () {
        return SystemClock.elapsedRealtime() > lastHit + getTimeWaitingNextPolling();
    }

    public abstract int getTimeWaitingNextPolling();

    /**
     * Reads and resets the flag, so each setHitted is reported once.
     */
    public boolean isHitted () {
        boolean hitedReturn = hitted;
        hitted = false;
        return hitedReturn;
    }

    public void setHitted () {
        this.hitted = true;
    }

}
