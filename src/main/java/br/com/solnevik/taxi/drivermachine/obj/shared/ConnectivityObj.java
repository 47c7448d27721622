/*
 * Keeps one process-wide record of whether the device is online and forwards each update to at
 * most one registered listener. Every getInstance call re-reads the network state through
 * ManagerUtil.isDeviceOnline and stores it via setConnected, so the listener is called on each
 * lookup, even when the state has not changed. Only the most recent listener is kept.
 */
package br.com.solnevik.taxi.drivermachine.obj.shared;

import android.content.Context;

import br.com.solnevik.taxi.drivermachine.obj.GCM.INetworkStatusChangeReceiver;
import br.com.solnevik.taxi.drivermachine.util.ManagerUtil;

import java.lang.ref.WeakReference;

public class ConnectivityObj {

    private Boolean connected;
    private static ConnectivityObj instance = null;
    /** Held weakly, so a destroyed screen that registered itself is not kept alive here. */
    private WeakReference<INetworkStatusChangeReceiver> client = null;

    public void registerListener(INetworkStatusChangeReceiver receiver) {
        client = new WeakReference<>(receiver);
    }

    private ConnectivityObj() {
    }

    public static synchronized ConnectivityObj getInstance(Context context) {
        return getInstance(context, false);
    }

    /**
     * A listener is only registered when registerListener is true and the context itself
     * implements INetworkStatusChangeReceiver. A later registration replaces the earlier one.
     */
    public static synchronized ConnectivityObj getInstance(Context context,
                                                           boolean registerListener) {
        if (instance == null) {
            instance = new ConnectivityObj();
        }
        if (registerListener && context instanceof INetworkStatusChangeReceiver) {
            instance.registerListener((INetworkStatusChangeReceiver) context);
        }
        instance.setConnected(ManagerUtil.isDeviceOnline(context));
        return instance;
    }

    public Boolean getConnected() {
        return connected;
    }

    public void setConnected(Boolean connected) {
        this.connected = connected;
        // A listener that has been garbage-collected yields null from get(), so the update is just
        // stored without a callback.
        INetworkStatusChangeReceiver receiver = this.client != null ? this.client.get() : null;
        if (receiver != null) {
            receiver.networkStatusChangeCallback(connected);
        }
    }
}
