/*
 * Foreground service whose thread loop drives periodic polling work. onCreate makes it a
 * foreground service with a notification showing the driver's saved status. run builds the
 * executor list once, then ticks about every second while the driver stays logged in. On each tick
 * it runs every executor that is due or hit, then drains runnables queued through post. When the
 * loop ends, location retrieval is stopped. Bound clients reach the running instance through
 * ControlePollingBinder, and updateNotification rewrites the same notification.
 */
package br.com.solnevik.taxi.drivermachine.obj.GCM;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Binder;
import android.os.IBinder;
import android.os.SystemClock;

import androidx.core.app.NotificationCompat;

import br.com.solnevik.taxi.drivermachine.R;
import br.com.solnevik.taxi.drivermachine.obj.GCM.Polling.ServiceExecutor;
import br.com.solnevik.taxi.drivermachine.obj.enumerator.StatusTaxiEnum;
import br.com.solnevik.taxi.drivermachine.obj.shared.TaxiSetupObj;
import br.com.solnevik.taxi.drivermachine.taxista.MainTaxistaActivity;
import br.com.solnevik.taxi.drivermachine.util.Util;
import br.com.solnevik.taxi.drivermachine.util.location.LocationGooglePlayRetriever;

import com.crashlytics.android.Crashlytics;

import java.util.ArrayList;

public class ControlPollingService extends PollingService {
    public static final int POLLING_SERVICE_ID = 104;
    /**
     * Static, so runnables posted from any instance share one queue; post and the loop take it
     * under the class lock.
     */
    private static ArrayList<Runnable> scheduled;

    @Override
    public void onCreate() {
        super.onCreate();
        // The text is the label for the saved status. updateNotification posts under the same id,
        // so its updates replace this notification instead of adding a new one.
        startForeground(POLLING_SERVICE_ID, createNotification(StatusTaxiEnum.getText(TaxiSetupObj.carregar(this).getStatus().getData(), this)));
    }

    /**
     * The small icon follows the vehicle type: executive car first, then moto taxi, else the taxi
     * icon. The three flags make a tap open MainTaxistaActivity in a fresh task, with the boolean
     * extra set to true.
     */
    private Notification createNotification(String msg) {
        Intent intent = new Intent(this, MainTaxistaActivity.class);
        intent.putExtra("br.com.solnevik.drivermachine.MainTaxistaActivity", true);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        int icon;
        if (Util.isTaxiExecutivo(this)) {
            icon = R.drawable.ic_carro_white_24;
        } else if (Util.isMotoTaxi(this)) {
            icon = R.drawable.ic_moto_machine_white_24;
        } else {
            icon = R.drawable.ic_taxi_white_24;
        }
        // With request code 0 and FLAG_UPDATE_CURRENT, an existing matching PendingIntent keeps
        // its identity but takes this intent's extras.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        return new NotificationCompat.Builder(this, Util.STATUS_CHANNEL_ID)
                .setSmallIcon(icon)
                .setLargeIcon(BitmapFactory.decodeResource(this.getResources(), R.drawable.ic_launcher))
                .setContentTitle(getString(R.string.app_name))
                .setContentText(msg)
                .setAutoCancel(false)
                .setContentIntent(pendingIntent)
                .build();
    }

    public void updateNotification(String msg) {
        Notification notification = createNotification(msg);
        NotificationManager notificationManager =
                (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        notificationManager.notify(POLLING_SERVICE_ID, notification);
    }

    /**
     * Class for clients to access
     */
    public class ControlePollingBinder extends Binder {
        /**
         * Returns the enclosing service itself, so a bound client can call post or
         * updateNotification on it directly.
         */
        ControlPollingService getService() {
            return ControlPollingService.this;
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return new ControlePollingBinder();
    }

    @Override
    public void run() {
        // Resetting stop lets run start the loop again after an earlier logout ended it.
        stop = false;
        serviceArray = popularServicos();
        while (!stop) {
            for (ServiceExecutor executor : serviceArray) {
                // Setup is reloaded for each due executor, so a logout saved elsewhere is seen
                // within the same pass. A null setup is not treated as a logout, so the executor
                // runs.
                if (executor.isTimeToRun() || executor.isHitted()) {
                    TaxiSetupObj taxiSetupObj = TaxiSetupObj.carregar(this);
                    if(taxiSetupObj!=null && !taxiSetupObj.getLogado()){
                        // The pass goes on, but later due executors see the same logout and are
                        // also skipped. The queue still drains and the thread sleeps once more
                        // before the loop exits.
                        stop = true;
                    }else{
                        executor.execute();
                    }
                }
            }
            if (scheduled != null && scheduled.size() > 0) {
                // The queue is taken and cleared before the pass, so each posted runnable runs at
                // most once and work posted meanwhile runs on the next tick.
                ArrayList<Runnable> pendentes;
                synchronized (ControlPollingService.class) {
                    pendentes = new ArrayList<>(scheduled);
                    scheduled.clear();
                }
                for (Runnable run : pendentes) {
                    if (run != null) {
                        try {
                            run.run();
                        } catch (Throwable e) {
                            Crashlytics.logException(e);
                        }
                    }
                }
            }
            // Fixed one-second tick, so executors and posted runnables are checked at most once
            // per second.
            SystemClock.sleep(1000);
        }
        LocationGooglePlayRetriever.getInstance(this).stopRetrieval();
    }

    /**
     * The queue is created lazily under the class lock. Runnables run later on the polling thread,
     * not on the caller's thread. Null entries are accepted here and skipped when drained.
     */
    public void post(Runnable runnable) {
        synchronized (ControlPollingService.class) {
            if (ControlPollingService.scheduled == null) {
                ControlPollingService.scheduled = new ArrayList<>();
            }
            ControlPollingService.scheduled.add(runnable);
        }
    }
}
