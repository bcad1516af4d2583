// Stand-in for MPAndroidChart (not the real one): the labels and the data set of a pie, kept as given.
package com.github.mikephil.charting.data;

import java.util.List;

public class PieData {
	private final List<String> xVals;
	private final PieDataSet dataSet;
	private float valueTextSize;
	private boolean drawValues = true;

	public PieData(List<String> xVals, PieDataSet dataSet) {
		this.xVals = xVals;
		this.dataSet = dataSet;
	}

	public void setValueTextSize(float size) {
		valueTextSize = size;
	}

	public void setDrawValues(boolean enabled) {
		drawValues = enabled;
	}

	public List<String> getXVals() {
		return xVals;
	}

	public PieDataSet getDataSet() {
		return dataSet;
	}
}
