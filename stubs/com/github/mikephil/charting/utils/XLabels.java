// Stand-in for MPAndroidChart's old XLabels: only keeps the position.
package com.github.mikephil.charting.utils;

public class XLabels {

	public enum XLabelPosition {
		TOP, BOTTOM
	}

	private XLabelPosition position = XLabelPosition.TOP;

	public void setPosition(XLabelPosition position) {
		this.position = position;
	}
}
