/*
 * Deprecated push receiver whose onReceive ignores every broadcast, starting no work.
 */
package br.com.solnevik.taxi.drivermachine;

import android.content.Context;
import android.content.Intent;

import androidx.legacy.content.WakefulBroadcastReceiver;

/**
 * Classe de recebimento de notificações gcm.
 */
@Deprecated
public class GCMBroadcastReceiver extends WakefulBroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
    }
}
