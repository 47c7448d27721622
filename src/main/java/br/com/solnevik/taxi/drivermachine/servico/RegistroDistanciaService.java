/*
 * Sends the distance recorded for a ride request to solicitacao/registroDistancia, with no
 * progress display. enviar stores the RegistroDistanciaObj, and prepareToSend reads user_id,
 * taxista_id, distancia and the request id from it. The parsed JSON reply then replaces the stored
 * object and is returned as the result.
 */
package br.com.solnevik.taxi.drivermachine.servico;

import android.content.Context;

import br.com.solnevik.taxi.drivermachine.obj.DefaultObj;
import br.com.solnevik.taxi.drivermachine.obj.json.RegistroDistanciaObj;
import br.com.solnevik.taxi.drivermachine.servico.core.CoreCommJ;
import br.com.solnevik.taxi.drivermachine.servico.core.ICallback;

import com.google.gson.Gson;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class RegistroDistanciaService extends CoreCommJ {

	private static final String URL = "solicitacao/registroDistancia";

	private static final String USER_ID = "user_id";
	private static final String TAXI_ID = "taxista_id";
	private static final String SOLICITACAO_ID = "id";
	private static final String DISTANCIA = "distancia";
	
	private RegistroDistanciaObj objeto;
	
	public RegistroDistanciaService(Context c, ICallback callback) {
		super(c, callback, URL, false);
        setShowProgress(false);
    }

	@Override
	protected Map<String, Object> prepareToSend() {
		Map<String, Object> map = new HashMap<>();
		addParam(map, USER_ID, objeto.getUser_id());
		addParam(map, TAXI_ID, objeto.getTaxista_id());
		addParam(map, DISTANCIA, objeto.getDistancia());
		// The request ID goes out under the key "id", not solicitacao_id.
		addParam(map, SOLICITACAO_ID, objeto.getId());
		return map;
	}

	@Override
	protected Serializable prepareToReceive(String result) {
		RegistroDistanciaObj obj = new Gson().fromJson(result, RegistroDistanciaObj.class);
		objeto = obj;
		return objeto;
	}

	@Override
	public boolean enviar(DefaultObj obj) {
		// The cast throws ClassCastException for any other DefaultObj. It must happen before
		// sending, because prepareToSend reads objeto.
		objeto = (RegistroDistanciaObj)obj;
		return super.enviar();
	}

}
