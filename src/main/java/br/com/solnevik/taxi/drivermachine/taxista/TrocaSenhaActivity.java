/*
 * Lets the driver change their password. The save button first runs validar, which requires all
 * three fields and checks that the new password matches its repetition. It then calls trocarSenha,
 * which builds a TrocarSenhaObj from the fields, the stored login and the FCM token, and sends it
 * through TrocarSenhaService. The service's reply is posted through a Handler before any dialog is
 * shown. Success shows a confirmation whose callback closes the screen. Failure shows the
 * service's error text, if there is one. onPause hides the service's progress indicator if a
 * request was started.
 */
package br.com.solnevik.taxi.drivermachine.taxista;

import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import br.com.solnevik.taxi.drivermachine.BaseFragmentActivity;
import br.com.solnevik.taxi.drivermachine.R;
import br.com.solnevik.taxi.drivermachine.obj.DefaultObj;
import br.com.solnevik.taxi.drivermachine.obj.json.TrocarSenhaObj;
import br.com.solnevik.taxi.drivermachine.obj.shared.FcmConfigObj;
import br.com.solnevik.taxi.drivermachine.obj.shared.TaxiSetupObj;
import br.com.solnevik.taxi.drivermachine.servico.TrocarSenhaService;
import br.com.solnevik.taxi.drivermachine.servico.core.ICallback;
import br.com.solnevik.taxi.drivermachine.util.Util;

import java.io.Serializable;

public class TrocaSenhaActivity extends BaseFragmentActivity {
	/**
	 * Created in onCreate on the main thread, so posted Runnables run on the UI thread whatever
	 * thread delivers the service callback.
	 */
	private Handler handler;
	// objetos da tela
	private EditText edtSenhaAtual, edtNovaSenha, edtRepetirSenha;
	// serviços
	private TrocarSenhaService trocarSenhaService;
	// dados do cadastro
	private TaxiSetupObj taxiObj;
	/**
	 * Supplies the token sent as user_id. It is loaded together with taxiObj in inicializarView,
	 * so both exist before the save button can be pressed.
	 */
	private FcmConfigObj configObj;

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		handler = new Handler();
		setContentView(R.layout.troca_senha);
		inicializarView();
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();
		// trocarSenhaService stays null until the first save attempt, hence the check.
		if (trocarSenhaService != null) {
			trocarSenhaService.hideProgress();
		}
	}

	private void inicializarView() {
		taxiObj = TaxiSetupObj.carregar(this);
		configObj = FcmConfigObj.carregar(this);
		final Button btnContinueHeader = findViewById(R.id.btnContinueHeader);
		btnContinueHeader.setVisibility(View.GONE);
		final Button btnBackHeader = findViewById(R.id.btnBackHeader);
		btnBackHeader.setText(R.string.voltar);
		btnBackHeader.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View v) {
				finish();
			}
		});
		final TextView txtHeader = findViewById(R.id.txtHeader);
		txtHeader.setText(R.string.troca_senha);
		final Button btnSalvarSenha = findViewById(R.id.btnSalvarSenha);
		btnSalvarSenha.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View v) {
				// The request is sent only after local validation passes, so the server never gets
				// an empty or mismatched pair.
				if (validar()) {
					trocarSenha();
				}
			}
		});
		edtSenhaAtual = findViewById(R.id.edtSenhaAtual);
		edtRepetirSenha = findViewById(R.id.edtRepetirSenha);
		edtNovaSenha = findViewById(R.id.edtNovaSenha);
	}

	protected boolean validar() {
		final String senhaAtual = edtSenhaAtual.getText().toString();
		final String novaSenha = edtNovaSenha.getText().toString();
		final String repetirSenha = edtRepetirSenha.getText().toString();
		// The empty check comes first, so three empty fields report camposObrigatorios rather than
		// a mismatch. With "abc" and "abc1" in the new and repeat fields, the second branch shows
		// senhasNaoBatem.
		if (Util.ehVazio(novaSenha) || Util.ehVazio(senhaAtual) || Util.ehVazio(repetirSenha)) {
			Util.showMessageAviso(TrocaSenhaActivity.this, R.string.camposObrigatorios);
			return false;
		} else if (!novaSenha.equals(repetirSenha)) {
			Util.showMessageAviso(TrocaSenhaActivity.this, R.string.senhasNaoBatem);
			return false;
		} else {
			return true;
		}
	}

	protected void trocarSenha() {
		// A new service and callback are created on each save, replacing the previous reference
		// that onPause uses.
		trocarSenhaService = new TrocarSenhaService(this, new ICallback() {
			@Override
			public void callback(final String msgErro, final Serializable resposta) {
				handler.post(new Runnable() {
					@Override
					public void run() {
						// A null reply or one whose isSuccess is false counts as failure. In that
						// case nothing is shown when msgErro is empty.
						if (resposta == null || !((DefaultObj) resposta).isSuccess()) {
							if (!Util.ehVazio(msgErro)) {
								Util.showMessageAviso(TrocaSenhaActivity.this, msgErro);
							}
						} else {
							// The screen closes only from the dialog's callback, so the user sees
							// the confirmation first.
							Util.showMessage(TrocaSenhaActivity.this, R.string.aviso, android.R.drawable.ic_dialog_info, R.string.senhaAlterada, new ICallback() {
								@Override
								public void callback(final String msgErro, final Serializable resposta) {
									finish();
								}
							});
						}
					}
				});
			}
		});
		// Monta o objeto json
		final TrocarSenhaObj objJson = new TrocarSenhaObj();
		objJson.setUser_id(configObj.getToken());
		// The repeated password is sent as confirmacao along with the new and current passwords.
		objJson.setConfirmacao(edtRepetirSenha.getText().toString());
		objJson.setLogin(taxiObj.getLogin());
		objJson.setNova_senha(edtNovaSenha.getText().toString());
		objJson.setSenha(edtSenhaAtual.getText().toString());
		trocarSenhaService.enviar(objJson);
	}
}
