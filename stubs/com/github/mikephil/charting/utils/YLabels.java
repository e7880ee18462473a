// Stand-in for MPAndroidChart's old YLabels: only keeps the position.
package com.github.mikephil.charting.utils;

public class YLabels {

	public enum YLabelPosition {
		LEFT, RIGHT
	}

	private YLabelPosition position = YLabelPosition.LEFT;

	public void setPosition(YLabelPosition position) {
		this.position = position;
	}
}
