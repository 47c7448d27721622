/*
 * Tells the server at solicitacao20/rejeitada that the driver rejected a ride request, with no
 * progress display. Only taxista_id and the request id are sent; the sibling services also send
 * user_id. The JSON reply is parsed into a RejeitarCorridaObj that replaces the stored request
 * object.
 */
package br.com.solnevik.taxi.drivermachine.servico;

import android.content.Context;

import br.com.solnevik.taxi.drivermachine.obj.DefaultObj;
import br.com.solnevik.taxi.drivermachine.obj.json.RejeitarCorridaObj;
import br.com.solnevik.taxi.drivermachine.servico.core.CoreCommJ;
import br.com.solnevik.taxi.drivermachine.servico.core.ICallback;

import com.google.gson.Gson;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class RejeitarCorridaService extends CoreCommJ {

	private static final String URL = "solicitacao20/rejeitada";
	
	private static final String TAXI_ID = "taxista_id";
	private static final String SOLICITACAO_ID = "id";
	
	private RejeitarCorridaObj objeto;
	
	public RejeitarCorridaService(Context c, ICallback callback) {
		super(c, callback, URL, false);
        setShowProgress(false);
    }

	@Override
	protected Map<String, Object> prepareToSend() {
		Map<String, Object> map = new HashMap<>();
		addParam(map, TAXI_ID, objeto.getTaxista_id());
		addParam(map, SOLICITACAO_ID, objeto.getId());
		return map;
	}

	@Override
	protected Serializable prepareToReceive(String result) {
		RejeitarCorridaObj obj = new Gson().fromJson(result, RejeitarCorridaObj.class);
		objeto = obj;
		return objeto;
	}
	
	@Override
	public boolean enviar(DefaultObj obj) {
		// The object must be stored first, because prepareToSend reads its taxista_id and id.
		objeto = (RejeitarCorridaObj)obj;
		return super.enviar();
	}

}
