/*
 * Callback taking network availability as a boxed Boolean, not a primitive.
 */
package br.com.solnevik.taxi.drivermachine.obj.GCM;

public interface INetworkStatusChangeReceiver {
    void networkStatusChangeCallback(Boolean temInternet);
}
