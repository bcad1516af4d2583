/*
 * Lets a seller fill in and submit a hotel group-buy offer: title, prices, a valid-until date, a
 * daily time window, two dictionary choices, two free texts kept in StoreString, package contents
 * and uploaded pictures. onCreate wires the views, then getInfo fires two requests whose responses
 * fill the option lists and pre-fill the form for groupId. Every network reply is parked in a
 * JSONObject field and handed to mHandler by a message code (0 options, 1 publish, 2 save, 3
 * detail, 4 upload token), which finishes the work on the main thread. Pictures go gallery, then
 * crop to a file, then token, then upload, and each upload success appends a URL to imgUrl. Save
 * and publish post the same payload shape with different status values and different completeness
 * checks.
 */
package com.gallemex.yianyihuiseller.activityhotel;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.PopupWindow.OnDismissListener;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response.ErrorListener;
import com.android.volley.Response.Listener;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.gallemex.yianyihuiseller.MyApplication;
import com.gallemex.yianyihuiseller.R;
import com.gallemex.yianyihuiseller.activity.LeimuActivity;
import com.gallemex.yianyihuiseller.activity.ShangjiaFuwuActivity;
import com.gallemex.yianyihuiseller.activity.WenxinTishiActivity;
import com.gallemex.yianyihuiseller.base.BaseActivity;
import com.gallemex.yianyihuiseller.base.ImageSuffix;
import com.gallemex.yianyihuiseller.base.LoginUser;
import com.gallemex.yianyihuiseller.base.RefreshFlag;
import com.gallemex.yianyihuiseller.entity.TaocanContent;
import com.gallemex.yianyihuiseller.util.KeyBoardUtil;
import com.gallemex.yianyihuiseller.util.StoreString;
import com.gallemex.yianyihuiseller.util.StringUtil;
import com.gallemex.yianyihuiseller.util.ViewSizeUtil;
import com.gallemex.yianyihuiseller.view.BitmapFun;
import com.gallemex.yianyihuiseller.view.CustomDialog;
import com.gallemex.yianyihuiseller.view.EdittextUtil;
import com.gallemex.yianyihuiseller.view.ImageCycleView;
import com.gallemex.yianyihuiseller.view.MyListView;
import com.fentero.testdate.widget.ArrayWheelAdapter;
import com.fentero.testdate.widget.NumericWheelAdapter;
import com.fentero.testdate.widget.WheelView;
import com.example.android.bitmapfun.util.ImageFetcher;
import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.UpCompletionHandler;
import com.qiniu.android.storage.UploadManager;
import com.squareup.timessquare.CalendarView;
import com.squareup.timessquare.CalendarView.OnDateSelectedListener;
import com.squareup.timessquare.CalendarView.OnMonthChangedListener;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Single activity whose click handler, activity-result handler and message handler all share the
 * form fields below. Field values such as groupbuyname and usetime are only refreshed from the
 * views inside checkContent or checkContentCaogao, so they must be read after one of those has
 * run.
 */
public class HotelFabuTuangouActivity2 extends BaseActivity implements OnClickListener {
	/**
	 * 团购ID
	 */
	private long groupId;
	/**
	 * Request code for the camera; onActivityResult handles it, though nothing in this class
	 * starts the camera.
	 */
	private int PHOTO_REQUEST_CAMERA = 1001;
	/**
	 * Request code for gallery picking; its result is passed straight to crop().
	 */
	private int PHOTO_REQUEST_GALLERY = 1002;
	/**
	 * Request code for the crop step; its result triggers the token request and the upload of
	 * file.
	 */
	private int PHOTO_REQUEST_CUT = 1003;
	private static final String PHOTO_FILE_NAME = "temp_photo.jpg";
	/**
	 * Only assigned in the camera branch of onActivityResult, pointing at PHOTO_FILE_NAME in
	 * external storage.
	 */
	private File tempFile;
	/**
	 * Crop output target and upload source at once: crop() writes the cropped picture here and
	 * uploadImageToQiniu sends this same file, so each new crop overwrites the previous one.
	 */
	private File file = new File(Environment.getExternalStorageDirectory(),
			"cutimgurl.jpg");
	/**
	 * Inflated once in initView and reused by every calendar popup, so the CalendarView listeners
	 * set in initEvent survive repeated openings.
	 */
	private View popCalendarView;
	private PopupWindow popupCalendar;
	private List<String> photoList = new ArrayList<String>();
	/**
	 * Package entries; each map holds "taocanData" (a list of maps with "name", "num" and "sum")
	 * and, when loaded from the server, "taocanName".
	 */
	private List<Map<String, Object>> data1 = new ArrayList<Map<String, Object>>();
	/**
	 * Inner list currently shown by MyAdapter2; MyAdapter1 reassigns it for each row before
	 * building that row's inner adapter.
	 */
	private List<Map<String, Object>> data2 = new ArrayList<Map<String, Object>>();
	/**
	 * Options for the first dictionary popup, filled from the server as maps with "name" and
	 * "value".
	 */
	private List<Map<String, Object>> data3 = new ArrayList<Map<String, Object>>();
	/**
	 * Options for the second dictionary popup, with the same "name"/"value" shape as data3.
	 */
	private List<Map<String, Object>> data4 = new ArrayList<Map<String, Object>>();
	/**
	 * Formats the chosen and loaded valid-until dates as year-month-day, for example 2024-03-15,
	 * using the default time zone.
	 */
	private SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
	private TextView validTimeTextView;
	private TextView useTimeTextView;
	private CalendarView calendar;
	private LayoutInflater inflater = null;
	private PopupWindow popupWindow;
	private WheelView startHour;
	private WheelView endHour;
	private WheelView startMins;
	private WheelView endMins;
	private PopupWindow menuWindow;
	/**
	 * The only two minute choices on the time wheels; a wheel index of 0 or 1 is turned into text
	 * through this array.
	 */
	private String[] arrmin = { "00", "30" };
	/**
	 * Read from the "fabuFlag" extra; mHandler compares it with 2 and 3 to pick which RefreshFlag
	 * values to set after a save or publish.
	 */
	private int flag;
	private ImageView addpic1;
	private ImageView addpic2;
	private View addpicView;
	private View leimuView;

	private String timeString;
	private View validTimeView;
	private View userTimeView;
	private static Bitmap bitmap;
	private List<Bitmap> imgData = new ArrayList<Bitmap>();
	private List<String> imgUrl = new ArrayList<String>();
	private ImageFetcher mImageFetcher;
	private int imageFlag;
	private TextView titleLengthTextView;
	private EditText titleEditText;
	private View addTaocanView;
	private TextView yuyueTextView;
	private View yuyueTixingView;
	private View userLimitView;
	private TextView uselimitTextView;
	private TextView leimuTextView;
	private LinearLayout imgScrollView;
	private Button saveButton;
	private Button fabuButton;
	private MyListView tuangouListView;
	private View shangjiafuwuView;
	private TextView shangjiafuwuTextView;
	private View wenxintishiView;
	private TextView wenxintishiTextView;
	private TextView addpicTextView;
	/**
	 * Reply holding the two option arrays, consumed by message 0.
	 */
	private JSONObject jsonObject;
	/**
	 * Reply holding the offer detail, consumed by message 3.
	 */
	private JSONObject jsonObject1;
	/**
	 * Reply to a publish, consumed by message 1; its "data" must be the text "true" for success.
	 */
	private JSONObject fabuJsonObject;
	private ListView listView;
	/**
	 * 0 until a popup opens; 1 makes an option click set reminderday, 2 makes it set userlimitbuy.
	 */
	private int yuyueLimitFlag = 0;
	private EditText priceEditText;
	private EditText oldpriceEditText;
	/**预约提醒*/
	private String reminderday = "";
	/**
	 * Time window text such as "09:30-18:00", copied from useTimeTextView during validation.
	 */
	private String usetime;
	/**用户限购*/
	private int userlimitbuy = 0;
	/**
	 * Free text copied from StoreString during validation; not read from any view here.
	 */
	private String warmreminder;
	private String shopserver;
	/**
	 * Prices and date use 0 as "not set": the save payload omits them at 0 and the publish check
	 * rejects 0.
	 */
	private double groupbuyprice = 0;
	private double origprice = 0;
	/**
	 * Valid-until time in epoch milliseconds, set by a calendar pick or the detail response.
	 */
	private long validtime = 0;
	private String groupbuyname;
	private com.gallemex.yianyihuiseller.view.ImageCycleView mAdView;
	/**
	 * Reply to the token request, consumed by message 4.
	 */
	private JSONObject tokenJsonObject;
	/**
	 * Reply to a save, consumed by message 2.
	 */
	private JSONObject caogaoJsonObject;

