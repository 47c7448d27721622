/*
 * Asks the server for nearby taxis around a latitude and longitude for a user, with no progress
 * display. enviar stores the TaxiProximoObj in objeto. prepareToSend sends only the user id and
 * the two coordinates, and prepareToReceive parses the reply into a TaxiProximoObj that replaces
 * objeto.
 */
package br.com.solnevik.taxi.drivermachine.servico;

import android.content.Context;

import br.com.solnevik.taxi.drivermachine.obj.DefaultObj;
import br.com.solnevik.taxi.drivermachine.obj.json.TaxiProximoObj;
import br.com.solnevik.taxi.drivermachine.servico.core.CoreCommJ;
import br.com.solnevik.taxi.drivermachine.servico.core.ICallback;

import com.google.gson.Gson;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class TaxiProximoService extends CoreCommJ {

	/**
	 * Public interval constant worth 30 000 (1000 × 30), for callers that repeat this query. This
	 * class itself schedules nothing with it.
	 */
	public static final long REPEAT_TIME = 1000 * 30;

	private static final String URL = "taxi/proximos";

	private static final String USER_ID = "user_id";
	private static final String LATITUDE = "lat";
	private static final String LONGITUDE = "lng";

	private TaxiProximoObj objeto;

	public TaxiProximoService(Context context, ICallback callback) {
		super(context, callback, URL, true);

		setShowProgress(false);
	}

	@Override
	protected Serializable prepareToReceive(String response) {
		Gson g = new Gson();
		objeto = g.fromJson(response, TaxiProximoObj.class);

		return objeto;
	}

	@Override
	protected Map<String, Object> prepareToSend() {
		Map<String, Object> params = new HashMap<String, Object>();
		addParam(params, USER_ID, objeto.getUser_id());
		addParam(params, LATITUDE, objeto.getLatitude());
		addParam(params, LONGITUDE, objeto.getLongitude());
		return params;
	}

	@Override
	public boolean enviar(DefaultObj object) {
		objeto = (TaxiProximoObj) object;
		return super.enviar();
	}

}
