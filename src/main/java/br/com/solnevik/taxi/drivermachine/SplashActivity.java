/*
 * Shows a full-screen splash image and moves on only once every readiness flag read by go() holds.
 * The three-second timer, the taxi-config callback and onResume each set their flag and then call
 * go(), which returns early until the activity is resumed, the timer has fired, Play Services and
 * the SSL check pass, the config has arrived, and no token request is pending. go() then asks
 * Firebase for the instance ID token, and a non-empty token leads to carregarProximaTela(), which
 * opens the main or login screen. Failures show an abort message and finish; onResume may instead
 * restart the whole app through an alarm.
 */
package br.com.solnevik.taxi.drivermachine;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import br.com.solnevik.taxi.drivermachine.obj.GCM.MessageController;
import br.com.solnevik.taxi.drivermachine.obj.shared.TaxiSetupObj;
import br.com.solnevik.taxi.drivermachine.servico.core.BugFixerSSLPriorAndroid6;
import br.com.solnevik.taxi.drivermachine.servico.core.ICallback;
import br.com.solnevik.taxi.drivermachine.taxista.LoginTaxistaActivity;
import br.com.solnevik.taxi.drivermachine.taxista.MainTaxistaActivity;
import br.com.solnevik.taxi.drivermachine.util.ConfiguracaoTaxistaUtil;
import br.com.solnevik.taxi.drivermachine.util.EnderecoUtil;
import br.com.solnevik.taxi.drivermachine.util.ManagerUtil;
import br.com.solnevik.taxi.drivermachine.util.Util;

import com.crashlytics.android.Crashlytics;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;

import java.io.Serializable;

public class SplashActivity extends Activity {
    private static final int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;
    /**
     * Request code for the restart PendingIntent; with FLAG_CANCEL_CURRENT, a pending restart
     * scheduled with the same code is replaced rather than duplicated.
     */
    private static final int RESTART_INTENT_NUMBER = 20191209;

