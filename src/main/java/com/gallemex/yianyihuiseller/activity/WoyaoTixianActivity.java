/*
 * Loads the logged-in seller's account balance when the screen opens and sends a cash withdrawal
 * request for the amount typed in. Both requests POST "shopsId" through the shared Volley queue.
 * Each success listener stores its response in a field, then posts a message whose what code tells
 * mHandler which field to read: 0 for the balance and 1 for the withdrawal. The withdrawal's
 * "result" text is always shown. The screen closes only when its "flag" reads "true".
 */
package com.gallemex.yianyihuiseller.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.gallemex.yianyihuiseller.MyApplication;
import com.gallemex.yianyihuiseller.R;
import com.gallemex.yianyihuiseller.base.BaseActivity;
import com.gallemex.yianyihuiseller.base.LoginUser;
import com.gallemex.yianyihuiseller.base.RefreshFlag;
import com.gallemex.yianyihuiseller.view.EdittextUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @description 我要提现页面：把账户余额提现到绑定的银行卡
 */
public class WoyaoTixianActivity extends BaseActivity implements View.OnClickListener {

	private TextView accountMoney;
	private EditText moneyEditText;
	/**
	 * Latest balance response, written just before message 0 is sent and read by the handler.
	 */
	private JSONObject jsonObject;
	/**
	 * Latest withdrawal response, read by the handler for message 1.
	 */
	private JSONObject tixianJsonObject;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_woyao_tixian);
		accountMoney = (TextView) findViewById(R.id.account_money);
		moneyEditText = (EditText) findViewById(R.id.tixian_money);
		EdittextUtil.priceFormat(moneyEditText);
		findViewById(R.id.btn_tixian).setOnClickListener(this);
		getInfo();
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.btn_tixian) {
			String money = moneyEditText.getText().toString().trim();
			// A trimmed empty amount shows a prompt and sends nothing.
			if (money.isEmpty()) {
				Toast.makeText(getApplicationContext(), "请输入提现金额", Toast.LENGTH_SHORT).show();
			} else {
				// The amount is sent as the trimmed text, not as a number.
				tixian(money);
			}
		}
	}

	// 获取账户余额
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
								// Stored before the message is sent so the handler finds the
								// response when it runs on the main thread.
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

	// 提现（金额不能大于账户余额）
	private void tixian(String money) {
		try {
			JSONObject param = new JSONObject();
			param.put("shopsId", LoginUser.getUserId());
			param.put("money", money);
			JsonObjectRequest postRequest = new JsonObjectRequest(
					Request.Method.POST, "https://www.shop-service.example/yayhservice/financeMangerController/withdrawCashSet", param,
					new Response.Listener<JSONObject>() {
						@Override
						public void onResponse(JSONObject response) {
							if (null != response) {
								tixianJsonObject = response;
								Message message = new Message();
								message.what = 1;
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
			try {
				if (msg.what == 0) {
					// A missing "data" or "balance" key throws a JSONException, which is caught
					// below, and the label keeps its old text. String.valueOf on a double gives
					// "120.5" for 120.5 and "100.0" for 100.
					double balance = jsonObject.getJSONObject("data").getDouble("balance");
					accountMoney.setText(String.valueOf(balance));
				} else if (msg.what == 1) {
					Toast.makeText(getApplicationContext(), tixianJsonObject.getString("result"), Toast.LENGTH_SHORT).show();
					// getString coerces the value, so both a JSON boolean true and the string
					// "true" match.
					if (tixianJsonObject.getString("flag").equals("true")) {
						// Sets the wallet refresh flag before closing, so another screen can see
						// that a withdrawal succeeded.
						RefreshFlag.setWallet(1);
						finish();
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		};
	};
}
