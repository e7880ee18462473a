// Stand-in for MPAndroidChart's old ChartData: x labels and the data sets a chart draws.
package com.github.mikephil.charting.data;

import java.util.ArrayList;

public class ChartData {

	private final ArrayList<DataSet> dataSets;

	public ChartData(ArrayList<String> xVals, ArrayList<DataSet> dataSets) {
		this.dataSets = dataSets;
	}

	public ChartData(ArrayList<String> xVals, DataSet dataSet) {
		dataSets = new ArrayList<DataSet>();
		dataSets.add(dataSet);
	}

	public ArrayList<DataSet> getDataSets() {
		return dataSets;
	}
}
