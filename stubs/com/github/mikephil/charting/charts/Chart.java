// Common base of the MPAndroidChart BarChart and PieChart stand-ins: keeps the data, colours and
// listener it is given; the look-only settings are ignored.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.github.mikephil.charting.data.ChartData;
import com.github.mikephil.charting.data.DataSet;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.interfaces.OnChartValueSelectedListener;
import com.github.mikephil.charting.utils.ColorTemplate;

import java.util.ArrayList;

public abstract class Chart extends View {

	ChartData data;
	ColorTemplate colorTemplate = new ColorTemplate();
	OnChartValueSelectedListener listener;
	final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public Chart(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setData(ChartData data) {
		this.data = data;
		invalidate();
	}

	public void setColorTemplate(ColorTemplate colorTemplate) {
		this.colorTemplate = colorTemplate;
		invalidate();
	}

	public void setOnChartValueSelectedListener(OnChartValueSelectedListener listener) {
		this.listener = listener;
	}

	public void setDescription(String description) {
	}

	public void setDrawYValues(boolean draw) {
	}

	public void setDrawLegend(boolean draw) {
	}

	/** The entries of every data set in order; colors gets the colour of each. */
	ArrayList<Entry> entries(ArrayList<Integer> colors) {
		ArrayList<Entry> all = new ArrayList<Entry>();
		if (data == null)
			return all;
		ArrayList<DataSet> sets = data.getDataSets();
		for (int d = 0; d < sets.size(); d++) {
			ArrayList<Entry> e = sets.get(d).getEntries();
			for (int i = 0; i < e.size(); i++) {
				all.add(e.get(i));
				if (colors != null)
					colors.add(colorTemplate.getColor(d, i));
			}
		}
		return all;
	}
}
