/*
 * Date picker dialog that reuses DateSlider with the creditcarddateslider layout and shows only
 * the selected month and year in its title.
 */
package br.com.solnevik.taxi.drivermachine.util.DateSlider;

import android.content.Context;

import br.com.solnevik.taxi.drivermachine.R;

import java.util.Calendar;

public class CreditCardDateSlider extends DateSlider {

	@Override
	protected void setTitle() {
		// Leaves the title untouched while mTitleText is null.
		if (mTitleText != null) {
			Calendar time = getTime();
			// Both conversions read the same Calendar: %tB gives the full month name and %tY the
			// four-digit year, in the default locale.
			mTitleText.setText(getContext().getString(R.string.dateSliderTitle) +
					String.format(": %tB %tY", time, time));
		}
	}
	
	public CreditCardDateSlider(Context context, OnDateSetListener callBack,
			Calendar initialTime) {
		super(context, R.layout.creditcarddateslider, callBack, initialTime);
	}

	public CreditCardDateSlider(Context context, OnDateSetListener callBack,
								Calendar initialTime, Calendar minTime, Calendar maxTime) {

		super(context, R.layout.creditcarddateslider, callBack, initialTime, minTime, maxTime);

	}

}
