// Stand-in for MPAndroidChart's Highlight: the x-index that was selected.
package com.github.mikephil.charting.utils;

public class Highlight {

	public final int xIndex;

	public Highlight(int xIndex) {
		this.xIndex = xIndex;
	}
}
