/*
 * Base for each server call. A subclass supplies the parameters through prepareToSend and parses
 * the reply through prepareToReceive. This class sends the request with a shared AsyncHttpClient,
 * as a GET query or a multipart POST, and adds app identification headers. enviar blocks a second
 * send while one is running and skips sending when the device is offline; startComm then creates a
 * fresh BaseAsyncHttpResponseHandler, and callService builds and fires the request. The handler
 * calls back into progress, hideProgress, verificarErros and callService. The client, dialog and
 * base URL are static and shared by all instances, while running, retry settings and the callback
 * belong to each instance.
 */
package br.com.solnevik.taxi.drivermachine.servico.core;

import android.app.ProgressDialog;
import android.content.Context;
import android.widget.Toast;

import br.com.solnevik.taxi.drivermachine.R;
import br.com.solnevik.taxi.drivermachine.obj.DefaultObj;
import br.com.solnevik.taxi.drivermachine.obj.shared.TaxiSetupObj;
import br.com.solnevik.taxi.drivermachine.util.ManagerUtil;
import br.com.solnevik.taxi.drivermachine.util.Util;

import com.crashlytics.android.Crashlytics;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntityBuilder;
import org.apache.http.entity.mime.content.ByteArrayBody;
import org.apache.http.params.BasicHttpParams;

/**
 * Classe abstrata cujo objetivo é comunicar cada necessidade de Comunicacao com o servidor em um objeto
 */
public abstract class CoreCommJ {

    /**
     * Static lock so that instances showing and hiding the shared dialog do not interleave.
     */
    private static final Object syncObj = new Object();

    /**
     * Timeout in milliseconds (20 seconds), applied when the shared client is built.
     */
    private static final int TIMEOUT = 20000;

    /**
     * One client for all instances, created by the first constructor that finds it null.
     */
    protected static AsyncHttpClient client;
    /**
     * The single progress dialog; progress hides any dialog still showing before it creates a new
     * one.
     */
    protected static ProgressDialog pd;

    /**
     * Base address placed before url_service. It is loaded from Util.getURL by the first
     * constructor that finds it empty.
     */
    protected static String URL =  "";
    /**
     * Joins a field name and its message in verificarErros; the handler splits on the first
     * occurrence.
     */
    public static String SEPARATOR_STRING = " - ";

    protected final Context ctx;
    protected final BaseCallback callback;

    /**
     * Refilled by prepareToSend on each callService, so every retry reads the subclass's current
     * values.
     */
    protected Map<String, Object> parametrosEntrada;
    protected abstract Serializable prepareToReceive(String dados);
    protected abstract Map<String, Object> prepareToSend();

    private boolean show_progress;
    /**
     * Replaced in the constructor by Util.getMaxCommRetries and copied by each new handler.
     */
    private int maxRetries = 3;//valor default

    /**
     * Replaced on every startComm; getRetryCounter reads it.
     */
    protected AsyncHttpResponseHandler responseHandler = null;
    /**
     * True sends a GET and false a multipart POST. It also decides whether network failures are
     * retried.
     */
    protected boolean getProtocol;

    private boolean showErrorMessage = true;
    /**
     * Set when a send starts and cleared when the request ends; enviar refuses to send while it is
     * true.
     */
    protected boolean running = false;

    private boolean cancelable = false;

    /**
     * Rota do servico
     */
    protected String url_service = null;

    /**
     * Chave de identificacao para multi-usuario (usuario que esta logado no momento)
     */
    protected String email = null;

    //Determina se faz retry independete do getProtocol ser true ou false
    private boolean forceRetry = false;

    //Abstrai a mensagem de erro quando houver
    private String mensagemFalha = "";

    public void setShowProgress(boolean show_progress) {
        this.show_progress = show_progress;
    }

    public void setProgressCancelable(boolean cancelable) {
        this.cancelable = cancelable;
    }

    public boolean isRunning() {
        return running;

    }

