/*
 * Shows the shop's wallet balance and links to the detail, charge and withdraw screens. getInfo
 * posts shopsId to myAccountInfo, stores the reply in jsonObject and signals mHandler, which
 * writes data.balance into moneyTextView. onResume fetches again only when the shared RefreshFlag
 * wallet value is 1.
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
import com.gallemex.yianyihuiseller.base.RefreshFlag;

import org.json.JSONException;
import org.json.JSONObject;

public class WodeWalletActivity extends BaseActivity implements View.OnClickListener {

	private TextView moneyTextView;

	private View detailView;

	private View chargeView;

	private View withdrawView;

	private JSONObject jsonObject;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_wode_wallet);
		initView();
		getInfo();
	}

	private void initView() {
		moneyTextView = (TextView) findViewById(R.id.wallet_money);
		detailView = findViewById(R.id.detail_view);
		chargeView = findViewById(R.id.charge_view);
		withdrawView = findViewById(R.id.withdraw_view);

		detailView.setOnClickListener(this);
		chargeView.setOnClickListener(this);
		withdrawView.setOnClickListener(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// onCreate already fetched once, so this refetch depends on the flag being set to 1
		// elsewhere. Resetting it to 0 right after the call means a later resume does not fetch
		// again until it is set once more.
		if (RefreshFlag.getWallet() == 1) {
			getInfo();
			RefreshFlag.setWallet(0);
		}
	}

	/**
	 * Each target screen is started from the application context, and this screen stays open
	 * underneath it.
	 */
	@Override
	public void onClick(View v) {
		Intent intent = null;
		switch (v.getId()) {
		case R.id.detail_view:
			intent = new Intent(getApplicationContext(), WodeWalletDetailActivity.class);
			startActivity(intent);
			break;
		case R.id.charge_view:
			intent = new Intent(getApplicationContext(), WodeWalletChargeActivity.class);
			startActivity(intent);
			break;
		case R.id.withdraw_view:
			intent = new Intent(getApplicationContext(), WoyaoTixianActivity.class);
			startActivity(intent);
			break;
		default:
			break;
		}
	}

	// 获取钱包余额
	private void getInfo() {
		try {
			JSONObject param = new JSONObject();
			param.put("shopsId", LoginUser.getUserId());
			JsonObjectRequest postRequest = new JsonObjectRequest(
					Request.Method.POST, "https://www.seller-api.example/yayhservice/myMangerController/myAccountInfo", param,
					new Response.Listener<JSONObject>() {
						@Override
						public void onResponse(JSONObject response) {
							if (null != response) {
								jsonObject = response;
								Message message = new Message();
								message.what = 0;
								mHandler.sendMessage(message);
							}
						}
					}, new Response.ErrorListener() {
						@Override
						public void onErrorResponse(VolleyError error) {

						}
					}) {
			};
			MyApplication.queues.add(postRequest);
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
	}

	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			if (msg.what == 0) {
				try {
					// The balance is shown as Java prints a double, for example 12.5 appears as
					// "12.5" and 100 as "100.0". A missing "data" or "balance" throws
					// JSONException, and the old text stays.
					JSONObject jsonObject2 = jsonObject.getJSONObject("data");
					double balance = jsonObject2.getDouble("balance");
					moneyTextView.setText(String.valueOf(balance));

				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		};
	};

}
