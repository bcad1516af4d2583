/*
 * Lets a seller type feedback and post it to the server with the logged-in shop id. A text watcher
 * keeps the submit button grey and ignored until the trimmed text reaches 15 characters. A click
 * then disables the button and adds the request to the shared Volley queue. The reply is stored in
 * a field and handed to a main-thread handler, which shows the server's result message and either
 * closes the screen or enables the button again. Touches outside the focused input hide the soft
 * keyboard.
 */
package com.gallemex.yianyihuiseller.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request.Method;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.gallemex.yianyihuiseller.MyApplication;
import com.gallemex.yianyihuiseller.R;
import com.gallemex.yianyihuiseller.base.BaseActivity;
import com.gallemex.yianyihuiseller.base.LoginUser;
import com.gallemex.yianyihuiseller.util.KeyBoardUtil;
import com.gallemex.yianyihuiseller.view.EdittextUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 商家版，意见建议
 *
 */
public class WodeAdviceActivity extends BaseActivity implements View.OnClickListener {

	private TextView textNumTextView;
	private EditText inputEditText;
	/**
	 * Phone number passed in the launching intent under "phone". It is used only to build the
	 * input hint, so a missing extra appears as "null" in the hint text.
	 */
	private String phone;
	private Button submitButton;
	/**
	 * Latest server reply, written by the Volley listener and read by mHandler. It holds a usable
	 * value only after a what=0 message has been posted.
	 */
	private JSONObject jsonObject;
	/**
	 * Holds 1 when the trimmed input has at least 15 characters, otherwise 0. onClick submits only
	 * when it is 1, and it starts at 0, so an untouched form cannot submit.
	 */
	private int buttonFlag;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_wode_advice);
		initView();
	}

	private void initView() {

		phone = getIntent().getStringExtra("phone");
		textNumTextView = (TextView) findViewById(R.id.caipin_text_limit);
		inputEditText = (EditText) findViewById(R.id.input_string);
		submitButton = (Button) findViewById(R.id.btn_submit);
		submitButton.setOnClickListener(this);
		String advicehint = getResources().getString(R.string.advice_hint);
		String hintString = advicehint + phone + "。字数不能少于15字。";
		inputEditText.setHint(hintString);
		// 计算输入多少个文字？
		EdittextUtil.watchLength(inputEditText, textNumTextView, 300);
		// 监听软键盘跟换
		EdittextUtil.enterHidden(this, inputEditText);
		// 去除输入框里面的Emoji表情
		EdittextUtil.emojiDelete(inputEditText);
		// 监听输入框的内容
		inputEditText.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start,
					int count, int after) {
			}

			@SuppressLint("NewApi")
			@Override
			public void afterTextChanged(Editable s) {
				// Trimming means surrounding spaces do not count. For example, "   abcdefghij   "
				// counts as 10 characters, so the button stays grey and buttonFlag stays 0.
				String inputString = s.toString().trim();
				if (inputString.length() < 15) {
					submitButton.setBackground(MyApplication.resources
							.getDrawable(R.drawable.btn_background_grey));
					buttonFlag = 0;
				} else {
					submitButton.setBackground(MyApplication.resources
							.getDrawable(R.drawable.btn_background_red));
					buttonFlag = 1;
				}
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_submit:
			// Disabling the button before sending stops repeat taps from queuing duplicate posts.
			// It is enabled again only by a network error or a "false" reply.
			if (buttonFlag == 1) {
				submitButton.setEnabled(false);
				getInfo();
			}
			break;

		default:
			break;
		}
	}
	// 提交按钮请求

	private void getInfo() {
		String inputString = inputEditText.getText().toString().trim();

		try {
			JSONObject arg = new JSONObject();
			arg.put("shopsid", LoginUser.getUserId());
			arg.put("feedbackcontent", inputString);
			JsonObjectRequest jsonRequest = new JsonObjectRequest(
					Method.POST,
					"https://seller.example/service/myMangerController/feedBackSet",
					arg, new Response.Listener<JSONObject>() {
						@Override
						public void onResponse(JSONObject response) {
							// A null body is dropped here without enabling the button again.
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
							submitButton.setEnabled(true);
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
			if (msg.what == 0) {
				try {
					String flagString = jsonObject.getString("flag");
					if (flagString.equals("true")) {
						String result = jsonObject.getString("result");
						Toast.makeText(WodeAdviceActivity.this, result,
								Toast.LENGTH_SHORT).show();
						finish();
					} else if (flagString.equals("false")) {
						submitButton.setEnabled(true);
						String result = jsonObject.getString("result");
						Toast.makeText(WodeAdviceActivity.this, result,
								Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
	};

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// Only a finger-down checks whether to hide the keyboard. KeyBoardUtil decides from the
		// focused view and the touch, and the event is then dispatched as usual.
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
		// Other actions follow the usual Activity order: the window's views get the event first,
		// and onTouchEvent runs only if none of them consumed it.
		if (getWindow().superDispatchTouchEvent(ev)) {
			return true;
		}
		return onTouchEvent(ev);

	}
}
