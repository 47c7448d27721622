/*
 * Application subclass that runs once per process: onCreate stores the application context in a
 * static field for getAppContext, sets up crash reporting and registers two notification channels.
 * A static flag, set and cleared by activities through activityResumed and activityPaused, tells
 * whether one of them is in the foreground. getDefaultTracker builds the analytics tracker on its
 * first call and keeps the analytics opt-out in step with a boolean stored in the default
 * preferences.
 */
package br.com.solnevik.taxi.drivermachine;

import android.app.Application;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.preference.PreferenceManager;

import br.com.solnevik.taxi.drivermachine.util.Util;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;

import java.util.ArrayList;

public class CustomApplication extends Application {
    /**
     * Set in onCreate; getAppContext returns null before that runs.
     */
    private static Context appContext;

    private static final int GA_DISPATCH_PERIOD = 30; // 30 segundos
    private static final boolean DRY_RUN = false;
    private static final String TRACKING_PREF_KEY = "trackingPreference";

    /**
     * Only as accurate as the callers' pairing of activityResumed and activityPaused; nothing in
     * this class resets it.
     */
    private static boolean activityVisible;

    /**
     * Null until the first getDefaultTracker call; that method is synchronized so concurrent first
     * calls build only one tracker.
     */
    private Tracker mTracker;
    /** Kept here because the preferences hold their listeners only weakly. */
    private SharedPreferences.OnSharedPreferenceChangeListener trackingListener;

    @Override
    public void onCreate() {
        super.onCreate();
        appContext = getApplicationContext();

        Util.initCrashlytics(this);

        createNotificationChannels();
    }

    public static Context getAppContext() {
        return appContext;
    }

    public static void activityResumed() {
        activityVisible = true;
    }

    public static void activityPaused() {
        activityVisible = false;
    }

    public static boolean isActivityVisible() {
        return activityVisible;
    }

    private void createNotificationChannels() {
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Create the NotificationChannel, but only on API 26+ because
            // the NotificationChannel class is new and not in the support library
            NotificationManager notificationManager = getSystemService(NotificationManager.class);
            // Both channels are registered in one call; registering an existing id again on a
            // later start updates its name and description instead of creating a duplicate.
            ArrayList<NotificationChannel> channels = new ArrayList<>();
            NotificationChannel defaultChannel = createNotificationChannel(
                    "Notificações gerais",
                    "Avisos e alertas de corridas",
                    Util.NOTIFICATION_CHANNEL_ID,
                    NotificationManager.IMPORTANCE_HIGH);
            channels.add(defaultChannel);
            NotificationChannel statusChannel = createNotificationChannel(
                    "Status atual",
                    "Alerta de status do motorista, necessário para manter o Login",
                    Util.STATUS_CHANNEL_ID,
                    NotificationManager.IMPORTANCE_LOW);
            channels.add(statusChannel);
            notificationManager.createNotificationChannels(channels);
        }
    }

    private NotificationChannel createNotificationChannel(String name, String desc, String id, int importance) {
        NotificationChannel channel = new NotificationChannel(id, name, importance);
        channel.setDescription(desc);
        // Badges are off for both channels, since both are built by this helper.
        channel.setShowBadge(false);
        return channel;
    }

    /**
     * Recupera o tracker padrão para eventos, fazendo somente a inicialização na primeira vez.
     *
     * @return Tracker
     */
    public synchronized Tracker getDefaultTracker() {
        if (mTracker == null) {
            GoogleAnalytics analytics = GoogleAnalytics.getInstance(this);
            analytics.setLocalDispatchPeriod(GA_DISPATCH_PERIOD); // Definir um dispatcher para o tracker.

            mTracker = analytics.newTracker(getString(R.string.ga_trackingId));
            mTracker.enableExceptionReporting(true);

            // Verificando se o Usuário quer fazer Tracking ou Não
            SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
            // The stored value is an opt-out flag: true stops sending, and a missing key defaults
            // to false, so tracking is on until the user sets it.
            analytics.setAppOptOut(preferences.getBoolean(TRACKING_PREF_KEY, false));
            trackingListener = new SharedPreferences.OnSharedPreferenceChangeListener() {
                @Override
                public void onSharedPreferenceChanged(SharedPreferences prefs, String key) {
                    // Fires for every preference change, so only the tracking key is acted on.
                    if (key.equals(TRACKING_PREF_KEY)) {
                        analytics.setAppOptOut(prefs.getBoolean(key, false));
                    }
                }
            };
            preferences.registerOnSharedPreferenceChangeListener(trackingListener);
        }
        return mTracker;
    }
}
