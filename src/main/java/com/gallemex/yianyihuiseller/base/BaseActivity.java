/*
 * Base for every screen; its back handler, bound from layouts, closes the current screen.
 */
package com.gallemex.yianyihuiseller.base;

import android.support.v4.app.FragmentActivity;
import android.view.View;

/**
 * 所有界面的基类（支持Fragment）
 */
public class BaseActivity extends FragmentActivity {

	/** 标题栏的返回（布局里 android:onClick="back"） */
	public void back(View view) {
		finish();
	}
}
