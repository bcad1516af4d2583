// Stand-in for MPAndroidChart (not the real one): the slices of a pie with their colours, kept as given.
package com.github.mikephil.charting.data;

import java.util.ArrayList;
import java.util.List;

public class PieDataSet {
	private final List<Entry> entries;
	private final String label;
	private List<Integer> colors = new ArrayList<Integer>();
	private float sliceSpace;
	private float selectionShift;

	public PieDataSet(List<Entry> entries, String label) {
		this.entries = entries;
		this.label = label;
	}

	public void setSliceSpace(float space) {
		sliceSpace = space;
	}

	public void setColors(List<Integer> colors) {
		this.colors = colors;
	}

	public void setSelectionShift(float shift) {
		selectionShift = shift;
	}

	public List<Entry> getYVals() {
		return entries;
	}

	public List<Integer> getColors() {
		return colors;
	}

	public String getLabel() {
		return label;
	}
}
