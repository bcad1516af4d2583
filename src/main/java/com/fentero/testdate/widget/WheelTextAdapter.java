/*
 * Base for wheel adapters that show text: subclasses give the item count and each item's text, and
 * this class builds or reuses a centred TextView to show it. Indices outside 0 to count-1 get a
 * blank view, so a wheel can ask for neighbours past either end. Observers are only kept in a list
 * here; nothing in this class notifies them.
 */
package com.fentero.testdate.widget;

import java.util.ArrayList;
import java.util.List;

import android.database.DataSetObserver;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * Shows each wheel item as a centred line of text; subclasses give the count and the texts.
 */
abstract class WheelTextAdapter implements WheelViewAdapter {

	private final List<DataSetObserver> observers = new ArrayList<DataSetObserver>();
	/**
	 * Minimum width in ems; zero or less leaves the view's width unset.
	 */
	private final int maxLength;

	WheelTextAdapter(int maxLength) {
		this.maxLength = maxLength;
	}

	/** The text of the item at index. */
	abstract CharSequence getItemText(int index);

	@Override
	public View getItem(int index, View cachedView, ViewGroup parent) {
		// Positions out of range, such as -1 above the first item, come back blank instead of
		// failing in getItemText.
		if (index < 0 || index >= getItemsCount()) {
			return getEmptyItem(cachedView, parent);
		}
		TextView view = textView(cachedView, parent);
		view.setText(getItemText(index));
		return view;
	}

	@Override
	public View getEmptyItem(View convertView, ViewGroup parent) {
		TextView view = textView(convertView, parent);
		view.setText("");
		return view;
	}

	@Override
	public void registerDataSetObserver(DataSetObserver observer) {
		observers.add(observer);
	}

	@Override
	public void unregisterDataSetObserver(DataSetObserver observer) {
		observers.remove(observer);
	}

	/**
	 * A convertView is reused only if it is a TextView; a reused view keeps the styling it was
	 * given when first created.
	 */
	private TextView textView(View convertView, ViewGroup parent) {
		if (convertView instanceof TextView) {
			return (TextView) convertView;
		}
		TextView view = new TextView(parent.getContext());
		view.setGravity(Gravity.CENTER);
		view.setTextSize(18);
		view.setTextColor(Color.parseColor("#333333"));
		view.setPadding(8, 16, 8, 16);
		if (maxLength > 0) {
			view.setMinEms(maxLength);
		}
		return view;
	}
}
