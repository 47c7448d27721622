/*
 * Entry screen that routes on connectivity. When the device is online, it refreshes the push token
 * if the stored FCM config version differs from the installed app version code, then opens
 * SplashActivity and finishes. When offline, it shows a notice, and dismissing that notice closes
 * the activity.
 */
package br.com.solnevik.taxi.drivermachine;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import br.com.solnevik.taxi.drivermachine.obj.GCM.MessageController;
import br.com.solnevik.taxi.drivermachine.obj.shared.FcmConfigObj;
import br.com.solnevik.taxi.drivermachine.servico.core.ICallback;
import br.com.solnevik.taxi.drivermachine.util.ManagerUtil;
import br.com.solnevik.taxi.drivermachine.util.Util;

import java.io.Serializable;

public class ChooseActivity extends Activity {

	private static final int PLAY_SERVICES_RETURN = 5;
	private static final int TXM_VERSION_FIREBASE = 202;
	private final int DELAY_BETWEEN_CHECK_GCM = 2000;
	private int contadorGCM = 3;
	private boolean isRunning = false;
	private Intent it;
	private ProgressDialog pdGCM;
	private Handler h;
	MessageController mc;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		this.mc = MessageController.getInstance(this);
		setContentView(R.layout.choose);
		
		// Se o dispositivo não estiver com problema de conectividade
		if (ManagerUtil.isDeviceOnline(this)) {
			FcmConfigObj fcmObj = FcmConfigObj.carregar(this);
			// Example: a config saved under version code 201 with the app now at 202 triggers a
			// token refresh before the splash opens; equal codes skip it.
			if (fcmObj.getVersion() != ManagerUtil.getAppVersionCode(this)) {
				ManagerUtil.refreshPushToken(this);
			}
			it = new Intent(this, SplashActivity.class);
			startActivity(it);
			// Finishing right after starting the splash drops this screen from the back stack, so
			// Back from the splash does not come here.
			finish();
		
		// Se o dispositivo estiver com problema de conectividade
		} else {
			Util.showMessageAviso(this, R.string.deviceNotOnline, new ICallback() {
				
				@Override
				public void callback(String msgErro, Serializable objeto) {
					// Closing the notice is the only exit from the offline path; nothing retries
					// the connection.
					finish();
				}
			});
		}
	}
	
}
