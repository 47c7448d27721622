/*
 * Serves as the shared base for the app's screens, tying each one's lifecycle to login state,
 * analytics and a set of broadcast receivers. onCreate loads the driver setup and the analytics
 * tracker. onResume reports the screen, registers four receivers and reloads the setup, then
 * either closes the app when no driver is logged in or refreshes connectivity, flag settings,
 * sounds, the mock-location check and the GPS header. onPause unregisters the same receivers. The
 * receivers lead to a forced logout, a hook for refreshing active drivers, the GPS header plus the
 * validarGps hook, and the blocked-area header; logoutTaxista ends with a delayed app exit.
 */
package br.com.solnevik.taxi.drivermachine;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import androidx.fragment.app.FragmentActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import br.com.solnevik.taxi.drivermachine.obj.GCM.INetworkStatusChangeReceiver;
import br.com.solnevik.taxi.drivermachine.obj.GCM.MessageController;
import br.com.solnevik.taxi.drivermachine.obj.json.LogoutTaxistaObj;
import br.com.solnevik.taxi.drivermachine.obj.shared.ConnectivityObj;
import br.com.solnevik.taxi.drivermachine.obj.shared.FcmConfigObj;
import br.com.solnevik.taxi.drivermachine.obj.shared.TaxiSetupObj;
import br.com.solnevik.taxi.drivermachine.servico.LogoutTaxistaService;
import br.com.solnevik.taxi.drivermachine.servico.core.ICallback;
import br.com.solnevik.taxi.drivermachine.taxista.MainTaxistaActivity;
import br.com.solnevik.taxi.drivermachine.util.ConfiguracaoTaxistaUtil;
import br.com.solnevik.taxi.drivermachine.util.ManagerUtil;
import br.com.solnevik.taxi.drivermachine.util.Util;
import br.com.solnevik.taxi.drivermachine.util.location.LocationGooglePlayRetriever;

import com.crashlytics.android.Crashlytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.io.Serializable;

@SuppressWarnings({"deprecation", "unused"})
public abstract class BaseFragmentActivity extends FragmentActivity implements INetworkStatusChangeReceiver {

    // Static, so one value is shared by every screen built on this class; onResume sets it back to
    // false.
    protected static boolean isControllerActivity = false;
    // Static and shared: true from any screen's onPause until the next screen's onResume, and also
    // set when onResume closes a logged-out screen.
    protected static boolean isBackground = false;

    protected MessageController mc;
    protected Tracker mTracker;

    protected TaxiSetupObj taxiObj;
    protected LogoutTaxistaService logoutService;
    protected ConnectivityObj connObj;

    private View layNoNet;
    private View layNoGps;
    private View layAreaBloqueio;

    // Recomputed on every onResume from the stored login flag, so it reflects logins or logouts
    // made by other screens.
    protected boolean loggedOut = false;
    protected boolean isPaused = false;

    // Receivers, dialogs and logout use this handler to post work, so it must exist before
    // onResume registers the receivers.
    protected Handler handler = null;

    // When true, a screen that resumes with no driver logged in closes the app; a subclass can set
    // it to false to stay open while logged out.
    protected boolean doLogout = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // Handler() binds to the looper of the calling thread, which is the main thread in
        // onCreate.
        handler = new Handler();
        super.onCreate(savedInstanceState);

        taxiObj = TaxiSetupObj.carregar(this);