    private ImageView splashImage;
    boolean splashTimerFinished = false;
    boolean gotConfigBandeira = false;
    boolean playServicesOk = false;
    boolean sslBugOk = false;
    /**
     * True only between onResume and onPause, so navigation never starts while the activity is in
     * the background; the next onResume calls go() again.
     */
    boolean isRunning = false;
    /** Set while the push token request is on its way, so a resume does not ask again. */
    boolean pedindoToken = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // REMOVE o cabeçalho
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // DEFINE como Fullscreen
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.splash);

        this.splashImage = findViewById(R.id.imgSplash);
        this.splashImage.setImageResource(R.drawable.splash);

        // The handler is bound to the main thread; when it fires, go() may still return early, in
        // which case a later trigger (config callback or onResume) completes navigation.
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                splashTimerFinished = true;
                go();
            }
        }, 3000);


        ManagerUtil.prepareFXSound(this);

        inicializarDados();
    }

    @Override
    public void onResume() {
        super.onResume();

        isRunning = true;

        // Both checks are repeated on every resume, so returning from the Play Services prompt
        // refreshes the flag.
        this.playServicesOk = checkPlayServices();
        this.sslBugOk = checkSSLBug();

        // gotConfigBandeira is set only inside the callback, so each resume before it arrives
        // issues the config request again.
        inicializaConfigTaxista();
        // When a restart is needed the process is killed, so go() is skipped entirely.
        if ((this.playServicesOk) && BugFixerSSLPriorAndroid6.getNeedRestart()) {
            restartApp();
        }
        else go();
    }

    @Override
    protected void onPause() {
        super.onPause();

        isRunning = false;

    }

    private void inicializarDados() {
        EnderecoUtil.setListaUFs(this);
    }

    private void inicializaConfigTaxista() {

        if (!this.gotConfigBandeira){
            ConfiguracaoTaxistaUtil.forceUpdate(this,false, new ICallback() {
                @Override
                public void callback(String msgErro, Serializable obj) {
                    // A non-null msgErro is treated as failure and aborts the splash.
                    if (msgErro != null) {
                        finishWithError(getString(R.string.internetNOK));
                    } else {
                        // The Handler is bound to the Looper of the thread running this callback,
                        // so the flag and go() run after the callback has returned.
                        Handler handler = new Handler();

                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                gotConfigBandeira = true;
                                go();
                            }
                        });
                    }
                }
            });
        }
    }

    public void go(){

        // Order does not matter, but all must hold; when paused, navigation waits for the next
        // onResume to call go(). A token request already on its way is not sent again.
        if(!this.isRunning) return;
        if (!this.splashTimerFinished) return;
        if (!this.playServicesOk) return;
        if (!this.sslBugOk) return;
        if (!this.gotConfigBandeira) return;
        if (this.pedindoToken) return;

        // Set before the asynchronous call so that timer, config or resume calls to go() do not
        // start a second request; only onSuccess clears it.
        this.pedindoToken = true;
        FirebaseInstanceId.getInstance().getInstanceId()
                .addOnSuccessListener(new OnSuccessListener<InstanceIdResult>() {
                    @Override
                    public void onSuccess(InstanceIdResult instanceIdResult) {
                        pedindoToken = false;
                        // A non-null result with an empty token neither navigates nor finishes;
                        // the splash stays until go() runs again and requests a new token.
                        if(instanceIdResult != null) {
                            if(!Util.ehVazio(instanceIdResult.getToken())) {
                                carregarProximaTela();
                            }
                        } else {
                            Crashlytics.logException(new Exception( "Erro ao se registrar para notificações push."));
                            finishWithError("Erro ao se registrar para notificações push.");
                        }
                    }
                })
                .addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(Exception e) {
                        Crashlytics.logException(e);
                        finishWithError("Erro ao se registrar para notificações push.");
                    }
                })
        ;
    }

    private boolean checkSSLBug() {
        return BugFixerSSLPriorAndroid6.doFix(getApplicationContext());
    }

    /**
     * Schedules ChooseActivity to open 1000 ms later with an RTC alarm, which does not wake the
     * device, then exits the process so the app starts in a fresh process.
     */
    private void restartApp() {
        Intent chooseIntent = new Intent(getApplicationContext(), ChooseActivity.class);
        PendingIntent intent = PendingIntent.getActivity(getApplicationContext(), RESTART_INTENT_NUMBER, chooseIntent,PendingIntent.FLAG_CANCEL_CURRENT);

        AlarmManager mgr = (AlarmManager) getApplicationContext().getSystemService(Context.ALARM_SERVICE);
        mgr.set(AlarmManager.RTC, System.currentTimeMillis() + 1000, intent);

        System.exit(0);
    }

    /**
     * finish() runs only from the abort message's callback, so the activity stays until the
     * message is dismissed.
     */
    public void finishWithError(String msg) {
        Util.showAbortMessage(this, msg, new ICallback() {
            @Override
            public void callback(String msgErro,Serializable obj) {
                finish();
            }

        });
    }

    public void carregarProximaTela() {
        TaxiSetupObj taxiSetupObj = TaxiSetupObj.carregar(this);
        // Both flags must be true; a login without a confirmed vehicle is treated as logged out.
        boolean logado = taxiSetupObj.getLogado() && taxiSetupObj.getVeiculoConfirmado();

        // A logged-in driver whose app permissions fail the check is also logged out and sent to
        // the login screen.
        if (logado && ManagerUtil.checkAppPermissions(this)) {
            Intent intent = new Intent(this, MainTaxistaActivity.class);
            intent.putExtra("br.com.solnevik.drivermachine.MainTaxistaActivity", true);
            startActivity(intent);
        } else {
            taxiSetupObj.doLogout(this);
            MessageController.getInstance(this).sairApp();
            startActivity(new Intent(this, LoginTaxistaActivity.class));
        }
        finish();
    }

    /**
     * On any result other than SUCCESS, asks Play Services to resolve the problem and returns
     * false, so go() waits until a later onResume sees SUCCESS.
     */
    private boolean checkPlayServices() {
        GoogleApiAvailability googleAPI = GoogleApiAvailability.getInstance();
        int result = googleAPI.isGooglePlayServicesAvailable(this);
        if (result != ConnectionResult.SUCCESS) {
            googleAPI.makeGooglePlayServicesAvailable(this);
            return false;
        }

        return true;
    }
}
