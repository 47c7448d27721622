/*
 * notificationCallback receives an untyped message object and returns a boolean.
 */
package br.com.solnevik.taxi.drivermachine.obj.GCM;

public interface IMessageReceiver {
    boolean notificationCallback(Object mensagem);
}
