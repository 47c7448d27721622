/*
 * Marker extension of IMessageReceiver that adds no methods.
 */
package br.com.solnevik.taxi.drivermachine.obj.GCM;

public interface IInstanceIdReceiver extends IMessageReceiver{
}
