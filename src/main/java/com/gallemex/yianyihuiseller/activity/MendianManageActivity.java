/*
 * Shows and edits a shop's management screen. On creation it posts the id from
 * LoginUser.getUserId() to the info endpoint and fills name, area, category, opening time, sale
 * state and picture from the reply. Volley listeners store each reply in a field and send a
 * numbered message to mHandler, which reads that field and updates the views. The state switch
 * posts the opposite sale state. A wheel-picker popup builds an "HH:mm-HH:mm" range and posts it
 * as the opening time. Other rows open further shop activities. A failed request leaves the screen
 * unchanged, because every error listener is empty.
 */
package com.gallemex.yianyihuiseller.activity;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.PopupWindow.OnDismissListener;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.gallemex.yianyihuiseller.MyApplication;
import com.gallemex.yianyihuiseller.R;
import com.gallemex.yianyihuiseller.base.BaseActivity;
import com.gallemex.yianyihuiseller.base.ImageSuffix;
import com.gallemex.yianyihuiseller.base.LoginUser;
import com.gallemex.yianyihuiseller.util.StringUtil;
import com.gallemex.yianyihuiseller.util.ViewSizeUtil;
import com.gallemex.yianyihuiseller.view.BitmapFun;
import com.fentero.testdate.widget.ArrayWheelAdapter;
import com.fentero.testdate.widget.NumericWheelAdapter;
import com.fentero.testdate.widget.WheelView;
import com.example.android.bitmapfun.util.ImageFetcher;

import org.json.JSONException;
import org.json.JSONObject;

public class MendianManageActivity extends BaseActivity implements OnClickListener{
	private View infoView,xiaofeiView,huanjingView,pinpaiView,tuijianView,feiyongView,fenleiView,yingyeTimeView;
	private TextView mendianNameTextView,mendianNameTextView1,mendianAddressTextView,mendianTypeTextView,yingyeTimeTextView,yingyeStateTextView;
	/**
	 * Passed to the brand-story and recommended-dish screens; it stays empty until the info reply
	 * has been handled, so tapping those rows earlier sends an empty name.
	 */
	private String mendianNameString = "";
	private ImageView[] imageViews = null;
	private LayoutInflater inflater = null;
	private ImageView switchImageView,mendianImageView;
	/**
	 * Mirrors the server sale state: 1 is shown as open and any other value as closed. The switch
	 * handler reads it to decide which state to request next.
	 */
	private int yingyeFlag;
	private ImageFetcher mImageFetcher;
	private PopupWindow menuWindow;
	private WheelView startHour,endHour,startMins,endMins;
	/**
	 * Minute choices for both minute wheels; a wheel's current index is used directly as an index
	 * into this array when the range string is built.
	 */
	private String[] arrmin= {"00","30"};
	/**
	 * Written by the picker's set button just before its request is sent, and shown by handler
	 * case 3 only after the server reports success.
	 */
	String openTimeRange = "";
	String shopsname,areaName,opentime,shopsicon,categoryName,salestate;
	/**
	 * Latest info reply, set by getInfo's listener just before message 0 is sent and read by the
	 * handler.
	 */
	private JSONObject jsonObject;
	/**
	 * Reply to a "close" request, read by handler case 1.
	 */
	private JSONObject closeResponse;
	/**
	 * Reply to an "open" request, read by handler case 2.
	 */
	private JSONObject openResponse;
	/**
	 * Reply to an opening-time update, read by handler case 3.
	 */
	private JSONObject timeResponse;

