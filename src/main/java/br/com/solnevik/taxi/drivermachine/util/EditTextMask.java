/*
 * Builds a TextWatcher that reformats an EditText on every change. The digits typed are read as an
 * integer and shifted left by casasDecimais places. The result is shown with Util.formatarMoeda,
 * and the cursor is moved to the end.
 */
package br.com.solnevik.taxi.drivermachine.util;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

import java.math.BigDecimal;

/**
 * Máscara de valor: os dígitos digitados são lidos como centavos e mostrados no formato pt-BR
 * ("123456" → "1.234,56").
 */
public class EditTextMask {

    public static TextWatcher insert(final EditText editText, final int casasDecimais) {
        return new TextWatcher() {
            private boolean atualizando = false;

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The setText below fires this method again, and the flag makes that nested call
                // return at once.
                if (atualizando) return;
                String digitos = Util.extractOnlyNumbers(s.toString());
                String formatado = digitos.isEmpty() ? ""
                        : Util.formatarMoeda(new BigDecimal(digitos).movePointLeft(casasDecimais).doubleValue(), "");
                // An unchanged text returns early, which also leaves the cursor where the user put
                // it.
                if (formatado.equals(s.toString())) return;
                atualizando = true;
                editText.setText(formatado);
                editText.setSelection(formatado.length());
                atualizando = false;
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        };
    }
}
