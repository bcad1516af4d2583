/*
 * Shows a shop's or hotel's basic profile and lets the user change its two contact phone numbers.
 * onCreate builds the views, relabelling them by the stored login type, and then getInfo posts the
 * user id. That response goes through mHandler with what 0, which copies the shopsMsg fields into
 * the inputs. The submit button posts the two trimmed numbers, and that reply goes through
 * mHandler with what 1, which closes the screen when data is the string true. Each Volley callback
 * parks its response in a shared field (jsonObject or jsonObject1) just before sending its
 * message, and the handler reads it from there.
 */
package com.gallemex.yianyihuiseller.activityhotel;

import android.content.SharedPreferences;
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

import com.android.volley.Request.Method;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.gallemex.yianyihuiseller.MyApplication;
import com.gallemex.yianyihuiseller.R;
import com.gallemex.yianyihuiseller.base.BaseActivity;
import com.gallemex.yianyihuiseller.base.LoginUser;
import com.gallemex.yianyihuiseller.util.KeyBoardUtil;
import com.gallemex.yianyihuiseller.view.CustomDialog;
import com.gallemex.yianyihuiseller.view.EdittextUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class HotelMendianInfoActivity extends BaseActivity implements View.OnClickListener {

	private EditText name; // 店铺名称
	private EditText address; // 店铺所在地
	private EditText street; // 街道
	private EditText addressDetail; // 店铺详细地址
	private EditText shangquan; // 商圈
	private EditText phone; // 联系电话
	private EditText telePhone; // 通知电话
	private Button submitButton;
	/**
	 * Filled by the what-0 branch and then written into the inputs; a key that fails to parse
	 * leaves its field at its previous value, null at first.
	 */
	String shopsname;
	String province;
	String city;
	String areaName;
	String streetName;
	String detailaddress;
	String tradeareaName;
	String notifyphone;
	String linkphone;
	private EditText name1;// 酒店别名
	private TextView mendianmingcheng;
	private TextView mendianbieming;
	private TextView mendiansuozaidi;
	private TextView title;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_mendian_info);
		// initView must run before getInfo, because the handler writes into the views that
		// initView looks up.
		initView();
		getInfo();
	}

	private void initView() {
		// The login type defaults to an empty string, so with nothing saved neither relabelling
		// branch below runs and the layout's own labels stay.
		SharedPreferences sp = getSharedPreferences("test", MODE_PRIVATE);
		String loginType  = sp.getString("loginType", "");
		name = (EditText) findViewById(R.id.mendian_name);
		name1 = (EditText) findViewById(R.id.mendian_name1);
		address = (EditText) findViewById(R.id.mendian_address);
		street = (EditText) findViewById(R.id.mendian_street);
		addressDetail = (EditText) findViewById(R.id.mendian_address_detail);
		shangquan = (EditText) findViewById(R.id.mendian_shangquan);
		phone = (EditText) findViewById(R.id.phone);
		telePhone = (EditText) findViewById(R.id.telephone);

		EdittextUtil.phoneFormat(phone);
		EdittextUtil.phoneFormat(telePhone);
		EdittextUtil.enterHidden(HotelMendianInfoActivity.this, phone);
		EdittextUtil.enterHidden(HotelMendianInfoActivity.this, telePhone);

		submitButton = (Button) findViewById(R.id.btn_submit);
		submitButton.setOnClickListener(this);
		mendianmingcheng = (TextView) findViewById(R.id.mendianmingcheng);
		mendianbieming = (TextView) findViewById(R.id.mendianbieming);
		mendiansuozaidi = (TextView) findViewById(R.id.mendiansuozaidi);
		title = (TextView) findViewById(R.id.mendian_title);
		// Type 2 switches the labels to hotel wording and type 3 to shop wording; any other value
		// keeps the layout text.
		if(loginType.equals("2")){
			mendianmingcheng.setText("酒店名称");
			mendianbieming.setText("酒店别名");
			mendiansuozaidi.setText("酒店所在地");
			title.setText("酒店基本信息");
		}
		if(loginType.equals("3")) {
			mendianmingcheng.setText("店铺名称");
			mendianbieming.setText("店铺别名");
			mendiansuozaidi.setText("店铺所在地");
			title.setText("店铺基本信息");
		}
	}

	@Override
	public void onClick(View arg0) {
		switch (arg0.getId()) {
		case R.id.btn_submit:
			// Both numbers are trimmed before the empty check, so input of only spaces counts as
			// empty and brings up the fill-in-everything dialog instead of a request.
			String phoneString = phone.getText().toString().trim();
			String telePhoneString = telePhone.getText().toString().trim();
			if (phoneString.equals("") || telePhoneString.equals("")) {
				CustomDialog
						.showAlertDialog(
								HotelMendianInfoActivity.this,
								MyApplication.resources
										.getString(R.string.msg_input_allinfo));
			} else {
				try {
					JSONObject object = new JSONObject();
					// Only the user id and the two numbers are sent; the name and address inputs
					// are shown but not submitted.
					object.put("shopsId", LoginUser.getUserId());
					object.put("lianxiphone", phoneString);
					object.put("tongzhiphone", telePhoneString);
					JsonObjectRequest jsonRequest = new JsonObjectRequest(
							Method.POST,
							"https://api.example/yayhservice/hotelMangerController/dishMangerAttrSet", object,
							new Response.Listener<JSONObject>() {

								@Override
								public void onResponse(JSONObject response) {
									// 正确返回
									if (response != null) {
										// The response is kept in a field because the Message
										// carries only the what code; the handler reads
										// jsonObject1 when it sees 1.
										jsonObject1 = response;
										Message message = new Message();
										message.what = 1;
										mHandler.sendMessage(message);
									}
								}
							}, new Response.ErrorListener() {

								// Nothing is posted on failure, so the fields stay as they are.
								@Override
								public void onErrorResponse(VolleyError error) {
									// 错误响应
									Toast.makeText(getApplicationContext(), "网络连接出错", Toast.LENGTH_SHORT).show();
								}
							}) {
					};
					// Queueing sends the request asynchronously, so onClick returns at once and
					// the result arrives later through the listeners.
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

	/**
	 * jsonObject holds the latest info response, read for message 0, and jsonObject1 the latest
	 * submit response, read for message 1.
	 */
	private JSONObject jsonObject;
	private JSONObject jsonObject1;
	private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 0) {
				try {
					// A missing data, shopsMsg or required key throws JSONException, which skips
					// the remaining reads but not the setText calls after the catch, so those
					// inputs show whatever the fields held before.
					JSONObject data = (JSONObject) jsonObject.get("data");
					JSONObject shopsMsg = (JSONObject) data.get("shopsMsg");
					shopsname = shopsMsg.get("shopsname").toString();
					province = shopsMsg.get("provinceName").toString();
					city = shopsMsg.get("cityName").toString();
					areaName = shopsMsg.get("areaName").toString();
					streetName = shopsMsg.get("streetName").toString();
					detailaddress = shopsMsg.get("address").toString();
					tradeareaName = shopsMsg.get("tradeareaName").toString();
					// notifyphone has its own try, so when that key is absent the parse still goes
					// on to read linkphone.
					try {
						notifyphone = shopsMsg.get("notifyphone").toString();
					} catch (Exception e) {
						e.printStackTrace();
					}
					linkphone = shopsMsg.get("linkphone").toString();
				} catch (JSONException e) {
					e.printStackTrace();
				}
				name.setText(shopsname);
				name1.setText(shopsname);
				// Province, city and area are joined with two spaces, so A, B and C become "A  B
				// C".
				address.setText(province + "  " + city + "  " + areaName);
				street.setText(streetName);
				addressDetail.setText(detailaddress);
				shangquan.setText(tradeareaName);
				phone.setText(linkphone);
				telePhone.setText(notifyphone);
			}else if (msg.what == 1) {
				try {
					// Only a data value whose string form is exactly true shows the toast and
					// closes the screen; any other value leaves it open with no message.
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
	 * Loads the current profile by posting the user id; errors are ignored, so on failure the
	 * inputs keep the layout's contents.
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
		// On a touch down the keyboard is hidden first when KeyBoardUtil calls for it, and the
		// event then continues through normal dispatch.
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
