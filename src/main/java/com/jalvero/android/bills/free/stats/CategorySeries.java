/*
 * Groups a set of category rows with the total of their amounts.
 */
package com.jalvero.android.bills.free.stats;

import java.util.ArrayList;
import java.util.List;

public class CategorySeries {

	public double sum;
	/**
	 * Starts as an empty list, so the no-argument constructor still gives a non-null items list.
	 */
	public List<CategoryData> items = new ArrayList<CategoryData>();

	public double max;
	public double avg;

	public CategorySeries() {

	}

	public CategorySeries(double sum, List<CategoryData> items) {
		this.sum = sum;
		this.items = items;
	}
}
