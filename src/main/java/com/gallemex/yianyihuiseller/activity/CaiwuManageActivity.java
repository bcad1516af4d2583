/*
 * Finance dashboard showing today's earnings, the account balance and the time of the last
 * withdrawal. Four rows start the earnings-detail, withdrawal-record, bind-card and withdraw
 * screens. On creation it posts the shop id, the first page of 20 and an empty date to the
 * account-detail endpoint. The reply is stored in jsonObject and handed to mHandler as message 0,
 * which formats the numbers and the time. Request errors are ignored, leaving the layout's text in
 * place.
 */
package com.gallemex.yianyihuiseller.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.gallemex.yianyihuiseller.MyApplication;
import com.gallemex.yianyihuiseller.R;
import com.gallemex.yianyihuiseller.base.BaseActivity;
import com.gallemex.yianyihuiseller.base.LoginUser;

import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

/**  
 * @description 财务管理页面
 */  
public class CaiwuManageActivity extends BaseActivity implements View.OnClickListener {
	
	private View todayMoneyView,tixianRecordView,bindcardView,woyaotixianView;
	private TextView todayMoney,accountMoney,lastTime,tixianTextView;
	private JSONObject jsonObject;
	/**
	 * Formats the epoch-millisecond "lastTime" in the device's default time zone.
	 */
	private SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_caiwumanage);
		initView();
		getInfo();
	}

	private void initView() {
		tixianTextView = (TextView) findViewById(R.id.tixian_lasttime_text);
		todayMoney = (TextView) findViewById(R.id.today_money);
		accountMoney = (TextView) findViewById(R.id.account_money);
		lastTime = (TextView) findViewById(R.id.tixian_lasttime);
		todayMoneyView = findViewById(R.id.todaymoney_view);
		tixianRecordView = findViewById(R.id.tixian_record_view);
		bindcardView = findViewById(R.id.bind_card_view);
		woyaotixianView = findViewById(R.id.woyaotixian_view);
		
		todayMoneyView.setOnClickListener(this);
		tixianRecordView.setOnClickListener(this);
		bindcardView.setOnClickListener(this);
		woyaotixianView.setOnClickListener(this);
		
	}

	@Override
	public void onClick(View v) {
		Intent intent = null;
		switch (v.getId()) {
		case R.id.todaymoney_view:
			intent = new Intent(getApplicationContext(), ShouyiDetailActivity.class);
			startActivity(intent);
			break;

		case R.id.tixian_record_view:
			intent = new Intent(getApplicationContext(), TixianRecordActivity.class);
			startActivity(intent);
			break;
			
		case R.id.bind_card_view:
			intent = new Intent(getApplicationContext(), BindCardActivity.class);
			startActivity(intent);
			break;
			
		case R.id.woyaotixian_view:
			intent = new Intent(getApplicationContext(), WoyaoTixianActivity.class);
			startActivity(intent);
			break;

		default:
			break;
		}
		
		
	}
	
	private void getInfo() {
		JSONObject jsonObjectSend = null;
		try {
			jsonObjectSend = new JSONObject();
			// Unlike the bank-card request, the id goes out here as a string under "shopsId", and
			// paging values go out as strings.
			jsonObjectSend.put("shopsId", LoginUser.getUserId());
			jsonObjectSend.put("pageNo", "0");
			jsonObjectSend.put("pageSize", "20");
			jsonObjectSend.put("dateTime", "");

			JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(
					Request.Method.POST,
					"https://www.shop-service.example/yayhservice/financeMangerController/myAccountDetailInfo", jsonObjectSend,
					// responseListener
					new Response.Listener<JSONObject>() {
						@Override
						public void onResponse(final JSONObject response) {
							if (response != null) {
								jsonObject = response;
								Message msg = new Message();
								msg.what = 0;
								mHandler.sendMessage(msg);
							}

						}
					}, new Response.ErrorListener() {
						@Override
						public void onErrorResponse(VolleyError error) {
						}
					}) {
			};
			MyApplication.queues.add(jsonObjectRequest);
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}
	
	/**
	 * Bound to the main looper at construction, so the view updates below run on the UI thread.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				JSONObject js;
				try {
					// No "flag" check is made here; a reply without "data" throws JSONException,
					// which is printed and leaves every view unchanged.
					js = jsonObject.getJSONObject("data");
				
			        double todaySy = js.getDouble("todaySy");
			        double balance = js.getDouble("balance");//余额
			        long lastTimeLong = js.getLong("lastTime");//上次提现时间
					// The default-locale instance shows at most three fractional digits, so a
					// balance of 1234.5678 displays as "1234.568元".
					NumberFormat nf = NumberFormat.getInstance();  
					// Without grouping, 1234.5 shows as "1234.5元" rather than "1,234.5元".
					nf.setGroupingUsed(false);  
					todayMoney.setText(nf.format(todaySy)+"元");
					accountMoney.setText(nf.format(balance)+"元");
			        // A zero timestamp means no withdrawal has been recorded, so the time is
			        // blanked and its label hidden instead of showing 1970.
			        if (lastTimeLong == 0) {
			        	lastTime.setText("");
						tixianTextView.setVisibility(View.GONE);
					}else {
						Date date = new Date(lastTimeLong); 
						// A timestamp such as 1500000000000 is rendered in the "yyyy-MM-dd
						// HH:mm:ss" pattern.
						lastTime.setText(sdf.format(date));
					}
			        
				} catch (JSONException e) {
					e.printStackTrace();
				}
		        

				break;

			default:
				break;
			}

		};
	};

}
