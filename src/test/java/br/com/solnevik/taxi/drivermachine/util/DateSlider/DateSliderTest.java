/*
 * Opens each date slider on a bare Activity, sets its picker to 9 March 2027, presses OK and
 * checks the date handed to the listener.
 */
package br.com.solnevik.taxi.drivermachine.util.DateSlider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.DatePicker;
import android.widget.TextView;

import br.com.solnevik.taxi.drivermachine.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Calendar;

@RunWith(RobolectricTestRunner.class)
public class DateSliderTest {

    /**
     * Returns what the listener stored, so it relies on the OK click calling the listener before
     * performClick returns.
     */
    private Calendar escolher(DateSlider slider, Calendar[] escolhida) {
        slider.show();
        ((DatePicker) slider.findViewById(R.id.dateSliderPicker)).updateDate(2027, Calendar.MARCH, 9);
        slider.findViewById(R.id.dateSliderOkButton).performClick();
        return escolhida[0];
    }

    @Test
    public void cadaSeletorDevolveADataEscolhida() {
        Activity tela = Robolectric.buildActivity(Activity.class).setup().get();
        Calendar inicial = Calendar.getInstance();
        // The start date of 13 December 2026 differs from the one picked, so the asserts prove
        // that the picker's value came back.
        inicial.set(2026, Calendar.DECEMBER, 13);
        Calendar[] escolhida = new Calendar[1];

        DefaultDateSlider padrao = new DefaultDateSlider(tela, (view, data) -> escolhida[0] = data, inicial);
        Calendar data = escolher(padrao, escolhida);
        assertEquals(2027, data.get(Calendar.YEAR));
        assertEquals(Calendar.MARCH, data.get(Calendar.MONTH));
        assertEquals(9, data.get(Calendar.DAY_OF_MONTH));

        // Cleared so that a stale date from the first slider cannot satisfy the card slider's
        // checks.
        escolhida[0] = null;
        CreditCardDateSlider cartao = new CreditCardDateSlider(tela, (view, d) -> escolhida[0] = d, inicial);
        data = escolher(cartao, escolhida);
        assertEquals(Calendar.MARCH, data.get(Calendar.MONTH));
        // For the card slider only the month is checked directly; the year is checked at the end
        // of its title.
        assertTrue(((TextView) cartao.findViewById(R.id.dateSliderTitleText)).getText().toString().endsWith("2027"));
    }
}
