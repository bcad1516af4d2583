package com.viewpagerindicator;

import android.widget.TextView;

/**
 * Lets the adapter restyle the TextView of the tab at a given item.
 */
public interface TabStylePagerAdapter {
	
	/**
	 * 改变tab的主题
	 * @param item  当前item
	 * @param t               当前tab
	 */
	void changeStyle(int item, TextView t);
}
