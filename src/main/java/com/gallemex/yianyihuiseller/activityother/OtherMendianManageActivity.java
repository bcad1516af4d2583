/*
 * Shows and edits one shop's management screen. onCreate finds the views, then getInfo posts the
 * logged-in user's id to the server. The Volley response is stored in jsonObject and a what=0
 * message hands it to mHandler, which reads data.shopsMsg and fills in the name, address, opening
 * hours, icon and sale state. Tapping a row opens a detail activity. The opening-hours row dims
 * the window and shows a popup of four wheels, whose Set button checks that start is before end
 * and writes "HH:mm-HH:mm" into the hours text. The switch flips yingyeFlag, the label and the
 * icon locally.
 */
package com.gallemex.yianyihuiseller.activityother;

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

import com.android.volley.Request.Method;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.gallemex.yianyihuiseller.MyApplication;
import com.gallemex.yianyihuiseller.R;
import com.gallemex.yianyihuiseller.activity.MendianHuanjingActivity;
import com.gallemex.yianyihuiseller.activity.MendianInfoActivity;
import com.gallemex.yianyihuiseller.activity.MendianPinpaigushiActivity;
import com.gallemex.yianyihuiseller.activity.MendianXiaofeiActivity;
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

public class OtherMendianManageActivity extends BaseActivity implements
		OnClickListener {
	private View infoView;
	private View huanjingView;
	private View pinpaiView;
	private View yingyeTimeView;
	private PopupWindow menuWindow;
	private ImageFetcher mImageFetcher;
	private TextView mendianNameTextView;
	private TextView mendianNameTextView1;

	private TextView mendianAddressTextView;
	private String mendianNameString = "";
	private ImageView mendianImageView;
	private ImageView[] imageViews;
	private TextView yingyeTimeTextView;
	private TextView yingyeStateTextView;
	private ImageView switchImageView;
	private LayoutInflater inflater = null;
	private WheelView startHour;
	private WheelView startMins;
	private WheelView endHour;
	private WheelView endMins;

	/**
	 * Minute choices for both minute wheels. The Set handler turns a wheel index of 0 or 1 into
	 * "00" or "30" through arrmin[index].
	 */
	private String[] arrmin = { "00", "30" };
	/**
	 * 1 means open and 0 means closed. Only the switch case in onClick changes it; handleMessage
	 * sets the label and icon from salestate without touching this flag.
	 */
	private int yingyeFlag = 1; // 自家经营状态

	/**
	 * Latest server response. onResponse writes it and handleMessage reads it, so the data travels
	 * through this field rather than inside the Message.
	 */
	private JSONObject jsonObject;
	String address;
	String shopsname;
	String areaName;
	String categoryName;
	String streetName;
	String tradeareaName;
	String shopsicon;
	String opentime;
	int salestate;

	/**
	 * Created on the main thread with the default constructor, so handleMessage runs there and may
	 * touch views. Only what == 0 is handled.
	 */
	private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 0) {
				// 回调handler 设置信息
				try {
					// A missing key throws JSONException, which is only printed. The fields after
					// it keep their earlier values (null on first load), and the views below are
					// still updated.
					JSONObject data = jsonObject.getJSONObject("data");
					JSONObject shopsMsg = data.getJSONObject("shopsMsg");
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
				// Kept so the brand-story screen can receive the name; it stays "" until a
				// response arrives.
				mendianNameString = shopsname;
				mendianNameTextView1.setText(shopsname);
				// Street and trade area are joined with a slash, for example "Street/Area".
				mendianAddressTextView.setText(streetName + "/"
						+ tradeareaName);
				yingyeTimeTextView.setText(opentime);
				// Qiniu image URLs get ImageSuffix.otherShopImg appended before loading; any other
				// URL is loaded unchanged.
				if (StringUtil.isQiniuImg(shopsicon)) {
					mImageFetcher.loadImage(shopsicon + ImageSuffix.otherShopImg, mendianImageView);
				} else {
					mImageFetcher.loadImage(shopsicon, mendianImageView);
				}
				// A salestate other than 0 or 1 leaves the label and icon as they were.
				if (salestate == 0) {
					yingyeStateTextView.setText("未营业");
					switchImageView.setImageResource(R.drawable.switch_off);
				} else if (salestate == 1) {
					yingyeStateTextView.setText("营业中");
					switchImageView.setImageResource(R.drawable.switch_on);
				}
			}
		}

	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_othermendianmanage);
		initView();
		getInfo();
	}

	/**
	 * onCreate calls this before getInfo, so every view the handler fills already exists when the
	 * response arrives.
	 */
	private void initView() {
		mImageFetcher = BitmapFun.getImageFetcher(this,
				getSupportFragmentManager());

		infoView = findViewById(R.id.mendian_info_view);
		huanjingView = findViewById(R.id.mendian_huanjing_view);
		pinpaiView = findViewById(R.id.mendian_pinpai_view);
		yingyeTimeView = findViewById(R.id.yingye_time_view);
		infoView.setOnClickListener(this);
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

		imageViews = new ImageView[] {
				(ImageView) findViewById(R.id.star1),
				(ImageView) findViewById(R.id.star2),
				(ImageView) findViewById(R.id.star3),
				(ImageView) findViewById(R.id.star4),
				(ImageView) findViewById(R.id.star5) };

		mendianImageView = (ImageView) findViewById(R.id.mendian_img);
		ViewSizeUtil.changeSize(mendianImageView, 4);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		case R.id.mendian_info_view:
			Intent infoIntent = new Intent(getApplicationContext(),
					MendianInfoActivity.class);
			startActivity(infoIntent);
			break;
		case R.id.yingye_time_view:
			// Dims the whole window while the popup is open; the popup's dismiss listener sets it
			// back to 1.
			backgroundAlpha(0.7f);
			showPopwindow(getTimePick());
			break;
		case R.id.mendian_xiaofei_view:
			Intent xiaofeiIntent = new Intent(getApplicationContext(),
					MendianXiaofeiActivity.class);
			startActivity(xiaofeiIntent);
			break;
		case R.id.mendian_huanjing_view:
			Intent huanjingIntent = new Intent(getApplicationContext(),
					MendianHuanjingActivity.class);
			startActivity(huanjingIntent);
			break;
		case R.id.mendian_pinpai_view:
			Intent pinpaiIntent = new Intent(getApplicationContext(),
					MendianPinpaigushiActivity.class);
			// Passes the loaded shop name, or "" if the info response has not arrived yet.
			pinpaiIntent.putExtra("mendianName", mendianNameString);
			startActivity(pinpaiIntent);
			break;
		// Only the local flag, label and icon change here; no request is sent.
		case R.id.yingye_switch:
			if (yingyeFlag == 1) {
				yingyeFlag = 0;
				yingyeStateTextView.setText("未营业");
				switchImageView.setImageResource(R.drawable.switch_off);
			} else {
				yingyeFlag = 1;
				yingyeStateTextView.setText("营业中");
				switchImageView.setImageResource(R.drawable.switch_on);
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Posts {"shopsId": user id} as a JSON body. A non-null response is stored and signalled to
	 * mHandler with what = 0. The error listener does nothing, so a failed request leaves the
	 * views as the layout defined them.
	 */
	private void getInfo() {
		try {
			// 拼装参数
			JSONObject object = new JSONObject();
			object.put("shopsId", LoginUser.getUserId());

			JsonObjectRequest jsonRequest = new JsonObjectRequest(
					Method.POST,
					"https://shop.example/yayhservice/hotelMangerController/otherMangerMsgInfo",
					object, new Response.Listener<JSONObject>() {
						@Override
						public void onResponse(JSONObject response) {
							if (response != null) {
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
			// Uses the app-wide Volley queue; Volley delivers both listeners on the main thread.
			MyApplication.queues.add(jsonRequest);

		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Sets the alpha of the whole activity window; 0.7 dims it and 1 restores it.
	 */
	public void backgroundAlpha(float bgAlpha) {
		WindowManager.LayoutParams lp = getWindow().getAttributes();
		lp.alpha = bgAlpha;
		getWindow().setAttributes(lp);
	}

	/**
	 * A new PopupWindow is built on every tap. Being focusable with a transparent background
	 * drawable lets a touch outside it or the back key dismiss it.
	 */
	private void showPopwindow(View view) {
		menuWindow = new PopupWindow(view, LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT);
		menuWindow.setFocusable(true);
		ColorDrawable dw = new ColorDrawable(0x00000000);
		menuWindow.setBackgroundDrawable(dw);
		menuWindow.showAtLocation(mendianAddressTextView, Gravity.CENTER_HORIZONTAL, 0, 0);
		menuWindow.setOnDismissListener(new OnDismissListener() {
			@Override
			public void onDismiss() {
				backgroundAlpha(1f);
				// Cleared so the next tap builds a fresh popup and no stale window is kept.
				menuWindow = null;
			}
		});
	}

	/**
	 * Inflates a new picker each time and reassigns the four wheel fields, so the Set handler
	 * always reads the wheels of the popup currently shown.
	 */
	private View getTimePick() {
		View view = LayoutInflater.from(this).inflate(R.layout.timepick, null);

		startHour = (WheelView) view.findViewById(R.id.start_hour);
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

		// NumericWheelAdapter(0, 23) maps index n to hour n, so the hour wheels open at 10 and 22.
		startHour.setCurrentItem(10);
		startMins.setCurrentItem(30);
		endHour.setCurrentItem(22);
		endMins.setCurrentItem(30);
		Button bt = (Button) view.findViewById(R.id.set);
		bt.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				int hour1 = startHour.getCurrentItem();
				int hour2 = endHour.getCurrentItem();
				int min1 = startMins.getCurrentItem();
				int min2 = endMins.getCurrentItem();
				// Checks run in order: hour first, then minute index, then equality. For example,
				// 09 with index 1 against 09 with index 0 has equal hours and 1 > 0, so it is
				// rejected as start after end. Equal hour and minute gives its own message.
				if (hour1 > hour2) {
					Toast.makeText(getApplicationContext(), "开始时间不能大于结束时间",
							Toast.LENGTH_SHORT).show();
				} else if (hour1 == hour2 && min1 > min2) {
					Toast.makeText(getApplicationContext(), "开始时间不能大于结束时间",
							Toast.LENGTH_SHORT).show();
				} else if (hour1 == hour2 && min1 == min2) {
					Toast.makeText(getApplicationContext(), "开始时间不能等于结束时间",
							Toast.LENGTH_SHORT).show();
				} else {
					String startHourString;
					String endHourString;
					// Pads hours to two digits. For example, hour1 8 with minute index 1 and hour2
					// 22 with index 0 give "08:30-22:00".
					if (hour1 < 10) {
						startHourString = "0" + hour1;
					} else {
						startHourString = "" + hour1;
					}
					if (hour2 < 10) {
						endHourString = "0" + hour2;
					} else {
						endHourString = "" + hour2;
					}
					String time = startHourString + ":" + arrmin[min1] + "-" + endHourString
							+ ":" + arrmin[min2];
					yingyeTimeTextView.setText(time);
					// Dismissing fires the listener set in showPopwindow, which restores the
					// window alpha and clears menuWindow.
					menuWindow.dismiss();
				}
			}
		});
		return view;
	}
}
