/*
 * Shows and edits a hotel's brand story. onCreate shows the name from the mendianName intent extra
 * and wires the input, and then getInfo posts the user id. The reply comes back through mHandler
 * with what 0, which fills the input and keeps shophotelid for the later submit. A TextWatcher
 * turns submitting on only when the trimmed story has at least 50 characters. Submitting posts the
 * story together with that id, and a reply whose data is true, handled with what 1, closes the
 * screen.
 */
package com.gallemex.yianyihuiseller.activityhotel;

import android.annotation.SuppressLint;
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

public class HotelMendianPinpaigushiActivity extends BaseActivity implements View.OnClickListener {

	private EditText inputEditText;
	private TextView mendianNameTextView;
	private String mendianNameString;
	private Button submitButton;
	private TextView textNumTextView;
	/**
	 * 1 when the trimmed input has 50 or more characters, otherwise 0. It starts at 0, so the
	 * button does nothing until text has been typed or loaded.
	 */
	private int buttonFlag;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_mendian_pinpaigushi);
		initView();
		getInfo();
	}

	private void initView() {
		mendianNameString = getIntent().getStringExtra("mendianName");
		textNumTextView = (TextView) findViewById(R.id.caipin_text_limit);
		mendianNameTextView = (TextView) findViewById(R.id.mendianname);
		inputEditText = (EditText) findViewById(R.id.input_string);
		submitButton = (Button) findViewById(R.id.btn_submit);
		submitButton.setOnClickListener(this);
		mendianNameTextView.setText(mendianNameString);
		// The counter view and the 300 limit are passed to the shared helper; the 50-character
		// minimum is enforced by the watcher below instead.
		EdittextUtil.watchLength(inputEditText, textNumTextView, 300);
		EdittextUtil.enterHidden(HotelMendianPinpaigushiActivity.this, inputEditText);
		inputEditText.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				
			}
			
			@SuppressLint("NewApi")
			@Override
			public void afterTextChanged(Editable s) {
				// The threshold uses the trimmed length, so 49 letters followed by spaces stay
				// grey with buttonFlag 0, while 50 letters turn the button red and set buttonFlag
				// to 1.
				if (s.toString().trim().length() < 50) {
					submitButton.setBackground(MyApplication.resources.getDrawable(R.drawable.btn_background_grey));
					buttonFlag = 0;
				} else if (s.toString().trim().length() >= 50) {
					submitButton.setBackground(MyApplication.resources.getDrawable(R.drawable.btn_background_red));
					buttonFlag = 1;
				}
			}
		});
	}

	@Override
	public void onClick(View arg0) {
		switch (arg0.getId()) {
		case R.id.btn_submit:
			String brandstory = inputEditText.getText().toString().trim();
			// With buttonFlag 0 the click is ignored and the user gets no message.
			if (buttonFlag == 1) {
				try {
					JSONObject object = new JSONObject();
					object.put("shopsid", LoginUser.getUserId());
					object.put("brandstory", brandstory);
					// shophotelId stays null until the info response has been parsed. Putting null into
					// a JSONObject drops the key, so the request then has no shophotelid.
					object.put("shophotelid", shophotelId);
					JsonObjectRequest jsonRequest = new JsonObjectRequest(
							Method.POST, "https://api.example/yayhservice/hotelMangerController/hotelMangerMsgSet", object,
							new Response.Listener<JSONObject>() {

								@Override
								public void onResponse(JSONObject response) {
									// 正确返回
									if (response != null) {
										// The reply is kept in jsonObject1 for the what-1 branch,
										// since the Message carries only the code.
										jsonObject1 = response;
										Message message = new Message();
										message.what = 1;
										mHandler.sendMessage(message);
									}
								}
							}, new Response.ErrorListener() {

								@Override
								public void onErrorResponse(VolleyError error) {
									// 错误响应
									Toast.makeText(getApplicationContext(), "网络连接出错", Toast.LENGTH_SHORT).show();
								}
							}) {
					};
					MyApplication.queues.add(jsonRequest);
				} catch (JSONException ex) {
					ex.printStackTrace();
				}
			}
			break;
		default:
			break;
		}
	}

	private JSONObject jsonObject;
	private JSONObject jsonObject1;
	/**
	 * A boxed Long, so it can stay null until the info response has been parsed.
	 */
	private Long shophotelId;
	private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 0) {
				try {
					// brandstory is read before shophotelid, so when shophotelid is missing the
					// exception fires before setText and the story is not shown either.
					JSONObject object = jsonObject.getJSONObject("data");
					String brandstory = object.getString("brandstory");
					shophotelId = object.getLong("shophotelid");
					// setText fires the TextWatcher, so a loaded story of 50 or more characters
					// enables submitting without any typing.
					inputEditText.setText(brandstory);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}else if (msg.what == 1) {
				try {
					// Only a data value of true shows the toast and finishes; any other reply
					// leaves the input in place for another try.
					String isOK = jsonObject1.getString("data");
					if(isOK.equals("true")){
						Toast.makeText(getApplicationContext(),"提交成功！" , Toast.LENGTH_LONG).show();
						finish();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
	};

	/**
	 * Posts the user id to the same info endpoint the profile screen uses. Failures are ignored,
	 * so the input stays empty and shophotelId stays null.
	 */
	private void getInfo() {
		try {
			JSONObject object = new JSONObject();
			object.put("shopsId", LoginUser.getUserId());
			JsonObjectRequest jsonRequest = new JsonObjectRequest(
					Method.POST, "https://api.example/yayhservice/hotelMangerController/hotelMangerMsgInfo", object,
					new Response.Listener<JSONObject>() {

						@Override
						public void onResponse(JSONObject response) {
							// 正确返回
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
							// 错误响应
						}
					}) {
			};
			MyApplication.queues.add(jsonRequest);
		} catch (JSONException ex) {
			ex.printStackTrace();
		}
	}
	
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// A touch down hides the keyboard when KeyBoardUtil calls for it, then dispatches
		// normally. Other events go to the window and fall back to onTouchEvent when nothing
		// consumes them.
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			// 获得当前得到焦点的View
			View v = getCurrentFocus();
			if (KeyBoardUtil.isShouldHideInput(v, ev)) {
				InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
				if (imm != null) {
					imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
				}
			}
			return super.dispatchTouchEvent(ev);
		}
		// 必不可少，否则所有的组件都不会有TouchEvent了
		if (getWindow().superDispatchTouchEvent(ev)) {
			return true;
		}
		return onTouchEvent(ev);
	}
}
