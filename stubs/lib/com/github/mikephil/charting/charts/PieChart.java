// Stand-in for MPAndroidChart (not the real one): a plain view that takes the pie chart calls and keeps what it was given; it draws nothing.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.data.PieData;

public class PieChart extends View {
	private final Legend legend = new Legend();
	private PieData data;
	private String noDataText = "";
	private String centerText = "";
	private String description = "";

	public PieChart(Context context) {
		super(context);
	}

	public PieChart(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setNoDataText(String text) {
		noDataText = text;
	}

	public void setTransparentCircleRadius(float radius) {
	}

	public void setHoleRadius(float radius) {
	}

	public void setDescription(String text) {
		description = text;
	}

	public void setDrawCenterText(boolean enabled) {
	}

	public void setDrawHoleEnabled(boolean enabled) {
	}

	public void setRotationAngle(float angle) {
	}

	public void setRotationEnabled(boolean enabled) {
	}

	public void setUsePercentValues(boolean enabled) {
	}

	public void setCenterText(String text) {
		centerText = text;
	}

	public void setCenterTextSize(float size) {
	}

	public void setData(PieData data) {
		this.data = data;
		invalidate();
	}

	public Legend getLegend() {
		return legend;
	}

	/**
	 * No animation runs in this stub; MPAndroidChart animates the chart in along each axis over
	 * the given milliseconds.
	 */
	public void animateXY(int xMillis, int yMillis) {
	}

	public PieData getData() {
		return data;
	}

	public String getCenterText() {
		return centerText;
	}
}
