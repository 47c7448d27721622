/*
 * Registers a driver. It sends the user id together with the whole driver record as one JSON
 * string, and parses the reply into TratarCadastrarTaxistaObj. enviar stores the object,
 * prepareToSend builds the two parameters, and prepareToReceive replaces objeto with the parsed
 * reply. It also supplies its own progress text, chosen by whether Util reports a moto-taxi setup.
 */
package br.com.solnevik.taxi.drivermachine.servico;

import android.content.Context;
import android.content.res.Resources;

import br.com.solnevik.taxi.drivermachine.R;
import br.com.solnevik.taxi.drivermachine.obj.DefaultObj;
import br.com.solnevik.taxi.drivermachine.obj.json.TratarCadastrarTaxistaObj;
import br.com.solnevik.taxi.drivermachine.servico.core.CoreCommJ;
import br.com.solnevik.taxi.drivermachine.servico.core.ICallback;
import br.com.solnevik.taxi.drivermachine.util.Util;

import com.google.gson.Gson;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class TratarCadastrarTaxistaService extends CoreCommJ {

	private static final String URL = "taxista";

	private static final String USER_ID = "user_id";
	private static final String TAXISTA = "taxista";

	private TratarCadastrarTaxistaObj objeto;

	public TratarCadastrarTaxistaService(Context context, ICallback callback) {
		super(context, callback, URL, false);

		setShowProgress(true);
	}

	@Override
	protected String getProgressMessage() {
		if (!Util.isMotoTaxi(ctx)) {
			Util.isTaxiExecutivo(ctx).booleanValue();
		}
		Resources resources;
		int messageId;
		// Moto-taxi setups get the moto-taxi registration message; every other setup, executive
		// taxi included, gets the regular taxi one.
		if (Util.isMotoTaxi(ctx)) {
			resources = ctx.getResources();
			messageId = R.string.cadastrandoMotoTaxista;
		} else {
			resources = ctx.getResources();
			messageId = R.string.cadastrandoTaxista;
		}
		return resources.getString(messageId);
	}

	@Override
	protected Serializable prepareToReceive(String response) {
		Gson g = new Gson();
		objeto = g.fromJson(response, TratarCadastrarTaxistaObj.class);

		return objeto;
	}

	@Override
	protected Map<String, Object> prepareToSend() {
		Gson g = new Gson();
		Map<String, Object> params = new HashMap<String, Object>();

		addParam(params, USER_ID, objeto.getUser_id());
		// Gson serializes the nested driver object, so the server receives it as one string
		// parameter rather than as separate fields.
		addParam(params, TAXISTA, g.toJson(objeto.getTaxista()));

		return params;
	}

	@Override
	public boolean enviar(DefaultObj object) {
		objeto = (TratarCadastrarTaxistaObj) object;
		return super.enviar();
	}

}
