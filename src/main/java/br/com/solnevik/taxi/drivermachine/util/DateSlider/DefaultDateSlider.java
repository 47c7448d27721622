/*
 * Date picker dialog that only binds DateSlider to the defaultdateslider layout and keeps the
 * inherited title behaviour.
 */
package br.com.solnevik.taxi.drivermachine.util.DateSlider;

import android.content.Context;

import br.com.solnevik.taxi.drivermachine.R;

import java.util.Calendar;

/**
 * A default implementation for the {@link DateSlider}.
 */

public class DefaultDateSlider extends DateSlider {

	public DefaultDateSlider(Context context, OnDateSetListener callBack, Calendar initialTime) {
		super(context, R.layout.defaultdateslider, callBack, initialTime);
	}

	/**
	 * Forwards minTime and maxTime to the base constructor unchanged.
	 */
	public DefaultDateSlider(Context context, OnDateSetListener callBack, Calendar initialTime, Calendar minTime, Calendar maxTime) {
		super(context, R.layout.defaultdateslider, callBack, initialTime, minTime, maxTime);
	}
}