        // The cast needs the manifest's application class to be CustomApplication; any other class
        // throws ClassCastException here.
        CustomApplication application = (CustomApplication) getApplication();
        mTracker = application.getDefaultTracker();

    }

    @Override
    protected void onStart() {
        super.onStart();

        // Normally already set by onCreate; this only restores a handler, bound to the main
        // looper, if a subclass cleared it.
        if (handler == null) handler = new Handler(Looper.getMainLooper());
    }

    // Static filters are built lazily on the first onResume and reused by every later screen.
    private static IntentFilter forceLogoutFilter;
    private static IntentFilter taxistasAtivosFilter;
    private static IntentFilter providersChangedFilter;
    private static IntentFilter taxistaAreaBloqueio;

    @Override
    protected void onResume() {
        super.onResume();

        BaseFragmentActivity.isControllerActivity = false;

        CustomApplication.activityResumed();

        // Example: for a key "xyname-01", pos is 6 and projectName is "name"; with no dash, pos is
        // the key length and only the first two characters are dropped.
        String appKey = Util.getAppKey(this);
        int pos = appKey.indexOf("-");
        if (pos < 0) pos = appKey.length();
        String projectName = appKey.substring(2, pos);

        mTracker.setScreenName(projectName + " - " + getClass().getSimpleName());
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());

        Crashlytics.setString("Screen", projectName + " - " + getClass().getSimpleName());

        isPaused     = false;
        isBackground = false;

        if (forceLogoutFilter == null) {
            forceLogoutFilter = new IntentFilter("br.com.solnevik.taxi.drivermachine.FORCE_LOGOUT_BROADCAST_ACTION");
        }
        if (taxistasAtivosFilter == null) {
            taxistasAtivosFilter = new IntentFilter("br.com.solnevik.taxi.drivermachine.TAXISTAS_ATIVOS_BROADCAST_ACTION");
        }
        if (providersChangedFilter == null) {
            // registra receiver GPS
            providersChangedFilter = new IntentFilter(LocationManager.PROVIDERS_CHANGED_ACTION);
        }
        if (taxistaAreaBloqueio == null) {// Taxista em área de bloqueio
            taxistaAreaBloqueio = new IntentFilter(LocationGooglePlayRetriever.INTENT_TAXISTA_AREA_BLOQUEIO);
        }

        // Every receiver registered here is unregistered in onPause. Add or remove receivers in
        // both places together, or a paused activity will keep receiving broadcasts or the
        // unregister calls will not match. The GPS receiver is registered with the system, which
        // sends the provider change.
        LocalBroadcastManager.getInstance(this).registerReceiver(mForcedLogoutReceiver, forceLogoutFilter);
        LocalBroadcastManager.getInstance(this).registerReceiver(mTaxistasAtivosReceiver, taxistasAtivosFilter);
        // Must match the plain unregisterReceiver call in onPause, since this receiver is not held
        // by LocalBroadcastManager.
        registerReceiver(mGPSReceiver, providersChangedFilter);
        LocalBroadcastManager.getInstance(this).registerReceiver(mAreaBloqueioReceiver, taxistaAreaBloqueio);

        mc = MessageController.getInstance(this);

        taxiObj = TaxiSetupObj.carregar(this);

        // The setup is reloaded just above so that a logout written by another screen or service
        // is seen here.
        loggedOut = !taxiObj.getLogado();

        // Both flags are set before sairApp so the shared state already reads as paused while the
        // screen finishes.
        if (loggedOut && doLogout) {
            isPaused = true;
            isBackground = true;
            mc.sairApp();
            finish();
        } else {
            // Reached for a logged-in driver, or when doLogout is false.
            connObj = ConnectivityObj.getInstance(this, true);
            ConfiguracaoTaxistaUtil.getConfiguracoesBandeira(this);
            ManagerUtil.prepareFXSound(this);
            // The result is not used here; on mock location the method shows its own dialog, which
            // ends the process.
            verificarFakeGPS();
            refreshHeaderNoGPS();
        }
    }

    /**
     * Verifica se o taxista está em área de bloqueio ou não.
     */
    private void refreshHeaderAreaBloqueio() {
        // Looked up on every call, so a layout must include incHeaderAreaBloqueio for this header
        // to work.
        layAreaBloqueio = findViewById(R.id.incHeaderAreaBloqueio);
        if (taxiObj.getTaxistaNaAreaBloqueio()) {
            layAreaBloqueio.setVisibility(View.VISIBLE);
        } else {
            layAreaBloqueio.setVisibility(View.GONE);
        }
    }

    private void refreshHeaderNoGPS() {
        // The GPS state is read even when the layout has no incHeaderNoGPS view; in that case
        // nothing is changed.
        boolean isGpsEnable = LocationGooglePlayRetriever.getInstance(this).isGPSEnabled(this);
        try {
            layNoGps = findViewById(R.id.incHeaderNoGPS);
            if (layNoGps != null) {
                if (isGpsEnable) {
                    layNoGps.setVisibility(View.GONE);
                } else {
                    layNoGps.setVisibility(View.VISIBLE);
                }
            }
        } catch (Exception ignored) {
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        CustomApplication.activityPaused();

        // Set before the receivers are removed, so code that reads the flags sees the screen as
        // paused from here on.
        isPaused     = true;
        isBackground = true;

        // Each call matches a registration in onResume; unregistering a receiver that was never
        // registered throws, so the two lists must stay in step.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mForcedLogoutReceiver);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mTaxistasAtivosReceiver);
        unregisterReceiver(mGPSReceiver);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mAreaBloqueioReceiver);
    }

    /* Local broadcast receiver */
    private BroadcastReceiver mForcedLogoutReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if(intent != null) {
                // Passed unchanged to the abort dialog; it is null when the sender set no
                // "message" extra.
                final String msg = intent.getStringExtra("message");
                Util.dlog ("Local Broadcast recebido para forçar logout");
                realizarLogoutForcado(msg);
            }
        }
    };

    /* Local broadcast receiver */
    private BroadcastReceiver mTaxistasAtivosReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if(intent != null) {
                Util.dlog ("Local Broadcast recebido para atualizar taxistas ativos");
                atualizarTaxistasAtivos();
            }
        }
    };

    /* Método a ser implementado na subclasse para atualizar a lista de taxistas ativos */
    protected void atualizarTaxistasAtivos() {
    }

    private BroadcastReceiver mGPSReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null) {
                String action = intent.getAction();
                if (action != null && action.equals(LocationManager.PROVIDERS_CHANGED_ACTION)) {
                    // Posted through the handler so the header refresh and the subclass hook run
                    // on the handler's thread after onReceive returns.
                    handler.post(() -> {
                        refreshHeaderNoGPS();
                        validarGps();
                    });
                }
            }
        }
    };

    /**
     * Atualiza o cabeçalho de área de bloqueio quando o taxista entra ou sai dela.
     */
    private BroadcastReceiver mAreaBloqueioReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null) {
                final String intentAction = intent.getAction();
                if (intentAction != null && intentAction.equals(LocationGooglePlayRetriever.INTENT_TAXISTA_AREA_BLOQUEIO)) {
                    // Only reacts to the blocked-area action; the header reads its state from
                    // taxiObj, not from the intent.
                    refreshHeaderAreaBloqueio();
                }
            }
        }
    };

    /* Executa o logout forçado */
    private void realizarLogoutForcado(String msg) {
        // The local logout, the service stop and clearing notifications happen right away; the
        // server logout and app exit wait until the user dismisses the abort dialog.
        taxiObj.doLogout(this);
        mc.pararServicos();
        ManagerUtil.cancelAllNotification(this);

        Util.showAbortMessage(BaseFragmentActivity.this, msg, new ICallback() {
            @Override
            public void callback(String message, Serializable data) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        logoutTaxista();
                    }
                });
            }
        });
    }

    /* Reabre o app na MainTaxistaActivity */
    protected void recontextualizarApp() {
        // The current screen finishes first; the posted runnable starts the main screen once the
        // current message has been handled.
        finish(); // Mata a instância anterior


        handler.post(new Runnable() {
            @Override
            public void run() {
                // True only when the screen doing this is itself MainTaxistaActivity; the extra
                // below carries the negated value.
                boolean showSenhaValidadeAlert = (BaseFragmentActivity.this instanceof MainTaxistaActivity);

                Intent intentContext = new Intent(BaseFragmentActivity.this, MainTaxistaActivity.class);
                intentContext.putExtra("br.com.solnevik.drivermachine.MainTaxistaActivity", !showSenhaValidadeAlert);
                // The static flag is set before startActivity so the relaunched main screen can
                // read it when it starts.
                MainTaxistaActivity.recontextualizacao = true;
                // With CLEAR_TOP, an existing MainTaxistaActivity in the task is reused and every
                // screen above it is removed.
                intentContext.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP); /* Remove as activities acima da MainTaxistaActivity na pilha */
                startActivity(intentContext);
            }
        });
    }

    /**
     * Executa o logout do taxista e envia o registro de logout ao servidor.
     */
    protected void logoutTaxista() {
        // Clears the local login before the request is built; login and ID are still read from
        // taxiObj below.
        taxiObj.doLogout(BaseFragmentActivity.this);

        logoutService = new LogoutTaxistaService(BaseFragmentActivity.this, null);
        FcmConfigObj fcmObj = FcmConfigObj.carregar(this);
        LogoutTaxistaObj logoutObj = new LogoutTaxistaObj();
        // The server identifies the device by its stored FCM token.
        logoutObj.setUser_id(fcmObj.getToken());
        logoutObj.setLogin(taxiObj.getLogin());
        logoutObj.setId(taxiObj.getTaxistaID());
        logoutService.enviar(logoutObj);

        // The 2000 ms delay gives enviar time to send the logout before the app closes: this screen
        // finishes, and each screen behind it finishes on resume, finding no driver logged in.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // A fresh instance is fetched because this runs 2000 ms later, when mc may no
                // longer be current.
                MessageController msgController = MessageController.getInstance(BaseFragmentActivity.this);
                msgController.sairApp();
                finish();
                overridePendingTransition(R.anim.anim_slide_right, R.anim.anim_slide_exit_right);
            }
        }, 2000);
    }

    // A null status throws on unboxing inside the try and is swallowed, which leaves the header as
    // it was.
    @Override
    public void networkStatusChangeCallback(Boolean status) {
        try {
            layNoNet = findViewById(R.id.incHeaderNoNet);
            if (layNoNet != null) {
                if (status) {
                    layNoNet.setVisibility (View.GONE);
                } else {
                    layNoNet.setVisibility(View.VISIBLE);
                }
            }
        } catch (Exception ignored) {}
    }

    // An empty hook that the GPS receiver calls after each provider change; subclasses override it
    // to react.
    protected void validarGps() {
    }

    // Returns true when fake GPS is allowed or no mock location is found, and false after showing
    // a warning. Before Android 6 it asks ManagerUtil whether mock locations are on; from Android
    // 6 it asks LocationGooglePlayRetriever whether a mock location is active. In both cases,
    // closing the warning opens the developer settings and calls System.exit(0), ending the
    // process.
    private boolean verificarFakeGPS() {

        // se o app permitir fake gps, já libera o uso
        if (Util.getPermiteFakeGPS(BaseFragmentActivity.this)) return true;

        // verifica se possui fake gps *(feature oficial somente pré versão 6)*
        if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.M) {
            if (ManagerUtil.isMockLocationOn(this)) {
                Util.showMessageAviso(BaseFragmentActivity.this, R.string.msgFakeGPS, new ICallback() {
                    @Override
                    public void callback(String message, Serializable data) {
                        startActivity(new Intent(android.provider.Settings.ACTION_APPLICATION_DEVELOPMENT_SETTINGS)); // *ir para opções de desenvolvimento*
                        // Ends the whole process so that the driver cannot keep using the app
                        // while mock location is on.
                        System.exit(0);
                    }
                });
                return false;
            }
        }

        // A partir do Android 6 a verificação é feita pelo LocationGooglePlayRetriever
        LocationGooglePlayRetriever location = LocationGooglePlayRetriever.getInstance(this);
        // This check runs only when the earlier branch found nothing, because that branch returns
        // on a hit and only runs below Android 6.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
            if (location.isMockLocationActive()) {
                Util.showMessageAviso(BaseFragmentActivity.this, R.string.msgMockLocation, new ICallback() {
                    @Override
                    public void callback(String message, Serializable data) {
                        startActivity(new Intent(android.provider.Settings.ACTION_APPLICATION_DEVELOPMENT_SETTINGS)); // *ir para opções de desenvolvimento*
                        System.exit(0);
                    }
                });
                return false;
            }
        }

        return true;
    }
}
