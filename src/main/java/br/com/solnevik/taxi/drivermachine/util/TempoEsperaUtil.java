/*
 * Requests driver configuration through ConfiguracaoTaxistaService without a progress indicator
 * and caches the answer in static fields. The callback handles only a successful response: it
 * stores the whole object through the singleton and the getTempoEspera value through setTempo.
 * When no object arrives it logs msgErro. getData and getTempos return null until such a response
 * has been handled.
 */
package br.com.solnevik.taxi.drivermachine.util;

import android.content.Context;
import android.util.Log;

import br.com.solnevik.taxi.drivermachine.obj.json.ConfiguracaoObj;
import br.com.solnevik.taxi.drivermachine.servico.ConfiguracaoTaxistaService;
import br.com.solnevik.taxi.drivermachine.servico.core.ICallback;

import java.io.Serializable;

public class TempoEsperaUtil {

    private static ConfiguracaoObj configObj = null;
    private static TempoEsperaUtil instance = null;

    /**
     * Instance method writing a static field, so every caller shares one cached configuration.
     */
    public void setData(ConfiguracaoObj _configObj) {
        configObj = _configObj;
    }

    public static ConfiguracaoObj getData() {
        return configObj;
    }

    public synchronized static TempoEsperaUtil getInstance() {
        if (instance == null)  instance = new TempoEsperaUtil();
        return instance;
    }

    public static void setTempoEspera(Context context) {
        ConfiguracaoTaxistaService confService = new ConfiguracaoTaxistaService(context, new ICallback() {
            @Override
            public void callback(String msgErro, Serializable obj) {
                // A non-null reply without success is ignored silently, which leaves earlier
                // cached values in place.
                if (obj != null) {
                    ConfiguracaoObj objResposta = (ConfiguracaoObj) obj;
                    if (objResposta.isSuccess()) {
                        TempoEsperaUtil.getInstance().setData(objResposta);
                        setTempo(objResposta.getTempoEspera());
                    }
                } else {
                    // Concatenation turns a null msgErro into the text "null " rather than passing
                    // null.
                    Log.e("ERRO - CONFIGURACAO", msgErro + " ");
                }
            }
        });
        // An empty ConfiguracaoObj is the object handed to enviar.
        ConfiguracaoObj objConfig = new ConfiguracaoObj();
        confService.setShowProgress(false);
        confService.enviar(objConfig);
    }

    public static String getTempos() {
        return tempoEspera;
    }

    private static String tempoEspera;

    public static void setTempo(String tempos) {
        TempoEsperaUtil.tempoEspera = tempos;
    }
}
