/*
 * Payment screen for an order whose price and tradeId arrive in the launching intent. On start it
 * fetches the shop's wallet balance; the user then picks one of three payment options and may also
 * switch wallet payment on or off. The pay button sends a wallet, Alipay or WeChat request. Each
 * Volley response is stored in a field and handed to mHandler as a message code, and mHandler
 * reads that field on the main thread. Alipay runs on a worker thread and reports back through
 * mAliHandler, while the WeChat result is polled in onResume. After a confirmed payment this
 * activity and the scan activity are both closed.
 */
package com.gallemex.yianyihuiseller.activity;

import android.annotation.SuppressLint;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;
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
import com.example.qr_codescan.MipcaActivityCapture;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.math.BigDecimal;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 支付界面
 */
public class ZhifuActivity extends BaseActivity implements View.OnClickListener{

    private View zhifuView;
	private View zhifubaoView;
	private View weixinView;//微信
	private View yizhifuView;
	private View yuezhifuView;
	private ImageView yuezhifuImageView;
	/**
	 * Values 0 to 2 double as indexes into imageViews, so changeImg can highlight the icon that
	 * matches the current selection.
	 */
	private int zhifuType = 4;//支付类型（0：支付宝 1：微信 4：未选择）
	private int yuezhifuType = 0;//余额支付（0：未选择 1：已选择）
	private ImageView[] imageViews;
	private Drawable selectDrawable;
	private Drawable unselectDrawable;

	private String aliPayInfo;
	private IWXAPI api;
	
