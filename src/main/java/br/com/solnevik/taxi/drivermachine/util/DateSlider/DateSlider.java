/*
 * A date-picking dialog built on a caller-supplied layout. The chosen date lives in mTime, a
 * private copy of the initial time. The DatePicker's change listener updates it and refreshes the
 * title, and OK hands a fresh copy to the listener before dismissing. Optional minimum and maximum
 * bounds are applied to the picker.
 */
package br.com.solnevik.taxi.drivermachine.util.DateSlider;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.widget.DatePicker;
import android.widget.TextView;

import br.com.solnevik.taxi.drivermachine.R;

import java.util.Calendar;

/**
 * Diálogo de escolha de data: o título acompanha a data escolhida e o botão OK a entrega ao
 * listener. O layout dado tem o título, o seletor de data e os botões OK e cancelar.
 */
public class DateSlider extends Dialog {

    public interface OnDateSetListener {
        void onDateSet(DateSlider view, Calendar selectedDate);
    }

    protected TextView mTitleText;
    private final int layoutId;
    private final OnDateSetListener onDateSetListener;
    /**
     * Only its year, month and day are changed, so the time of day taken from initialTime is kept.
     */
    private final Calendar mTime = Calendar.getInstance();
    private final Calendar minTime;
    private final Calendar maxTime;

    public DateSlider(Context context, int layoutId, OnDateSetListener callBack, Calendar initialTime) {
        this(context, layoutId, callBack, initialTime, null, null);
    }

    public DateSlider(Context context, int layoutId, OnDateSetListener callBack, Calendar initialTime, Calendar minTime, Calendar maxTime) {
        super(context);
        this.layoutId = layoutId;
        this.onDateSetListener = callBack;
        this.minTime = minTime;
        this.maxTime = maxTime;
        // Copies the instant, so later changes to the caller's initialTime do not reach the
        // dialog.
        mTime.setTimeInMillis(initialTime.getTimeInMillis());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(layoutId);
        mTitleText = findViewById(R.id.dateSliderTitleText);

        DatePicker picker = findViewById(R.id.dateSliderPicker);
        // Either bound may be null, which leaves that side of the picker open.
        if (minTime != null) picker.setMinDate(minTime.getTimeInMillis());
        if (maxTime != null) picker.setMaxDate(maxTime.getTimeInMillis());
        picker.init(mTime.get(Calendar.YEAR), mTime.get(Calendar.MONTH), mTime.get(Calendar.DAY_OF_MONTH),
                (view, ano, mes, dia) -> {
                    // The picker's month is zero-based like Calendar's, so it passes straight
                    // through.
                    mTime.set(ano, mes, dia);
                    setTitle();
                });

        findViewById(R.id.dateSliderOkButton).setOnClickListener(v -> {
            // A null listener still lets OK close the dialog.
            if (onDateSetListener != null) onDateSetListener.onDateSet(this, getTime());
            dismiss();
        });
        findViewById(R.id.dateSliderCancelButton).setOnClickListener(v -> dismiss());
        setTitle();
    }

    /**
     * Mostra a data escolhida no título.
     */
    protected void setTitle() {
        // Before onCreate finds the view, no title is set.
        if (mTitleText != null) {
            Calendar time = getTime();
            // %te gives the day without padding, and %tm gives a two-digit month. Day 5 of the
            // third month therefore shows as 5/03/ followed by the four-digit year.
            mTitleText.setText(getContext().getString(R.string.dateSliderTitle) + String.format(": %te/%tm/%tY", time, time, time));
        }
    }

    /**
     * Returns a new Calendar on each call, so neither callers nor the listener can change mTime
     * through it.
     */
    public Calendar getTime() {
        Calendar copia = Calendar.getInstance();
        copia.setTimeInMillis(mTime.getTimeInMillis());
        return copia;
    }
}