    /**
     * Only handlers created afterwards see this, since each handler copies the limit when it is
     * built.
     */
    public void setNoRetries() {
        maxRetries = 0;
    }

    public int getMaxRetries() {
        return maxRetries;
    }

    /**
     * Replaces the client shared by every instance.
     */
    public static void buildClient() {
        client = new AsyncHttpClient();
        client.setTimeout(TIMEOUT);
    }

    /**
     * Zero before the first send; otherwise the current handler's count, which progress uses to
     * pick its message.
     */
    protected int getRetryCounter() {
        if( responseHandler != null ){
            return ((BaseAsyncHttpResponseHandler)responseHandler).getRetryCounter();
        }
        return 0;
    }

    /**
     * Constructor
     * @param ctx Context
     */
    public CoreCommJ(Context ctx, BaseCallback callback) {

        this.ctx = ctx;
        // Runs the TLS setup on each construction. Its static state limits the provider install to
        // calls before the first successful init.
        BugFixerSSLPriorAndroid6.doFix(ctx.getApplicationContext());

        if( Util.ehVazio(URL) ) {
            URL = Util.getURL(ctx.getApplicationContext());
        }

        this.callback = callback;
        this.url_service = "";
        // Defaults to GET; the four-argument constructor can change it.
        this.getProtocol = true;

        maxRetries = Util.getMaxCommRetries(ctx.getApplicationContext());

        if( client == null ) {
            buildClient();
        }

        this.running = false;
    }

    public CoreCommJ(Context ctx, BaseCallback callback, String url_service, boolean getProtocol) {
        this(ctx, callback);
        this.url_service = url_service;
        this.getProtocol = getProtocol;
    }

    /**
     * Returns true when the request was started, and also when the device is offline, in which
     * case a toast is shown instead. Returns false when a send is already running or starting it
     * threw, with the reason stored in mensagemFalha.
     */
    protected boolean enviar() {
        mensagemFalha = "";
        try{

            if( !running ) {
                if ( ManagerUtil.isDeviceOnline(ctx) ) {
                    startComm();
                } else {
                    Util.dlog("Disparo de serviço com -------- DISPOSITIVO OFFLINE --------");
                    Toast.makeText(ctx, R.string.deviceNotOnline, Toast.LENGTH_SHORT).show();
                    return true;
                }
            }else{
                Util.dlog(this.getClass().getCanonicalName() + "\n-------- SERVIÇO JÁ RODANDO, NÃO SERÁ ACIONADO NOVAMENTE  --------");
                mensagemFalha = "Serviço já rodado, não será acionado novamente";
                return false;
            }

            return true;
        }catch(Exception ex){
            // Nothing was sent, so a later enviar may try again.
            running = false;
            mensagemFalha = "Exception(" + System.currentTimeMillis() + "): " + ex.toString();
            Crashlytics.setString("Exception", mensagemFalha);
            Crashlytics.logException(ex);
            return false;
        }
    }

    protected String getProgressMessage(){
        return null;
    }

    /**
     * Hides any shown dialog and builds a new one on each attempt, under the shared lock. The
     * message is getProgressMessage or the default wait text. On a retry (counter above zero) the
     * slow-connection text is used, added on a new line after getProgressMessage when a subclass
     * supplies one. Errors while showing the dialog are ignored.
     */
    protected void progress() {
        if( show_progress ) {
            synchronized(syncObj) {
                hideProgress();
                String titulo = ctx.getResources().getString(R.string.tituloEnviando);
                String mensagem = null;

                if (getRetryCounter() > 0) {
                    mensagem = getProgressMessage() != null? getProgressMessage()+"\n"+ctx.getResources().getString(R.string.internetRuim) : ctx.getResources().getString(R.string.internetRuim);
                }else{
                    mensagem = getProgressMessage() == null ? ctx.getResources().getString(R.string.mensagemAguarde) : getProgressMessage();
                }
                try {
                    pd = new ProgressDialog(ctx, ProgressDialog.THEME_TRADITIONAL);
                    pd.setTitle(titulo);
                    pd.setMessage(mensagem);
                    pd.setIndeterminate(true);
                    pd.setCancelable(cancelable);
                    pd.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                    pd.show();
                } catch( Throwable tr ) {}
            }
        }
    }

