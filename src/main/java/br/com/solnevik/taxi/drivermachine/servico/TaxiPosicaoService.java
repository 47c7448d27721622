/*
 * Reports the driver's current position and trip readings to the server, one request per enviar
 * call, with no progress display. enviar stores the TaxiPosicaoObj in objeto and delegates to the
 * base class. prepareToSend maps the user and driver ids, the coordinates and the other readings
 * from objeto's getters into form parameters. prepareToReceive parses the reply as a
 * TaxiPosicaoObj, which becomes the new objeto.
 */
package br.com.solnevik.taxi.drivermachine.servico;

import android.content.Context;

import br.com.solnevik.taxi.drivermachine.obj.DefaultObj;
import br.com.solnevik.taxi.drivermachine.obj.json.TaxiPosicaoObj;
import br.com.solnevik.taxi.drivermachine.servico.core.CoreCommJ;
import br.com.solnevik.taxi.drivermachine.servico.core.ICallback;

import com.google.gson.Gson;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class TaxiPosicaoService extends CoreCommJ {

	private static final String URL = "taxi/posicao";

	private static final String USER_ID = "user_id";
	private static final String TAXI_ID = "taxista_id";

	/**
	 * These short keys are the names the server receives. Each pairs with one TaxiPosicaoObj
	 * getter in prepareToSend, so changing a constant's value changes the request format.
	 */
	private static final String LATITUDE = "lat";
	private static final String LONGITUDE = "lng";
	private static final String KM = "km";
	private static final String SEC = "sec";
	private static final String ACURACIA = "acu";
	private static final String VELOCIDADE = "vel";
	private static final String TEMPO_DECORRIDO = "ert";
	private static final String FLUXO = "fluxo";
	

	private TaxiPosicaoObj objeto;

	public TaxiPosicaoService(Context context, ICallback callback) {
		super(context, callback, URL, true);

		setShowProgress(false);
	}

	@Override
	protected Serializable prepareToReceive(String response) {
		Gson g = new Gson();
		objeto = g.fromJson(response, TaxiPosicaoObj.class);

		return objeto;
	}

	@Override
	protected Map<String, Object> prepareToSend() {
		Map<String, Object> params = new HashMap<String, Object>();
		// Each getter's value is passed to addParam as it is, with no rounding or unit conversion
		// here. The precision sent is whatever TaxiPosicaoObj holds.
		addParam(params, USER_ID, objeto.getUser_id());
		addParam(params, TAXI_ID, objeto.getTaxista_id());
		addParam(params, LATITUDE, objeto.getLatitude());
		addParam(params, LONGITUDE, objeto.getLongitude());
		addParam(params, KM, objeto.getKm());
		addParam(params, SEC, objeto.getSec());
		addParam(params, ACURACIA, objeto.getAcuracia());
		addParam(params, VELOCIDADE, objeto.getVelocidade() );
		addParam(params, TEMPO_DECORRIDO, objeto.getTempoDecorrido());
		addParam(params, FLUXO, objeto.getFluxo());
		return params;
	}

	@Override
	public boolean enviar(DefaultObj object) {
		objeto = (TaxiPosicaoObj) object;
		return super.enviar();
	}

}
