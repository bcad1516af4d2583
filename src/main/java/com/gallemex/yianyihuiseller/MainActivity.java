package com.gallemex.yianyihuiseller;

import android.view.View;
import android.widget.TextView;

import com.gallemex.yianyihuiseller.base.BaseActivity;

/**
 * 登录后的主界面（餐饮）。
 * So far only the class and its cart badge fields, which the login and the shop screens name;
 * its tabs are not built yet.
 */
public class MainActivity extends BaseActivity {

	public static View gouwucheNumView;
	public static TextView gouwucheTextView;
}