    /**
     * Does nothing when this instance does not show progress, even if another instance's dialog is
     * open.
     */
    public void hideProgress() {
        if( show_progress ) {
            synchronized(syncObj) {
                if( pd != null ) {
                    try
                    {
                        pd.dismiss();
                    }
                    catch( Exception e ){}
                    pd = null;
                }
            }
        }
    }

    /**
     * Verifica se houveram erros no objeto retornado pela requisicao
     */
    protected String verificarErros(Serializable response) {
        // Returns null when the reply has no errors. For a DefaultObj, the first validation error
        // wins, as field, separator and message. Otherwise the first plain error is returned, or
        // the internetNOK text when an array is present but has no entries. A reply that is not a
        // DefaultObj, including null, gives internetNOK.
        if( response instanceof DefaultObj ) {
            DefaultObj retorno = (DefaultObj)response;
            if( retorno.getValidationErrors() != null || retorno.getErros() != null ) {
                if( retorno.getValidationErrors() != null && retorno.getValidationErrors().length>0 ) {
                    return retorno.getValidationErrors()[0].getField() + SEPARATOR_STRING + retorno.getValidationErrors()[0].getMessage();
                }
                else if( retorno.getErros() != null && retorno.getErros().length>0 ) {
                    return retorno.getErros()[0];
                }
                else {
                    return ctx.getResources().getString(R.string.internetNOK);
                }
            }
        }
        else {
            return ctx.getResources().getString(R.string.internetNOK);
        }
        return null;
    }

    protected void setGetProtocol(boolean getProtocol) {
        this.getProtocol = getProtocol;
    }

    protected void addParam(Map<String, Object> parametrosEntrada, String nomeParam, Object valor) {
        // Skips empty strings and null values, so absent keys are simply not sent.
        if( valor instanceof String ? !Util.ehVazio((String)valor) : valor != null ) {
            parametrosEntrada.put(nomeParam, valor);
        }
    }

    /**
     * Subclasses may override this to supply their own handler; the default copies forceRetry into
     * the one it creates.
     */
    protected AsyncHttpResponseHandler getAsyncHttpResponseHandler() {
        BaseAsyncHttpResponseHandler responseHandler = new BaseAsyncHttpResponseHandler(this);
        responseHandler.setForceRetry(forceRetry);
        return responseHandler;
    }

    /**
     * Sets running before sending and creates a new handler, so each send starts with a zero retry
     * count. Retries call callService directly and reuse this handler.
     */
    protected void startComm() {
        running = true;
        responseHandler = getAsyncHttpResponseHandler();

        callService();
    }

    /**
     * Used for both the first send and every retry.
     */
    protected void callService() {
        parametrosEntrada = prepareToSend();
        if( getProtocol ) {
            doGet();
        }
        else {
            doPost();
        }
    }

