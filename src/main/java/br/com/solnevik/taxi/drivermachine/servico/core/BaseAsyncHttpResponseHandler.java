/*
 * Receives the outcome of each request that CoreCommJ sends and turns it into callback calls.
 * onStart shows the caller's progress dialog. onSuccess and onFailure both end in decodeResult,
 * which parses the body with the caller's prepareToReceive, gets an error message through
 * verificarErros, may show it, and passes the message and parsed object to an ICallback or an
 * ICallback2. Failures first go through processarFalha: on network errors it re-sends the same
 * request until the caller's retry limit is reached, it hands off to onIncompletePost when the
 * callback supports that, and it re-runs the TLS setup on TLS errors. The handler shares the
 * running flag and the progress dialog with its CoreCommJ, and it keeps its own retry count across
 * re-sends.
 */
package br.com.solnevik.taxi.drivermachine.servico.core;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import br.com.solnevik.taxi.drivermachine.CustomApplication;
import br.com.solnevik.taxi.drivermachine.R;
import br.com.solnevik.taxi.drivermachine.util.Util;

import com.crashlytics.android.Crashlytics;
import com.google.gson.JsonSyntaxException;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.io.Serializable;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

import javax.net.ssl.SSLHandshakeException;
import javax.net.ssl.SSLProtocolException;

import org.apache.http.NoHttpResponseException;
import org.apache.http.conn.ConnectTimeoutException;

public class BaseAsyncHttpResponseHandler extends AsyncHttpResponseHandler{

    // The number of retries
    private int retryCounter = 0;

    /**
     * When true, network errors are retried even for POST requests. CoreCommJ copies its own flag
     * in right after construction.
     */
    private boolean forceRetry = false;
    // The sleep time between retries
    private static final int RETRY_SLEEP_TIME_MILLIS = 2000;
    /**
     * Copied once when the handler is built, so a later setNoRetries on the CoreCommJ does not
     * change this handler.
     */
    private final int retries;
    protected CoreCommJ corecomm;

    /**
     * Empty until a TLS failure is seen; getSSLMessage exposes it after that.
     */
    private String sslMessage = "";

    public BaseAsyncHttpResponseHandler(CoreCommJ coreCommJ) {
        this.corecomm = coreCommJ;
        this.retries = corecomm.getMaxRetries();
    }

    /**
     * Runs as each request starts, including each re-send. The dialog therefore reappears on
     * retries and shows the slow-connection text once retryCounter is above zero.
     */
    public void onStart() {
        corecomm.progress();
    }

    public String getSSLMessage() {
        return sslMessage;
    }

    public int getRetryCounter() {
        return retryCounter;
    }

