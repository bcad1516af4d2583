package com.fentero.testdate.widget;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A wheel of the adapter's items: the current item in the middle, its neighbours above and below,
 * and a label beside it. A vertical drag turns the wheel one item per item height (a drag upward
 * moves to the following items); a tap on the item above or below steps to it.
 */
public class WheelView extends LinearLayout {

	private static final int VISIBLE_ITEMS = 3;

	private final LinearLayout itemsLayout;
	private final TextView labelView;
	private final int itemHeight;
	private final int touchSlop;
	private WheelViewAdapter adapter;
	private int currentItem;
	private float downY;
	private float lastY;

	private final DataSetObserver dataObserver = new DataSetObserver() {
		@Override
		public void onChanged() {
			updateItems();
		}

		@Override
		public void onInvalidated() {
			updateItems();
		}
	};

	public WheelView(Context context) {
		this(context, null);
	}

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(HORIZONTAL);
		setGravity(Gravity.CENTER);
		itemHeight = (int) (40 * context.getResources().getDisplayMetrics().density);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();

		itemsLayout = new LinearLayout(context);
		itemsLayout.setOrientation(VERTICAL);
		addView(itemsLayout, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

		labelView = new TextView(context);
		labelView.setTextSize(16);
		labelView.setTextColor(Color.parseColor("#333333"));
		addView(labelView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
	}

	public void setAdapter(WheelViewAdapter adapter) {
		if (this.adapter != null) {
			this.adapter.unregisterDataSetObserver(dataObserver);
		}
		this.adapter = adapter;
		if (adapter != null) {
			adapter.registerDataSetObserver(dataObserver);
		}
		currentItem = 0;
		updateItems();
	}

	public void setLabel(String label) {
		labelView.setText(label);
	}

	public int getCurrentItem() {
		return currentItem;
	}

	/** Moves the wheel to the item at index; an index outside the adapter's items is ignored. */
	public void setCurrentItem(int index) {
		if (adapter == null || index < 0 || index >= adapter.getItemsCount() || index == currentItem) {
			return;
		}
		currentItem = index;
		updateItems();
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		return true;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (adapter == null || !isEnabled()) {
			return false;
		}
		float y = event.getY();
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			downY = y;
			lastY = y;
			return true;
		case MotionEvent.ACTION_MOVE:
			int steps = (int) ((lastY - y) / itemHeight);
			if (steps != 0) {
				int last = adapter.getItemsCount() - 1;
				setCurrentItem(Math.max(0, Math.min(last, currentItem + steps)));
				lastY -= steps * itemHeight;
			}
			return true;
		case MotionEvent.ACTION_UP:
			if (Math.abs(y - downY) < touchSlop && itemsLayout.getChildCount() == VISIBLE_ITEMS) {
				View middle = itemsLayout.getChildAt(VISIBLE_ITEMS / 2);
				float top = itemsLayout.getTop() + middle.getTop();
				float bottom = itemsLayout.getTop() + middle.getBottom();
				if (y < top) {
					setCurrentItem(currentItem - 1);
				} else if (y > bottom) {
					setCurrentItem(currentItem + 1);
				}
			}
			return true;
		default:
			return true;
		}
	}

	/** Shows the current item and its neighbours, reusing the item views already shown. */
	private void updateItems() {
		if (adapter == null) {
			itemsLayout.removeAllViews();
			return;
		}
		for (int i = 0; i < VISIBLE_ITEMS; i++) {
			View old = i < itemsLayout.getChildCount() ? itemsLayout.getChildAt(i) : null;
			View item = adapter.getItem(currentItem - VISIBLE_ITEMS / 2 + i, old, itemsLayout);
			item.setAlpha(i == VISIBLE_ITEMS / 2 ? 1f : 0.4f);
			if (item != old) {
				if (old != null) {
					itemsLayout.removeViewAt(i);
				}
				itemsLayout.addView(item, i);
			}
		}
	}
}