    /**
     * The HttpPost only gathers headers; the request goes through the shared client with a
     * multipart body. For the lite app key, the Email-Key header carries the stored login, which
     * is loaded when email is unset and the user is logged in.
     */
    protected void doPost() {
        HttpPost post = new HttpPost(URL + url_service);

        post.addHeader("Accept-Language", "pt-BR,pt;q=0.8,en-US;q=0.6,en;q=0.4");
        post.addHeader("App-Key", Util.getAppKey(ctx.getApplicationContext()));
        post.addHeader("App-Version", ManagerUtil.getAppVersion(ctx));
        post.addHeader("App-Type", "M");
        post.addHeader("App-Flags", "D");
        if( Util.getAppKey(ctx).equalsIgnoreCase(ctx.getString(R.string.app_key_lite)) ) {
            if( email == null ) {
                TaxiSetupObj obj = TaxiSetupObj.carregar(ctx);
                if(obj.getLogado()){
                    email = obj.getLogin();
                }
            }
            post.addHeader("Email-Key", email);
        }

        post.setParams(setHTTPParameters());
        MultipartEntityBuilder builder = MultipartEntityBuilder.create();
        builder.setMode(HttpMultipartMode.BROWSER_COMPATIBLE);
        builder.setCharset(Charset.forName("UTF-8"));

        for ( String key : parametrosEntrada.keySet() ) {

            // The foto parameter must be a byte array and is sent as a file part named imagem.jpg.
            // Every other value is sent as the UTF-8 bytes of its toString.
            if( key.equals("foto") ){
                byte [] buffer = (byte[])parametrosEntrada.get(key);
                ByteArrayBody body = new ByteArrayBody(buffer,"imagem.jpg");
                builder.addPart(key, body);
            }else {
                try {
                    builder.addBinaryBody(key, parametrosEntrada.get(key).toString().getBytes("UTF-8"));
                } catch (UnsupportedEncodingException e) {
                }
            }
        }
        HttpEntity httpEntity = builder.build();
        client.post(ctx,URL + url_service, post.getAllHeaders(), httpEntity, null, responseHandler);
    }

    /**
     * Each parameter becomes its toString text; an unset map gives an empty query.
     */
    protected RequestParams getRequestParams() {
        RequestParams rq = new RequestParams();

        if( parametrosEntrada != null ) {
            for( String key : parametrosEntrada.keySet() ) {
                // RequestParams URL-encodes the values itself when the query is built.
                rq.put(key, parametrosEntrada.get(key).toString());
            }
        }

        return rq;
    }

    /**
     * Uses the same headers as doPost. The HttpGet only collects them, and the parameters travel
     * as the query string.
     */
    protected void doGet() {
        RequestParams params = getRequestParams();

        HttpGet get = new HttpGet();
        get.addHeader("Accept-Language", "pt-BR,pt;q=0.8,en-US;q=0.6,en;q=0.4");
        get.addHeader("App-Key", Util.getAppKey(ctx) );
        get.addHeader("App-Version", ManagerUtil.getAppVersion(ctx));
        get.addHeader("App-Type", "M");
        get.addHeader("App-Flags", "D");
        if( Util.getAppKey(ctx).equalsIgnoreCase(ctx.getString(R.string.app_key_lite)) ) {
            if( email == null ) {
                TaxiSetupObj obj = TaxiSetupObj.carregar(ctx);
                if(obj.getLogado()){
                    email = obj.getLogin();
                }
            }
            get.addHeader("Email-Key", email );
        }

        Util.dlog("GET --- " + getClass().getCanonicalName());

        client.get(ctx.getApplicationContext(), URL + url_service, get.getAllHeaders(), params, responseHandler);

    }

    /**
     * Hook for subclasses; the default adds no parameters to the POST.
     */
    protected BasicHttpParams setHTTPParameters() {
        return new BasicHttpParams();
    }

    public boolean canShowErrorMessage() {
        return showErrorMessage;
    }

    public void setShowErrorMessage(boolean showErrorMessage) {
        this.showErrorMessage = showErrorMessage;
    }

    public abstract boolean enviar( DefaultObj objeto );

    public void setEmail(String email) {
        this.email = email;
    }

    public String getEmail() {
        return this.email;
    }

    public void setForceRetry(boolean forceRetry) {
        this.forceRetry = forceRetry;
    }

    /**
     * Reset by each enviar and filled only when enviar returns false.
     */
    public String getMensagemFalha() {
        return mensagemFalha;
    }

    public void setMensagemFalha(String mensagemFalha) {
        this.mensagemFalha = mensagemFalha;
    }
}
