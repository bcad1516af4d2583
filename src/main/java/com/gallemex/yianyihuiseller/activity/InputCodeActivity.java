/*
 * Sends a customer's verification code, with the logged-in shop's id, to the server and shows the
 * reply. The response listener stores the body in jsonObject and sends message 0. mHandler then
 * shows "result" and, when "flag" is "true", clears the field for the next code.
 */
package com.gallemex.yianyihuiseller.activity;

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
import com.gallemex.yianyihuiseller.base.BaseActivity;
import com.gallemex.yianyihuiseller.base.LoginUser;
import com.gallemex.yianyihuiseller.view.CustomDialog;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 输码验证：输入顾客的验证码并验证
 */
public class InputCodeActivity extends BaseActivity implements View.OnClickListener {

	private EditText codeEditText;
	/**
	 * Response waiting to be shown; it is set before message 0 is sent.
	 */
	private JSONObject jsonObject;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_input_code);
		codeEditText = (EditText) findViewById(R.id.edittext_vcode);
		findViewById(R.id.confirm_view).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.confirm_view:
			// Trimmed first, so a code made only of spaces is refused with an alert.
			String code = codeEditText.getText().toString().trim();
			if (code.equals("")) {
				CustomDialog.showAlertDialog(this, "请输入验证码");
			} else {
				getInfo(code);
			}
			break;
		default:
			break;
		}
	}

	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 0) {
				try {
					Toast.makeText(InputCodeActivity.this, jsonObject.getString("result"), Toast.LENGTH_SHORT).show();
					if (jsonObject.getString("flag").equals("true")) {
						// Cleared only on success, so a rejected code stays in the field for
						// editing.
						codeEditText.setText("");
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
	};

	/**
	 * Builds {shopsId, vcode} and queues a POST; a null response or a network error leaves the
	 * screen unchanged.
	 */
	private void getInfo(String code) {
		try {
			JSONObject arg = new JSONObject();
			arg.put("shopsId", LoginUser.getUserId());
			arg.put("vcode", code);
			JsonObjectRequest jsonRequest = new JsonObjectRequest(Method.POST,
					"https://service.example/yayhservice/checkHistoryController/checkVcodeSet", arg,
					new Response.Listener<JSONObject>() {
						@Override
						public void onResponse(JSONObject response) {
							if (response != null) {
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
			MyApplication.queues.add(jsonRequest);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
}
