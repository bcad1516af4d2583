/*
 * Resets the shop password using a verification code sent to the contact phone stored in the
 * "test" shared preferences under "notifyphone". The code can be requested by SMS, through a
 * button that ignores taps less than two seconds apart, or by voice call. The confirm view checks
 * the two password fields locally, hashes the new password with LoginUser.stringMD5 and posts it
 * with the code and the shop id. Each of the three Volley requests stores its reply in its own
 * JSONObject field and posts a message to mHandler, where what values 0, 1 and 2 select SMS, reset
 * and voice handling. Touches outside the focused input hide the keyboard.
 */
package com.gallemex.yianyihuiseller.activity;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request.Method;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.gallemex.yianyihuiseller.MyApplication;
import com.gallemex.yianyihuiseller.R;
import com.gallemex.yianyihuiseller.base.BaseActivity;
import com.gallemex.yianyihuiseller.base.LoginUser;
import com.gallemex.yianyihuiseller.util.CountDownTimerUtils;
import com.gallemex.yianyihuiseller.util.KeyBoardUtil;
import com.gallemex.yianyihuiseller.view.CustomDialog;
import com.gallemex.yianyihuiseller.view.EdittextUtil;

import java.util.Calendar;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 商家版，个人资料界面，忘记密码界面
 *
 */
