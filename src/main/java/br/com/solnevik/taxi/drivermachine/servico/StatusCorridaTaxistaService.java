/*
 * Polls the status of a ride request for a driver without showing progress. prepareToSend reads
 * the user, driver and request ids from objeto and also saves them in t_id, u_id and s_id.
 * prepareToReceive then parses the reply and writes those saved ids back onto the new object, so
 * the result always carries the ids of the request that was sent, whatever the response held in
 * those fields. enviar skips the call when the device is offline.
 */
package br.com.solnevik.taxi.drivermachine.servico;

import android.content.Context;

import br.com.solnevik.taxi.drivermachine.obj.DefaultObj;
import br.com.solnevik.taxi.drivermachine.obj.json.StatusCorridaTaxistaObj;
import br.com.solnevik.taxi.drivermachine.servico.core.CoreCommJ;
import br.com.solnevik.taxi.drivermachine.servico.core.ICallback;
import br.com.solnevik.taxi.drivermachine.util.ManagerUtil;

import com.google.gson.Gson;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class StatusCorridaTaxistaService extends CoreCommJ {

	private static final String URL = "solicitacao20/status";

	private static final String USER_ID = "user_id";
	private static final String SOLICITACAO_ID = "id";
	private static final String TAXI_ID = "taxista_id";

	private StatusCorridaTaxistaObj objeto;
	private boolean retry = false;

	/**
	 * These ids are remembered from the last prepareToSend; they stay null if a response is parsed
	 * before any request was prepared.
	 */
	private String t_id;
	private String u_id;
	private String s_id;

	public StatusCorridaTaxistaService(Context context, ICallback callback) {
		super(context, callback, URL, true);

		setShowProgress(false);
	}

	@Override
	protected Serializable prepareToReceive(String response) {
		Gson g = new Gson();
		objeto = g.fromJson(response, StatusCorridaTaxistaObj.class);
		
		objeto.setTaxista_id(t_id);
		objeto.setId(s_id);
		objeto.setUser_id(u_id);

		return objeto;
	}

	@Override
	protected Map<String, Object> prepareToSend() {
		Map<String, Object> params = new HashMap<String, Object>();
		addParam(params, USER_ID, objeto.getUser_id());
		addParam(params, TAXI_ID, objeto.getTaxista_id());
		addParam(params, SOLICITACAO_ID, objeto.getId());
		t_id = objeto.getTaxista_id();
		u_id = objeto.getUser_id();
		s_id = objeto.getId();
		return params;
	}

	@Override
	public boolean enviar(DefaultObj object) {

		// When offline this returns false before casting or storing the object, so objeto keeps
		// its previous value and no request starts.
		if (!ManagerUtil.isDeviceOnline(ctx)) {
			return false;
		}
		objeto = (StatusCorridaTaxistaObj) object;
		return super.enviar();
	}

}
