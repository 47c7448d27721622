/*
 * Asks the server to create a new ride request based on an existing one, given a user, the
 * existing request's id and a client. enviar keeps the passed object in objeto, prepareToSend
 * turns its three fields into parameters, and prepareToReceive parses the reply into the same type
 * and replaces objeto with it. Progress display is on.
 */
package br.com.solnevik.taxi.drivermachine.servico;

import android.content.Context;

import br.com.solnevik.taxi.drivermachine.obj.DefaultObj;
import br.com.solnevik.taxi.drivermachine.obj.json.SolicitarTaxiNovamenteObj;
import br.com.solnevik.taxi.drivermachine.servico.core.CoreCommJ;
import br.com.solnevik.taxi.drivermachine.servico.core.ICallback;

import com.google.gson.Gson;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class SolicitarTaxiNovamenteService extends CoreCommJ {

	private static final String URL_SOLICITAR_TAXI = "solicitacao/novaBaseadaExistente";
	private static final String USER_ID = "user_id";
	private static final String CLIENTE_ID = "cliente_id";
	
	private static final String SOLICITACAO_ID = "id";
	
	private SolicitarTaxiNovamenteObj objeto;

	public SolicitarTaxiNovamenteService(Context context, ICallback callback) {
		super(context, callback, URL_SOLICITAR_TAXI, false);

		setShowProgress(true);
	}

	@Override
	protected Serializable prepareToReceive(String response) {
		Gson g = new Gson();
		objeto = g.fromJson(response, SolicitarTaxiNovamenteObj.class);

		return objeto;
	}

	@Override
	protected Map<String, Object> prepareToSend() {
		Map<String, Object> params = new HashMap<String, Object>();

		addParam(params, USER_ID, objeto.getUser_id());
		// The existing request's identifier goes out under the plain key "id". Nothing here checks
		// the three values for null before they reach addParam.
		addParam(params, SOLICITACAO_ID, objeto.getId());
		addParam(params, CLIENTE_ID, objeto.getCliente_id());
		
		return params;
	}

	@Override
	public boolean enviar(DefaultObj object) {
		objeto = (SolicitarTaxiNovamenteObj) object;
		return super.enviar();
	}

}