    /**
     * Shared end point for success and failure. retorno is the parsed body or null, mensagem is
     * the error text, and erro is the part of mensagem before the first separator. Example: "cpf -
     * invalid" with separator " - " gives erro "cpf" and mensagem "invalid". If the separator is
     * at position 0, nothing is split.
     */
    private void decodeResult(String response, Throwable e) {
        Serializable retorno = null;
        String mensagem = null;
        String erro = null;

        // An empty body skips parsing, so retorno and mensagem stay null.
        if( !Util.ehVazio(response) ) {

            try {
                retorno = corecomm.prepareToReceive(response);
                mensagem = corecomm.verificarErros(retorno);
                if (!Util.ehVazio(mensagem)) {
                    int pos = mensagem.indexOf(CoreCommJ.SEPARATOR_STRING);
                    if (pos > 0) {
                        erro = mensagem.substring(0, pos);
                        mensagem = mensagem.substring(pos + CoreCommJ.SEPARATOR_STRING.length());
                    }
                }
            } catch (JsonSyntaxException jse) {
                // A body that is not valid JSON is only logged, so the callback still runs with a
                // null retorno.
                Crashlytics.log("ERROR RESPONSE: " + response);

            } catch (Exception ex) {
                if (corecomm != null) {
                    Crashlytics.log("SERVICE: " + CoreCommJ.URL + corecomm.url_service);
                }
                Crashlytics.log("ERROR RESPONSE: " + response);
            }
        }

        boolean erroComunicacao = false;
        // The exception text is used only when the server gave no message. erroComunicacao then
        // marks that the text came from the transport and not from the server.
        if( e != null && Util.ehVazio(mensagem) ){
            erroComunicacao = true;
            mensagem = e.getLocalizedMessage();
        }

        // The literal text null, in any letter case, is treated as no message.
        if("null".equalsIgnoreCase(mensagem)){
            mensagem = null;
        }

        try{
            if (corecomm.callback != null) {
                // ICallback and its ICallbackIncompletePost subtype may have the message shown
                // here and then cleared. Any other callback is cast to ICallback2 and always gets
                // the message along with the communication flag.
                if (corecomm.callback instanceof ICallback) {

                    // Nothing is shown when error display is off or the error key is versao.
                    // Otherwise mensagem is cleared after this block, so the callback does not
                    // show it again. Communication errors show the internetNOK text, followed
                    // after a blank line by the exception text when there is one.
                    if (corecomm.canShowErrorMessage() && (erro == null || !"versao".equalsIgnoreCase(erro))) {
                        if (erroComunicacao) {
                            Util.showMessageAviso(corecomm.ctx, corecomm.ctx.getResources().getString(R.string.internetNOK) +
                                    (!Util.ehVazio(mensagem) ? ("\n\n" + mensagem) : ""));
                        } else if (!Util.ehVazio(mensagem)) {
                            Util.showMessageAviso(corecomm.ctx, mensagem);
                        }
                        mensagem = null;
                    }
                    ((ICallback) corecomm.callback).callback(mensagem, retorno);

                } else {
                    ((ICallback2) corecomm.callback).callback(mensagem, retorno, erroComunicacao);
                }
            }
        }catch(Exception ex){

            // If the callback or the message display throws, an ICallback2 is called once more
            // with no message, so the caller still learns that the request ended. The exception is
            // then reported to Crashlytics along with the service URL and the raw body.
            if( corecomm != null && corecomm.callback instanceof ICallback2 ){
                ((ICallback2) corecomm.callback).callback(null, retorno, erroComunicacao);

                Util.dlog("----------ERRO PROCESSAMENTO RETORNO DECODERESULT [1]------------");
                ex.printStackTrace();
            }else{
                Util.dlog("----------ERRO PROCESSAMENTO RETORNO DECODERESULT [2]------------");
                ex.printStackTrace();
            }

            if( corecomm != null ) {
                Crashlytics.log("SERVICE: " + CoreCommJ.URL + corecomm.url_service);
            }
            Crashlytics.log("ERROR RESPONSE: " + response);

            Crashlytics.logException(ex);
        }
    }

