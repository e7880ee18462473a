// Stand-in for MPAndroidChart's old PieChart: a slice per entry by its share, in the entry's
// colour. Taps are not handled.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.util.AttributeSet;

import com.github.mikephil.charting.data.Entry;

import java.util.ArrayList;

public class PieChart extends Chart {

	public PieChart(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		ArrayList<Integer> colors = new ArrayList<Integer>();
		ArrayList<Entry> entries = entries(colors);
		float total = 0;
		for (Entry e : entries)
			total += Math.max(0, e.getVal());
		if (total <= 0)
			return;
		float r = Math.min(getWidth(), getHeight()) * 0.45f, cx = getWidth() / 2f, cy = getHeight() / 2f;
		RectF oval = new RectF(cx - r, cy - r, cx + r, cy + r);
		float start = -90;
		for (int i = 0; i < entries.size(); i++) {
			float sweep = Math.max(0, entries.get(i).getVal()) / total * 360;
			paint.setColor(colors.get(i));
			canvas.drawArc(oval, start, sweep, true, paint);
			start += sweep;
		}
	}

	public void setValueTypeface(Typeface typeface) {
	}

	public void setCenterTextTypeface(Typeface typeface) {
	}

	public void setUsePercentValues(boolean percent) {
	}

	public void setCenterText(String text) {
	}

	public void setCenterTextSize(float size) {
	}

	public void setHoleRadius(float radius) {
	}

	public void setTransparentCircleRadius(float radius) {
	}

	public void setSliceSpace(float space) {
	}

	public void setDrawCenterText(boolean draw) {
	}

	/**
	 * Ignored: this stub always draws full wedges with no hole, while MPAndroidChart's PieChart
	 * draws a centre hole unless this is set false.
	 */
	public void setDrawHoleEnabled(boolean enabled) {
	}

	public void setDrawXValues(boolean draw) {
	}

	public void setTouchEnabled(boolean enabled) {
	}
}
