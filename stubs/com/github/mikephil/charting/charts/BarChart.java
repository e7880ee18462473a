// Stand-in for MPAndroidChart's old BarChart: a bar per entry scaled to the largest, in the
// entry's colour; a tap on a bar reports its entry to the listener.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.utils.Highlight;
import com.github.mikephil.charting.utils.XLabels;
import com.github.mikephil.charting.utils.YLabels;

import java.util.ArrayList;

public class BarChart extends Chart {

	private final XLabels xLabels = new XLabels();
	private final YLabels yLabels = new YLabels();

	public BarChart(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public XLabels getXLabels() {
		return xLabels;
	}

	public YLabels getYLabels() {
		return yLabels;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		ArrayList<Integer> colors = new ArrayList<Integer>();
		ArrayList<Entry> entries = entries(colors);
		float max = 0;
		for (Entry e : entries)
			max = Math.max(max, e.getVal());
		if (max <= 0)
			return;
		float slot = (float) getWidth() / entries.size(), h = getHeight();
		for (int i = 0; i < entries.size(); i++) {
			paint.setColor(colors.get(i));
			float top = h - Math.max(0, entries.get(i).getVal()) / max * h * 0.95f;
			canvas.drawRect(slot * (i + 0.15f), top, slot * (i + 0.85f), h, paint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		ArrayList<Entry> entries = entries(null);
		if (listener == null || entries.isEmpty())
			return super.onTouchEvent(event);
		if (event.getAction() == MotionEvent.ACTION_UP) {
			int i = (int) (event.getX() * entries.size() / getWidth());
			Entry e = entries.get(Math.max(0, Math.min(i, entries.size() - 1)));
			listener.onValuesSelected(new Entry[] { e }, new Highlight[] { new Highlight(e.getXIndex()) });
		}
		return true;
	}

	/**
	 * Ignored here, whereas MPAndroidChart's BarChart stops drawing its x-axis labels when given
	 * false.
	 */
	public void setDrawXLabels(boolean draw) {
	}

	public void setDrawYLabels(boolean draw) {
	}

	public void set3DEnabled(boolean enabled) {
	}

	public void setMaxVisibleValueCount(int count) {
	}

	public void setValueDigits(int digits) {
	}

	public void setYLabelCount(int count) {
	}

	/**
	 * Ignored here, whereas in MPAndroidChart this turns on zooming both axes together with a
	 * pinch.
	 */
	public void setPinchZoom(boolean enabled) {
	}

	public void setUnit(String unit) {
	}
}
