// Stand-in for MPAndroidChart's old ColorTemplate: one colour list per data set, used in turn
// for its entries.
package com.github.mikephil.charting.utils;

import android.graphics.Color;

import java.util.ArrayList;

public class ColorTemplate {

	private final ArrayList<ArrayList<Integer>> colors = new ArrayList<ArrayList<Integer>>();

	public void addDataSetColors(ArrayList<Integer> dataSetColors) {
		colors.add(dataSetColors);
	}

	public int getColor(int dataSet, int index) {
		if (dataSet >= colors.size() || colors.get(dataSet).isEmpty())
			return Color.GRAY;
		ArrayList<Integer> c = colors.get(dataSet);
		return c.get(index % c.size());
	}
}
