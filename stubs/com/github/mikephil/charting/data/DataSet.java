// Stand-in for MPAndroidChart's DataSet: a labelled list of entries.
package com.github.mikephil.charting.data;

import java.util.ArrayList;

public class DataSet {

	private final ArrayList<Entry> entries;

	public DataSet(ArrayList<Entry> entries, String label) {
		this.entries = entries;
	}

	public ArrayList<Entry> getEntries() {
		return entries;
	}
}
