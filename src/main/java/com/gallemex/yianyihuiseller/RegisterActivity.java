package com.gallemex.yianyihuiseller;

import com.gallemex.yianyihuiseller.base.BaseActivity;

/**
 * 商家注册界面。
 * So far only the class that the start and login screens open; its form is not built yet.
 */
public class RegisterActivity extends BaseActivity {
}
