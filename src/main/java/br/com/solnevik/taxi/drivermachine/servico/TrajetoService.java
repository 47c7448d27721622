/*
 * Fetches the route of a ride request, given a user id and a request id, with no progress display.
 * enviar stores the TrajetoObj, prepareToSend sends its two identifiers, and prepareToReceive
 * parses the reply into a TrajetoObj that replaces objeto.
 */
package br.com.solnevik.taxi.drivermachine.servico;

import android.content.Context;

import br.com.solnevik.taxi.drivermachine.obj.DefaultObj;
import br.com.solnevik.taxi.drivermachine.obj.json.TrajetoObj;
import br.com.solnevik.taxi.drivermachine.servico.core.CoreCommJ;
import br.com.solnevik.taxi.drivermachine.servico.core.ICallback;

import com.google.gson.Gson;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class TrajetoService extends CoreCommJ {

	private static final String URL_TRAJETO = "solicitacao/trajeto";

	private static final String USER_ID = "user_id";
	private static final String SOLICITACAO_ID = "id";

	private TrajetoObj objeto;

	public TrajetoService(Context context, ICallback callback) {
		super(context, callback, URL_TRAJETO, true);

		setShowProgress(false);
	}

	@Override
	protected Serializable prepareToReceive(String response) {
		Gson g = new Gson();
		objeto = g.fromJson(response, TrajetoObj.class);

		return objeto;
	}

	@Override
	protected Map<String, Object> prepareToSend() {
		Map<String, Object> params = new HashMap<String, Object>();

		addParam(params, USER_ID, objeto.getUser_id());
		// The request id goes out under the plain key "id". Nothing here checks it, so a null id
		// reaches addParam unchanged.
		addParam(params, SOLICITACAO_ID, objeto.getId());

		return params;
	}

	@Override
	public boolean enviar(DefaultObj object) {
		objeto = (TrajetoObj) object;
		return super.enviar();
	}

}
