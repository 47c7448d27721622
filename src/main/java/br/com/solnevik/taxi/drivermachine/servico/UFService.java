/*
 * Parses the bundled UF list into a UFObj and passes it to the callback synchronously inside
 * enviar. It never calls the base class's enviar, so no request is prepared or sent.
 */
package br.com.solnevik.taxi.drivermachine.servico;

import android.content.Context;

import br.com.solnevik.taxi.drivermachine.R;
import br.com.solnevik.taxi.drivermachine.obj.DefaultObj;
import br.com.solnevik.taxi.drivermachine.obj.json.UFObj;
import br.com.solnevik.taxi.drivermachine.servico.core.CoreCommJ;
import br.com.solnevik.taxi.drivermachine.servico.core.ICallback;
import br.com.solnevik.taxi.drivermachine.util.Util;

import com.google.gson.Gson;

import java.io.Serializable;
import java.util.Map;

public class UFService extends CoreCommJ {

	private static final String URL = "uf";

	private DefaultObj objeto;

	public UFService(Context context, ICallback callback) {
		super(context, callback, URL, true);

		setShowProgress(false);
	}

	@Override
	protected Serializable prepareToReceive(String response) {
		Gson g = new Gson();
		objeto = g.fromJson(response, UFObj.class);

		return objeto;
	}

	@Override
	public boolean enviar(DefaultObj object) {
		// The stored object is replaced at once by what prepareToReceive returns. The callback
		// gets null as its first argument along with the parsed UFObj, and enviar always reports
		// true. Malformed resource JSON makes Gson throw here.
		objeto = object;
		// The UF list comes from the bundled raw resource, not from the server
		((ICallback) callback).callback(null, prepareToReceive(Util.readRawData(ctx, R.raw.uf)));
		return true;
	}

	@Override
	protected Map<String, Object> prepareToSend() {
		// No parameters are built, since enviar never starts a server request.
		return null;
	}

}
