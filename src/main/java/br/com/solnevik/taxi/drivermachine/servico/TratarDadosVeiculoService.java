/*
 * Saves a driver's vehicle data. It sends the user id, the driver id and the vehicle object as
 * JSON text, shows a vehicle-confirmation progress message, and parses the reply into
 * TratarDadosVeiculoObj. enviar stores the object, prepareToSend builds the parameters, and
 * prepareToReceive replaces objeto with the response.
 */
package br.com.solnevik.taxi.drivermachine.servico;

import android.content.Context;
import android.util.Log;

import br.com.solnevik.taxi.drivermachine.R;
import br.com.solnevik.taxi.drivermachine.obj.DefaultObj;
import br.com.solnevik.taxi.drivermachine.obj.json.TratarDadosVeiculoObj;
import br.com.solnevik.taxi.drivermachine.servico.core.CoreCommJ;
import br.com.solnevik.taxi.drivermachine.servico.core.ICallback;

import com.google.gson.Gson;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class TratarDadosVeiculoService extends CoreCommJ {

	private static final String URL = "taxista/veiculo";

	private static final String USER_ID = "user_id";
	/**
	 * The driver's identifier is sent under the key "id" and comes from objeto.getId().
	 */
	private static final String TAXI_ID = "id";
	private static final String VEICULO = "veiculo";

	private TratarDadosVeiculoObj objeto;

	public TratarDadosVeiculoService(Context context, ICallback callback) {
		super(context, callback, URL, false);

		setShowProgress(true);
	}

	@Override
	protected String getProgressMessage() {
		return ctx.getResources().getString(R.string.confirmandoVeiculo);
	}

	@Override
	protected Serializable prepareToReceive(String response) {
		Gson g = new Gson();
		objeto = g.fromJson(response, TratarDadosVeiculoObj.class);

		return objeto;
	}

	@Override
	protected Map<String, Object> prepareToSend() {
		Gson g = new Gson();
		Map<String, Object> params = new HashMap<String, Object>();

		addParam(params, USER_ID, objeto.getUser_id());
		addParam(params, TAXI_ID, objeto.getId());
		addParam(params, VEICULO, g.toJson(objeto.getVeiculo()));
		// Writes the whole parameter map, both ids and the vehicle JSON included, to the log at
		// error level on every send.
		Log.e("veiculo taxista--->",params.toString());
		return params;
	}

	@Override
	public boolean enviar(DefaultObj object) {
		objeto = (TratarDadosVeiculoObj) object;
		return super.enviar();
	}

}
