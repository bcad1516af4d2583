/*
 * Shows one help entry by putting the question and answer Intent extras into two text views, with
 * no network access or other state.
 */
package com.gallemex.yianyihuiseller.activity;

import android.os.Bundle;
import android.view.Window;
import android.widget.TextView;

import com.gallemex.yianyihuiseller.R;
import com.gallemex.yianyihuiseller.base.BaseActivity;

/**
 * 帮助详情：帮助中心传来的问题和回答
 */
public class WodeHelpDetailActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_wode_help_detail);
		((TextView) findViewById(R.id.question)).setText(getIntent().getStringExtra("question"));
		((TextView) findViewById(R.id.answer)).setText(getIntent().getStringExtra("answer"));
	}
}
