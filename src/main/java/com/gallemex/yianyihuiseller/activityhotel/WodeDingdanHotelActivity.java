/*
 * Acts as a menu of four tappable views, each opening a different order screen. Taps on dingfang
 * open DingdanManageHotelActivity with orderType "6", while tuangou and maidan both open
 * DingdanManageActivity with "3" and "4". Each of these three also passes a "type" title string.
 * Taps on peisong open WodeDingdanListActivity with no extras. getInfo only posts a what-0 message
 * to the handler.
 */
package com.gallemex.yianyihuiseller.activityhotel;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;

import com.gallemex.yianyihuiseller.R;
import com.gallemex.yianyihuiseller.activity.DingdanManageActivity;
import com.gallemex.yianyihuiseller.activity.WodeDingdanListActivity;
import com.gallemex.yianyihuiseller.base.BaseActivity;

import org.json.JSONObject;

public class WodeDingdanHotelActivity extends BaseActivity implements OnClickListener{
	private JSONObject jsonObject;
	
	private View dingfang;
	private View tuangou;
	private View maidan;
	private View peisong;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_wode_dingdan_hotel);
		initView();
		getInfo();
	}
	
	/**
	 * The found views are used without null checks, so the layout must define all four ids, or
	 * setOnClickListener throws NullPointerException.
	 */
	private void initView(){
		dingfang = findViewById(R.id.dingfang_view);
		tuangou = findViewById(R.id.tuangou_view);
		maidan = findViewById(R.id.maidan_view);
		peisong = findViewById(R.id.peisong_view);
		dingfang.setOnClickListener(this);
		tuangou.setOnClickListener(this);
		maidan.setOnClickListener(this);
		peisong.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// One listener serves all four views, so the view id decides which screen opens.
		switch (v.getId()) {
		case R.id.dingfang_view:
			Intent dingfang = new Intent(getApplicationContext(), DingdanManageHotelActivity.class);
			dingfang.putExtra("type", "订房订单");
			// orderType is sent as a String, so the receiver must read it with getStringExtra;
			// getIntExtra would find no int and return its default.
			dingfang.putExtra("orderType", "6");
			startActivity(dingfang);
			break;
		case R.id.tuangou_view:
			// Both this case and the maidan case start the same activity, and only their extras
			// differ. For example, a tap on maidan sends orderType "4" rather than "3".
			Intent tuangou = new Intent(getApplicationContext(), DingdanManageActivity.class);
			tuangou.putExtra("type", "团购订单");
			tuangou.putExtra("orderType", "3");
			startActivity(tuangou);
			break;
		case R.id.maidan_view:
			Intent maidan = new Intent(getApplicationContext(), DingdanManageActivity.class);
			maidan.putExtra("type", "买单订单");
			maidan.putExtra("orderType", "4");
			startActivity(maidan);
			break; 
		case R.id.peisong_view:
			// No extras are added here, so a read of "type" or "orderType" in that screen finds
			// nothing.
			Intent peisong = new Intent(getApplicationContext(), WodeDingdanListActivity.class);
			startActivity(peisong);
			break; 
		default:
			break;
		}
	}
	/**
	 * This handler is created on the main thread, so its messages run on the UI thread.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				
				break;
			
			default:
				break;
			}
		}
	};
	
	/**
	 * Posting the message defers the handler's what-0 case until after onCreate returns.
	 */
	private void getInfo() {
		Message msg = new Message();
		msg.what = 0;
		mHandler.sendMessage(msg);
	}

}
