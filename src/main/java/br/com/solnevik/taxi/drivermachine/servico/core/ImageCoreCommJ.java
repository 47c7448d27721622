/*
 * Requests data whose reply arrives as raw bytes and hands the decoded result to the stored
 * callback. startComm sets running, installs a binary response handler, fills parametrosEntrada
 * from prepareToSend and then calls doGet. Subclasses turn the bytes into a Serializable through
 * prepareToReceive(Object). The running flag is cleared on success, on failure and on finish.
 */
package br.com.solnevik.taxi.drivermachine.servico.core;

import android.content.Context;

import com.loopj.android.http.BinaryHttpResponseHandler;

import java.io.Serializable;

public abstract class ImageCoreCommJ extends CoreCommJ {

    public ImageCoreCommJ(Context context, ICallback callback, String urlComunicacao) {
        super(context, callback, urlComunicacao, true);
    }

    @Override
    protected void startComm() {
        running = true;
        this.responseHandler = new BinaryHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, byte[] resposta) {
                decodeResult(resposta, null);
                // Cleared only after the callback has run, so code inside the callback still sees
                // the request as running.
                running = false;
            }

            @Override
            public void onFailure(int statusCode, org.apache.http.Header[] headers, byte[] resposta, Throwable error) {
                decodeResult(resposta, error);
                running = false;
            }

            @Override
            public void onStart() {
                progress();
            }

            private void decodeResult(byte[] resposta, Throwable error) {
                hideProgress();
                String erro = null;
                // Decoding happens on failure too, so prepareToReceive(Object) must cope with
                // whatever bytes a failed response carried.
                Serializable result = prepareToReceive(resposta);
                if (error != null) {
                    erro = error.getLocalizedMessage();
                }

                // An error message that reads "null" in any letter case counts as no error, so the
                // callback then gets a null error string.
                if ("null".equalsIgnoreCase(erro)) {
                    erro = null;
                }

                try {
                    if (callback != null)
                        ((ICallback) callback).callback(erro, result);
                } catch (Exception e) {
                }
            }

            @Override
            public void onFinish() {
                hideProgress();
                running = false;
            }
        };

        this.parametrosEntrada = this.prepareToSend();
        doGet();
    }

    protected abstract Serializable prepareToReceive(Object conteudo);

    @Override
    protected Serializable prepareToReceive(String conteudo) {
        return null;
    }

    @Override
    protected int getRetryCounter() {
        return 0;
    }
}
