package com.fentero.testdate.widget;

/**
 * The items of an array, each shown by its toString(); length is the widest item in characters.
 */
public class ArrayWheelAdapter<T> extends WheelTextAdapter {

	private final T[] items;

	public ArrayWheelAdapter(T[] items, int length) {
		super(length);
		this.items = items;
	}

	@Override
	public int getItemsCount() {
		return items.length;
	}

	@Override
	CharSequence getItemText(int index) {
		return String.valueOf(items[index]);
	}
}