	/**
	 * Cached child views of one package row, kept in the row's tag so recycled rows skip
	 * findViewById.
	 */
	public class ViewHolder1 {
		public TextView name;
		public View taocanView;
		public MyListView taocanListView;
	}

	/**
	 * Outer list adapter with one row per data1 entry; each row embeds a MyListView showing that
	 * entry's item list.
	 */
	public class MyAdapter1 extends BaseAdapter {
		private LayoutInflater inflater;

		public MyAdapter1(Context context) {
			this.inflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			return data1.size();
		}

		@Override
		public Object getItem(int position) {

			return data1.get(position);
		}

		@Override
		public long getItemId(int position) {

			return position;
		}

		/**
		 * Reuses the holder from a recycled view, hides the name and header views, then points
		 * data2 at this entry's "taocanData" and gives the inner list a fresh MyAdapter2 that
		 * reads it.
		 */
		@Override
		public View getView(final int position, View convertView, ViewGroup arg2) {
			ViewHolder1 holder;
			if (convertView == null) {
				holder = new ViewHolder1();
				convertView = inflater.inflate(R.layout.item_tuangou_content,
						null);
				holder.name = (TextView) convertView
						.findViewById(R.id.taocan_name);
				holder.taocanView = (View) convertView
						.findViewById(R.id.taocan_view);

				holder.taocanListView = (MyListView) convertView
						.findViewById(R.id.taocan_food_list1);

				convertView.setTag(holder);
			} else {
				holder = (ViewHolder1) convertView.getTag();
			}

			Map<String, Object> map = data1.get(position);

			holder.name.setVisibility(View.GONE);
			holder.taocanView.setVisibility(View.GONE);

			// MyAdapter2 reads the field data2 rather than a copy, so this assignment must come
			// before the adapter is attached.
			data2 = (List<Map<String, Object>>) map.get("taocanData");
			MyAdapter2 adapter2 = new MyAdapter2(HotelFabuTuangouActivity2.this);
			holder.taocanListView.setAdapter(adapter2);
			return convertView;
		}

	}

	public class ViewHolder2 {
		public TextView name;
		public TextView num;
	}

	/**
	 * Inner adapter listing item name and count; getCount and getView read the shared data2 field
	 * at call time.
	 */
	public class MyAdapter2 extends BaseAdapter {
		private LayoutInflater inflater;

		public MyAdapter2(Context context) {
			this.inflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			return data2.size();
		}

		@Override
		public Object getItem(int position) {

			return data2.get(position);
		}

		@Override
		public long getItemId(int position) {

			return position;
		}

		/**
		 * Renders one item; "num" is shown with a unit suffix that depends on the position, so the
		 * same count reads 2间 in the first row and 2份 in later rows.
		 */
		@Override
		public View getView(final int position, View convertView, ViewGroup arg2) {
			ViewHolder2 holder;
			if (convertView == null) {
				holder = new ViewHolder2();
				convertView = inflater.inflate(R.layout.item_taocan_food1, null);
				holder.name = (TextView) convertView
						.findViewById(R.id.food_name);
				holder.num = (TextView) convertView
						.findViewById(R.id.food_num);

				convertView.setTag(holder);
			} else {
				holder = (ViewHolder2) convertView.getTag();
			}

			Map<String, Object> map = data2.get(position);

			// toString throws if a map lacks "name" or "num"; both the add screen result and the
			// detail loader put those keys.
			holder.name.setText(map.get("name").toString());
			// 第一条为房间数，其余为份数
			if (position == 0) {
				holder.num.setText(map.get("num").toString() + "间");
			} else {
				holder.num.setText(map.get("num").toString() + "份");
			}
			
			return convertView;
		}
	}

	/**
	 * Order matters: initView must fetch the views and the calendar before initEvent attaches
	 * listeners, and getInfo's replies write into those views.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// no title
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_fabutuangou_hotel);
		// Throws if the starting Intent has no extras, since bundle is used without a null check.
		initView();
		initEvent();
		// Starts both server reads; their replies arrive later through mHandler messages 0 and 3.
		getInfo();
	}

	/**
	 * Reads the launch extras, builds the image fetcher and the calendar popup view, binds every
	 * form view, applies input helpers and routes all clickable views to onClick.
	 */
	private void initView() {
		Bundle bundle = getIntent().getExtras();
		// Missing extras read as 0, so fabuFlag defaults to 0 and id to 0L.
		flag = bundle.getInt("fabuFlag");
		groupId=bundle.getLong("id");
		mImageFetcher=BitmapFun.getImageFetcher(this, getSupportFragmentManager());
		
		inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		popCalendarView = inflater.inflate(R.layout.pop_calendar, null);
		calendar = (CalendarView) popCalendarView.findViewById(R.id.calendar);
		addpic1 = (ImageView) findViewById(R.id.add_pic11);
		addpic2 = (ImageView) findViewById(R.id.add_pic2);
		addpicView = findViewById(R.id.add_pic);
		leimuView = findViewById(R.id.class_view);
		leimuTextView = (TextView) findViewById(R.id.tuangou_class);
		addpicTextView = (TextView) findViewById(R.id.add_pic_txt);

		titleLengthTextView = (TextView) findViewById(R.id.title_length);
		titleEditText = (EditText) findViewById(R.id.title);
		// Ties the title field to the length counter with a limit of 30.
		EdittextUtil.watchLength(titleEditText, titleLengthTextView, 30);
		priceEditText = (EditText) findViewById(R.id.price);
		EdittextUtil.priceFormat(priceEditText);
		oldpriceEditText = (EditText) findViewById(R.id.oldprice);
		EdittextUtil.priceFormat(oldpriceEditText);
		EdittextUtil.enterHidden(this, titleEditText);
		EdittextUtil.enterHidden(this, priceEditText);
		EdittextUtil.enterHidden(this, oldpriceEditText);
		saveButton = (Button) findViewById(R.id.tuangou_save);
		fabuButton = (Button) findViewById(R.id.tuangou_fabu);
		wenxintishiView = findViewById(R.id.tishi_view);
		shangjiafuwuView = findViewById(R.id.service_view);
		shangjiafuwuTextView = (TextView) findViewById(R.id.service);
		wenxintishiTextView = (TextView) findViewById(R.id.tishi);
		addTaocanView = findViewById(R.id.addcontent);
		tuangouListView = (MyListView) findViewById(R.id.taocan_content_list);
		validTimeView = findViewById(R.id.valid_time_view);
		validTimeTextView = (TextView) findViewById(R.id.valid_time);
		userTimeView = findViewById(R.id.use_time_view);
		useTimeTextView = (TextView) findViewById(R.id.use_time);
		// Resizes the picture area using the same 5:3 ratio that crop() requests.
		ViewSizeUtil.changeWideSize5to3(addpicView);
		userLimitView = findViewById(R.id.use_limit_view);
		yuyueTixingView = findViewById(R.id.yuyue_tixing_view);
		yuyueTextView = (TextView) findViewById(R.id.yuyuetixing_text);
		uselimitTextView = (TextView) findViewById(R.id.uselimit_text);
		userLimitView.setOnClickListener(this);
		yuyueTixingView.setOnClickListener(this);
		userTimeView.setOnClickListener(this);
		validTimeView.setOnClickListener(this);
		addpic1.setOnClickListener(this);
		addpic2.setOnClickListener(this);
		leimuView.setOnClickListener(this);
		saveButton.setOnClickListener(this);
		fabuButton.setOnClickListener(this);
		wenxintishiView.setOnClickListener(this);
		shangjiafuwuView.setOnClickListener(this);
		addTaocanView.setOnClickListener(this);
		mAdView=(com.gallemex.yianyihuiseller.view.ImageCycleView) findViewById(R.id.ad_view);
		
	}

