/*
 * Collects a new shop's name, type, login phone, notify phone and password, checks them in onClick
 * and posts them as JSON through the shared Volley queue. The response listener stores the body in
 * jsonObject and sends message 0. mHandler then shows the server's "result" text and closes the
 * screen when "flag" is "true". A failed request shows nothing.
 */
package com.gallemex.yianyihuiseller;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.android.volley.Request.Method;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.gallemex.yianyihuiseller.base.BaseActivity;
import com.gallemex.yianyihuiseller.base.LoginUser;
import com.gallemex.yianyihuiseller.view.CustomDialog;
import com.gallemex.yianyihuiseller.view.EdittextUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 商家注册界面：店名、类型、登录手机、通知手机和密码；注册成功后回到登录。
 */
public class RegisterActivity extends BaseActivity implements OnClickListener {

	private EditText shopnameEditText;
	private EditText linkphoneEditText;
	private EditText notifyphoneEditText;
	private EditText passwordEditText;
	private EditText confirmPwdEditText;
	private RadioGroup shoptypeGroup;
	/**
	 * Last response: the listener writes it just before sending message 0, and the handler reads
	 * it.
	 */
	private JSONObject jsonObject;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_register);
		shopnameEditText = (EditText) findViewById(R.id.edittext_shopname);
		linkphoneEditText = (EditText) findViewById(R.id.edittext_linkphone);
		notifyphoneEditText = (EditText) findViewById(R.id.edittext_notifyphone);
		passwordEditText = (EditText) findViewById(R.id.edittext_newpwd);
		confirmPwdEditText = (EditText) findViewById(R.id.edittext_confirmpwd);
		shoptypeGroup = (RadioGroup) findViewById(R.id.shoptype_group);
		EdittextUtil.emojiDelete(shopnameEditText);
		findViewById(R.id.confirm_view).setOnClickListener(this);
	}

	@Override
	public void onClick(View view) {
		// Every field is trimmed, so input made only of spaces counts as empty.
		String shopname = shopnameEditText.getText().toString().trim();
		String linkphone = linkphoneEditText.getText().toString().trim();
		String notifyphone = notifyphoneEditText.getText().toString().trim();
		String password = passwordEditText.getText().toString().trim();
		String confirmPwd = confirmPwdEditText.getText().toString().trim();
		// The checks run in order and only the first failure is shown: an empty field, then a
		// mismatch, then the length. For example, "12345" typed twice passes the match check but
		// fails the length check.
		if (shopname.equals("") || linkphone.equals("") || notifyphone.equals("") || password.equals("")
				|| confirmPwd.equals("")) {
			CustomDialog.showAlertDialog(this, getString(R.string.msg_input_allinfo));
		} else if (!password.equals(confirmPwd)) {
			CustomDialog.showAlertDialog(this, "两次密码输入不一致");
		} else if (password.length() < 6) {
			CustomDialog.showAlertDialog(this, "密码长度不能少于6位");
		} else {
			int checked = shoptypeGroup.getCheckedRadioButtonId();
			// Hotel and other each map to their own code; any other choice, including none
			// checked, sends the third code.
			String shoptype = checked == R.id.shoptype_hotel ? "782" : checked == R.id.shoptype_other ? "790" : "755";
			// The password is passed through LoginUser.stringMD5 before it is sent; the confirm
			// field is only used for the check.
			register(shopname, shoptype, linkphone, notifyphone, LoginUser.stringMD5(password));
		}
	}

	private void register(String shopname, String shoptype, String linkphone, String notifyphone, String password) {
		try {
			JSONObject mJsonObject = new JSONObject();
			// Keys are sent exactly as written, mixed case included.
			mJsonObject.put("shopname", shopname);
			mJsonObject.put("shoptype", shoptype);
			mJsonObject.put("linkPhone", linkphone);
			mJsonObject.put("notifyphone", notifyphone);
			mJsonObject.put("passWord", password);
			JsonObjectRequest jsonRequest = new JsonObjectRequest(Method.POST, "https://seller.example/yayhservice/shopsController/registerSet", mJsonObject,
					new Response.Listener<JSONObject>() {
						@Override
						public void onResponse(JSONObject jsonObject) {
							// A null body is dropped, so the handler only sees a stored response.
							if (jsonObject != null) {
								RegisterActivity.this.jsonObject = jsonObject;
								Message message = new Message();
								message.what = 0;
								mHandler.sendMessage(message);
							}
						}
					},
					new Response.ErrorListener() {
						@Override
						public void onErrorResponse(VolleyError volleyError) {
						}
					}) {
			};
			MyApplication.queues.add(jsonRequest);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Message 0 means a response is waiting in jsonObject.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 0) {
				try {
					Toast.makeText(RegisterActivity.this, jsonObject.getString("result"), Toast.LENGTH_SHORT).show();
					// Only a "flag" of "true" closes the screen; a missing key throws, and the
					// exception is only logged.
					if (jsonObject.getString("flag").equals("true")) {
						finish();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
	};
}