public class WodeChangePwdActivity extends BaseActivity implements
		View.OnClickListener {

	private EditText passwordEditText;
	private EditText confirmPwdEditText;
	private String passwordString;
	private String confirmPwdString;
	private View confirmView;
	private EditText codeEditText;

	/**
	 * MD5 hash of the new password. onClick computes it before validation, and it is sent as
	 * "passWord".
	 */
	String stringMD5;
	/**
	 * Raw contact phone, or an empty string when the preference is missing. It is sent unchanged
	 * in every request.
	 */
	String linkphone;
	private JSONObject jsonObject;
	/**
	 * Reply to the reset request, read by mHandler for what=1.
	 */
	private JSONObject jsonObject1;
	private TextView phoneTextView;
	private TextView yuyinTextView;
	/**
	 * Reply to the voice-code request, read by mHandler for what=2.
	 */
	private JSONObject jsonObject2;
	private View view1;
	private View view2;
	private View view3;
	private Button getCodeButton;
	/**
	 * Masked phone shown on screen. It stays empty when no number is stored.
	 */
	private String phoneString = "";
	private TextView tishiTextView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_wode_changepassword);
		initView();
	}

	private void initView() {
		view1 = findViewById(R.id.view1);
		view2 = findViewById(R.id.view2);
		view3 = findViewById(R.id.view3);
		SharedPreferences preferences = getSharedPreferences("test",
				MODE_PRIVATE);
		linkphone = preferences.getString("notifyphone", "");
		if (!linkphone.equals("")) {
			// An 11-digit number keeps its first 3 and last 4 digits, so "12345678901" becomes
			// "123 **** 8901". A number of any other length is shown as stored.
			if (linkphone.length() == 11) {
				phoneString = linkphone.substring(0, 3) + " **** "
						+ linkphone.substring(7, 11);
			} else {
				phoneString = linkphone;
			}
		}
		passwordEditText = (EditText) findViewById(R.id.edittext_newpwd);
		confirmPwdEditText = (EditText) findViewById(R.id.edittext_confirmpwd);
		codeEditText = (EditText) findViewById(R.id.edittext_code);
		EdittextUtil.enterHidden(this, passwordEditText);
		EdittextUtil.enterHidden(this, codeEditText);
		EdittextUtil.enterHidden(this, confirmPwdEditText);

		confirmView = findViewById(R.id.confirm_view);
		getCodeButton = (Button) findViewById(R.id.btn_getcode);
		yuyinTextView = (TextView) findViewById(R.id.yuyin_view);
		yuyinTextView.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG); // 下划线
		yuyinTextView.setOnClickListener(this);
		confirmView.setOnClickListener(this);
		phoneTextView = (TextView) findViewById(R.id.telephone);
		tishiTextView = (TextView) findViewById(R.id.tishi_text);
		phoneTextView.setText(phoneString);

		// The SMS button uses the two-second click gate instead of this activity's onClick.
		getCodeButton.setOnClickListener(new NoDoubleClickListener() {

			@Override
			public void onNoDoubleClick(View v) {
				sendSmsCode();
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.confirm_view:
			passwordString = passwordEditText.getText().toString().trim();
			confirmPwdString = confirmPwdEditText.getText().toString().trim();
			stringMD5 = LoginUser.stringMD5(passwordString);
			codeString = codeEditText.getText().toString();
			// Checks run in this order: password and code both filled, the two entries equal, then
			// at least 6 characters. The reset is sent only when every check passes. The code is
			// read untrimmed, unlike the passwords.
			if (passwordString.equals("") || codeString.equals("")) {
				CustomDialog
						.showAlertDialog(this, getResources().getString(
								R.string.msg_input_allinfo));
			} else {
				if (!passwordString.equals(confirmPwdString)) {
					CustomDialog.showAlertDialog(this, "两次密码输入不一致");
				} else {
					if (passwordString.length() < 6) {
						CustomDialog.showAlertDialog(this, "密码长度不能少于6位");
					} else if (confirmPwdString.length() < 6) {
						CustomDialog.showAlertDialog(this, "确认密码长度不能少于6位");
					} else {
						resetPassword();
					}
				}
			}
			break;
		case R.id.btn_getcode:
			if (smsWait == 0) {
				smsWait = 60;
				getCodeButton.setClickable(false);
				sendSmsCode();
			}
			break;
		case R.id.yuyin_view:
			// Setting voiceWait to 60 blocks further voice requests, and the link is made
			// unclickable. Both are undone only by a "false" reply or a network error.
			if (voiceWait == 0) {
				voiceWait = 60;
				yuyinTextView.setClickable(false);
				sendVoiceCode();
			}
			break;

		default:
			break;
		}
	}

	/**
	 * Pending marker for SMS requests: 60 while a request is in flight, 0 when another may be
	 * sent.
	 */
	private int smsWait = 0;
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 0) {
				try {
					String flagString = jsonObject.getString("flag");
					if (flagString.equals("true")) {
						Toast.makeText(WodeChangePwdActivity.this, "短信发送成功！",
								Toast.LENGTH_SHORT).show();
						// The countdown starts only after the server accepts the SMS request. It
						// is given view1, view2 and the button, runs for 60000 ms and ticks every
						// 1000 ms.
						CountDownTimerUtils mCountDownTimerUtils = new CountDownTimerUtils(
								view1, view2, getCodeButton, 60000L, 1000L);
						mCountDownTimerUtils.start();
					} else if (flagString.equals("false")) {
						// When the server refuses the SMS request, the button becomes tappable
						// again, smsWait is cleared, and the server's reason is shown.
						getCodeButton.setClickable(true);
						smsWait = 0;
						String result = jsonObject.getString("result");
						Toast.makeText(WodeChangePwdActivity.this, result,
								Toast.LENGTH_SHORT).show();
						if (result.equals("十分钟内只能发送2条验证码")) {

						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			} else if (msg.what == 1) {
				try {
					String flagString = jsonObject1.getString("flag");
					if (flagString.equals("true")) {
						String result = jsonObject1.getString("result");
						Toast.makeText(WodeChangePwdActivity.this, result,
								Toast.LENGTH_SHORT).show();
						// A successful reset shows the server message and closes the screen.
						finish();
					} else if (flagString.equals("false")) {
						yuyinTextView.setClickable(true);
						voiceWait = 0;
						String result = jsonObject1.getString("result");
						Toast.makeText(WodeChangePwdActivity.this, result,
								Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			} else if (msg.what == 2) {
				try {
					String flagString = jsonObject2.getString("flag");
					if (flagString.equals("true")) {
						Toast.makeText(WodeChangePwdActivity.this,
								"请求成功，等待验证电话！", Toast.LENGTH_SHORT).show();
						// On voice success, view2 is swapped for view3 and the prompt text
						// changes. The link stays unclickable and voiceWait stays 60 for the rest
						// of this screen.
						tishiTextView.setText("已发送成功");
						view2.setVisibility(View.GONE);
						view3.setVisibility(View.VISIBLE);
					} else if (flagString.equals("false")) {
						yuyinTextView.setClickable(true);
						voiceWait = 0;
						String result = jsonObject2.getString("result");
						Toast.makeText(WodeChangePwdActivity.this, result,
								Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
	};
	/**
	 * Pending marker for voice requests, used like smsWait: 60 while in flight, 0 when another may
	 * be sent.
	 */
	private int voiceWait = 0;

	private void sendSmsCode() {
		try {
			JSONObject arg = new JSONObject();
			arg.put("phone", linkphone);
			JsonObjectRequest jsonRequest = new JsonObjectRequest(
					Method.POST,
					"https://seller.example/service/myMangerController/sendMessageInfo", arg,
					new Response.Listener<JSONObject>() {
						@Override
						public void onResponse(JSONObject response) {
							if (null == response)
								return;
							jsonObject = response;

							Message message = new Message();
							message.what = 0;
							mHandler.sendMessage(message);
						}
					}, new Response.ErrorListener() {
						@Override
						public void onErrorResponse(VolleyError error) {
							getCodeButton.setClickable(true);
						}
					}) {
			};
			// Timeout is 60000 ms, with 0 configured retries and a backoff multiplier of 1.0.
			// getCurrentRetryCount is overridden to report 2.
			DefaultRetryPolicy policy = new DefaultRetryPolicy(60000, 0, 1.0f) {
			    @Override
			    public int getCurrentRetryCount() {
			        return 2;
			    }
			};
			jsonRequest.setRetryPolicy(policy);
			MyApplication.queues.add(jsonRequest);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	private String codeString;

	// 新密码，重置
	private void resetPassword() {
		try {
			JSONObject arg = new JSONObject();
			// Body keys are phone, verifycode, passWord (the MD5 hash) and shopsId from the
			// logged-in user.
			arg.put("phone", linkphone);
			arg.put("verifycode", codeString);
			arg.put("passWord", stringMD5);
			arg.put("shopsId", LoginUser.getUserId());
			JsonObjectRequest jsonRequest = new JsonObjectRequest(
					Method.POST,
					"https://seller.example/service/myMangerController/updatePassWordSet", arg,
					new Response.Listener<JSONObject>() {
						@Override
						public void onResponse(JSONObject response) {
							if (null == response)
								return;
							jsonObject1 = response;
							Message message = new Message();
							message.what = 1;
							mHandler.sendMessage(message);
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

	private void sendVoiceCode() {
		try {
			JSONObject arg = new JSONObject();
			arg.put("phone", linkphone);
			JsonObjectRequest jsonRequest = new JsonObjectRequest(
					Method.POST,
					"https://seller.example/service/myMangerController/sendVoiceInfo",
					arg, new Response.Listener<JSONObject>() {
						@Override
						public void onResponse(JSONObject response) {
							if (null == response)
								return;
							jsonObject2 = response;

							Message message = new Message();
							message.what = 2;
							mHandler.sendMessage(message);
						}
					}, new Response.ErrorListener() {
						@Override
						public void onErrorResponse(VolleyError error) {
							// A network error restores the voice link and clears voiceWait, so the
							// user can try again at once.
							yuyinTextView.setClickable(true);
							voiceWait = 0;
							Toast.makeText(WodeChangePwdActivity.this, "网络连接出错",
									Toast.LENGTH_SHORT).show();
						}
					}) {
			};
			DefaultRetryPolicy policy = new DefaultRetryPolicy(60000, 0, 1.0f) {
			    @Override
			    public int getCurrentRetryCount() {
			        return 2;
			    }
			};
			jsonRequest.setRetryPolicy(policy);
			MyApplication.queues.add(jsonRequest);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 防止刷新太快
	 *
	 */
	public abstract class NoDoubleClickListener implements View.OnClickListener {

		/**
		 * Gap in milliseconds. A click is accepted only if it comes strictly more than this after
		 * the last accepted click.
		 */
		public static final int MIN_CLICK_DELAY_TIME = 2000;
		private long lastClickTime = 0;

		public void onNoDoubleClick(View v) {
		}

		@Override
		public void onClick(View v) {
			// The first click passes because lastClickTime starts at 0. For example, after a click
			// accepted at t, a tap at t+1500 is ignored and does not move lastClickTime, so a tap
			// at t+2100 is accepted.
			long currentTime = Calendar.getInstance().getTimeInMillis();
			if (currentTime - lastClickTime > MIN_CLICK_DELAY_TIME) {
				lastClickTime = currentTime;
				onNoDoubleClick(v);
			}
		}
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// Same keyboard handling as in WodeAdviceActivity: a finger-down outside the input hides
		// the keyboard, and other actions go to the window first and then to onTouchEvent.
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			View v = getCurrentFocus();
			if (KeyBoardUtil.isShouldHideInput(v, ev)) {
				InputMethodManager imm = (InputMethodManager) this
						.getSystemService(Context.INPUT_METHOD_SERVICE);
				if (imm != null) {
					imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
				}
			}
			return super.dispatchTouchEvent(ev);
		}
		if (getWindow().superDispatchTouchEvent(ev)) {
			return true;
		}
		return onTouchEvent(ev);

	}

}