	/**
	 * Message codes: 0 fills the screen from jsonObject, 1 and 2 apply a confirmed close or open,
	 * and 3 applies a confirmed opening-time change. It is created during field initialisation, so
	 * it runs on the thread that builds the activity.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if(msg.what == 0){
				try {
					// The shop data sits under data.shopsMsg. If any key is missing, the
					// JSONException is only printed, the fields keep their earlier values, and the
					// views below are still filled from them.
					JSONObject object = jsonObject.getJSONObject("data").getJSONObject("shopsMsg");
					shopsname = object.get("shopsname").toString();
					areaName = object.get("areaName").toString();
					opentime = object.get("opentime").toString();
					shopsicon = object.get("shopsicon").toString();
					categoryName = object.get("categoryName").toString();
					salestate = object.get("salestate").toString();
					yingyeFlag = Integer.parseInt(salestate);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				// The second name line comes from the local "test" preferences, not from the
				// server reply; it defaults to an empty string.
				String shopsnickname = getSharedPreferences("test",
						MODE_PRIVATE).getString("shopsnickname", "");
				mendianNameTextView.setText(shopsname);
				// Keeps the loaded name for the intents sent from onClick.
				mendianNameString = shopsname;
				mendianNameTextView1.setText(shopsnickname);
				mendianAddressTextView.setText(areaName);
				mendianTypeTextView.setText(categoryName);
				yingyeTimeTextView.setText(opentime);
				if(yingyeFlag==1){
					yingyeStateTextView.setText("营业中");
					switchImageView.setImageResource(R.drawable.switch_on);
				}else{
					yingyeStateTextView.setText("未营业");
					switchImageView.setImageResource(R.drawable.switch_off);
				}

				// When StringUtil.isQiniuImg returns true for the icon URL,
				// ImageSuffix.canyinShopImg is appended before loading; otherwise the URL is
				// loaded as it is.
				if (StringUtil.isQiniuImg(shopsicon)) {
					mImageFetcher.loadImage(shopsicon+ ImageSuffix.canyinShopImg,
							mendianImageView);
				} else {

					mImageFetcher.loadImage(shopsicon,mendianImageView);
				}

			}else if(msg.what == 1){
				try {
					// The state only flips when the server's data field is the string "true"; any
					// other reply leaves the switch as it was.
					if(closeResponse.getString("data").equals("true")){
						yingyeFlag=0;
						yingyeStateTextView.setText("未营业");
						switchImageView.setImageResource(R.drawable.switch_off);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}else if(msg.what == 2){
				try {
					if(openResponse.getString("data").equals("true")){
						yingyeFlag=1;
						yingyeStateTextView.setText("营业中");
						switchImageView.setImageResource(R.drawable.switch_on);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}else if(msg.what == 3){
				try {
					// The label is only updated, and the toast only shown, after the server
					// confirms with "true".
					if(timeResponse.getString("data").equals("true")){
						yingyeTimeTextView.setText(openTimeRange);
						Toast.makeText(MendianManageActivity.this, "修改成功！", Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
	};


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// This must come before setContentView, because window features cannot be requested once
		// content has been set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_mendianmanage);

		initView();
		// Runs after initView because the reply handler writes into the views found there.
		getInfo();
	}

	private void initView(){

		// The fetcher is created first because message 0 later uses it to load the shop picture.
		mImageFetcher=BitmapFun.getImageFetcher(this,getSupportFragmentManager());
		infoView = findViewById(R.id.mendian_info_view);
		xiaofeiView = findViewById(R.id.mendian_xiaofei_view);
		huanjingView = findViewById(R.id.mendian_huanjing_view);
		pinpaiView = findViewById(R.id.mendian_pinpai_view);
		tuijianView = findViewById(R.id.mendian_tuijiancai_view);
		feiyongView = findViewById(R.id.mendian_feiyong_view);
		fenleiView = findViewById(R.id.mendian_fenlei_view);
		yingyeTimeView = findViewById(R.id.yingye_time_view);

		infoView.setOnClickListener(this);
		xiaofeiView.setOnClickListener(this);
		huanjingView.setOnClickListener(this);
		pinpaiView.setOnClickListener(this);
		tuijianView.setOnClickListener(this);
		feiyongView.setOnClickListener(this);
		fenleiView.setOnClickListener(this);
		yingyeTimeView.setOnClickListener(this);
		mendianNameTextView = (TextView) findViewById(R.id.mendian_name);
		mendianNameTextView1 = (TextView) findViewById(R.id.mendian_name1);
		mendianAddressTextView = (TextView) findViewById(R.id.mendian_address);
		mendianTypeTextView = (TextView) findViewById(R.id.mendian_type);
		yingyeTimeTextView = (TextView) findViewById(R.id.mendian_yingyetime);
		yingyeStateTextView = (TextView) findViewById(R.id.yingye_state);

		switchImageView = (ImageView) findViewById(R.id.yingye_switch);
		switchImageView.setOnClickListener(this);

		imageViews = new ImageView[5];
		imageViews[0] = (ImageView) findViewById(R.id.star1);
		imageViews[1] = (ImageView) findViewById(R.id.star2);
		imageViews[2] = (ImageView) findViewById(R.id.star3);
		imageViews[3] = (ImageView) findViewById(R.id.star4);
		imageViews[4] = (ImageView) findViewById(R.id.star5);

		mendianImageView = (ImageView) findViewById(R.id.mendian_img);
		// The shop picture's size is changed through ViewSizeUtil with the factor 4.
		ViewSizeUtil.changeSize(mendianImageView, 4);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.mendian_info_view:
			Intent i = new Intent(this.getApplicationContext(),
					MendianInfoActivity.class);
			startActivity(i);
			break;
		case R.id.yingye_time_view:
			// The window is dimmed to 0.7 before the popup appears; the popup's dismiss listener
			// restores it to 1.
			backgroundAlpha(0.7f);
			// A fresh picker view is inflated on each tap, which replaces the wheel fields.
			showPopwindow(getTimePick());
			break;
		case R.id.mendian_xiaofei_view:
			Intent j = new Intent(this.getApplicationContext(),
					MendianXiaofeiActivity.class);
			startActivity(j);
			break;
		case R.id.mendian_huanjing_view:
			Intent k = new Intent(this.getApplicationContext(),
					MendianHuanjingActivity.class);
			startActivity(k);
			break;
		case R.id.mendian_pinpai_view:
			Intent l = new Intent(this.getApplicationContext(),
					MendianPinpaigushiActivity.class);
			l.putExtra("mendianName", mendianNameString);
			startActivity(l);
			break;
		case R.id.yingye_switch:
			// The switch requests the opposite of the current flag, so 1 sends salestate 0 and
			// anything else sends 1. The switch image and flag change only when the handler gets a
			// confirmed reply, not on the tap itself.
			if(yingyeFlag==1){
				try {
					JSONObject object = new JSONObject();
					object.put("shopsId", LoginUser.getUserId());
					object.put("salestate", 0);
					JsonObjectRequest jsonRequest = new JsonObjectRequest(Request.Method.POST,
							"https://api.example/service/hotelMangerController/dishMangerAttrSet",
							object, new Response.Listener<JSONObject>() {
								@Override
								public void onResponse(JSONObject response) {
									if (response!= null) {
										closeResponse=response;
										Message msg = new Message();
										msg.what = 1;
										mHandler.sendMessage(msg);
									}
								}
							},
							new Response.ErrorListener() {
								@Override
								public void onErrorResponse(VolleyError error) {

								}
							}) {

					};
					// Requests go to the shared Volley queue held in MyApplication.queues.
					MyApplication.queues.add(jsonRequest);
				} catch (JSONException e1) {
					e1.printStackTrace();
				}
			}else{
				// Same endpoint and body shape as the close request, but with salestate 1 and
				// reply code 2.
				try {
					JSONObject object = new JSONObject();
					object.put("shopsId", LoginUser.getUserId());
					object.put("salestate", 1);
					JsonObjectRequest jsonRequest = new JsonObjectRequest(Request.Method.POST,
							"https://api.example/service/hotelMangerController/dishMangerAttrSet",
							object, new Response.Listener<JSONObject>() {
								@Override
								public void onResponse(JSONObject response) {
									if (response!= null) {
										openResponse=response;
										Message msg = new Message();
										msg.what = 2;
										mHandler.sendMessage(msg);
									}
								}
							},
							new Response.ErrorListener() {
								@Override
								public void onErrorResponse(VolleyError error) {

								}
							}) {

					};
					MyApplication.queues.add(jsonRequest);
				} catch (JSONException e1) {
					e1.printStackTrace();
				}
			}
			break;
		case R.id.mendian_tuijiancai_view:
			Intent m = new Intent(this.getApplicationContext(),
					MendianTuijianCaiActivity.class);
			m.putExtra("mendianName", mendianNameString);
			startActivity(m);
			break;
		case R.id.mendian_feiyong_view:
			Intent n = new Intent(this.getApplicationContext(),
					MendianFeiyongActivity.class);
			startActivity(n);
			break;
		case R.id.mendian_fenlei_view:
			Intent o = new Intent(this.getApplicationContext(),
					MendianFenleiActivity.class);
			startActivity(o);
			break;

		default:
			break;
		}
	}

	private void getInfo(){
		try {
			// The body carries only the shop id taken from LoginUser.getUserId().
			JSONObject object = new JSONObject();
			object.put("shopsId", LoginUser.getUserId());
			JsonObjectRequest jsonRequest = new JsonObjectRequest(Request.Method.POST,
					"https://api.example/service/hotelMangerController/dishMangerMsgInfo",
					object, new Response.Listener<JSONObject>() {
						@Override
						public void onResponse(JSONObject response) {
							if (response!= null) {
								// The reply is stored before the message is sent, so the handler
								// always sees the reply that triggered it.
								jsonObject = response;
								Message msg = new Message();
								msg.what = 0;
								mHandler.sendMessage(msg);
							}
						}
					},
					new Response.ErrorListener() {
						@Override
						public void onErrorResponse(VolleyError error) {

						}
					}) {

			};
			MyApplication.queues.add(jsonRequest);
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
	}

	/**
	 *
	 * 设置背景透明度
	 */
	public void backgroundAlpha(float bgAlpha) {
		WindowManager.LayoutParams lp = getWindow().getAttributes();
		// This alpha applies to the whole activity window, so 0.7 dims everything behind the popup
		// and 1 restores it.
		lp.alpha = bgAlpha;
		getWindow().setAttributes(lp);
	}

