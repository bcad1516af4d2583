/*
 * Tells a touch handler whether to hide the soft keyboard: it returns true only when the given
 * view is an EditText and the touch lies outside that view's rectangle in the window.
 */
package com.gallemex.yianyihuiseller.util;

import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

/**
 * 点击输入框以外的地方时隐藏键盘
 */
public class KeyBoardUtil {

	/**
	 * 焦点在输入框上，且点击的位置在输入框以外时返回true
	 */
	public static boolean isShouldHideInput(View v, MotionEvent event) {
		if (v != null && (v instanceof EditText)) {
			int[] location = { 0, 0 };
			v.getLocationInWindow(location);
			int left = location[0];
			int top = location[1];
			int bottom = top + v.getHeight();
			int right = left + v.getWidth();
			// A touch exactly on an edge counts as outside.
			return !(event.getX() > left && event.getX() < right
					&& event.getY() > top && event.getY() < bottom);
		}
		return false;
	}
}