	/**
	 * Single click dispatcher for the form; request codes sent from here (1000, 1, 1004, 1005,
	 * 1006) are matched again in onActivityResult.
	 */
	@Override
	public void onClick(View arg0) {
		switch (arg0.getId()) {

		case R.id.add_pic11:
			// The first picture button opens the gallery only while imgData is empty; the second
			// button always does.
			if (imgData.size() == 0) {
				gallery();
			}
			break;
		case R.id.add_pic2:
			gallery();
			break;
		case R.id.class_view:
			Intent leimuIntent = new Intent(getApplicationContext(),
					LeimuActivity.class);
			startActivityForResult(leimuIntent, 1004);
			break;
		case R.id.valid_time_view:
			showCalendarPopupWindow();
			break;
		case R.id.use_time_view:
			// Dims the window before the time-wheel popup; showPopwindow(View) restores full
			// opacity on dismiss.
			backgroundAlpha(0.7f);
			showPopwindow(getTimePick());
			break;
		case R.id.yuyue_tixing_view:
			// The flag is set before the popup opens so that Myadapter's click handler knows which
			// field the chosen option fills.
			yuyueLimitFlag = 1;
			showPopwindow("预约提醒", 1);
			break;
		case R.id.use_limit_view:
			yuyueLimitFlag = 2;
			showPopwindow("限购限用", 2);
			break;
		case R.id.tishi_view:
			Intent tishiIntent = new Intent(getApplicationContext(),
					WenxinTishiActivity.class);
			startActivityForResult(tishiIntent, 1005);
			break;
		case R.id.service_view:
			Intent serviceIntent = new Intent(getApplicationContext(),
					ShangjiaFuwuActivity.class);
			startActivityForResult(serviceIntent, 1006);
			break;
		// With no entry the add screen opens in create mode (request 1000); otherwise entry 0 is
		// wrapped in TaocanContent and sent for editing (request 1), so this button only ever
		// creates one entry.
		case R.id.addcontent:
			if (data1.size() == 0) {
				Intent addIntent = new Intent(getApplicationContext(),
						HotelTaocanContentActivity.class);
				addIntent.putExtra("flag", 1000);
				startActivityForResult(addIntent, 1000);
			} else {
				Bundle bundle = new Bundle();
				Parcelable taocanParcelable = new TaocanContent("", data1.get(
						0).get("taocanData"));
				bundle.putParcelable("tacanContent", taocanParcelable);
				Intent addIntent = new Intent(getApplicationContext(),
						HotelTaocanContentActivity.class);
				addIntent.putExtra("flag", 1);
				addIntent.putExtra("taocanBundle", bundle);
				startActivityForResult(addIntent, 1);
			}
			break;
		case R.id.tuangou_save:
			// A draft needs any one field filled; checkContentCaogao also copies the view texts
			// into the fields read below.
			if(checkContentCaogao()){
				// Disabled to block double submission; it is enabled again on a network error or a
				// reply other than "true".
				saveButton.setEnabled(false);
				try {
					JSONObject object=new JSONObject();
					JSONObject groupByMsg=new JSONObject();
					
					groupByMsg.put("groupbuyid", groupId);
					groupByMsg.put("shopsid", Long.parseLong(LoginUser.getUserId()));
					// Only non-default values are sent, so an empty title or a price of 0 is left
					// out of the draft rather than sent as blank or zero.
					if(!groupbuyname.equals("")){
						groupByMsg.put("groupbuyname", groupbuyname);
					}
					if(groupbuyprice!=0){
						groupByMsg.put("groupbuyprice", groupbuyprice);
					}
					if(origprice!=0){
						groupByMsg.put("origprice", origprice);
					}
					if(validtime!=0){
						groupByMsg.put("validtime", validtime);
					}
					if(!usetime.equals("")){
						groupByMsg.put("usetime", usetime);
					}
					if(!reminderday.equals("")){
						groupByMsg.put("reminderday", reminderday);
					}
					if(userlimitbuy!=0){
						groupByMsg.put("userlimitbuy", userlimitbuy);
					}
					if(!warmreminder.equals("")){
						groupByMsg.put("warmreminder", warmreminder);
					}
					if(!shopserver.equals("")){
						groupByMsg.put("shopserver", shopserver);
					}
					// Status 2 marks the submission as a draft; publish sends 1 to the same
					// endpoint.
					groupByMsg.put("groupbuystatus", 2);
					groupByMsg.put("groupbuytype", LoginUser.getUserType());
					// Each uploaded or loaded picture URL becomes an object with the key
					// "gimgurl".
					JSONArray groupBuyImgs=new JSONArray();
					for(int i=0;i<imgUrl.size();i++){
						JSONObject imgObject=new JSONObject();
						imgObject.put("gimgurl", imgUrl.get(i));
						groupBuyImgs.put(imgObject);
					}
					
					JSONArray groupBuyCategory=new JSONArray();
					
					// Converts each package entry into an object holding its items; categoryname
					// is always sent empty.
					for(int i=0;i<data1.size();i++){
						JSONObject taocanObject=new JSONObject();
						Map<String, Object> map1=data1.get(i);
						List<Map<String, Object>> foodData=(List<Map<String, Object>>) map1.get("taocanData");
						JSONArray foodArray=new JSONArray();
						for(int j=0;j<foodData.size();j++){
							JSONObject foodObject=new JSONObject();
							Map<String, Object> map2=foodData.get(j);
							foodObject.put("detailname", map2.get("name"));
							// "sum" and "num" go through toString and parse, so both Double values
							// from the detail loader and string values from the add screen are
							// accepted.
							foodObject.put("nowprice", Double.parseDouble(map2.get("sum").toString()));
							foodObject.put("detailnum", Integer.parseInt(map2.get("num").toString()));
							foodArray.put(foodObject);
						}
						
						taocanObject.put("categoryname", "");
						taocanObject.put("groupBuyContent", foodArray);
						
						groupBuyCategory.put(taocanObject);
					}
					
					// Empty picture and package arrays are left out entirely in a draft, unlike
					// publish, which always sends both.
					if(groupBuyImgs.length()!=0){
						groupByMsg.put("groupBuyImgs", groupBuyImgs);
					}
					if(groupBuyCategory.length()!=0){
						groupByMsg.put("groupBuyCategory", groupBuyCategory);
					}
					object.put("groupByMsg", groupByMsg);
					
					// Volley delivers the reply on the main thread; it is stored in
					// caogaoJsonObject and handled by message 2.
					JsonObjectRequest jsonRequest=new JsonObjectRequest(Request.Method.POST, "https://api.example/service/groupMangerController/groupBuyAdd", object, new Listener<JSONObject>() {

						@Override
						public void onResponse(JSONObject response) {
							if(response!=null){
								// A null reply does nothing, so the button stays disabled.
								caogaoJsonObject=response;
								Message message=new Message();
								message.what=2;
								mHandler.sendMessage(message);
							}
						}
					}, new ErrorListener() {

						@Override
						public void onErrorResponse(VolleyError arg0) {
							saveButton.setEnabled(true);
						}
					}){};
					
					MyApplication.queues.add(jsonRequest);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}else{
				// Reached only when every field is empty or zero.
				CustomDialog.showAlertDialog(this, "您尚未填写信息");
			}
			break;
		case R.id.tuangou_fabu:
			// Publish requires every field; checkContent rejects any empty text, any 0 number, no
			// package or no picture.
			if(checkContent()){
				fabuButton.setEnabled(false);
				try {
					JSONObject object=new JSONObject();
					JSONObject groupByMsg=new JSONObject();
					// Unlike the draft, every field is sent unconditionally, which is valid here
					// because checkContent has just rejected empty and zero values.
					groupByMsg.put("groupbuyid", groupId);
					groupByMsg.put("shopsid", Long.parseLong(LoginUser.getUserId()));
					groupByMsg.put("groupbuyname", groupbuyname);
					groupByMsg.put("groupbuyprice", groupbuyprice);
					groupByMsg.put("origprice", origprice);
					groupByMsg.put("validtime", validtime);
					groupByMsg.put("usetime", usetime);
					groupByMsg.put("reminderday", reminderday);
					groupByMsg.put("userlimitbuy", userlimitbuy);
					groupByMsg.put("groupbuystatus", 1);
					groupByMsg.put("groupbuytype", LoginUser.getUserType());
					groupByMsg.put("warmreminder", warmreminder);
					groupByMsg.put("shopserver", shopserver);
					JSONArray groupBuyImgs=new JSONArray();
					for(int i=0;i<imgUrl.size();i++){
						JSONObject imgObject=new JSONObject();
						imgObject.put("gimgurl", imgUrl.get(i));
						groupBuyImgs.put(imgObject);
					}
					
					JSONArray groupBuyCategory=new JSONArray();
					
					for(int i=0;i<data1.size();i++){
						JSONObject taocanObject=new JSONObject();
						Map<String, Object> map1=data1.get(i);
						List<Map<String, Object>> foodData=(List<Map<String, Object>>) map1.get("taocanData");
						JSONArray foodArray=new JSONArray();
						for(int j=0;j<foodData.size();j++){
							JSONObject foodObject=new JSONObject();
							Map<String, Object> map2=foodData.get(j);
							foodObject.put("detailname", map2.get("name"));
							foodObject.put("nowprice", Double.parseDouble(map2.get("sum").toString()));
							foodObject.put("detailnum", Integer.parseInt(map2.get("num").toString()));
							foodArray.put(foodObject);
						}
						
						taocanObject.put("categoryname", "");
						taocanObject.put("groupBuyContent", foodArray);
						
						groupBuyCategory.put(taocanObject);
					}
					
					groupByMsg.put("groupBuyImgs", groupBuyImgs);
					groupByMsg.put("groupBuyCategory", groupBuyCategory);
					object.put("groupByMsg", groupByMsg);
					
					// Same endpoint as the draft; the reply goes to fabuJsonObject and message 2
					// is replaced by message 1.
					JsonObjectRequest jsonRequest=new JsonObjectRequest(Request.Method.POST, "https://api.example/service/groupMangerController/groupBuyAdd", object, new Listener<JSONObject>() {

						@Override
						public void onResponse(JSONObject response) {
							if(response!=null){
								fabuJsonObject=response;
								Message message=new Message();
								message.what=1;
								mHandler.sendMessage(message);
							}
						}
					}, new ErrorListener() {

						@Override
						public void onErrorResponse(VolleyError arg0) {
							fabuButton.setEnabled(true);
						}
					}){};
					
					MyApplication.queues.add(jsonRequest);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}else{
				// Shown when any required value is missing; nothing is sent.
				CustomDialog.showAlertDialog(this, "请填写完整信息");
			}
			break;
		default:
			break;
		}
	}

	/**
	 * 获取上传token
	 */
	private void getToken() {
		// Posts {"type":"android"} and hands the reply to message 4, which extracts the upload
		// token; errors are ignored, so a failed request leaves no visible trace.
		try {
			JSONObject object=new JSONObject();
			object.put("type", "android");
			JsonObjectRequest jsonRequest=new JsonObjectRequest(Request.Method.POST, "https://api.example/service/myMangerController/getUploadToken", object, new Listener<JSONObject>() {

				@Override
				public void onResponse(JSONObject response) {
					if(response!=null){
						tokenJsonObject=response;
						Message message=new Message();
						message.what=4;
						mHandler.sendMessage(message);
					}
				}
			}, new ErrorListener() {

				@Override
				public void onErrorResponse(VolleyError arg0) {
					
				}
			}){};
			
			MyApplication.queues.add(jsonRequest);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Opens the system image picker; the chosen URI comes back to onActivityResult under
	 * PHOTO_REQUEST_GALLERY.
	 */
	public void gallery() {
		// 激活系统图库，选择一张图片
		Intent intent = new Intent(Intent.ACTION_PICK);
		intent.setType("image/*");
		// 开启一个带有返回值的Activity，请求码为PHOTO_REQUEST_GALLERY
		startActivityForResult(intent, PHOTO_REQUEST_GALLERY);
	}

	/**
	 * True only when external storage reports MEDIA_MOUNTED; read-only or removed storage returns
	 * false.
	 */
	private boolean hasSdcard() {
		String state = Environment.getExternalStorageState();
		if (state.equals(Environment.MEDIA_MOUNTED))
			return true;
		else
			return false;
	}

	/**
	 * Asks the system crop activity for a 5:3 region scaled to 640 by 384 (640/5 = 128 and 128 × 3
	 * = 384) and has it written to file instead of returned as a bitmap.
	 */
	private void crop(Uri uri) {
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 5);
		intent.putExtra("aspectY", 3);
		intent.putExtra("outputX", 640);
		intent.putExtra("outputY", 384);
		intent.putExtra("outputFormat", "JPEG");
		intent.putExtra("noFaceDetection", true);
		// With return-data false the picture is not carried in the result Intent; the crop branch
		// of onActivityResult relies on file alone.
		intent.putExtra("return-data", false);
		// 将剪切的图片保存到目标Uri中
		intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file));
		startActivityForResult(intent, PHOTO_REQUEST_CUT);
	}

	// 将拍照回去的Uri转换成Bitmap
	private Bitmap getBitmapFromUri(Uri uri) {
		try {
			return MediaStore.Images.Media.getBitmap(getContentResolver(), uri);
		} catch (Exception e) {
			Log.e("[Android]", e.getMessage());
			Log.e("[Android]", "目录为：" + uri);
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * Routes every returned result by request code; anything that is not cancelled and matches no
	 * explicit code falls into the last branch, which edits package entry 0.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Cancelled results are ignored entirely, so backing out of any child screen leaves the
		// form unchanged.
		if (resultCode != RESULT_CANCELED) {
			if (requestCode == PHOTO_REQUEST_GALLERY) {
				// 从相册返回的数据
				if (data != null) {
					// 得到图片的全路径
					Uri uri = data.getData();
					// The picked image is not shown directly; it must pass through crop() first,
					// which writes file.
					crop(uri);
				}
			} else if (requestCode == PHOTO_REQUEST_CAMERA) {
				// 从相机返回的数据
				if (data == null) {
					// Data is null when the camera saved its photo to a file instead of returning
					// it, so the fixed temp path is cropped.
					if (hasSdcard()) {
						tempFile = new File(Environment.getExternalStorageDirectory(),PHOTO_FILE_NAME);
						Uri uri = Uri.fromFile(tempFile);
						crop(uri);
					} else {
						Toast.makeText(this,"未找到存储卡，无法存储照片！", Toast.LENGTH_SHORT).show();
					}
				}

			} else if (requestCode == PHOTO_REQUEST_CUT) {
						// Switches to the "add more" picture button and starts the token request;
						// the upload itself happens in message 4, and the URL is added only on
						// success.
						try {
							addpic1.setVisibility(View.GONE);
							addpicTextView.setVisibility(View.GONE);
							addpic2.setVisibility(View.VISIBLE);
							getToken();
						} catch (Exception e) {
							e.printStackTrace();
						}
			}else if(requestCode==1004){
				// getStringExtra returns null when the extra is missing, and equals would then
				// throw.
				String leimu=data.getStringExtra("leimu");
				if(!leimu.equals("")){
					leimuTextView.setText(leimu);
				}
			}else if(requestCode==1005){
				// Texts longer than 11 characters show as their first 10 plus "...", so a
				// 12-character text shows 10 characters and an ellipsis while an 11-character one
				// is shown whole.
				if(!StoreString.getWenxintishi().equals("")){
					String wenxintishi=StoreString.getWenxintishi();
					if(wenxintishi.length()>11){
						wenxintishiTextView.setText(StoreString.getWenxintishi().substring(0, 10)+"...");
					}else{
						wenxintishiTextView.setText(wenxintishi);
					}
				}
			}else if(requestCode==1006){
				if(!StoreString.getShangjiafuwu().equals("")){
					String shangjiafuwu=StoreString.getShangjiafuwu();
					if(shangjiafuwu.length()>11){
						shangjiafuwuTextView.setText(StoreString.getShangjiafuwu().substring(0, 10)+"...");
					}else{
						shangjiafuwuTextView.setText(shangjiafuwu);
					}
				}
			}else if (requestCode == 1000) {
				// An empty "name" from the add screen means nothing was created, so the list is
				// left as it is.
				String name = data.getStringExtra("name");
				if (!name.equals("")) {
					Bundle bundle = data.getParcelableExtra("taocanBundle");
					TaocanContent taocanContent = bundle
							.getParcelable("tacanContent");

					// A new entry carries only "taocanData"; the adapter is rebuilt rather than
					// notified, so it picks up the new size.
					Map<String, Object> map1 = new HashMap<String, Object>();
					map1.put("taocanData", taocanContent.getData());
					data1.add(map1);
					MyAdapter1 adapter1 = new MyAdapter1(this);
					tuangouListView.setAdapter(adapter1);
				}
			} else {
				// The catch-all branch, reached by the edit path's request code 1, replaces entry
				// 0's items in place; it assumes data1 is not empty.
				String name = data.getStringExtra("name");
				if (!name.equals("")) {
					Bundle bundle = data.getParcelableExtra("taocanBundle");
					TaocanContent taocanContent = bundle
							.getParcelable("tacanContent");

					Map<String, Object> map1 = data1.get(0);
					map1.put("taocanData", taocanContent.getData());
					MyAdapter1 adapter1 = new MyAdapter1(this);
					tuangouListView.setAdapter(adapter1);
				}
			}
		}
		// Called last so any base-class handling sees the result after this screen has updated.
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * 获取预约提醒及限购限用
	 */
	private void getInfo(){
		// Sends two independent requests: the option dictionaries (message 0) and the saved detail
		// for groupId (message 3); their order of arrival is not fixed.
		try {
			JSONObject object=new JSONObject();
			JsonObjectRequest jsonRequest=new JsonObjectRequest(Request.Method.POST, "https://api.example/service/groupMangerController/dietReminderdayInfo", object, new Listener<JSONObject>() {

				@Override
				public void onResponse(JSONObject response) {
					if(response!=null){
						jsonObject=response;
						Message message=new Message();
						message.what=0;
						mHandler.sendMessage(message);
					}
				}
			}, new ErrorListener() {

				@Override
				public void onErrorResponse(VolleyError arg0) {
				}
			}){};
			
			MyApplication.queues.add(jsonRequest);
			
			JSONObject object1=new JSONObject();
			// The id goes as a string under "groupBuyId", while the save payload sends it as a
			// number under "groupbuyid".
			object1.put("groupBuyId", String.valueOf(groupId));
			JsonObjectRequest jsonRequest1=new JsonObjectRequest(Request.Method.POST, "https://api.example/service/groupMangerController/groupBuyDetailInfo", object1, new Listener<JSONObject>() {

				@Override
				public void onResponse(JSONObject response) {
					if(response!=null){
						jsonObject1=response;
						Message message=new Message();
						message.what=3;
						mHandler.sendMessage(message);
					}
				}
			}, new ErrorListener() {

				@Override
				public void onErrorResponse(VolleyError arg0) {
				}
			}){};
			
			MyApplication.queues.add(jsonRequest1);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * The on-screen back control asks for confirmation instead of closing, the same as the
	 * hardware back key.
	 */
	@Override
	public void back(View view) {
		showAlertDialogExist(this);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Returning true consumes the back key, so the activity closes only through the dialog's
		// confirm button.
		if (keyCode == KeyEvent.KEYCODE_BACK) { // 按返回键
			showAlertDialogExist(this);
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * *显示日历Popupwindow
	 */
	private void showCalendarPopupWindow() {

		// A new PopupWindow is built around the same view on every open; onDateSelected dismisses
		// whichever popup was stored here last.
		popupCalendar = new PopupWindow(popCalendarView,
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		popupCalendar.setFocusable(true);
		// 点击外部popueWindow消失
		ColorDrawable dw = new ColorDrawable(0xa0000000);
		// A non-null background lets a touch outside the focusable popup dismiss it.
		popupCalendar.setBackgroundDrawable(dw);

		// Dims the activity to 0.7 while the calendar shows; the dismiss listener below puts it
		// back to 1.
		WindowManager.LayoutParams lp = getWindow().getAttributes();
		lp.alpha = 0.7f;
		getWindow().setAttributes(lp);
		popupCalendar.showAtLocation(saveButton, Gravity.BOTTOM, 0, 0);
		popupCalendar.setOnDismissListener(new OnDismissListener() {
			@Override
			public void onDismiss() {
				WindowManager.LayoutParams lp = getWindow().getAttributes();
				lp.alpha = 1f;
				getWindow().setAttributes(lp);
			}
		});
	}

	/**
	 * Hooks the calendar callbacks; the date listener is what sets validtime.
	 */
	private void initEvent() {
		// 监听所有点击的日期
		calendar.setOnDateSelectedListener(new OnDateSelectedListener() {

			@Override
			public void onDateUnselected(Date date) {
			}

			// Dates before the current instant are refused with a toast and the popup stays open;
			// a valid pick stores the text and the milliseconds and closes the popup.
			@Override
			public void onDateSelected(Date date) {
				if (date.getTime() < new Date().getTime()) {
					Toast.makeText(
							getApplicationContext(),
							getResources().getString(
									R.string.date_earlierthan_today), Toast.LENGTH_SHORT).show();
				} else {
					timeString = sdf.format(date);
					// validtime holds the picked Date's own milliseconds, which is what both
					// submissions send.
					validtime = date.getTime();
					validTimeTextView.setText(timeString);
					 popupCalendar.dismiss();
				}
			}
		});

		// 监听切换日历
		calendar.setOnMonthChangedListener(new OnMonthChangedListener() {

			@Override
			public void onChangedToPreMonth(Date dateOfMonth) {
				new GetCalendarsOfMonthTask(dateOfMonth).execute();
			}

			@Override
			public void onChangedToNextMonth(Date dateOfMonth) {
				new GetCalendarsOfMonthTask(dateOfMonth).execute();
			}
		});

		// 异步获取当月日期数据
		new GetCalendarsOfMonthTask(Calendar.getInstance().getTime()).execute();
	}

	/**
	 * 生成指定月份的两组随机日期
	 */
	private List<List<Calendar>> getCalendarsOfMonth(String year, String month) {
		List<List<Calendar>> data = new ArrayList<List<Calendar>>();

		int yearI = Integer.parseInt(year);
		int monthI = Integer.parseInt(month) - 1;

		List<Calendar> feeds = new ArrayList<Calendar>();
		for (int i = 0; i < 15; i++) {
			int day = new Random().nextInt(30) + 1;
			Calendar cal = Calendar.getInstance();
			cal.set(yearI, monthI, day, 0, 0, 0);
			feeds.add(cal);
		}
		data.add(feeds);

		List<Calendar> calendars = new ArrayList<Calendar>();
		for (int i = 0; i < 21; i++) {
			int day = new Random().nextInt(30) + 1;
			Calendar cal = Calendar.getInstance();
			cal.set(yearI, monthI, day, 0, 0, 0);
			calendars.add(cal);
		}
		data.add(calendars);

		return data;
	}

	class GetCalendarsOfMonthTask extends AsyncTask<Object, Object, String> {

		List<List<Calendar>> calsList;
		Date dateOfMonth;

		public GetCalendarsOfMonthTask(Date dateOfMonth) {
			this.dateOfMonth = dateOfMonth;
		}

		@Override
		protected String doInBackground(Object... params) {
			Calendar cal = Calendar.getInstance();
			cal.setTime(dateOfMonth);
			calsList = getCalendarsOfMonth(cal.get(Calendar.YEAR) + "",
					(cal.get(Calendar.MONTH) + 1) + "");
			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			if (calsList != null && calsList.size() > 1) {
				Calendar cal = Calendar.getInstance();
				cal.setTime(dateOfMonth);
			}
		}
	}

	/**
	 * Sets the whole window's alpha; the popups call it with 0.7 to dim and with 1 to restore.
	 */
	public void backgroundAlpha(float bgAlpha) {
		WindowManager.LayoutParams lp = getWindow().getAttributes();
		lp.alpha = bgAlpha;
		getWindow().setAttributes(lp);
	}

	/**
	 * *显示Popupwindow
	 */
	private void showPopwindow(View view) {
		// Stores the popup in menuWindow so the time wheel's confirm button can dismiss it; the
		// dismiss listener clears it again.
		menuWindow = new PopupWindow(view, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		menuWindow.setFocusable(true);
		// 点击外部popueWindow消失
		ColorDrawable dw = new ColorDrawable(0);
		menuWindow.setBackgroundDrawable(dw);
		// The anchor view only supplies a window token; the position comes from the gravity.
		menuWindow.showAtLocation(saveButton, Gravity.CENTER_HORIZONTAL, 0, 0);
		menuWindow.setOnDismissListener(new OnDismissListener() {
			@Override
			public void onDismiss() {
				backgroundAlpha(1f);
				menuWindow = null;
			}
		});
	}

	/**
	 * Builds a fresh time-wheel view each time: two 0–23 hour wheels and two minute wheels limited
	 * to arrmin; the confirm button checks the order and writes the result.
	 */
	private View getTimePick() {
		View view = LayoutInflater.from(this).inflate(R.layout.timepick, null);

		startHour = (WheelView) view.findViewById(R.id.start_hour);
		// The numeric adapter starts at 0, so the selected index equals the hour itself.
		startHour.setAdapter(new NumericWheelAdapter(0, 23));
		startHour.setLabel("时");

		endHour = (WheelView) view.findViewById(R.id.end_hour);
		endHour.setAdapter(new NumericWheelAdapter(0, 23));
		endHour.setLabel("时");

		startMins = (WheelView) view.findViewById(R.id.start_mins);
		startMins.setAdapter(new ArrayWheelAdapter<String>(arrmin, 2));
		startMins.setLabel("分");

		endMins = (WheelView) view.findViewById(R.id.end_mins);
		endMins.setAdapter(new ArrayWheelAdapter<String>(arrmin, 2));
		endMins.setLabel("分");

		startHour.setCurrentItem(10);
		startMins.setCurrentItem(30);
		endHour.setCurrentItem(22);
		endMins.setCurrentItem(30);

		Button bt = (Button) view.findViewById(R.id.set);
		// Compares hours first and minutes only on a tie; the end must be strictly later, so 10:30
		// to 10:30 is refused while 10:00 to 10:30 passes.
		bt.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				String startHourString;
				String endHourString;
				int hour1 = startHour.getCurrentItem();
				int hour2 = endHour.getCurrentItem();
				int min1 = startMins.getCurrentItem();
				int min2 = endMins.getCurrentItem();
				// A start hour later than the end hour is refused even when it would mean a window
				// crossing midnight.
				if (hour1 > hour2) {
					Toast.makeText(getApplicationContext(), "开始时间不能大于结束时间", Toast.LENGTH_SHORT)
							.show();
				} else if (hour1 == hour2) {
					if (min1 > min2) {
						Toast.makeText(getApplicationContext(), "开始时间不能大于结束时间",
								Toast.LENGTH_SHORT).show();
					} else if (min1 == min2) {
						Toast.makeText(getApplicationContext(), "开始时间不能等于结束时间",
								Toast.LENGTH_SHORT).show();
					} else {
						// Pads single-digit hours to two digits, so hour 9 becomes "09".
						if (hour1 < 10) {
							startHourString = "0" + hour1;
						} else {
							startHourString = hour1 + "";
						}
						if (hour2 < 10) {
							endHourString = "0" + hour2;
						} else {
							endHourString = hour2 + "";
						}
						// Minute indices map through arrmin: start 9 with index 1 and end 18 with
						// index 0 give "09:30-18:00".
						String timeString = startHourString + ":"
								+ arrmin[min1] + "-" + endHourString + ":"
								+ arrmin[min2];
						useTimeTextView.setText(timeString);
						// Only a valid range closes the popup; on a refusal it stays open for
						// correction.
						menuWindow.dismiss();
					}
				} else {
					if (hour1 < 10) {
						startHourString = "0" + hour1;
					} else {
						startHourString = hour1 + "";
					}
					if (hour2 < 10) {
						endHourString = "0" + hour2;
					} else {
						endHourString = hour2 + "";
					}
					String timeString = startHourString + ":" + arrmin[min1]
							+ "-" + endHourString + ":" + arrmin[min2];
					useTimeTextView.setText(timeString);
					menuWindow.dismiss();
				}

			}
		});
		return view;
	}
	
	/**
	 * Shows one of the two option lists in a bottom popup: index 1 uses data3, 2 uses data4; any
	 * other index leaves the list without an adapter.
	 */
	private void showPopwindow(String title,int index) {
		// Dims first; the dismiss listener restores full opacity whether an option was chosen or
		// not.
		backgroundAlpha(0.7f);
		LayoutInflater layoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = layoutInflater.inflate(R.layout.popupwindow_register2,
				null);
		popupWindow = new PopupWindow(view, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		popupWindow.setFocusable(true);
		ColorDrawable dw = new ColorDrawable(0x00000000);
		popupWindow.setBackgroundDrawable(dw);
		popupWindow.setAnimationStyle(R.style.mypopwindow_anim_style);
		listView = (ListView) view.findViewById(R.id.register_pop_list);
		TextView poptitleTextView = (TextView) view.findViewById(R.id.pop_title);
		poptitleTextView.setText(title);
		if(index==1){
			Myadapter adapter1 = new Myadapter(this, data3);
			listView.setAdapter(adapter1);
		}else if(index==2){
			Myadapter adapter1 = new Myadapter(this, data4);
			listView.setAdapter(adapter1);
		}
		// Anchored to the picture area only for its window token; the popup sits at the bottom of
		// the screen.
		popupWindow.showAtLocation((View) findViewById(R.id.add_pic), Gravity.BOTTOM, 0, 0);
		popupWindow.setOnDismissListener(new OnDismissListener() {
			public void onDismiss() {
				backgroundAlpha(1f);
			}
		});
	}
	
	/**
	 * Holds the single text view of an option row.
	 */
	public class ViewHolder3 {
		public TextView textView;
	}
	
	/**
	 * Lists option maps by "name"; clicking a row copies the choice into the field chosen by
	 * yuyueLimitFlag and closes the popup.
	 */
	public class Myadapter extends BaseAdapter {
		private List<Map<String, Object>> data;
		private LayoutInflater inflater;

		public Myadapter(Context context, List<Map<String, Object>> data) {
			this.inflater = LayoutInflater.from(context);
			this.data = data;
		}

		@Override
		public int getCount() {
			return data.size();
		}

		@Override
		public Object getItem(int position) {
			return data.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup arg2) {
			ViewHolder3 holder;
			if (convertView == null) {
				holder = new ViewHolder3();
				convertView = inflater.inflate(R.layout.item_register_pop, null);
				holder.textView = (TextView) convertView.findViewById(R.id.register_info);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder3) convertView.getTag();
			}
			Map<String, Object> map = data.get(position);
			holder.textView.setText(map.get("name").toString());
			// A new listener is set on each bind so that a recycled row reports its current
			// position.
			convertView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					Map<String, Object> map = data.get(position);
					// The first list stores the option's display name, while the second stores its
					// "value" parsed as an int; a non-numeric value would throw here.
					if(yuyueLimitFlag==1){
						yuyueTextView.setText(map.get("name").toString());
						reminderday=map.get("name").toString();
						popupWindow.dismiss();
					}else if(yuyueLimitFlag==2){
						uselimitTextView.setText(map.get("name").toString());
						userlimitbuy=Integer.parseInt(map.get("value").toString());
						popupWindow.dismiss();
					}
				}
			});
			return convertView;
		}
	}

	/**
	 * On a touch down, hides the soft keyboard when KeyBoardUtil says the touch left the focused
	 * input, then dispatches normally.
	 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			View v = getCurrentFocus();
			// getCurrentFocus may return null; the helper receives it as is.
			if (KeyBoardUtil.isShouldHideInput(v, ev)) {

				InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
				if (imm != null) {
					imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
				}
			}
			// Down events always take the normal dispatch path after the keyboard check.
			return super.dispatchTouchEvent(ev);
		}
		// 必不可少，否则所有的组件都不会有TouchEvent了
		if (getWindow().superDispatchTouchEvent(ev)) {
			return true;
		}
		// Reached only when no window view took the event.
		return onTouchEvent(ev);
	}

	/**
	 * 上传图片到七牛
	 * @param token
	 */
	private void uploadImageToQiniu(String token){
		// Uploads the cropped file under the key "icon_" plus the current epoch milliseconds, so
		// two uploads in the same millisecond would share a key.
		UploadManager uploadManager = new UploadManager();
		String key="icon_"+new Date().getTime();
		uploadManager.put(file, key, token,
		        new UpCompletionHandler() {

					@Override
					public void complete(String key, ResponseInfo info,JSONObject res) {
						// Success is detected by the text "status:200" inside the response
						// description; any other outcome only shows a toast.
						if(info.toString().contains("status:200")){
							String imgurl="https://img.example/"+key;
							// The public URL is the fixed image host followed by the key, and it
							// is appended so the pictures keep their upload order.
							imgUrl.add(imgurl);
							// The cast holds because imgUrl is created as an ArrayList; the whole
							// list is handed to the carousel again after each addition.
							mAdView.setImageResources((ArrayList<String>) imgUrl, mAdCycleViewListener);
						}else{
							Toast.makeText(getApplicationContext(), "图片上传失败", Toast.LENGTH_SHORT).show();
						}
					}
		         }, null);
	}
	
	/**
	 * 轮播图监听类
	 */
	private com.gallemex.yianyihuiseller.view.ImageCycleView.ImageCycleViewListener mAdCycleViewListener=new com.gallemex.yianyihuiseller.view.ImageCycleView.ImageCycleViewListener() {
		
		@Override
		public void onImageClick(int position, View imageView) {

		}
		
		// Images for which StringUtil.isQiniuImg is true get the main-image suffix appended before
		// loading; other URLs load unchanged.
		@Override
		public void displayImage(String imageURL, ImageView imageView) {
			if(StringUtil.isQiniuImg(imageURL)){
				mImageFetcher.loadImage(imageURL + ImageSuffix.tuangouMainImg, imageView);
			}else{
				mImageFetcher.loadImage(imageURL, imageView);
			}
		}
		
		// Bitmap images are set directly, with no fetcher or cache.
		@Override
		public void displayImageBitmap(Bitmap imgBitmap, ImageView imageView) {
			imageView.setImageBitmap(imgBitmap);
		}
	};
	
	/**
	 * Returns the field as a string or "" when it is missing or null; isNull is true for absent
	 * keys, so getString does not throw for them.
	 */
	private String getMsg(String key,JSONObject object){
		String string="";
		try {
			// A null value reads as "" like a missing one, not as the text "null".
			if (!object.isNull(key)) {
				string=object.getString(key);
			}
		} catch (JSONException e) {
		}
		return string;
	}
	
	/**
	 * Copies the view texts and StoreString values into the fields, then returns false only when
	 * every field is empty or zero and there are no packages or pictures.
	 */
	private Boolean checkContentCaogao(){
		groupbuyname=titleEditText.getText().toString().trim();
		usetime=useTimeTextView.getText().toString().trim();
		reminderday=yuyueTextView.getText().toString().trim();
		// These two texts come from StoreString, which the WenxinTishi and ShangjiaFuwu screens
		// and the detail loader fill, not from any view here.
		warmreminder=StoreString.getWenxintishi();
		shopserver=StoreString.getShangjiafuwu();
		
		String price=priceEditText.getText().toString().trim();
		String oldprice=oldpriceEditText.getText().toString().trim();
		
		// A price is parsed only when the box is not empty; an empty box leaves the field at its
		// current value, which is 0 unless set earlier.
		if(!price.equals("")){
			groupbuyprice=Double.parseDouble(price);
		}
		if(!oldprice.equals("")){
			origprice=Double.parseDouble(oldprice);
		}
		
		// A draft with only one value, for example just a title, passes this check.
		if(groupbuyname.equals("") && usetime.equals("") && reminderday.equals("") &&
				warmreminder.equals("") && shopserver.equals("") && 
				userlimitbuy==0 && groupbuyprice==0 && origprice==0 &&
				validtime==0 && data1.size()==0 && imgUrl.size()==0){
			return false;
		}
		return true;
	}
	
	/**
	 * Refreshes the same fields as checkContentCaogao, then requires every text, every number and
	 * at least one package and one picture.
	 */
	private Boolean checkContent(){
		groupbuyname=titleEditText.getText().toString().trim();
		usetime=useTimeTextView.getText().toString().trim();
		warmreminder=StoreString.getWenxintishi();
		shopserver=StoreString.getShangjiafuwu();
		reminderday=yuyueTextView.getText().toString().trim();
		String price=priceEditText.getText().toString().trim();
		String oldprice=oldpriceEditText.getText().toString().trim();
		
		if(!price.equals("")){
			groupbuyprice=Double.parseDouble(price);
		}
		if(!oldprice.equals("")){
			origprice=Double.parseDouble(oldprice);
		}
		// Prices and the purchase limit count as missing at 0, so a price of 0.00 cannot be
		// published.
		if(groupbuyname.equals("") || usetime.equals("") || reminderday.equals("") ||
				warmreminder.equals("") || shopserver.equals("")){
			return false;
		}else if(userlimitbuy==0 || groupbuyprice==0 || origprice==0 || validtime==0){
			return false;
		}else if(data1.size()==0 || imgUrl.size()==0){
			return false;
		}
		
		return true;
	}
	
	//对Dialog的监听事件  
    public void showAlertDialogExist(Context context) {  
          
        // On confirm, clears both StoreString texts before finishing, as the success paths do;
        // cancel just closes the dialog.
        CustomDialog.Builder builder=new CustomDialog.Builder(context);
        builder.setMessage("信息尚未保存，您确定退出吗？");
        builder.setPositiveButton("确定", new android.content.DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss(); 
				StoreString.setShangjiafuwu("");
				StoreString.setWenxintishi("");
				finish();
			}
		});
        
        builder.setNegativeButton("取消", new android.content.DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();  
			}
		});
        builder.create().show();
                               
    }

	/**
	 * Created on the main thread, so every branch here runs there and can touch views; each branch
	 * reads the response field its sender stored just before sending.
	 */
	private Handler mHandler = new Handler() {
		// The branches are independent if checks on msg.what rather than an else chain, so each
		// message runs exactly one of them.
		public void handleMessage(Message msg) {
			// Fills both option lists; the server array named in each line decides which popup the
			// options appear in.
			if (msg.what == 0) {
				try {
					// Any missing key aborts the branch, and options already added stay in the
					// lists.
					JSONObject dataJsonObject=jsonObject.getJSONObject("data");
					JSONArray yuyueTixingArray=dataJsonObject.getJSONArray("hotelRemindertday");
					JSONArray useLimitArray=dataJsonObject.getJSONArray("hotelUserlimitbuy");
					// Each option keeps "dictname" as its display text and "dictidvalue" as its
					// value.
					for(int i=0;i<yuyueTixingArray.length();i++){
						JSONObject object=yuyueTixingArray.getJSONObject(i);
						Map<String, Object> map=new HashMap<String, Object>();
						map.put("name", object.getString("dictname"));
						map.put("value", object.getString("dictidvalue"));
						data3.add(map);
					}
					for(int i=0;i<useLimitArray.length();i++){
						JSONObject object=useLimitArray.getJSONObject(i);
						Map<String, Object> map=new HashMap<String, Object>();
						map.put("name", object.getString("dictname"));
						map.put("value", object.getString("dictidvalue"));
						data4.add(map);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			if(msg.what==1){
				try {
					// The reply's "data" is compared as text, so a boolean true or the string
					// "true" both count as success.
					String result=fabuJsonObject.getString("data");
					if(result.equals("true")){
						StoreString.setShangjiafuwu("");
						StoreString.setWenxintishi("");
						Toast.makeText(getApplicationContext(), "发布成功", Toast.LENGTH_SHORT).show();
						// Before closing, sets the RefreshFlag values that match the launch flag:
						// flag 2 sets TuangouOffline and TuangouOnline, flag 3 sets TuangouCaogao
						// and TuangouOnline, any other flag sets none.
						if(flag==2){
							RefreshFlag.setTuangouOffline(1);
							RefreshFlag.setTuangouOnline(1);
						}else if(flag==3){
							RefreshFlag.setTuangouCaogao(1);
							RefreshFlag.setTuangouOnline(1);
						}
						finish();
					}else{
						Toast.makeText(getApplicationContext(), "发布失败", Toast.LENGTH_SHORT).show();
						// Re-enabled so the user can retry after a failed publish.
						fabuButton.setEnabled(true);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			if(msg.what==2){
				try {
					String result=caogaoJsonObject.getString("data");
					if(result.equals("true")){
						StoreString.setShangjiafuwu("");
						StoreString.setWenxintishi("");
						Toast.makeText(getApplicationContext(), "保存成功", Toast.LENGTH_SHORT).show();
						// A successful draft sets TuangouOffline and TuangouCaogao for flag 2 and
						// only TuangouCaogao for flag 3.
						if(flag==2){
							RefreshFlag.setTuangouOffline(1);
							RefreshFlag.setTuangouCaogao(1);
						}else if(flag==3){
							RefreshFlag.setTuangouCaogao(1);
						}
						finish();
					}else{
						Toast.makeText(getApplicationContext(), "保存失败", Toast.LENGTH_SHORT).show();
						// Re-enabled so the user can retry after a failed save.
						saveButton.setEnabled(true);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			// 获取详情
			if(msg.what==3){
				// Pre-fills the form from the detail reply; the nested try blocks let a missing
				// date, limit, package list or picture list fail alone without skipping the rest.
				try {
					JSONObject dataJsonObject=jsonObject1.getJSONObject("data");
					titleEditText.setText(getMsg("groupbuyname", dataJsonObject));
					
					String priceString=getMsg("groupbuyprice", dataJsonObject);
					String oldPriceString=getMsg("origprice", dataJsonObject);
					
					// A price of 0 from the server leaves the box empty, matching the 0 meaning
					// "not set" used by the checks.
					if(!priceString.equals("") && Double.parseDouble(priceString)!=0){
						priceEditText.setText(priceString);
					}
					if(!oldPriceString.equals("") && Double.parseDouble(oldPriceString)!=0){
						oldpriceEditText.setText(oldPriceString);
					}
					
					try {
						// A missing or non-numeric date throws and leaves validtime at its earlier
						// value; a 0 value sets it but keeps the label empty.
						validtime=dataJsonObject.getLong("validtime");
						if(validtime!=0){
							validTimeTextView.setText(sdf.format(new Date(validtime)));
						}
					} catch (Exception e2) {
						e2.printStackTrace();
					}
					// Missing texts become "" through getMsg, which clears these labels rather
					// than leaving a placeholder.
					useTimeTextView.setText(getMsg("usetime", dataJsonObject));
					yuyueTextView.setText(getMsg("reminderday", dataJsonObject));
					uselimitTextView.setText(getMsg("userlimitbuyName", dataJsonObject));
					// Only the number is kept for submission; the label above shows the server's
					// "userlimitbuyName" text.
					try {
						userlimitbuy=dataJsonObject.getInt("userlimitbuy");
					} catch (JSONException e2) {
						e2.printStackTrace();
					}
					String wenxintishi=getMsg("warmreminder", dataJsonObject);
					// Same 11/10 truncation as in onActivityResult: 12 characters show as 10 plus
					// "...".
					if(wenxintishi.length()>11){
						wenxintishiTextView.setText(wenxintishi.substring(0, 10)+"...");
					}else{
						wenxintishiTextView.setText(wenxintishi);
					}
					String shangjiafuwu=getMsg("shopserver", dataJsonObject);
					if(shangjiafuwu.length()>11){
						shangjiafuwuTextView.setText(shangjiafuwu.substring(0, 10)+"...");
					}else{
						shangjiafuwuTextView.setText(shangjiafuwu);
					}
					// Stored back into StoreString so that submission, which reads only
					// StoreString, includes these loaded texts.
					StoreString.setWenxintishi(wenxintishi);
					StoreString.setShangjiafuwu(shangjiafuwu);
					
					// Rebuilds data1 from the categories in the same map shape the add screen
					// produces, with "num" and "sum" stored as numbers instead of strings.
					try {
						JSONArray groupBuyCategory=dataJsonObject.getJSONArray("groupBuyCategory");
						int num=groupBuyCategory.length();
						for(int i=0;i<num;i++){
							JSONObject group=groupBuyCategory.getJSONObject(i);
							Map<String, Object> map1=new HashMap<String, Object>();
							// A category without "groupBuyContent" throws and stops the loop,
							// keeping the categories already added.
							JSONArray groupArray=group.getJSONArray("groupBuyContent");
							
							int number=groupArray.length();
							List<Map<String, Object>> data=new ArrayList<Map<String,Object>>();
							for(int j=0;j<number;j++){
								JSONObject content=groupArray.getJSONObject(j);
								Map<String, Object> map2=new HashMap<String, Object>();
								map2.put("name", content.getString("detailname"));
								map2.put("num", content.getInt("detailnum"));
								map2.put("sum", content.getDouble("nowprice"));
								data.add(map2);
							}
							map1.put("taocanData", data);
							// "taocanName" is stored but not read by either adapter or either
							// submission.
							map1.put("taocanName", group.getString("categoryname"));
							data1.add(map1);
							
							// The adapter is rebuilt after each category is added, so the list
							// already shows partial results if a later category fails.
							MyAdapter1 adapter1=new HotelFabuTuangouActivity2.MyAdapter1(HotelFabuTuangouActivity2.this);
							tuangouListView.setAdapter(adapter1);
						}
					} catch (JSONException e1) {
						e1.printStackTrace();
					}
					
					try {
						// Loaded URLs join imgUrl, so an unchanged picture is sent again with the
						// next save or publish.
						JSONArray groupBuyImgs=dataJsonObject.getJSONArray("groupBuyImgs");
						int num=groupBuyImgs.length();
						for(int i=0;i<num;i++){
							JSONObject imgObject=groupBuyImgs.getJSONObject(i);
							String imgurl=imgObject.getString("gimgurl");
							imgUrl.add(imgurl);
							mAdView.setImageResources((ArrayList<String>) imgUrl, mAdCycleViewListener);
						}
						// With at least one picture, switches to the "add more" button as after a
						// successful crop.
						if(num>0){
							addpic1.setVisibility(View.GONE);
							addpicTextView.setVisibility(View.GONE);
							addpic2.setVisibility(View.VISIBLE);
						}
					} catch (JSONException e1) {
						e1.printStackTrace();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			// A reply whose "flag" is "true" carries the upload token in "data"; the upload of
			// file starts only then.
			if(msg.what==4){
				try {
					String result=tokenJsonObject.getString("flag");
					if(result.equals("true")){
						String token=tokenJsonObject.getString("data");
						uploadImageToQiniu(token);
					}else{
						Toast.makeText(getApplicationContext(), "获取token失败", Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
	};
}
