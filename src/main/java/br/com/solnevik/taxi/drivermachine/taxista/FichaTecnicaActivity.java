/*
 * Shows a one-text summary of the ride currently stored in SolicitacaoSetupObj, but only when the
 * caller passes that same ride's id in the intent.
 */
package br.com.solnevik.taxi.drivermachine.taxista;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import br.com.solnevik.taxi.drivermachine.BaseFragmentActivity;
import br.com.solnevik.taxi.drivermachine.R;
import br.com.solnevik.taxi.drivermachine.obj.shared.SolicitacaoSetupObj;
import br.com.solnevik.taxi.drivermachine.util.Util;

/**
 * Ficha técnica da corrida dada: passageiro, partida, destino e pagamento.
 */
public class FichaTecnicaActivity extends BaseFragmentActivity {

    /**
     * Extra key for the ride id the caller wants shown; it must equal the stored request's id.
     */
    public static final String INTENT_SOLICITACAO_ID = "INTENT_SOLICITACAO_ID";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ficha_tecnica);

        ((TextView) findViewById(R.id.txtHeader)).setText(R.string.fichaTecnica);
        findViewById(R.id.btnContinueHeader).setVisibility(View.GONE);
        Button btnBackHeader = findViewById(R.id.btnBackHeader);
        btnBackHeader.setText(R.string.voltar);
        btnBackHeader.setOnClickListener(v -> finish());

        SolicitacaoSetupObj sol = SolicitacaoSetupObj.carregar(this);
        String id = getIntent().getStringExtra(INTENT_SOLICITACAO_ID);
        // A missing extra, or the id of any other ride, closes the screen, since only the stored
        // ride's data is available here.
        if (id == null || !id.equals(sol.getSolicitacaoID())) {
            finish();
            // finish does not end onCreate, so this return keeps the text from being built for the
            // wrong ride.
            return;
        }
        ((TextView) findViewById(R.id.txtFichaTecnica)).setText(getString(R.string.fichaTecnicaTexto, id, sol.getNome(),
                sol.getEndereco().getFormatedEnderecoPartida(), sol.getEndereco().getFormatedEnderecoDesejado(),
                Util.formatTipoPagamento(sol.getTipo_pagamento_tipo(), sol.getEmpresa(), sol.getPerc_desconto(), this)));
    }
}
