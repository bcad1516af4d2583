package com.gallemex.yianyihuiseller.base;

import android.support.v4.app.FragmentActivity;

/**
 * 所有界面的基类（支持Fragment）
 */
public class BaseActivity extends FragmentActivity {
}