	/**
	 * 显示弹出窗口
	 */
	private void showPopwindow(View view){
		menuWindow = new PopupWindow(view,
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		// Focusable lets the popup take key input, such as the back key, away from the activity.
		menuWindow.setFocusable(true);
		// A fully transparent background drawable is set, so only the inflated layout is visible.
		ColorDrawable dw = new ColorDrawable(0);
		menuWindow.setBackgroundDrawable(dw);
		// The address view only supplies a window token for anchoring; the popup is centred
		// horizontally at offset 0,0.
		menuWindow.showAtLocation(mendianAddressTextView, Gravity.CENTER_HORIZONTAL, 0, 0);

		menuWindow.setOnDismissListener(new OnDismissListener() {
			@Override
			public void onDismiss() {
				// Every way of closing the popup, including the set button, passes through here,
				// so the dim is always undone and the reference is cleared.
				backgroundAlpha(1f);
				menuWindow = null;
			}
		});
	}

	private View getTimePick(){
		View view = LayoutInflater.from(this).inflate(R.layout.timepick, null);
		startHour = (WheelView) view.findViewById(R.id.start_hour);
		// The hour wheels offer 0 to 23, so each index equals the hour itself.
		startHour.setAdapter(new NumericWheelAdapter(0, 23));
		startHour.setLabel("时");

		endHour = (WheelView) view.findViewById(R.id.end_hour);
		endHour.setAdapter(new NumericWheelAdapter(0, 23));
		endHour.setLabel("时");
		startMins = (WheelView) view.findViewById(R.id.start_mins);
		startMins.setAdapter(new ArrayWheelAdapter<String>(arrmin, arrmin.length));
		startMins.setLabel("分");

		endMins = (WheelView) view.findViewById(R.id.end_mins);
		endMins.setAdapter(new ArrayWheelAdapter<String>(arrmin, arrmin.length));
		endMins.setLabel("分");       

		startHour.setCurrentItem(10);
		startMins.setCurrentItem(30);
		endHour.setCurrentItem(22);
		endMins.setCurrentItem(30);

		Button bt = (Button) view.findViewById(R.id.set);
		bt.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Hours are wheel indexes, which equal the hour; minutes are indexes into arrmin
				// (0 is "00", 1 is "30").
				int hour1 = startHour.getCurrentItem();
				int hour2 = endHour.getCurrentItem();
				int min1 = startMins.getCurrentItem();
				int min2 = endMins.getCurrentItem();
				// The start must be strictly before the end on the same day. For example, 22:00 to
				// 10:30 fails on the hours, 10:30 to 10:00 fails on the minutes, and 10:30 to
				// 10:30 is rejected as equal. Ranges that cross midnight cannot be entered.
				if(hour1>hour2){
					Toast.makeText(getApplicationContext(), "开始时间不能大于结束时间", Toast.LENGTH_SHORT).show();
				}else  if(hour1==hour2&&(min1>min2)){
					Toast.makeText(getApplicationContext(), "开始时间不能大于结束时间", Toast.LENGTH_SHORT).show();
				}else if(hour1==hour2&&(min1==min2)){
					Toast.makeText(getApplicationContext(), "开始时间不能等于结束时间", Toast.LENGTH_SHORT).show();
				}else{
					String startHourString = "",endHourString = "";
					// Single-digit hours are zero-padded. For example, start 9 with minute index 1
					// and end 22 with index 0 gives "09:30-22:00".
					if(hour1<10){
						startHourString = "0"+hour1;
					}else{
						startHourString = hour1+"";
					}
					if(hour2<10){
						endHourString = "0"+hour2;
					}else{
						endHourString = hour2+"";
					}
					openTimeRange = startHourString+":"+arrmin[min1]+"-"+endHourString+":"+arrmin[min2];
					try {
						JSONObject object = new JSONObject();
						object.put("shopsId", LoginUser.getUserId());
						object.put("opentime", openTimeRange);
						JsonObjectRequest jsonRequest = new JsonObjectRequest(Request.Method.POST,
								"https://api.example/service/hotelMangerController/dishMangerAttrSet",
								object, new Response.Listener<JSONObject>() {
									@Override
									public void onResponse(JSONObject response) {
										if (response!= null) {
											timeResponse=response;
											Message msg = new Message();
											msg.what = 3;
											mHandler.sendMessage(msg);
										}
									}
								},
								new Response.ErrorListener() {
									@Override
									public void onErrorResponse(VolleyError error) {

									}
								}) {

						};
						MyApplication.queues.add(jsonRequest);
					} catch (JSONException e1) {
						e1.printStackTrace();
					}

					// The popup closes as soon as the request is queued, before any reply arrives;
					// the label changes later in handler case 3. After a rejected choice the popup
					// stays open.
					menuWindow.dismiss();
				}
			}
		});

		return view;
	}

}