	/**
	 * Each of these response fields is written by a Volley listener just before a message is
	 * posted, and read only inside mHandler for that message code.
	 */
	private JSONObject walletJsonObject;//钱包信息（账户钱）
	private JSONObject jsonObject;//支付宝支付信息
	private JSONObject wxJsonObject;
	private JSONObject jsonObject1;//余额支付结果
	private JSONObject wxResultJsonObject;//微信支付结果
	private String tradeId;
	/**
	 * Amount sent to the third-party channel: the full total when the wallet is off, or the total
	 * minus the wallet balance when the wallet is on.
	 */
	private double payPrice;
	private double totalMoneyDouble;
	private TextView totalMoney;
	private TextView accountMoney;
	/**
	 * Stays 0 until the wallet response (message 1) arrives, so a wallet-only payment tapped
	 * earlier is accepted only when the total is 0 or less.
	 */
	private double walletMoneyDouble;
	/**
	 * Set from the WeChat prepay response (message 2) and used by the status check on resume; it
	 * is null until then.
	 */
	private String wxPayTradeId;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_zhifu);


		// The app must be registered with the WeChat API before api.sendReq in mHandler can launch
		// a payment.
		api = WXAPIFactory.createWXAPI(this.getApplicationContext(), null);
		api.registerApp("YOUR_WX_APP_ID");
		initView();
		// initView must run first, because the balance response writes into accountMoney.
		getInfo();
	}

	private void initView() {
		totalMoney = (TextView) findViewById(R.id.total_money);
		accountMoney = (TextView) findViewById(R.id.account_money);
		zhifubaoView = findViewById(R.id.zhifubao_view);
		weixinView = findViewById(R.id.weixin_view);
		yizhifuView = findViewById(R.id.yizhifu_view);
		imageViews = new ImageView[]{
				(ImageView) findViewById(R.id.zhifubao_img),
				(ImageView) findViewById(R.id.weixin_img),
				(ImageView) findViewById(R.id.yizhifu_img)
		};
		
		selectDrawable = getResources().getDrawable(R.drawable.zhifu_sel);
		unselectDrawable = getResources().getDrawable(R.drawable.zhifu_unsel);
		yuezhifuImageView = (ImageView) findViewById(R.id.yuezhifu_img);
		yuezhifuView = findViewById(R.id.yuezhifu_view);
		
		zhifuView=findViewById(R.id.btn_charge);
		zhifuView.setOnClickListener(this);
		zhifubaoView.setOnClickListener(this);
		yuezhifuView.setOnClickListener(this);
		zhifubaoView.setOnClickListener(this);
		weixinView.setOnClickListener(this);
		yizhifuView.setOnClickListener(this);
		// The total is shown through String.valueOf, so a price of 12.5 displays as "12.5".
		totalMoneyDouble = getIntent().getExtras().getDouble("price");
		totalMoney.setText(String.valueOf(totalMoneyDouble));
		tradeId = getIntent().getStringExtra("tradeId");
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// The shared WeChat flag set to 1 means a WeChat payment may have run, so the server is
		// asked for its status each time this screen comes back to the front.
		if(RefreshFlag.getWxFlag() == 1) {
			getWxPayResultInfo();
		}
	}
	
	@Override
	public void onClick(View arg0) {
		// Each option view works as a toggle: tapping the selected option clears it to 4, and
		// tapping another option replaces it, so at most one of the three is selected.
		switch (arg0.getId()) {
		case R.id.zhifubao_view:
			if(zhifuType == 0) {
				zhifuType = 4;
			}else {
				zhifuType = 0;
			}
			changeImg();
			break;
		case R.id.weixin_view:
			if(zhifuType == 1){
				zhifuType = 4;
			}else {
				zhifuType = 1;
			}
			changeImg();
			break;
		case R.id.yizhifu_view:
			if(zhifuType == 2) {
				zhifuType = 4;
			}else {
				zhifuType = 2;
			}
			changeImg();
			break;
		case R.id.btn_charge:
			// The branches cover, in order: nothing selected, wallet only, third party only, and
			// wallet plus third party.
			if(zhifuType == 4 && yuezhifuType == 0) {
				CustomDialog.showAlertDialog(this, "请选择支付方式");
			}else if(zhifuType == 4 && yuezhifuType == 1) {//余额支付
				// Wallet only is allowed when the balance covers the total. For example, a total
				// of 30 with a balance of 50 gives -20 and pays, while a balance of 20 shows the
				// insufficient-balance alert.
				if(totalMoneyDouble - walletMoneyDouble <= 0) {
					payWithWallet();//余额支付
				}else {
					CustomDialog.showAlertDialog(this, "钱包余额不足");
				}
			}else if(yuezhifuType == 0){//非余额支付
				// Only types 0 and 1 send a request here.
				payPrice = totalMoneyDouble;
				if(zhifuType == 0) {//支付宝支付
					getPayInfo();
				}else if(zhifuType == 1) {//微信支付
					getWxPayInfo();
				}
			}else if(yuezhifuType == 1) {//余额支付加上第三方支付
				// The values are converted to BigDecimal through strings so the difference is
				// exact. For example, a total of 0.3 and a balance of 0.1 give 0.2, where double
				// subtraction gives 0.19999999999999998.
				payPrice = new BigDecimal(String.valueOf(totalMoneyDouble)).subtract(new BigDecimal(String.valueOf(walletMoneyDouble))).doubleValue();//第三方只付余额不足的部分
				// If the balance covers the whole total, the wallet alone pays even though a
				// third-party option is selected.
				if(totalMoneyDouble - walletMoneyDouble <= 0) {
					payWithWallet();//余额支付
				}else {
					if(zhifuType == 0) {//支付宝支付
						getPayInfo();
					}else if(zhifuType == 1) {//微信支付
						getWxPayInfo();
					}
				}
			}
			break;
		case R.id.yuezhifu_view:
			if(yuezhifuType == 0) {
				yuezhifuType = 1;
				yuezhifuImageView.setImageResource(R.drawable.xiaofeifangshi_select);
			}else {
				yuezhifuType = 0;
				yuezhifuImageView.setImageResource(R.drawable.xiaofeifangshi_unselect);
			}
			break;
		default:
			break;
		}
	}
	
	
	
	/**
	 * Type 4 clears all three icons; otherwise only the icon at index zhifuType is marked
	 * selected.
	 */
	private void changeImg() {
		if(zhifuType == 4) {
			for(int i =0; i < 3; i++) {
				imageViews[i].setImageDrawable(unselectDrawable);	
			}
		}else {
			for(int i =0; i < 3; i++) {
				if(i == zhifuType) {
					imageViews[i].setImageDrawable(selectDrawable);
				}else {
					imageViews[i].setImageDrawable(unselectDrawable);
				}
			}
		}
		
	}
	
	//余额支付
	private void payWithWallet() {
		// Only the tradeId is sent, and the server decides the amount. A non-null response becomes
		// message 3.
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("tradeId", tradeId);
			JsonObjectRequest jsonRequest = new JsonObjectRequest(
					Method.POST, "https://server.example/yayhservice/payBalanceAmountController/payBalanceInfo", jsonObject,
					new Response.Listener<JSONObject>() {
						@Override
						public void onResponse(JSONObject response) {
							if(response != null) {
								jsonObject1 = response;
								Message message = new Message();
				    			message.what = 3;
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
	
	private void getPayInfo() {
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("tradeId",tradeId);
			// payPrice has to be set by onClick before this runs, since it is the amount the
			// Alipay order is built for.
			jsonObject.put("payPrice", payPrice);
			JsonObjectRequest jsonRequest = new JsonObjectRequest(
					Method.POST, "https://server.example/yayhservice/payAliAmountController/paypurchasePaySumitInfo", jsonObject,
					new Response.Listener<JSONObject>() {
						@Override
						public void onResponse(JSONObject response) {
							if(response != null) {
								// The qualifier is needed because the local jsonObject request
								// body shadows the field that mHandler reads for message 0.
								ZhifuActivity.this.jsonObject = response;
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
	
	private void getWxPayInfo() {
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("tradeId",tradeId);
			// The response carries the WeChat prepay data and its own tradeid, and is posted as
			// message 2.
			jsonObject.put("payPrice", payPrice);
			JsonObjectRequest jsonRequest = new JsonObjectRequest(
					Method.POST, "https://server.example/yayhservice/payWxAmountController/paypurchasePaySumitInfo", jsonObject,
					new Response.Listener<JSONObject>() {
						@Override
						public void onResponse(JSONObject response) {
							if(response != null) {
								wxJsonObject = response;
								Message message = new Message();
				    			message.what = 2;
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
	
	private void getWxPayResultInfo() {
		JSONObject jsonObject = new JSONObject();
		try {
			// The status is queried with the trade id returned by the WeChat prepay response, not
			// the order tradeId from the intent.
			jsonObject.put("tradeId",wxPayTradeId);
			JsonObjectRequest jsonRequest = new JsonObjectRequest(
					Method.POST, "https://server.example/yayhservice/payWxAmountController/checkPayStatus", jsonObject,
					new Response.Listener<JSONObject>() {
						@Override
						public void onResponse(JSONObject response) {
							if(response != null) {
								wxResultJsonObject = response;
								Message message = new Message();
				    			message.what = 4;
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
	
	//获取钱包信息（账户余额）
	private void getInfo() {
		JSONObject jsonObject = new JSONObject();
		try {
			// Account details are requested for the logged-in shop with fixed paging values, and
			// the response is posted as message 1.
			jsonObject.put("shopsId", LoginUser.getUserId());
			jsonObject.put("pageNo", "0");
			jsonObject.put("pageSize", "20");
			jsonObject.put("dateTime", "");
			JsonObjectRequest jsonRequest = new JsonObjectRequest(
					Method.POST, "https://server.example/yayhservice/financeMangerController/myAccountDetailInfo", jsonObject,
					new Response.Listener<JSONObject>() {
						@Override
						public void onResponse(JSONObject response) {
							if(response != null) {
								walletJsonObject = response;
								Message message = new Message();
				    			message.what = 1;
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
	
  /**
   * The handler is created while the activity is constructed, so it runs on the main thread.
   * Codes: 0 Alipay order, 1 wallet balance, 2 WeChat prepay, 3 wallet payment result, 4 WeChat
   * status.
   */
  private Handler mHandler = new Handler(){
	  public void handleMessage(android.os.Message msg) {
		  if(msg.what == 0) {
			  try {
					String flag = jsonObject.getString("flag");
					// Success is signalled by the string "true" in flag. In every other case the
					// server's "result" text is shown.
					if(flag.equals("true")) {
						aliPayInfo = jsonObject.getString("data");
						// PayTask.pay blocks until the Alipay flow ends, so it runs on a new
						// thread and sends its raw result string to mAliHandler as message 1.
						Runnable payRunnable = new Runnable() {
							@Override
							public void run() {
								PayTask alipay = new PayTask(ZhifuActivity.this);
								String result = alipay.pay(aliPayInfo, true);
								Message msg = new Message();
								msg.what = 1;
								msg.obj = result;
								mAliHandler.sendMessage(msg);
							}
		    			};
		    			Thread payThread = new Thread(payRunnable);
		    			payThread.start();
					}else {
						Toast.makeText(getApplicationContext(), jsonObject.getString("result"), Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
		  }
		  
		  if(msg.what == 1) {
			  try {
				JSONObject dataJsonObject = walletJsonObject.getJSONObject("data");
				 // The balance is read from data.balance and shown as-is. From then on it decides
				 // which payment branch onClick takes.
				 walletMoneyDouble = dataJsonObject.getDouble("balance");
				 accountMoney.setText(String.valueOf(walletMoneyDouble));
			} catch (JSONException e) {
				e.printStackTrace();
			}
		  }
		  
		  if(msg.what == 2) {
			  try {
				String result = wxJsonObject.getString("flag");
				if(result.equals("true")) {
					wxPayTradeId = wxJsonObject.getString("tradeid");
					String dataString = wxJsonObject.getString("data");
					
					// The data string is tag-delimited text, and each value is cut out between its
					// opening and closing tag. For example, "<appid>abc</appid>" yields "abc".
					String appId = dataString.substring(dataString.indexOf("<appid>") + "<appid>".length(),dataString.indexOf("</appid>"));
					String nonceStr = dataString.substring(dataString.indexOf("<noncestr>") + "<noncestr>".length(),dataString.indexOf("</noncestr>"));
					String packageValue = dataString.substring(dataString.indexOf("<package>") + "<package>".length(),dataString.indexOf("</package>"));
					String partnerId = dataString.substring(dataString.indexOf("<partnerid>") + "<partnerid>".length(),dataString.indexOf("</partnerid>"));
					String prepayId = dataString.substring(dataString.indexOf("<prepayid>") + "<prepayid>".length(),dataString.indexOf("</prepayid>"));
					String timeStamp = dataString.substring(dataString.indexOf("<timestamp>") + "<timestamp>".length(),dataString.indexOf("</timestamp>"));
					String sign = dataString.substring(dataString.indexOf("<sign>") + "<sign>".length(),dataString.indexOf("</sign>"));

		            PayReq req = new PayReq();  
		            req.appId = appId;  
		            req.partnerId = partnerId;  
		            req.prepayId = prepayId;  
		            req.nonceStr = nonceStr;  
		            req.timeStamp = timeStamp;
		            req.packageValue = packageValue;  
		            req.sign = sign;  
		            // This hands the request to the WeChat app. The outcome is not returned here
		            // and is checked later in onResume.
		            api.sendReq(req); 
				}else {
					Toast.makeText(getApplicationContext(), wxJsonObject.getString("result"), Toast.LENGTH_SHORT).show();
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		  }
		  
		  if(msg.what == 3) {
			  try {
				String result = jsonObject1.getString("flag");
				if(result.equals("true")) {
					Toast.makeText(getApplicationContext(), "支付成功", Toast.LENGTH_SHORT).show();
					// Closes the scan activity through its static reference as well as this
					// screen, so the user does not return to scanning.
					MipcaActivityCapture.saomaActivity.finish();
					finish();
				}else {
					Toast.makeText(getApplicationContext(), jsonObject1.getString("result"), Toast.LENGTH_SHORT).show();
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		  }
		  
		  if(msg.what == 4) {
			  try {
				String result = wxResultJsonObject.getString("flag");
				if(result.equals("true")) {
					Toast.makeText(getApplicationContext(), "支付成功", Toast.LENGTH_SHORT).show();
					// Resetting the flag stops later resumes from querying the same payment again.
					RefreshFlag.setWxFlag(0);
					MipcaActivityCapture.saomaActivity.finish();
					finish();
				}else {
					Toast.makeText(getApplicationContext(), wxResultJsonObject.getString("result"), Toast.LENGTH_SHORT).show();
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		  }
		  
	  }
  };

	@SuppressLint("HandlerLeak")
	private Handler mAliHandler = new Handler()
	{
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:{
				// PayResult parses Alipay's raw result string, and only its resultStatus code
				// drives the messages below.
				PayResult payResult = new PayResult((String) msg.obj);
		    	/**
				 * 对于支付结果，请商户依赖服务端的异步通知结果。同步通知结果，仅作为支付结束的通知。
				 */
		    	String result = payResult.getResult();
		    	String resultStatus = payResult.getResultStatus();
		    	if (TextUtils.equals(resultStatus, "9000")) {
					Toast.makeText(getApplicationContext(), "支付成功", Toast.LENGTH_SHORT).show();
					MipcaActivityCapture.saomaActivity.finish();
					finish();
				} else {
					// 判断resultStatus 为非“9000”则代表可能支付失败
					// “8000”代表支付结果因为支付渠道原因或者系统原因还在等待支付结果确认，最终交易是否成功以服务端异步通知为准（小概率状态）
					if (TextUtils.equals(resultStatus, "8000")) {
						Toast.makeText(ZhifuActivity.this, "支付结果确认中", Toast.LENGTH_SHORT).show();

					} else if (TextUtils.equals(resultStatus, "6001")) {
						Toast.makeText(getBaseContext(), "支付已取消", Toast.LENGTH_SHORT).show();

					} else if (TextUtils.equals(resultStatus, "6002")) {
						Toast.makeText(getBaseContext(), "网络连接出错", Toast.LENGTH_SHORT).show();
					} else {
						// 其他值判断为支付失败
						Toast.makeText(getBaseContext(), "支付失败，请检查手机是否已安装支付宝" , Toast.LENGTH_SHORT).show();
					}
				}
			}
				break;
			default:
				break;
			}
		}

	};

}
