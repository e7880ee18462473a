// Stand-in for MPAndroidChart's OnChartValueSelectedListener.
package com.github.mikephil.charting.interfaces;

import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.utils.Highlight;

public interface OnChartValueSelectedListener {
	void onValuesSelected(Entry[] values, Highlight[] highlights);

	void onNothingSelected();
}
