package br.com.solnevik.taxi.drivermachine.taxista;

import android.content.Intent;
import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;

import br.com.solnevik.taxi.drivermachine.CadastroBaseFragmentActivity;
import br.com.solnevik.taxi.drivermachine.R;
import br.com.solnevik.taxi.drivermachine.obj.enumerator.StatusTaxiEnum;
import br.com.solnevik.taxi.drivermachine.obj.json.AutenticarTaxistaObj;
import br.com.solnevik.taxi.drivermachine.obj.json.EsqueciSenhaObj;
import br.com.solnevik.taxi.drivermachine.obj.shared.EmailListSetupObj;
import br.com.solnevik.taxi.drivermachine.obj.shared.TaxiSetupObj;
import br.com.solnevik.taxi.drivermachine.servico.AutenticarTaxistaService;
import br.com.solnevik.taxi.drivermachine.servico.EsqueciSenhaService;
import br.com.solnevik.taxi.drivermachine.util.ManagerUtil;
import br.com.solnevik.taxi.drivermachine.util.Util;

import com.google.firebase.iid.FirebaseInstanceId;

import java.util.Arrays;

/**
 * Login do taxista. Pede as permissões que o app exige e, com o login aceito, guarda a sessão e
 * abre a tela principal.
 */
public class LoginTaxistaActivity extends CadastroBaseFragmentActivity {

    private AutoCompleteTextView edtLogin;
    private EditText edtSenha;
    private AutenticarTaxistaService autenticarService;
    private EsqueciSenhaService esqueciSenhaService;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.login_taxista);

        edtLogin = findViewById(R.id.edtLogin);
        edtSenha = findViewById(R.id.edtSenha);
        edtLogin.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_dropdown_item_1line,
                new EmailListSetupObj(this).loadArray()));

        findViewById(R.id.btnLogin).setOnClickListener(v -> login());
        findViewById(R.id.btnEsqueciSenha).setOnClickListener(v -> esqueciSenha());
        findViewById(R.id.btnFaleConosco).setOnClickListener(v -> {
            Intent intent = new Intent(this, SobreTaxistaActivity.class);
            intent.putExtra(SobreTaxistaActivity.INTENT_CHECK_USER_LOGIN, false);
            startActivity(intent);
        });

        // The request is asynchronous, and the form stays usable while it is pending.
        if (!ManagerUtil.checkAppPermissions(this)) {
            requestPermissions(ManagerUtil.REQUIRED_PERMISSIONS, ManagerUtil.PERMISSION_REQUEST_CODE);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Hides any progress dialog so it does not outlive the window.
        if (autenticarService != null) autenticarService.hideProgress();
        if (esqueciSenhaService != null) esqueciSenhaService.hideProgress();
    }

    private void login() {
        // The login is trimmed but the password is not, so spaces in the password count.
        final String login = edtLogin.getText().toString().trim();
        final String senha = edtSenha.getText().toString();
        if (Util.ehVazio(login) || Util.ehVazio(senha)) {
            Util.showMessageAviso(this, R.string.camposObrigatorios);
            return;
        }
        // Created once and reused for every attempt.
        if (autenticarService == null) {
            // The reply is posted to h so the screen work runs there. A failed or unsuccessful
            // reply does nothing here.
            autenticarService = new AutenticarTaxistaService(this, (msgErro, resposta) -> h.post(() -> {
                if (resposta != null && ((AutenticarTaxistaObj) resposta).isSuccess()) {
                    entrar((AutenticarTaxistaObj) resposta);
                }
            }));
        }
        // O token de push identifica este aparelho no servidor (user_id).
        FirebaseInstanceId.getInstance().getInstanceId().addOnSuccessListener(result -> {
            // Runs only when the token request succeeds. If it fails, nothing is sent and no
            // message is shown.
            AutenticarTaxistaObj obj = new AutenticarTaxistaObj();
            obj.setUser_id(result.getToken());
            obj.setLogin(login);
            obj.setSenha(senha);
            obj.setImei(ManagerUtil.getIMEI(this));
            obj.setVersao(ManagerUtil.getAppVersion(this));
            autenticarService.enviar(obj);
        });
    }

    /**
     * Guarda a sessão do taxista e segue para a tela principal.
     */
    private void entrar(AutenticarTaxistaObj resposta) {
        // The session is saved with logado true before the main screen starts, so that screen
        // finds the taxista logged in.
        AutenticarTaxistaObj.AutenticarTaxistaJson dados = resposta.getResponse();
        TaxiSetupObj taxi = TaxiSetupObj.carregar(this);
        taxi.setLogin(resposta.getLogin());
        taxi.setTaxistaID(dados.getTaxista_id());
        taxi.setStatus(StatusTaxiEnum.getEnumData(dados.getStatus()));
        taxi.setModelo(dados.getModelo());
        taxi.setPlaca(dados.getPlaca());
        taxi.setVeiculoConfirmado(dados.getVeiculo_confirmado());
        taxi.setLogado(true);
        taxi.salvar(this);

        EmailListSetupObj emails = new EmailListSetupObj(this);
        // The login is added to the autocomplete list only if it is not already there.
        if (!Arrays.asList(emails.loadArray()).contains(resposta.getLogin())) emails.addEmail(resposta.getLogin());

        Intent intent = new Intent(this, MainTaxistaActivity.class);
        intent.putExtra("br.com.solnevik.drivermachine.MainTaxistaActivity", true);
        startActivity(intent);
        // finish keeps Back from returning to the login screen.
        finish();
    }

    /**
     * Needs only the login. The password field is ignored.
     */
    private void esqueciSenha() {
        String login = edtLogin.getText().toString().trim();
        if (Util.ehVazio(login)) {
            Util.showMessageAviso(this, R.string.camposObrigatorios);
            return;
        }
        if (esqueciSenhaService == null) {
            esqueciSenhaService = new EsqueciSenhaService(this, (msgErro, resposta) -> h.post(() -> {
                if (resposta != null && ((EsqueciSenhaObj) resposta).isSuccess()) {
                    Util.showMessageAviso(this, R.string.esqueciSenhaEnviado);
                }
            }));
        }
        FirebaseInstanceId.getInstance().getInstanceId().addOnSuccessListener(result -> {
            EsqueciSenhaObj obj = new EsqueciSenhaObj();
            obj.setUser_id(result.getToken());
            obj.setLogin(login);
            esqueciSenhaService.enviar(obj);
        });
    }
}
