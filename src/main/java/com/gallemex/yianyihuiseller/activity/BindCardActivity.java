/*
 * Shows the shop's bound payout account, read-only. On creation it posts the numeric shop id to
 * the bank-card endpoint through the shared Volley queue. The listener stores the reply in
 * jsonObject and sends message 0 to mHandler, which fills the name, holder, card number and phone
 * views. Request errors are ignored, so the views keep their layout text.
 */
package com.gallemex.yianyihuiseller.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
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

import org.json.JSONException;
import org.json.JSONObject;

/**  
 * @description 银行卡绑定页面
 */  
public class BindCardActivity extends BaseActivity implements View.OnClickListener{
	
	/**
	 * Display names indexed by the server's integer "bankName" field: 0 is 支付宝, 1 is 工商银行, and 9
	 * is 其他银行.
	 */
	private String bankArr[] = { "支付宝", "工商银行", "农业银行", "建设银行", "中国银行",
			"招商银行", "交通银行", "光大银行", "兴业银行", "其他银行" };
	
	private TextView bankcardTextView,banknameTextView,personNameTextView,cardnumTextView;
	private ImageView bankImageView;
	private String bankString;
	/**
	 * Latest reply from getInfo, written in the network listener and read only by mHandler after
	 * message 0.
	 */
	private JSONObject jsonObject;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_bindcard);
		initView();
		getInfo();
	}


	private void initView() {
		// Prefix placed in front of the returned phone number in bankcardTextView.
		bankString = getResources().getString(R.string.bankcard_string);
		bankcardTextView = (TextView) findViewById(R.id.bankcard_text);
		bankImageView = (ImageView) findViewById(R.id.bank_img);
		banknameTextView = (TextView) findViewById(R.id.bank_name);
		personNameTextView = (TextView) findViewById(R.id.person_name);
		cardnumTextView = (TextView) findViewById(R.id.card_num);
	}


	@Override
	public void onClick(View arg0) {
		
	}
	
	
	/** 
	 * @Title: getInfo 
	 * @Description: 获取绑定银行卡信息
	 */
	private void getInfo()  {
		JSONObject jsonObjectSend = null;
		try {
			jsonObjectSend = new JSONObject();
			// The user id is sent as a long, so LoginUser.getUserId() must hold only digits; only
			// JSONException is caught below.
			jsonObjectSend.put("shopId", Long.parseLong(LoginUser.getUserId()));
			JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(
					Request.Method.POST,
					"https://www.shop-service.example/yayhservice/shopsController/getBankCard", jsonObjectSend,
					new Response.Listener<JSONObject>() {
						@Override
						public void onResponse(final JSONObject response) {
							if (response != null) {
								// The reply is kept in a field so mHandler can read it when
								// message 0 arrives.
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
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
	}
	
	
	/**
	 * Created while the activity is constructed, so it is bound to the main thread's looper and
	 * may update views.
	 */
	private Handler mHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				try {
					// The server's "flag" is compared as the string "true"; any other value shows
					// the "result" text as a toast.
					if (jsonObject.getString("flag").equals("true")) {
						JSONObject js = jsonObject.getJSONObject("data");
						// For example, a "bankName" of 2 displays 农业银行.
						banknameTextView.setText(bankArr[js.getInt("bankName")]);
						personNameTextView.setText(js.getString("name"));
						cardnumTextView.setText(js.getString("bankNum"));
						bankcardTextView.setText(bankString+js.getString("phone"));
					}else {
						Toast.makeText(getApplicationContext(), jsonObject.getString("result"), Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;

			default:
				break;
			}
		}
	};

}
