/*
 * ICallback that receives network or TLS failures directly when no retry applies.
 */
package br.com.solnevik.taxi.drivermachine.servico.core;

public interface ICallbackIncompletePost extends ICallback {
    void onIncompletePost(Throwable e);
}
