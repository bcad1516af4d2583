/*
 * Recharges the wallet. The user picks Alipay or WeChat and enters an amount, and getPayInfo posts
 * both and keeps the reply in jsonObject. mHandler then either runs an Alipay PayTask on a worker
 * thread, whose result string comes back through mAliHandler, or builds a WeChat PayReq from
 * tagged fields in the reply and sends it through the registered IWXAPI. Only the Alipay path
 * reports success here, sets the wallet refresh flag and closes the screen.
 */
package com.gallemex.yianyihuiseller.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;
import com.alipay.sdk.pay.demo.PayResult;
import com.android.volley.Request.Method;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.gallemex.yianyihuiseller.MyApplication;
import com.gallemex.yianyihuiseller.R;
import com.gallemex.yianyihuiseller.base.BaseActivity;
import com.gallemex.yianyihuiseller.base.LoginUser;
import com.gallemex.yianyihuiseller.base.RefreshFlag;
import com.gallemex.yianyihuiseller.view.CustomDialog;
import com.gallemex.yianyihuiseller.view.EdittextUtil;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 钱包充值：支付宝或微信支付，支付成功后余额增加
 */
public class WodeWalletChargeActivity extends BaseActivity implements View.OnClickListener {

	private EditText moneyEditText;
	private ImageView zhifubaoImageView;
	private ImageView weixinImageView;
	/**
	 * While this is 4 the charge button only shows an alert. The value is sent as the payType
	 * string, for example "0" for Alipay.
	 */
	private int zhifuType = 4;// 支付类型（0：支付宝 1：微信 4：未选择）
	private IWXAPI api;
	private JSONObject jsonObject;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_wode_wallet_charge);
		// The API is created and registered here, before mHandler can call sendReq on it.
		api = WXAPIFactory.createWXAPI(this.getApplicationContext(), null);
		api.registerApp("YOUR_WX_APP_ID");
		moneyEditText = (EditText) findViewById(R.id.charge_money);
		EdittextUtil.priceFormat(moneyEditText);
		zhifubaoImageView = (ImageView) findViewById(R.id.zhifubao_img);
		weixinImageView = (ImageView) findViewById(R.id.weixin_img);
		findViewById(R.id.zhifubao_view).setOnClickListener(this);
		findViewById(R.id.weixin_view).setOnClickListener(this);
		findViewById(R.id.btn_charge).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.zhifubao_view:
			zhifuType = 0;
			zhifubaoImageView.setImageResource(R.drawable.zhifu_sel);
			weixinImageView.setImageResource(R.drawable.zhifu_unsel);
			break;
		case R.id.weixin_view:
			zhifuType = 1;
			zhifubaoImageView.setImageResource(R.drawable.zhifu_unsel);
			weixinImageView.setImageResource(R.drawable.zhifu_sel);
			break;
		case R.id.btn_charge:
			String money = moneyEditText.getText().toString().trim();
			// The amount is trimmed, and only emptiness is checked here.
			if (money.isEmpty()) {
				Toast.makeText(getApplicationContext(), "请输入充值金额", Toast.LENGTH_SHORT).show();
			} else if (zhifuType == 4) {
				CustomDialog.showAlertDialog(this, "请选择支付方式");
			} else {
				getPayInfo(money);
			}
			break;
		default:
			break;
		}
	}

	// 充值下单，取得支付宝或微信的支付信息
	private void getPayInfo(String money) {
		try {
			JSONObject param = new JSONObject();
			param.put("shopsId", LoginUser.getUserId());
			param.put("account", money);
			// mHandler reads zhifuType again when the reply arrives, to choose between the Alipay
			// and WeChat handling.
			param.put("payType", String.valueOf(zhifuType));
			JsonObjectRequest jsonRequest = new JsonObjectRequest(
					Method.POST, "https://www.shop-service.example/yayhservice/financeMangerController/accountChargeInfo", param,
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
						public void onErrorResponse(VolleyError arg0) {

						}
					}) {
			};
			MyApplication.queues.add(jsonRequest);
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
	}

	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			try {
				// Only a "flag" equal to "true" goes on to payment; otherwise the server's result
				// text is shown.
				if (!jsonObject.getString("flag").equals("true")) {
					Toast.makeText(getApplicationContext(), jsonObject.getString("result"), Toast.LENGTH_SHORT).show();
				} else if (zhifuType == 0) {
					final String aliPayInfo = jsonObject.getString("data");
					// PayTask.pay blocks, so it runs on a new thread; its raw result string is
					// posted back to mAliHandler with what 1.
					new Thread(new Runnable() {
						@Override
						public void run() {
							PayTask alipay = new PayTask(WodeWalletChargeActivity.this);
							String result = alipay.pay(aliPayInfo, true);
							Message msg = new Message();
							msg.what = 1;
							msg.obj = result;
							mAliHandler.sendMessage(msg);
						}
					}).start();
				} else {
					String dataString = jsonObject.getString("data");
					PayReq req = new PayReq();
					// Each field is the text between its opening and closing tag in "data"; for
					// example "<appid>abc</appid>" gives "abc".
					req.appId = dataString.substring(dataString.indexOf("<appid>") + "<appid>".length(), dataString.indexOf("</appid>"));
					req.nonceStr = dataString.substring(dataString.indexOf("<noncestr>") + "<noncestr>".length(), dataString.indexOf("</noncestr>"));
					req.packageValue = dataString.substring(dataString.indexOf("<package>") + "<package>".length(), dataString.indexOf("</package>"));
					req.partnerId = dataString.substring(dataString.indexOf("<partnerid>") + "<partnerid>".length(), dataString.indexOf("</partnerid>"));
					req.prepayId = dataString.substring(dataString.indexOf("<prepayid>") + "<prepayid>".length(), dataString.indexOf("</prepayid>"));
					req.timeStamp = dataString.substring(dataString.indexOf("<timestamp>") + "<timestamp>".length(), dataString.indexOf("</timestamp>"));
					req.sign = dataString.substring(dataString.indexOf("<sign>") + "<sign>".length(), dataString.indexOf("</sign>"));
					// After sendReq the activity stays open; only the Alipay path finishes it.
					api.sendReq(req);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		};
	};

	@SuppressLint("HandlerLeak")
	private Handler mAliHandler = new Handler() {
		public void handleMessage(Message msg) {
			// PayResult parses the raw result string, and its status is compared as text.
			PayResult payResult = new PayResult((String) msg.obj);
			String resultStatus = payResult.getResultStatus();
			// "9000" shows success, sets the wallet refresh flag and closes. "8000" shows that the
			// result is being confirmed, "6001" that payment was cancelled, and any other status
			// shows a failure hint.
			if (TextUtils.equals(resultStatus, "9000")) {
				Toast.makeText(getApplicationContext(), "充值成功", Toast.LENGTH_SHORT).show();
				RefreshFlag.setWallet(1);
				finish();
			} else if (TextUtils.equals(resultStatus, "8000")) {
				Toast.makeText(getApplicationContext(), "支付结果确认中", Toast.LENGTH_SHORT).show();
			} else if (TextUtils.equals(resultStatus, "6001")) {
				Toast.makeText(getApplicationContext(), "支付已取消", Toast.LENGTH_SHORT).show();
			} else {
				Toast.makeText(getApplicationContext(), "支付失败，请检查手机是否已安装支付宝", Toast.LENGTH_SHORT).show();
			}
		}
	};
}
