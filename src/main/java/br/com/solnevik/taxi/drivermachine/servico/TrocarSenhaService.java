/*
 * Changes a driver's password, with progress shown. It sends the user id, login, current password,
 * new password and its confirmation, and parses the reply into TrocarSenhaObj. enviar stores the
 * object before the base class sends. prepareToSend reads it, and prepareToReceive overwrites it
 * with the response.
 */
package br.com.solnevik.taxi.drivermachine.servico;

import android.content.Context;

import br.com.solnevik.taxi.drivermachine.obj.DefaultObj;
import br.com.solnevik.taxi.drivermachine.obj.json.TrocarSenhaObj;
import br.com.solnevik.taxi.drivermachine.servico.core.CoreCommJ;
import br.com.solnevik.taxi.drivermachine.servico.core.ICallback;

import com.google.gson.Gson;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class TrocarSenhaService extends CoreCommJ {

	private static final String URL = "taxista/trocaSenha";

	private static final String USER_ID = "user_id";
	private static final String LOGIN = "login";
	private static final String SENHA = "senha_atual";
	private static final String NOVA_SENHA = "nova_senha";
	private static final String CONFIRMACAO_NOVA_SENHA = "confirmacao";

	private TrocarSenhaObj objeto;

	public TrocarSenhaService(Context context, ICallback callback) {
		super(context, callback, URL, false);

		setShowProgress(true);
	}

	@Override
	protected Serializable prepareToReceive(String response) {
		Gson g = new Gson();
		objeto = g.fromJson(response, TrocarSenhaObj.class);

		return objeto;
	}

	@Override
	protected Map<String, Object> prepareToSend() {
		Map<String, Object> params = new HashMap<String, Object>();

		addParam(params, USER_ID, objeto.getUser_id());
		addParam(params, LOGIN, objeto.getLogin());
		addParam(params, SENHA, objeto.getSenha());
		addParam(params, NOVA_SENHA, objeto.getNova_senha());
		// The confirmation is sent as given. Nothing here compares it with the new password, so a
		// mismatch reaches the server unchanged.
		addParam(params, CONFIRMACAO_NOVA_SENHA, objeto.getConfirmacao());

		return params;
	}

	@Override
	public boolean enviar(DefaultObj object) {
		objeto = (TrocarSenhaObj) object;
		return super.enviar();
	}

}
