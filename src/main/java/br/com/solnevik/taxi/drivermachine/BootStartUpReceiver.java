/*
 * When the receiver fires, it loads the stored driver setup and restarts the message services, but
 * only if a driver is logged in.
 */
package br.com.solnevik.taxi.drivermachine;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import br.com.solnevik.taxi.drivermachine.obj.GCM.MessageController;
import br.com.solnevik.taxi.drivermachine.obj.shared.TaxiSetupObj;

public class BootStartUpReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        final TaxiSetupObj taxiSetup = TaxiSetupObj.carregar(context);
        if (taxiSetup.getLogado()) {
            MessageController mc = MessageController.getInstance(context);
            mc.iniciarServicos();
        }
    }
}
