/*
 * Shows the seller's order-management menu and opens the matching order list when an entry is
 * tapped. Four entries start DingdanManageActivity with a display label and an orderType code. The
 * delivery entry starts WodeDingdanListActivity with no extras.
 */
package com.gallemex.yianyihuiseller.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;

import com.gallemex.yianyihuiseller.R;
import com.gallemex.yianyihuiseller.base.BaseActivity;

import org.json.JSONObject;

/**
 * 商家版，商家订单管理界面
 *
 */
public class WodeDingdanActivity extends BaseActivity implements
		View.OnClickListener {

	private JSONObject jsonObject;
	
	/**
	 * Entry views for the five order categories. Each one uses this activity as its click
	 * listener.
	 */
	private View waimai;
	private View dingzuo;
	private View tuangou;
	private View maidan;
	private View peisong;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_wode_dingdan);
		initView();
		getInfo();
	}

	private void initView() {
		waimai = findViewById(R.id.waimai_view);
		dingzuo = findViewById(R.id.dingzuo_view);
		tuangou = findViewById(R.id.tuangou_view);
		maidan = findViewById(R.id.maidan_view);
		peisong = findViewById(R.id.peisong_view);
		waimai.setOnClickListener(this);
		dingzuo.setOnClickListener(this);
		tuangou.setOnClickListener(this);
		maidan.setOnClickListener(this);
		peisong.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Codes sent as orderType are waimai 1, dingzuo 2, tuangou 3 and maidan 4. The "type"
		// extra carries a matching Chinese label alongside each code.
		case R.id.waimai_view:
			Intent intent1 = new Intent(getApplicationContext(),
					DingdanManageActivity.class);
			intent1.putExtra("type", "外卖订单");
			intent1.putExtra("orderType", "1");
			startActivity(intent1);
			break;
		case R.id.dingzuo_view:
			Intent intent2 = new Intent(getApplicationContext(),
					DingdanManageActivity.class);
			intent2.putExtra("type", "订座订单");
			intent2.putExtra("orderType", "2");
			startActivity(intent2);
			break;
		case R.id.tuangou_view:
			Intent intent3 = new Intent(getApplicationContext(),
					DingdanManageActivity.class);
			intent3.putExtra("type", "团购订单");
			intent3.putExtra("orderType", "3");
			startActivity(intent3);
			break;
		case R.id.maidan_view:
			Intent intent4 = new Intent(getApplicationContext(),
					DingdanManageActivity.class);
			intent4.putExtra("type", "买单订单");
			intent4.putExtra("orderType", "4");
			startActivity(intent4);
			break;
		case R.id.peisong_view:
			// Delivery orders open a separate list screen and carry neither type nor orderType.
			Intent intent5 = new Intent(getApplicationContext(),
					WodeDingdanListActivity.class);
			startActivity(intent5);
			break;
		default:
			break;
		}
	}

	private void getInfo() {
		Message message = new Message();
		message.what = 0;
		mHandler.sendMessage(message);
	}

	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 0) {
			}
		}
	};
}
