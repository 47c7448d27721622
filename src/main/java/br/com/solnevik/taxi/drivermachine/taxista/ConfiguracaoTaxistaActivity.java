/*
 * Settings screen that wires buttons to other activities and to logout. It binds a fixed table of
 * checkboxes to boolean entries in the default SharedPreferences. Each row of PREFERENCIAS gives
 * the view id, the key and the default used when the key was never saved. A change is written the
 * moment a box is toggled, with no separate save step.
 */
package br.com.solnevik.taxi.drivermachine.taxista;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import br.com.solnevik.taxi.drivermachine.BaseFragmentActivity;
import br.com.solnevik.taxi.drivermachine.R;

/**
 * Configurações do taxista: troca de senha, fale conosco, as personalizações de som e de ícones
 * e o logout.
 */
public class ConfiguracaoTaxistaActivity extends BaseFragmentActivity {

    /** Cada caixa grava a preferência de mesmo nome que PreferencesObj lê, com o mesmo padrão. */
    private static final Object[][] PREFERENCIAS = {
            {R.id.chkMaxVolume, "pref_max_volume", true},
            {R.id.chkFreqSound, "pref_freq_sound", false},
            {R.id.chkAlternateSound, "pref_alternate_sound", false},
            {R.id.chkPopMessage, "pref_pop_message", true},
            {R.id.chkFloatingWidget, "pref_floating_widget", true},
            {R.id.chkFloatingAlert, "pref_floating_alert", true},
            {R.id.chkAlertaPendencias, "pref_alerta_pendencias", true},
    };

    /**
     * The header reuses the common layout: the continue button is hidden and back simply finishes.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.configuracao_taxista);

        ((TextView) findViewById(R.id.txtHeader)).setText(R.string.configuracoes);
        findViewById(R.id.btnContinueHeader).setVisibility(View.GONE);
        Button btnBackHeader = findViewById(R.id.btnBackHeader);
        btnBackHeader.setText(R.string.voltar);
        btnBackHeader.setOnClickListener(v -> finish());

        findViewById(R.id.btnTrocarSenha).setOnClickListener(v -> startActivity(new Intent(this, TrocaSenhaActivity.class)));
        findViewById(R.id.btnFaleConosco).setOnClickListener(v -> startActivity(new Intent(this, SobreTaxistaActivity.class)));
        findViewById(R.id.btnSair).setOnClickListener(v -> logoutTaxista());

        // This is the app's default preference store, a different file from the SHARED_PREFS one
        // the shared objects use.
        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        for (Object[] pref : PREFERENCIAS) {
            final String chave = (String) pref[1];
            CheckBox chk = findViewById((Integer) pref[0]);
            // The initial check is set before the listener is attached, so loading the screen does
            // not trigger a write.
            chk.setChecked(prefs.getBoolean(chave, (Boolean) pref[2]));
            // chave is captured per row, and commit writes synchronously.
            chk.setOnCheckedChangeListener((botao, marcado) -> prefs.edit().putBoolean(chave, marcado).commit());
        }
    }
}
