// Stand-in for the QR code scanner screen (not the real one): no camera, the code is typed in; what follows the scan is the app's own logic.
package com.example.qr_codescan;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.Toast;

import com.android.volley.Request.Method;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.gallemex.yianyihuiseller.MyApplication;
import com.gallemex.yianyihuiseller.R;
import com.gallemex.yianyihuiseller.base.LoginUser;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 扫码：flag 0 扫码验证（验证顾客的验证码），flag 1 扫码支付（扫采购单，打开支付界面）
 */
public class MipcaActivityCapture extends Activity {

	/** ZhifuActivity finishes the scanner after a payment. */
	public static Activity saomaActivity;
	private int flag;
	private EditText codeEditText;
	private JSONObject jsonObject;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_capture);
		saomaActivity = this;
		flag = getIntent().getIntExtra("flag", 0);
		codeEditText = (EditText) findViewById(R.id.capture_code);
		findViewById(R.id.capture_confirm).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A trimmed, typed code takes the place of a camera read, and an empty entry sends
				// nothing.
				String result = codeEditText.getText().toString().trim();
				if (!result.equals("")) {
					handleDecode(result);
				}
			}
		});
	}

	/** What the scanner does with a decoded code. */
	public void handleDecode(String resultString) {
		try {
			JSONObject arg = new JSONObject();
			arg.put("shopsId", LoginUser.getUserId());
			String url;
			if (flag == 1) {
				arg.put("tradeId", resultString);
				url = "https://service.example/yayhservice/checkHistoryController/purchaseOrderPayInfo";
			} else {
				arg.put("vcode", resultString);
				url = "https://service.example/yayhservice/checkHistoryController/checkVcodeSet";
			}
			JsonObjectRequest jsonRequest = new JsonObjectRequest(Method.POST, url, arg,
					new Response.Listener<JSONObject>() {
						@Override
						public void onResponse(JSONObject response) {
							if (response != null) {
								jsonObject = response;
								Message message = new Message();
								message.what = flag;
								mHandler.sendMessage(message);
							}
						}
					}, new Response.ErrorListener() {
						@Override
						public void onErrorResponse(VolleyError error) {
						}
					}) {
			};
			MyApplication.queues.add(jsonRequest);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			try {
				boolean ok = jsonObject.getString("flag").equals("true");
				if (msg.what == 1 && ok) {
					JSONObject order = jsonObject.getJSONObject("data");
					Intent intent = new Intent();
					intent.setClassName(MipcaActivityCapture.this, "com.gallemex.yianyihuiseller.activity.ZhifuActivity");
					intent.putExtra("price", order.getDouble("totalprice"));
					intent.putExtra("tradeId", order.getString("tradeid"));
					startActivity(intent);
				} else {
					Toast.makeText(MipcaActivityCapture.this, jsonObject.getString("result"), Toast.LENGTH_SHORT).show();
					if (ok) {
						finish();
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	};
}
