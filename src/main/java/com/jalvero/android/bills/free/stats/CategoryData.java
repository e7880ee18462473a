/*
 * Holds one category's id, name, colour and amount, and orders categories by amount, largest
 * first.
 */
package com.jalvero.android.bills.free.stats;

public class CategoryData implements Comparable<CategoryData> {

	public String name;
	public double value;
	public int id, color;
	public double[] values;

	public CategoryData(int id, String name, int color, double value) {
		this.id = id;
		this.name = name;
		this.color = color;
		this.value = value;
	}

	@Override
	public int compareTo(CategoryData another) {
		// A value of 30 against 10 gives -1, placing 30 first; equal values fall back to ascending
		// name order.
		int result = value == another.value ? 0 : (value > another.value ? -1
				: 1);
		if (result != 0)
			return result;
		else
			return name.compareTo(another.name);
	}
}
