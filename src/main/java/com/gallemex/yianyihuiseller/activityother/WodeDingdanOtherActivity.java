/*
 * Lists the order categories and routes each tap to an order screen. The group-buy and pay-bill
 * rows both open DingdanManageOtherActivity and differ only in the "type" extra they pass. The
 * delivery row opens WodeDingdanListActivity with no extras. getInfo posts a what=0 message to
 * mHandler right after the views are wired, and that case does no work.
 */
package com.gallemex.yianyihuiseller.activityother;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;

import com.gallemex.yianyihuiseller.R;
import com.gallemex.yianyihuiseller.activity.WodeDingdanListActivity;
import com.gallemex.yianyihuiseller.base.BaseActivity;

import org.json.JSONObject;

public class WodeDingdanOtherActivity extends BaseActivity implements
		OnClickListener {

	private View tuangou;
	private View maidan;
	private View peisong;
	private JSONObject jsonObject;

	private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:

				break;

			default:
				break;
			}
		}

	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_wode_dingdan_other);
		initView();
		getInfo();
	}

	private void initView() {
		tuangou = findViewById(R.id.tuangou_view);
		maidan = findViewById(R.id.maidan_view);
		peisong = findViewById(R.id.peisong_view);
		tuangou.setOnClickListener(this);
		maidan.setOnClickListener(this);
		peisong.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		case R.id.tuangou_view:
			Intent tuangouIntent = new Intent(getApplicationContext(),
					DingdanManageOtherActivity.class);
			// Both order kinds share one activity; this string value is the only thing that tells
			// them apart.
			tuangouIntent.putExtra("type", "团购订单");
			startActivity(tuangouIntent);
			break;
		case R.id.maidan_view:
			Intent maidanIntent = new Intent(getApplicationContext(),
					DingdanManageOtherActivity.class);
			maidanIntent.putExtra("type", "买单订单");
			startActivity(maidanIntent);
			break;
		case R.id.peisong_view:
			Intent peisongIntent = new Intent(getApplicationContext(),
					WodeDingdanListActivity.class);
			startActivity(peisongIntent);
			break;
		default:
			break;
		}
	}

	/**
	 * Runs after initView from onCreate. The message is handled later on the main thread, where
	 * case 0 does nothing.
	 */
	private void getInfo() {
		Message msg = new Message();
		msg.what = 0;
		mHandler.sendMessage(msg);
	}
}
