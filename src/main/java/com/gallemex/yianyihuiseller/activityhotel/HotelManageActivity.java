/*
 * Shows the hotel shop's management screen for the logged-in user. It fetches the shop record and
 * fills in the name, street and trade area, opening hours, picture and open/closed switch. From
 * there the user can open sub-screens, toggle the open state or pick new opening hours. Every
 * network call is a Volley JSON POST whose success listener stores the response in one of four
 * JSONObject fields and posts a Message to mHandler. The what code (0 load, 1 hours saved, 2
 * closed, 3 opened) tells handleMessage which stored response to read. yingyeFlag mirrors the
 * shown open state and changes only in those handler branches.
 */
package com.gallemex.yianyihuiseller.activityhotel;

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
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request.Method;
import com.android.volley.Response;
import com.android.volley.Response.Listener;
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

public class HotelManageActivity extends BaseActivity implements OnClickListener{
	
	/**
	 * Clickable rows: four open sub-screens and one opens the opening-hours picker, all routed
	 * through onClick.
	 */
	private View infoView,xiaofeiView,huanjingView,pinpaiView,yingyeTimeView;
	private TextView mendianNameTextView,mendianNameTextView1,mendianAddressTextView,yingyeTimeTextView,yingyeStateTextView;
	private ImageView switchImageView,mendianImageView;
	private ImageView[] imageViews;
	private ImageFetcher mImageFetcher;
	private String mendianNameString = "";
	private LayoutInflater inflater = null;
	private PopupWindow menuWindow;
	private WheelView startHour,endHour,startMins,endMins;
	private String[] arrmin = {"00","30"};
	/**
	 * Because it starts at 1, a switch tap before the shop info arrives sends a request to set
	 * salestate 0.
	 */
	private int yingyeFlag = 1;//0未营业   1营业中
	/**
	 * Built by the picker before its request is sent, but copied to the label only when the what=1
	 * response reports success, so the label never shows hours that were not confirmed.
	 */
	String newOpentime = "";
	/**
	 * Each field holds the latest response for one what code: jsonObject for 0, jsonObject1 for 1,
	 * jsonObject2 for 2, jsonObject3 for 3. A listener writes the field just before posting its
	 * Message, and the handler reads it.
	 */
	private JSONObject jsonObject,jsonObject1,jsonObject2,jsonObject3;
	String address,shopsname,areaName,categoryName,streetName,tradeareaName,shopsicon,opentime;
	int salestate;
	/**
	 * Runs on the thread that created the activity, so every view update from a network response
	 * goes through here and each branch reads only the response field its listener set.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// If any key is missing, getString throws and the remaining shop fields keep their
			// earlier values (null on the first load), yet the views below are still filled.
			if (msg.what == 0) {
				try {
					JSONObject shopsMsg = jsonObject.getJSONObject("data").getJSONObject("shopsMsg");
					address = shopsMsg.getString("address");
					shopsname = shopsMsg.getString("shopsname");
					areaName = shopsMsg.getString("areaName");
					categoryName = shopsMsg.getString("categoryName");
					streetName = shopsMsg.getString("streetName");
					tradeareaName = shopsMsg.getString("tradeareaName");
					shopsicon = shopsMsg.getString("shopsicon");
					opentime = shopsMsg.getString("opentime");
					salestate = shopsMsg.getInt("salestate");
				} catch (JSONException e) {
					e.printStackTrace();
				}
				mendianNameTextView.setText(shopsname);
				mendianNameString = shopsname;
				mendianNameTextView1.setText(shopsname);
				// The address line joins street and trade area with a slash, for example a street
				// of "A" and a trade area of "B" shows "A/B".
				mendianAddressTextView.setText(streetName+"/"+tradeareaName);
				yingyeTimeTextView.setText(opentime);
				// When StringUtil.isQiniuImg accepts the icon URL, the ImageSuffix.jiudianShopImg
				// suffix is appended before loading; otherwise the URL is used unchanged.
				if (StringUtil.isQiniuImg(shopsicon)) {
					mImageFetcher.loadImage(shopsicon+ImageSuffix.jiudianShopImg, mendianImageView);
				}else {
					mImageFetcher.loadImage(shopsicon, mendianImageView);
				}
				// A salestate other than 0 or 1 leaves yingyeFlag and the switch image as they
				// were.
				if (salestate == 0) {	
					yingyeFlag = 0;
					yingyeStateTextView.setText("未营业");
					switchImageView.setImageResource(R.drawable.switch_off);
				}else if (salestate == 1) {
					yingyeFlag = 1;
					yingyeStateTextView.setText("营业中");
					switchImageView.setImageResource(R.drawable.switch_on);
				}
			}else if (msg.what == 1) {
				try {
					// Success is the "data" value read as a string and compared with "true"; any
					// other value leaves the label unchanged and shows no toast.
					if (jsonObject1.getString("data").equals("true")) {
						yingyeTimeTextView.setText(newOpentime);
						Toast.makeText(HotelManageActivity.this, "修改成功！", Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}else if (msg.what == 2) {
				// Response to the close request: the flag and switch turn off only on a "true"
				// result.
				try {
					if (jsonObject2.getString("data").equals("true")) {
						yingyeFlag = 0;
						yingyeStateTextView.setText("未营业");
						switchImageView.setImageResource(R.drawable.switch_off);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}else if (msg.what == 3) {
				// Response to the open request, the mirror of what=2.
				try {
					if (jsonObject3.getString("data").equals("true")) {
						yingyeFlag = 1;
						yingyeStateTextView.setText("营业中");
						switchImageView.setImageResource(R.drawable.switch_on);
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
		// Must come before setContentView, since window features cannot be requested once content
		// is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_hotelmanage);
		// initView runs before getInfo so the views exist by the time the load response reaches
		// the handler.
		initView();
		getInfo();
	}
	
	private void initView() {
		mImageFetcher = BitmapFun.getImageFetcher(this, getSupportFragmentManager());
		infoView = findViewById(R.id.mendian_info_view);
		xiaofeiView = findViewById(R.id.mendian_xiaofei_view);
		huanjingView = findViewById(R.id.mendian_huanjing_view);
		pinpaiView = findViewById(R.id.mendian_pinpai_view);
		yingyeTimeView = findViewById(R.id.yingye_time_view);
		infoView.setOnClickListener(this);
		xiaofeiView.setOnClickListener(this);
		huanjingView.setOnClickListener(this);
		pinpaiView.setOnClickListener(this);
		yingyeTimeView.setOnClickListener(this);
		mendianNameTextView = (TextView) findViewById(R.id.mendian_name);
		mendianNameTextView1 = (TextView) findViewById(R.id.mendian_name1);
		mendianAddressTextView = (TextView) findViewById(R.id.mendian_address);
		yingyeTimeTextView = (TextView) findViewById(R.id.mendian_yingyetime);
		yingyeStateTextView = (TextView) findViewById(R.id.yingye_state);
		switchImageView = (ImageView) findViewById(R.id.yingye_switch);
		switchImageView.setOnClickListener(this);
		imageViews = new ImageView[]{(ImageView) findViewById(R.id.star1),(ImageView) findViewById(R.id.star2),
				(ImageView) findViewById(R.id.star3),(ImageView) findViewById(R.id.star4),(ImageView) findViewById(R.id.star5)};
		mendianImageView = (ImageView) findViewById(R.id.mendian_img);
		// Resizes the shop picture with the factor 4 given to ViewSizeUtil.changeSize.
		ViewSizeUtil.changeSize(mendianImageView, 4);
	}
	
	@Override
	public void onClick(View arg0) {
		switch (arg0.getId()) {
		case R.id.mendian_info_view:
			Intent intent1 = new Intent(getApplicationContext(), HotelMendianInfoActivity.class);
			startActivity(intent1);
			break;
		case R.id.mendian_xiaofei_view:
			Intent intent2 = new Intent(getApplicationContext(), HotelMendianXiaofeiActivity.class);
			startActivity(intent2);
			break;
		case R.id.mendian_huanjing_view:
			Intent intent3 = new Intent(getApplicationContext(), HotelMendianHuanjingActivity.class);
			startActivity(intent3);
			break;
		case R.id.mendian_pinpai_view:
			// Passes the name from the last successful load, or the initial empty string if the
			// load has not finished.
			Intent intent4 = new Intent(getApplicationContext(),HotelMendianPinpaigushiActivity.class);
			intent4.putExtra("mendianName", mendianNameString);
			startActivity(intent4);
			break;
		case R.id.yingye_time_view:
			// Dims the screen behind the picker; the popup's dismiss listener restores full
			// opacity.
			backgroundAlpha(0.7f);
			showPopwindow(getTimePick());
			break;
		case R.id.yingye_switch:
			// Sends the opposite of the current state: open (1) asks for salestate 0, closed asks
			// for 1. The UI changes only when the matching handler branch sees a "true" result.
			if (yingyeFlag == 1) {
				try {
					JSONObject object = new JSONObject();
					object.put("shopsId", LoginUser.getUserId());
					object.put("salestate", 0);
					JsonObjectRequest jsonRequest = new JsonObjectRequest(Method.POST, 
							"https://api.seller-service.example/yayhservice/hotelMangerController/dishMangerAttrSet", 
							object, new Listener<JSONObject>() {
								@Override
								public void onResponse(JSONObject response) {
									if (response != null) {
										jsonObject2 = response;
										Message message = new Message();
										message.what = 2;
										mHandler.sendMessage(message);
									}
								}
							}, new Response.ErrorListener() {
								// Errors are ignored, so a failed toggle leaves the switch
								// unchanged with no message.
								@Override
								public void onErrorResponse(VolleyError arg0) {
								}
							}) {
					};
					MyApplication.queues.add(jsonRequest);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}else {
				try {
					JSONObject object = new JSONObject();
					object.put("shopsId", LoginUser.getUserId());
					object.put("salestate", 1);
					JsonObjectRequest jsonRequest = new JsonObjectRequest(Method.POST, 
							"https://api.seller-service.example/yayhservice/hotelMangerController/dishMangerAttrSet", 
							object, new Listener<JSONObject>() {
								@Override
								public void onResponse(JSONObject response) {
									if (response != null) {
										jsonObject3 = response;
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
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			break;
		default:
			break;
		}
	}
	
	/**
	 * Requests the shop record for LoginUser.getUserId(); a non-null response is handed to the
	 * handler as what=0.
	 */
	private void getInfo() {
		try {
			JSONObject object = new JSONObject();
			object.put("shopsId", LoginUser.getUserId());
			JsonObjectRequest jsonRequest = new JsonObjectRequest(Method.POST, 
					"https://api.seller-service.example/yayhservice/hotelMangerController/hotelMangerMsgInfo", object, new Listener<JSONObject>() {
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
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	/**
     * 设置添加屏幕的背景透明度
     */
    public void backgroundAlpha(float bgAlpha) {
        // Sets the alpha of the whole activity window, from 0.0 (transparent) to 1.0 (opaque).
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.alpha = bgAlpha; // 0.0-1.0
        getWindow().setAttributes(lp);
    }
    
    private void showPopwindow(View view) {
		// Full width, height wrapping the picker layout, shown horizontally centred using
		// mendianAddressTextView's window.
		menuWindow = new PopupWindow(view, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		menuWindow.setFocusable(true);
		// A transparent background drawable together with focusability lets the popup take key
		// events and be dismissed by touching outside it.
		ColorDrawable dw = new ColorDrawable(0x00000000);
		menuWindow.setBackgroundDrawable(dw);
		menuWindow.showAtLocation(mendianAddressTextView, Gravity.CENTER_HORIZONTAL, 0, 0);
		menuWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                // popWindow消失调用
            	backgroundAlpha(1f);
                // Clears the field so the next tap on the hours row builds a fresh popup and
                // picker.
                menuWindow = null;
            }
        });
	}
	
    /**
     * Inflates a new picker each time it is called and rebinds the four wheel fields to it, so the
     * Set button always reads the wheels of the popup on screen.
     */
    private View getTimePick() {
	    View view = LayoutInflater.from(this).inflate(R.layout.timepick, null);
	    startHour = (WheelView) view.findViewById(R.id.start_hour);
	    // Hour wheels list 0 to 23, so the selected index equals the hour.
	    startHour.setAdapter(new NumericWheelAdapter(0, 23));
	    startHour.setLabel("时");
	    endHour = (WheelView) view.findViewById(R.id.end_hour);
	    endHour.setAdapter(new NumericWheelAdapter(0, 23));
	    endHour.setLabel("时");
	    startMins = (WheelView) view.findViewById(R.id.start_mins);
	    // Minute wheels have two entries: index 0 is "00" and index 1 is "30".
	    startMins.setAdapter(new ArrayWheelAdapter<String>(arrmin, 2));
	    startMins.setLabel("分");
	    endMins = (WheelView) view.findViewById(R.id.end_mins);
	    endMins.setAdapter(new ArrayWheelAdapter<String>(arrmin, 2));
	    endMins.setLabel("分");
	    // Starting positions set for the wheels each time the picker opens.
	    startHour.setCurrentItem(10);
	    startMins.setCurrentItem(30);
	    endHour.setCurrentItem(22);
	    endMins.setCurrentItem(30);
	    Button bt = (Button) view.findViewById(R.id.set);
	    bt.setOnClickListener(new OnClickListener() {
	    	@Override
	    	public void onClick(View v) {
	    		// All four values are wheel indices; the minute indices are later looked up in
	    		// arrmin.
	    		int hour1 = startHour.getCurrentItem();
	    		int hour2 = endHour.getCurrentItem();
	    		int min1 = startMins.getCurrentItem();
	    		int min2 = endMins.getCurrentItem();
	    		// Compares hours first, then minute indices; for example 10:30 to 10:00 gives
	    		// hour1 == hour2 and min1 (1) > min2 (0), so it is rejected.
	    		if (hour1 > hour2) {
	    			Toast.makeText(getApplicationContext(), "开始时间不能大于结束时间", Toast.LENGTH_SHORT).show();
				}else if (hour1 == hour2&&min1 > min2) {
					Toast.makeText(getApplicationContext(), "开始时间不能大于结束时间", Toast.LENGTH_SHORT).show();
				}else if (hour1 == hour2&&min1 == min2) {
					Toast.makeText(getApplicationContext(), "开始时间不能等于结束时间", Toast.LENGTH_SHORT).show();
				}else {
					String startHourString = "";
					// Pads single-digit hours with a leading zero so every hour has two digits.
					if (hour1 < 10) {
						startHourString = "0"+hour1;
					}else {
						startHourString = ""+hour1;
					}
					String endHourString = "";
					if (hour2 < 10) {
						endHourString = "0"+hour2;
					}else {
						endHourString = ""+hour2;
					}
					// For example start 9 with index 1 and end 22 with index 0 gives
					// "09:30-22:00".
					newOpentime = startHourString+":"+arrmin[min1]+"-"+endHourString+":"+arrmin[min2];
					try {
						JSONObject object = new JSONObject();
						object.put("shopsId", LoginUser.getUserId());
						object.put("opentime", newOpentime);
						JsonObjectRequest jsonRequest = new JsonObjectRequest(Method.POST, 
								"https://api.seller-service.example/yayhservice/hotelMangerController/dishMangerAttrSet", 
								object, new Listener<JSONObject>() {
									@Override
									public void onResponse(JSONObject response) {
										if (response != null) {
											jsonObject1 = response;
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
					} catch (JSONException e) {
						e.printStackTrace();
					}
					// Dismisses right after the request is queued, without waiting for the
					// response; the dismiss listener then restores the window alpha.
					menuWindow.dismiss();
				}
			}
	    });
	    return view;
	}
   
}