    /**
     * Chooses between re-sending, handing off to onIncompletePost, and normal decoding. The retry
     * check comes first, and each early return skips decodeResult.
     */
    public void processarFalha(Throwable e, String response) {

        // Request was unsuccessful, wait and retry
        if (isRetryException(e) ) {
            // Retries happen only for GET requests unless forceRetry is set. Example with retries
            // 3: failures 1 to 3 each schedule a re-send, and the fourth falls through.
            if(corecomm.getProtocol || forceRetry){
                if (retryCounter < retries) {
                    try {
                        Util.dlog("Serviço: " + corecomm.getClass().getName());
                        Util.dlog("\n------ CONNECTION ERROR (" + (retryCounter + 1) + "/" + retries + "), TRYING AGAIN ------- " + e.getCause().getClass().getName());
                    } catch (Exception ex) {}

                    // Incremented before the re-send, so the next attempt's onStart sees a count
                    // above zero.
                    retryCounter++;

                    // callService re-sends through the same handler, so retryCounter keeps
                    // counting across attempts. The return skips decoding this failure. On a
                    // thread with a looper, such as the UI thread, the re-send is posted 2 seconds
                    // ahead instead of sleeping there.
                    if (Looper.myLooper() != null) {
                        new Handler(Looper.myLooper()).postDelayed(corecomm::callService, RETRY_SLEEP_TIME_MILLIS);
                    } else {
                        SystemClock.sleep(RETRY_SLEEP_TIME_MILLIS);
                        corecomm.callService();
                    }
                    return;
                } else {
                    try {
                        Util.dlog("Serviço: " + corecomm.getClass().getName());
                        Util.dlog("\n------ CONNECTION ERROR, NO MORE TRIES AVAILABLE -------" + e.getCause().getClass().getName());
                    } catch (Exception ex) {}
                }
            }

            // When retries are used up or not allowed, an ICallbackIncompletePost receives the
            // exception instead of being decoded normally. The dialog is hidden and running is
            // cleared first.
            if (corecomm.callback instanceof ICallbackIncompletePost) {
                try {
                    Util.dlog("Serviço: " + corecomm.getClass().getName());
                    Util.dlog("------ INCOMPLETE POST CONNECTION ERROR -------");
                } catch (Exception ex) {}

                corecomm.hideProgress();
                corecomm.running = false;
                ((ICallbackIncompletePost) corecomm.callback).onIncompletePost(e);
                return;
            }
        } else if (isTLSException(e)) {//ssl
            // The TLS setup is re-run and its result is not checked here. This branch has no
            // return, so decodeResult below still runs after onIncompletePost.
            installOrEnableTLS12();

            if (corecomm.callback instanceof ICallbackIncompletePost) {
                try {
                    Util.dlog("Serviço: " + corecomm.getClass().getName());
                    Util.dlog("------ SSLProtocolException -------");
                } catch (Exception ex) {}

                corecomm.hideProgress();
                corecomm.running = false;
                ((ICallbackIncompletePost) corecomm.callback).onIncompletePost(e);
            }
            // Set on every TLS failure, whatever the callback type, for getSSLMessage to return.
            sslMessage = "Exceção na Segurança de Comunicação. Este dispositivo não atende à exigência mínima para a comunicação com um servidor seguro.";
        }

        try {
            if( response != null ) {
                Util.dlog("CORECOMMJ ONFAILURE --- " + corecomm.getClass().getCanonicalName() + "\n" + response + "\n");
            }
        } catch (Exception ex) {}

        try {
            Util.dlog("CORECOMMJ ONFAILURE --- " + corecomm.getClass().getCanonicalName() + "\n" + e.getLocalizedMessage() + "\n");
        } catch (Exception ex) {}

        // Every failure that did not return above ends here, including exhausted retries and
        // errors that are neither network nor TLS.
        decodeResult(response, e);

        corecomm.running = false;
    }

    /**
     * Looks at the direct cause when there is one (one level only), otherwise at the throwable
     * itself. Timeouts, unknown hosts, socket errors and empty server responses count as
     * retryable.
     */
    private boolean isRetryException(Throwable e) {
        boolean retry = false;

        if( e == null ){
            return false;
        }

        if( e.getCause() != null ) {
            e = e.getCause();
        }

        if (e != null
                && (e instanceof ConnectTimeoutException
                || e instanceof NoHttpResponseException
                || e instanceof UnknownHostException
                || e instanceof SocketException
                || e instanceof SocketTimeoutException)) {
            retry = true;
        }
        return retry;
    }
    /**
     * Uses the same one-level unwrapping as isRetryException and matches SSL protocol and
     * handshake failures.
     */
    private boolean isTLSException(Throwable e) {
        boolean tls = false;

        if( e == null ){
            return false;
        }

        if( e.getCause() != null ) {
            e = e.getCause();
        }

        if (e != null
                && (e instanceof SSLProtocolException
                || e instanceof SSLHandshakeException)) {
            tls = true;
        }
        return tls;
    }

    private void installOrEnableTLS12() {
        BugFixerSSLPriorAndroid6.doFix(CustomApplication.getAppContext());
    }
    /**
     * Runs after each attempt ends, so the dialog and the running flag are reset here as well.
     */
    public void onFinish() {
        try {
            Util.dlog("CORECOMM FINISH --- " + corecomm.getClass().getCanonicalName() + "\n");
        } catch (Exception ex) {}
        corecomm.hideProgress();
        corecomm.running = false;
    }

    /**
     * No throwable is passed, so any error message can only come from verificarErros.
     */
    public void onSuccess(String response) {
        try {
            Util.dlog("CORECOMM SUCCESS --- " + corecomm.getClass().getCanonicalName() + "\n" + response + "\n");
        } catch (Exception ex) {}
        decodeResult(response, null);
        corecomm.running = false;
    }

    public void onFailure(Throwable e, String response) {
        processarFalha(e, response);
    }

    /**
     * Only affects failures seen after it is set.
     */
    public void setForceRetry(boolean forceRetry) {
        this.forceRetry = forceRetry;
    }
}
