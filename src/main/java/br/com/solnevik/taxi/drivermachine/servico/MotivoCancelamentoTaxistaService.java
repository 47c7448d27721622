/*
 * Requests the driver's cancellation reasons from the motivoCancelamento/taxista endpoint with
 * progress display enabled. The JSON reply is parsed into a MotivoCancelamentoObj, which is stored
 * and returned as the result.
 */
package br.com.solnevik.taxi.drivermachine.servico;

import android.content.Context;

import br.com.solnevik.taxi.drivermachine.obj.DefaultObj;
import br.com.solnevik.taxi.drivermachine.obj.json.MotivoCancelamentoObj;
import br.com.solnevik.taxi.drivermachine.servico.core.CoreCommJ;
import br.com.solnevik.taxi.drivermachine.servico.core.ICallback;

import com.google.gson.Gson;

import java.io.Serializable;
import java.util.Map;

public class MotivoCancelamentoTaxistaService extends CoreCommJ {

    private static final String URL_MOT_CANC_TAXISTA = "motivoCancelamento/taxista";
    private DefaultObj objeto;

    public MotivoCancelamentoTaxistaService(Context c, ICallback callback) {
        super(c, callback, URL_MOT_CANC_TAXISTA, true);
        setShowProgress(true);
    }

    @Override
    protected Map<String, Object> prepareToSend() {
        // No request parameters are built for this endpoint.
        return null;
    }

    @Override
    protected Serializable prepareToReceive(String result) {
        // The parsed reply replaces whatever object enviar stored in objeto.
        objeto = new Gson().fromJson(result, MotivoCancelamentoObj.class);
        return objeto;
    }

    public boolean enviar(DefaultObj obj) {
        // The object passed in stays in objeto until a reply replaces it.
        this.objeto = obj;
        return super.enviar();
    }
}
