/*
 * Collects the fields of one listing on a single screen and posts them with Volley to one add
 * endpoint, either as a publish (status 1) or as a draft (status 2). Each network callback stores
 * its JSON reply in a field and sends a numbered message to mHandler, which acts on it. Code 0
 * fills the two pick-list tables, codes 1 and 2 finish the screen or re-enable the pressed button,
 * and code 4 starts the image upload. An image goes from the gallery pick through a 5:3 crop into
 * a fixed file, then a token request, then a Qiniu upload whose URL is appended to imgUrl. Package
 * contents come back from HotelTaocanContentActivity as parcelled lists, are kept in data1 and are
 * drawn by nested adapters.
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
import android.view.Window;
import android.view.WindowManager.LayoutParams;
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

public class HotelFabuTuangouActivity extends BaseActivity implements OnClickListener {

	/**
	 * File name looked up in external storage when a camera result arrives without data; it is
	 * then sent to the crop step.
	 */
	private static final String PHOTO_FILE_NAME = "temp_photo.jpg";
	/**
	 * onActivityResult tells results apart only by request code, so these codes must stay distinct
	 * from 1, 1000, 1004, 1005 and 1006, which the other sub-screens use.
	 */
	private int PHOTO_REQUEST_CAMERA = 1001;// 拍照
	private int PHOTO_REQUEST_GALLERY = 1002;// 从相册中选择
	private int PHOTO_REQUEST_CUT = 1003;// 结果
	/**
	 * crop() tells the cropper to write here, and uploadImageToQiniu() uploads this same file.
	 * Each new crop therefore overwrites the previous image before it is uploaded.
	 */
	private File file = new File(Environment.getExternalStorageDirectory(),
			"cutimgurl.jpg");
	private File tempFile;
	private ImageFetcher mImageFetcher;
	private PopupWindow popupWindow;
	private ListView listView;
	private View yuyueTixingView, userLimitView;
	private TextView yuyueTextView, uselimitTextView;
	private ImageView addpic1, addpic2;
	private TextView leimuTextView, addpicTextView, titleLengthTextView,
			useTimeTextView;
	private EditText titleEditText, priceEditText, oldpriceEditText;
	private CalendarView calendar;
	private List<String> photoList = new ArrayList<String>();
	/**
	 * Package entries, each a map whose single "taocanData" key holds a list of item maps with
	 * name, num and sum. The add path runs only while this list is empty, and the edit path reads
	 * index 0.
	 */
	private List<Map<String, Object>> data1 = new ArrayList<Map<String, Object>>();
	/**
	 * MyAdapter1.getView reassigns this to the current entry's item list, and MyAdapter2 reads it
	 * directly.
	 */
	private List<Map<String, Object>> data2 = new ArrayList<Map<String, Object>>();
	/**
	 * Reminder choices (data3) and limit choices (data4) are filled by handler message 0. Each row
	 * is a map with "name" taken from dictname and "value" taken from dictidvalue.
	 */
	private List<Map<String, Object>> data3 = new ArrayList<Map<String, Object>>();
	private List<Map<String, Object>> data4 = new ArrayList<Map<String, Object>>();
	/**
	 * Formats the chosen validity date as zero-padded year-month-day text for validTimeTextView.
	 */
	private SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
	private LayoutInflater inflater = null;
	private View leimuView, addpicView, wenxintishiView,
			shangjiafuwuView, addTaocanView, validTimeView, userTimeView;
	private TextView validTimeTextView, wenxintishiTextView,
			shangjiafuwuTextView;
	/**
	 * The only minute choices on the time wheels. Wheel index 0 or 1 is mapped back through this
	 * array when the use-time text is built.
	 */
	private String[] arrmin = new String[] { "00", "30" };
	private WheelView startHour, endHour, startMins, endMins;
	private LinearLayout imgScrollView;
	private List<Bitmap> imgData = new ArrayList<Bitmap>();
	private MyListView tuangouListView;

	private Button saveButton, fabuButton;
	private PopupWindow menuWindow, popupCalendar;
	private View popCalendarView;
	/**
	 * Replies saved by the Volley listeners for mHandler to read: jsonObject for the dictionary
	 * call (what 0), fabuJsonObject for publish (what 1) and caogaoJsonObject for draft (what 2).
	 */
	private JSONObject jsonObject, fabuJsonObject, caogaoJsonObject;
	private ImageCycleView mAdView;
	/**
	 * Public URLs of uploaded images, in upload order. They are sent as groupBuyImgs and fed to
	 * mAdView.
	 */
	private List<String> imgUrl = new ArrayList<String>();
	/**
	 * onClick sets this before opening the choice popup, because the shared Myadapter row click
	 * has no other way to know which field to fill.
	 */
	private int yuyueLimitFlag = 0;// 1：预约提醒，2：限购限用
	/**
	 * Holds the chosen row's display name, not its value. An empty string means nothing was
	 * chosen, and that blocks publishing.
	 */
	private String reminderday = "";
	/**
	 * Holds the chosen row's value parsed as an int. Zero means nothing was chosen.
	 */
	private int userlimitbuy = 0;
	private String groupbuyname, usetime, shopserver;
	/**
	 * Zero counts as unset in both checks and in the draft payload, so a price typed as 0 is
	 * treated as missing.
	 */
	private double groupbuyprice = 0, origprice = 0;
	private String timeString, warmreminder;
	/**
	 * Epoch milliseconds of the chosen validity date. Zero means no date was picked.
	 */
	private long validtime = 0;

	/**
	 * The Handler is built without a Looper argument while the activity is being constructed, so
	 * it binds to the main thread. Each branch reads the JSON field that its callback stored just
	 * before sending the message.
	 */
	private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {

			if (msg.what == 0) {

				try {

					// If either array key is missing, getJSONArray throws before any loop runs.
					// The catch then leaves both choice lists empty.
					JSONObject dataJsonObject = jsonObject
							.getJSONObject("data");
					JSONArray jsonArray = dataJsonObject
							.getJSONArray("hotelRemindertday");
					JSONArray jsonArray1 = dataJsonObject
							.getJSONArray("hotelUserlimitbuy");

					// Rows are appended rather than replaced, so a second dictionary reply would
					// add the same choices again.
					for (int i = 0; i < jsonArray.length(); i++) {
						JSONObject reminderdayObject = jsonArray.getJSONObject(i);
						Map<String, Object> maps = new HashMap<String, Object>();
						maps.put("name", reminderdayObject.getString("dictname"));
						maps.put("value",
								reminderdayObject.getString("dictidvalue"));
						data3.add(maps);
					}

					for (int i = 0; i < jsonArray1.length(); i++) {
						JSONObject limitObject = jsonArray1
								.getJSONObject(i);
						Map<String, Object> maps = new HashMap<String, Object>();
						maps.put("name",
								limitObject.getString("dictname"));
						maps.put("value",
								limitObject.getString("dictidvalue"));
						data4.add(maps);
					}

				} catch (JSONException e) {

					e.printStackTrace();
				}
			}

			if (msg.what == 1) {
				try {
					// Success is the string "true" in data. Any other value shows a failure toast
					// and re-enables the publish button that onClick disabled before sending.
					if (fabuJsonObject.getString("data").equals("true")) {
						// The two stored texts are cleared so the next form starts empty. The
						// online refresh flag is set before the screen closes so another screen
						// can pick it up.
						StoreString.setShangjiafuwu("");
						StoreString.setWenxintishi("");
						Toast.makeText(getApplicationContext(), "发布成功", Toast.LENGTH_SHORT)
								.show();
						RefreshFlag.setTuangouOnline(1);
						finish();
					} else {
						Toast.makeText(getApplicationContext(), "发布失败", Toast.LENGTH_SHORT)
								.show();
						fabuButton.setEnabled(true);
					}
				} catch (JSONException e) {

					e.printStackTrace();
				}
			}

			if (msg.what == 2) {
				try {
					// Same pattern as publish, but for the draft reply: on success it sets the
					// draft refresh flag, and on failure it re-enables the save button.
					if (caogaoJsonObject.getString("data").equals("true")) {
						StoreString.setShangjiafuwu("");
						StoreString.setWenxintishi("");
						Toast.makeText(getApplicationContext(), "保存成功", Toast.LENGTH_SHORT)
								.show();
						RefreshFlag.setTuangouCaogao(1);
						finish();
					} else {
						Toast.makeText(getApplicationContext(), "保存失败", Toast.LENGTH_SHORT)
								.show();
						saveButton.setEnabled(true);
					}
				} catch (JSONException e) {

					e.printStackTrace();
				}
			}

			if (msg.what == 4) {
				try {
					// A flag of "true" means data holds the upload token, which starts the upload
					// of the cropped file. Any other reply only shows a toast, and no image is
					// added.
					if (tokenJsonObject.getString("flag").equals("true")) {
						String token = tokenJsonObject.getString("data");
						uploadImageToQiniu(token);
					} else {
						Toast.makeText(getApplicationContext(), "获取token失败", Toast.LENGTH_SHORT)
								.show();
					}
				} catch (JSONException e) {

					e.printStackTrace();
				}
			}

		}
	};

	/**
	 * Uploads the crop output under a key built from the current time in milliseconds, that is
	 * "icon_" followed by the millisecond count. Two uploads in the same millisecond would
	 * therefore share a key.
	 */
	private void uploadImageToQiniu(String token) {

		UploadManager uploadManager = new UploadManager();

		final String key = "icon_" + new Date().getTime();

		uploadManager.put(file, key, token, new UpCompletionHandler() {
			@Override
			public void complete(String key, ResponseInfo info,
					JSONObject response) {
				// Success is detected by searching the ResponseInfo text for status 200. On
				// success the public URL is the image host prefix plus the key.
				if (info.toString().contains("status:200")) {
					String imgurl = "https://img.seller-api.example/" + key;
					imgUrl.add(imgurl);
					// The cast holds because imgUrl is created as an ArrayList. The carousel is
					// reset with the whole list each time, so it always shows every uploaded
					// image.
					mAdView.setImageResources((ArrayList<String>) imgUrl,
							mAdCycleViewListener);

				} else {
					Toast.makeText(getApplicationContext(), "图片上传失败", Toast.LENGTH_SHORT).show();
				}
			}
		}, null);

	}

	private JSONObject tokenJsonObject;

	/**
	 * URLs that StringUtil.isQiniuImg accepts have ImageSuffix.tuangouMainImg appended before
	 * loading, and other URLs load as given. Clicks on images do nothing.
	 */
	private ImageCycleView.ImageCycleViewListener mAdCycleViewListener = new ImageCycleView.ImageCycleViewListener() {

		@Override
		public void onImageClick(int position, View imageView) {

		}

		@Override
		public void displayImage(String imageURL, ImageView imageView) {

			if (StringUtil.isQiniuImg(imageURL)) {
				mImageFetcher.loadImage(imageURL + ImageSuffix.tuangouMainImg,
						imageView);
			} else {
				mImageFetcher.loadImage(imageURL, imageView);
			}

		}

		@Override
		public void displayImageBitmap(Bitmap imgBitmap, ImageView imageView) {

			imageView.setImageBitmap(imgBitmap);

		}

	};

	/**
	 * initView must run before initEvent, because initEvent attaches listeners to the calendar
	 * view that initView inflates. getInfo then loads the pick-list options in the background.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		// Android requires window features to be requested before setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_fabutuangou_hotel);

		initView();
		initEvent();
		getInfo();

	}

	/**
	 * The calendar popup layout is inflated once and kept, so every showCalendarPopupWindow call
	 * reuses the same CalendarView and the listeners set in initEvent.
	 */
	private void initView() {

		mImageFetcher = BitmapFun.getImageFetcher(this,
				getSupportFragmentManager());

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
		EdittextUtil.watchLength(titleEditText, titleLengthTextView, 30);
		priceEditText = (EditText) findViewById(R.id.price);
		EdittextUtil.priceFormat(priceEditText);
		oldpriceEditText = (EditText) findViewById(R.id.oldprice);
		EdittextUtil.priceFormat(oldpriceEditText);
		EdittextUtil.enterHidden(HotelFabuTuangouActivity.this, titleEditText);
		EdittextUtil.enterHidden(HotelFabuTuangouActivity.this, priceEditText);
		EdittextUtil
				.enterHidden(HotelFabuTuangouActivity.this, oldpriceEditText);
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

		mAdView = (ImageCycleView) findViewById(R.id.ad_view);

	}

	/**
	 * Single dispatcher for every view registered in initView. Several cases start sub-screens,
	 * and their request codes decide which branch of onActivityResult handles the result.
	 */
	@Override
	public void onClick(View arg0) {

		switch (arg0.getId()) {
		case R.id.add_pic11:
			// add_pic11 opens the gallery only while imgData is empty. add_pic2, which becomes
			// visible after the first crop, opens it every time.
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
			// Request code 1004 returns the chosen category in the "leimu" extra.
			startActivityForResult(leimuIntent, 1004);
			break;

		case R.id.valid_time_view:

			showCalendarPopupWindow();
			break;

		case R.id.use_time_view:

			// Dims the window before showing the time picker. The popup's dismiss listener
			// restores full opacity.
			backgroundAlpha(0.7f);
			showPopwindow(getTimePick());
			break;

		case R.id.yuyue_tixing_view:
			yuyueLimitFlag = 1;
			// The title and index pick which choice table the popup lists: 1 for data3, 2 for
			// data4.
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

		case R.id.addcontent:
			// With no package yet, the content screen opens in add mode, with flag and request
			// code 1000. Otherwise the first entry's item list is parcelled and opened in edit
			// mode, with flag and request code 1, and the returned list replaces it.
			if (data1.size() == 0) {
				Intent addIntent = new Intent(getApplicationContext(),
						HotelTaocanContentActivity.class);
				addIntent.putExtra("flag", 1000);
				startActivityForResult(addIntent, 1000);
			} else {

				Bundle taocanBundle = new Bundle();
				Parcelable taocanData = new TaocanContent("",
						data1.get(0).get("taocanData"));
				taocanBundle.putParcelable("tacanContent", taocanData);

				Intent addIntent = new Intent(getApplicationContext(),
						HotelTaocanContentActivity.class);
				addIntent.putExtra("flag", 1);
				addIntent.putExtra("taocanBundle", taocanBundle);
				startActivityForResult(addIntent, 1);
			}
			break;

		case R.id.tuangou_save:
			// A draft only needs one filled field to pass checkContentCaogao. Each optional field
			// is sent only when set, meaning a non-empty string or a non-zero number, and the
			// status is 2.
			if (checkContentCaogao()) {
				// Disabled to block a double submit. It is re-enabled on a non-"true" reply or on
				// a network error.
				saveButton.setEnabled(false);
				try {
					JSONObject addJSONObject = new JSONObject();
					JSONObject groupByMsg = new JSONObject();
					// A non-numeric user id, or an item whose sum or num does not parse, throws
					// into the catch below, and then no request is queued.
					groupByMsg.put("shopsid", Long.parseLong(LoginUser.getUserId()));
					// checkContentCaogao has just assigned groupbuyname, usetime, warmreminder and
					// shopserver, so these string comparisons run on fresh values.
					if (!groupbuyname.equals("")) {
						groupByMsg.put("groupbuyname", groupbuyname);
					}
					if (groupbuyprice != 0) {
						groupByMsg.put("groupbuyprice", groupbuyprice);
					}
					if (origprice != 0) {
						groupByMsg.put("origprice", origprice);
					}
					if (validtime != 0) {
						groupByMsg.put("validtime", validtime);
					}
					if (!usetime.equals("")) {
						groupByMsg.put("usetime", usetime);
					}
					if (!reminderday.equals("")) {
						groupByMsg.put("reminderday", reminderday);
					}
					if (userlimitbuy != 0) {
						groupByMsg.put("userlimitbuy", userlimitbuy);
					}
					if (!warmreminder.equals("")) {
						groupByMsg.put("warmreminder", warmreminder);
					}
					if (!shopserver.equals("")) {
						groupByMsg.put("shopserver", shopserver);
					}
					groupByMsg.put("groupbuystatus", 2);
					groupByMsg.put("groupbuytype",
							LoginUser.getUserType());

					JSONArray groupBuyImgs = new JSONArray();

					for (int i = 0; i < imgUrl.size(); i++) {
						JSONObject addImgObject = new JSONObject();
						addImgObject.put("gimgurl", imgUrl.get(i));
						groupBuyImgs.put(addImgObject);
					}

					JSONArray groupBuyCategory = new JSONArray();
					// Each package entry becomes one category with an empty name. Each item
					// becomes a content row: name as detailname, sum parsed as a double nowprice,
					// num parsed as an int detailnum. For example, an item with name A, num "2"
					// and sum "99.5" becomes detailname A, nowprice 99.5, detailnum 2.
					for (int i = 0; i < data1.size(); i++) {
						JSONObject addTaocanObject = new JSONObject();
						Map<String, Object> maps1 = data1.get(i);

						List<Map<String, Object>> list = (List<Map<String, Object>>) maps1
								.get("taocanData");

						JSONArray groupBuyContent = new JSONArray();
						for (int j = 0; j < list.size(); j++) {
							JSONObject groupBuyContentObject = new JSONObject();
							Map<String, Object> maps2 = list.get(j);
							groupBuyContentObject.put("detailname",
									maps2.get("name"));
							groupBuyContentObject.put("nowprice",
									Double.parseDouble(maps2.get("sum")
											.toString()));
							groupBuyContentObject.put("detailnum",
									Integer.parseInt(maps2.get("num")
											.toString()));
							groupBuyContent.put(groupBuyContentObject);
						}
						addTaocanObject.put("categoryname", "");
						addTaocanObject.put("groupBuyContent", groupBuyContent);
						groupBuyCategory.put(addTaocanObject);
					}

					// Empty image and category arrays are left out of a draft entirely.
					if (groupBuyImgs.length() != 0) {
						groupByMsg.put("groupBuyImgs", groupBuyImgs);
					}
					if (groupBuyCategory.length() != 0) {
						groupByMsg.put("groupBuyCategory", groupBuyCategory);
					}

					addJSONObject.put("groupByMsg", groupByMsg);

					JsonObjectRequest submitRequest = new JsonObjectRequest(
							Request.Method.POST,
							"https://www.seller-api.example/service/groupMangerController/groupBuyAdd",
							addJSONObject,
							new com.android.volley.Response.Listener<JSONObject>() {

								@Override
								public void onResponse(JSONObject arg0) {
									if (arg0 != null) {
										// The reply is kept in a field and handled through the
										// handler as message 2.
										caogaoJsonObject = arg0;
										Message message = new Message();
										message.what = 2;
										mHandler.sendMessage(message);
									}
								}

							},
							new com.android.volley.Response.ErrorListener() {

								@Override
								public void onErrorResponse(VolleyError arg0) {
									saveButton.setEnabled(true);
								}

							}) {

					};
					MyApplication.queues.add(submitRequest);

				} catch (Exception e) {

					e.printStackTrace();
				}
			} else {
				CustomDialog.showAlertDialog(this, "您尚未填写信息");
			}
			break;

		case R.id.tuangou_fabu:

			// Publishing requires checkContent to pass. Every field is then sent unconditionally
			// with status 1, because the check guarantees each one is set.
			if (checkContent()) {
				fabuButton.setEnabled(false);
				try {
					JSONObject addJSONObject = new JSONObject();
					JSONObject groupByMsg = new JSONObject();
					groupByMsg.put("shopsid", Long.parseLong(LoginUser.getUserId()));
					groupByMsg.put("groupbuyname", groupbuyname);
					groupByMsg.put("groupbuyprice", groupbuyprice);
					groupByMsg.put("origprice", origprice);
					groupByMsg.put("validtime", validtime);
					groupByMsg.put("usetime", usetime);
					groupByMsg.put("reminderday", reminderday);
					groupByMsg.put("userlimitbuy", userlimitbuy);
					// Status 1 marks a publish, while the draft path sends 2 to the same endpoint.
					groupByMsg.put("groupbuystatus", 1);
					groupByMsg.put("groupbuytype",
							LoginUser.getUserType());
					groupByMsg.put("warmreminder", warmreminder);
					groupByMsg.put("shopserver", shopserver);

					JSONArray groupBuyImgs = new JSONArray();

					for (int i = 0; i < imgUrl.size(); i++) {
						JSONObject addImgObject = new JSONObject();
						addImgObject.put("gimgurl", imgUrl.get(i));
						groupBuyImgs.put(addImgObject);

					}

					JSONArray groupBuyCategory = new JSONArray();
					for (int i = 0; i < data1.size(); i++) {
						JSONObject addTaocanObject = new JSONObject();
						Map<String, Object> maps1 = data1.get(i);

						List<Map<String, Object>> list = (List<Map<String, Object>>) maps1
								.get("taocanData");

						JSONArray groupBuyContent = new JSONArray();
						for (int j = 0; j < list.size(); j++) {
							JSONObject groupBuyContentObject = new JSONObject();
							Map<String, Object> maps2 = list.get(j);
							groupBuyContentObject.put("detailname",
									maps2.get("name"));
							groupBuyContentObject.put("nowprice",
									Double.parseDouble(maps2.get("sum")
											.toString()));
							groupBuyContentObject.put("detailnum",
									Integer.parseInt(maps2.get("num")
											.toString()));
							groupBuyContent.put(groupBuyContentObject);
						}
						addTaocanObject.put("categoryname", "");
						addTaocanObject.put("groupBuyContent", groupBuyContent);
						groupBuyCategory.put(addTaocanObject);
					}

					// Always included here, because checkContent has already required at least one
					// image and one package entry.
					groupByMsg.put("groupBuyImgs", groupBuyImgs);
					groupByMsg.put("groupBuyCategory", groupBuyCategory);

					addJSONObject.put("groupByMsg", groupByMsg);

					JsonObjectRequest submitRequest = new JsonObjectRequest(
							Request.Method.POST,
							"https://www.seller-api.example/service/groupMangerController/groupBuyAdd",
							addJSONObject,
							new com.android.volley.Response.Listener<JSONObject>() {

								@Override
								public void onResponse(JSONObject arg0) {
									if (arg0 != null) {
										// Stored for handler message 1, which decides between
										// finishing the screen and re-enabling the button.
										fabuJsonObject = arg0;
										Message message = new Message();
										message.what = 1;
										mHandler.sendMessage(message);
									}
								}

							},
							new com.android.volley.Response.ErrorListener() {

								@Override
								public void onErrorResponse(VolleyError arg0) {
									fabuButton.setEnabled(true);
								}

							}) {

					};
					MyApplication.queues.add(submitRequest);

				} catch (Exception e) {

					e.printStackTrace();
				}
			} else {
				CustomDialog.showAlertDialog(this, "请填写完整信息");
			}
			break;
		}

	}

	/**
	 * Opens an image picker. The result comes back as PHOTO_REQUEST_GALLERY and is passed to crop.
	 */
	public void gallery() {
		Intent intent = new Intent(Intent.ACTION_PICK);
		intent.setType("image/*");
		startActivityForResult(intent, PHOTO_REQUEST_GALLERY);
	}

	/**
	 * True only when external storage reports MEDIA_MOUNTED. The camera branch needs this before
	 * it builds a file path there.
	 */
	private boolean hasSdcard() {
		return Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED);
	}

	// 裁剪
	private void crop(Uri uri) {
		// Asks for a 5:3 crop scaled to 640 by 384, which is also 5:3. The result is written as
		// JPEG to the fixed file instead of being returned in the intent, and it arrives as
		// PHOTO_REQUEST_CUT.
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		intent.putExtra("crop", "true");

		intent.putExtra("aspectX", 5);
		intent.putExtra("aspectY", 3);
		intent.putExtra("outputX", 640);
		intent.putExtra("outputY", 384);
		intent.putExtra("outputFormat", "JPEG");
		intent.putExtra("noFaceDetection", true);
		intent.putExtra("return-data", false);
		intent.putExtra("output", Uri.fromFile(file));
		startActivityForResult(intent, PHOTO_REQUEST_CUT);
	}

	private static Bitmap bitmap;

	/**
	 * Returns null when the content resolver fails to decode the uri, after logging the message
	 * and the uri.
	 */
	private Bitmap getBitmapFromUri(Uri uri) {
		Bitmap bitmap;
		try {
			bitmap = MediaStore.Images.Media.getBitmap(this.getContentResolver(), uri);
		} catch (Exception e) {
			Log.e("[Android]", e.getMessage());
			Log.e("[Android]", "目录为：" + uri);
			e.printStackTrace();
			return null;
		}
		return bitmap;
	}

	/**
	 * Cancelled results are ignored entirely. Otherwise the request code chooses the branch. Among
	 * the codes this class starts, only request 1, the package edit, reaches the final else.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		if (resultCode != RESULT_CANCELED) {
			if (requestCode == PHOTO_REQUEST_GALLERY) {

				if (data != null) {
					Uri uri = data.getData();
					crop(uri);
				}

			} else if (requestCode == PHOTO_REQUEST_CAMERA) {

				// A camera result without data is taken to mean the photo was written to
				// PHOTO_FILE_NAME in external storage, and that file is cropped.
				if (data == null) {
					if (hasSdcard()) {
						tempFile = new File(
								Environment.getExternalStorageDirectory(),
								PHOTO_FILE_NAME);

						crop(Uri.fromFile(tempFile));

					} else {
						Toast.makeText(this, "未找到存储卡，无法存储照片！", Toast.LENGTH_SHORT).show();
					}

				}

			} else if (requestCode == PHOTO_REQUEST_CUT) {

				try {
					// After a crop, the first placeholder and its hint are hidden and the add-more
					// button is shown. The token request that leads to the upload comes next.
					addpic1.setVisibility(View.GONE);
					addpicTextView.setVisibility(View.GONE);
					addpic2.setVisibility(View.VISIBLE);

					getToken();

				} catch (Exception e) {
					e.printStackTrace();
				}
			} else if (requestCode == 1004) {

				// An empty category string leaves the previous label unchanged.
				String string = data.getStringExtra("leimu");
				if (!string.equals("")) {
					leimuTextView.setText(string);
				}
			} else if (requestCode == 1005) {
				// The text is read from StoreString rather than from the intent. Text longer than
				// 11 characters shows its first 10 plus an ellipsis. For example, a 15-character
				// text shows 10 characters and "...", while an 11-character text is shown whole.
				if (!StoreString.getWenxintishi().equals("")) {
					String gettishi = StoreString.getWenxintishi();
					if (gettishi.length() > 11) {
						wenxintishiTextView.setText(StoreString
								.getWenxintishi().substring(0, 10)
								+ "...");
					} else {
						wenxintishiTextView.setText(gettishi);
					}

				}
			} else if (requestCode == 1006) {
				// Same display rule as the text above, applied to the other stored text.
				if (!StoreString.getShangjiafuwu().equals("")) {
					String getShangjia = StoreString.getShangjiafuwu();
					if (getShangjia.length() > 11) {
						shangjiafuwuTextView.setText(StoreString
								.getShangjiafuwu().substring(0, 10)
								+ "...");
					} else {
						shangjiafuwuTextView.setText(getShangjia);
					}
				}

			} else if (requestCode == 1000) {
				// Add mode: the item list comes back parcelled inside a Bundle extra, and an empty
				// "name" extra discards the result. A fresh MyAdapter1 is set each time so the
				// list redraws with the new entry.
				String content = data.getStringExtra("name");
				if (!content.equals("")) {
					Bundle bundle = data.getParcelableExtra("taocanBundle");
					TaocanContent contents = bundle
							.getParcelable("tacanContent");
					Map<String, Object> maps = new HashMap<String, Object>();
					maps.put("taocanData", contents.getData());
					data1.add(maps);

					MyAdapter1 adapter1 = new MyAdapter1(this);
					tuangouListView.setAdapter(adapter1);

				}
			} else {
				String content = data.getStringExtra("name");
				if (!content.equals("")) {
					Bundle bundle = data.getParcelableExtra("taocanBundle");
					TaocanContent contents = bundle
							.getParcelable("tacanContent");

					// Edit mode replaces the item list inside the existing first entry in place
					// and does not add a new entry.
					Map<String, Object> maps = data1.get(0);
					maps.put("taocanData", contents.getData());

					MyAdapter1 adapter1 = new MyAdapter1(this);
					tuangouListView.setAdapter(adapter1);
				}
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Draws one row per package entry. It hides the row's name and header views and nests a
	 * MyAdapter2 for the entry's items.
	 */
	public class MyAdapter1 extends BaseAdapter {
		private LayoutInflater inflater;

		public MyAdapter1(Context context) {
			inflater = LayoutInflater.from(context);

		}

		public int getCount() {
			return data1.size();
		}

		public Object getItem(int position) {
			return data1.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder1 viewHolder;
			if (convertView == null) {
				viewHolder = new ViewHolder1();
				convertView = inflater.inflate(R.layout.item_tuangou_content,
						null);
				viewHolder.name = (TextView) convertView
						.findViewById(R.id.taocan_name);
				viewHolder.taocanView = convertView.findViewById(R.id.taocan_view);
				viewHolder.taocanListView = (MyListView) convertView
						.findViewById(R.id.taocan_food_list1);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder1) convertView.getTag();
			}
			Map<String, Object> maps = data1.get(position);

			viewHolder.name.setVisibility(View.GONE);
			viewHolder.taocanView.setVisibility(View.GONE);

			// MyAdapter2 holds no data of its own and reads data2 on every call, so this
			// assignment must come before it is created and bound.
			data2 = (List<Map<String, Object>>) maps.get("taocanData");

			MyAdapter2 adapter2 = new MyAdapter2(HotelFabuTuangouActivity.this);
			viewHolder.taocanListView.setAdapter(adapter2);

			return convertView;
		}
	}

	public class ViewHolder1 {
		public TextView name;
		public MyListView taocanListView;
		public View taocanView;
	}

	/**
	 * Shows each item's name and count. The first row's count gets one unit suffix, and every
	 * later row gets another.
	 */
	public class MyAdapter2 extends BaseAdapter {
		private LayoutInflater inflater;

		public MyAdapter2(Context context) {
			inflater = LayoutInflater.from(context);

		}

		public int getCount() {
			return data2.size();
		}

		public Object getItem(int position) {
			return data2.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder2 viewHolder;
			if (convertView == null) {
				viewHolder = new ViewHolder2();
				convertView = inflater.inflate(R.layout.item_taocan_food1, null);
				viewHolder.name = (TextView) convertView
						.findViewById(R.id.food_name);
				viewHolder.num = (TextView) convertView
						.findViewById(R.id.food_num);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder2) convertView.getTag();
			}
			Map<String, Object> maps = data2.get(position);

			viewHolder.name.setText(maps.get("name").toString());

			// Position 0 is the first item of the entry, so only that row uses the first suffix.
			if (position == 0) {
				viewHolder.num.setText(maps.get("num").toString() + "间");
			} else {
				viewHolder.num.setText(maps.get("num").toString() + "份");
			}

			return convertView;
		}
	}

	public class ViewHolder2 {
		public TextView name;
		public TextView num;
	}

	/**
	 * Posts an empty JSON body to fetch the reminder and limit dictionaries, and the reply is
	 * parsed later by handler message 0. Network errors are ignored, which leaves both choice
	 * popups empty.
	 */
	private void getInfo() {
		try {
			JSONObject yuyueJSONObject = new JSONObject();

			JsonObjectRequest submitRequest = new JsonObjectRequest(
					Request.Method.POST,
					"https://www.seller-api.example/service/groupMangerController/dietReminderdayInfo",
					yuyueJSONObject,
					new com.android.volley.Response.Listener<JSONObject>() {

						@Override
						public void onResponse(JSONObject arg0) {
							if (arg0 != null) {
								jsonObject = arg0;

								Message message = new Message();
								message.what = 0;
								mHandler.sendMessage(message);
							}
						}

					},
					new com.android.volley.Response.ErrorListener() {

						@Override
						public void onErrorResponse(VolleyError arg0) {
						}

					}) {

			};
			MyApplication.queues.add(submitRequest);

		} catch (Exception e) {

			e.printStackTrace();
		}

	}

	/**
	 * Requests an upload token with type "android", and handler message 4 then starts the upload.
	 * Network errors are dropped, so the crop shows no image in that case.
	 */
	private void getToken() {
		try {
			JSONObject tokenParams = new JSONObject();
			tokenParams.put("type", "android");
			JsonObjectRequest submitRequest = new JsonObjectRequest(
					Request.Method.POST,
					"https://www.seller-api.example/service/myMangerController/getUploadToken",
					tokenParams,
					new com.android.volley.Response.Listener<JSONObject>() {

						@Override
						public void onResponse(JSONObject arg0) {
							if (arg0 != null) {
								tokenJsonObject = arg0;

								Message message = new Message();
								message.what = 4;
								mHandler.sendMessage(message);
							}
						}

					},
					new com.android.volley.Response.ErrorListener() {

						@Override
						public void onErrorResponse(VolleyError arg0) {
						}

					}) {

			};
			MyApplication.queues.add(submitRequest);

		} catch (Exception e) {

			e.printStackTrace();
		}

	}

	/**
	 * Both the title-bar back action and the hardware back key show the discard dialog instead of
	 * closing directly.
	 */
	@Override
	public void back(View view) {
		showAlertDialogExist(HotelFabuTuangouActivity.this);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		if (keyCode == KeyEvent.KEYCODE_BACK) {
			showAlertDialogExist(HotelFabuTuangouActivity.this);
			// Returning true consumes the key, so the activity is not finished by the default back
			// handling.
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Creates a new focusable popup around the reused calendar view and dims the window to 70%
	 * opacity. Opacity is restored on dismiss. A valid date selection in initEvent also dismisses
	 * it.
	 */
	private void showCalendarPopupWindow() {

		popupCalendar = new PopupWindow(popCalendarView, LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT);
		popupCalendar.setFocusable(true);
		// A background drawable is set, which Android needs for a focusable popup to close on an
		// outside touch or the back key.
		ColorDrawable dw = new ColorDrawable(0xa0000000);
		popupCalendar.setBackgroundDrawable(dw);
		LayoutParams lp = getWindow().getAttributes();
		lp.alpha = 0.7f;
		getWindow().setAttributes(lp);
		popupCalendar.showAtLocation(saveButton, Gravity.BOTTOM, 0, 0);
		popupCalendar.setOnDismissListener(new OnDismissListener() {
			@Override
			public void onDismiss() {
				LayoutParams lp = getWindow().getAttributes();
				lp.alpha = 1.0f;
				getWindow().setAttributes(lp);
			}
		});
	}

	/**
	 * Builds a month's sample lists off the main thread. The month is passed 1-based, so
	 * Calendar.MONTH 0 is sent as "1", and getCalendarsOfMonth converts it back.
	 */
	class GetCalendarsOfMonthTask extends AsyncTask<Object, Object, String> {

		Date dateOfMonth;
		List<List<Calendar>> calsList;

		public GetCalendarsOfMonthTask(Date dateOfMonth) {
			super();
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

	private void initEvent() {
		calendar.setOnDateSelectedListener(new CalendarView.OnDateSelectedListener() {

			@Override
			public void onDateUnselected(Date date) {
			}

			@Override
			public void onDateSelected(Date date) {

				// Any selected instant earlier than the current time is rejected with a toast, and
				// the popup stays open.
				if (date.getTime() < new Date().getTime()) {
					Toast.makeText(getApplicationContext(), getResources().getString(R.string.date_earlierthan_today), Toast.LENGTH_SHORT).show();
				} else {
					// Keeps both the formatted text for display and the epoch milliseconds that
					// are sent as validtime.
					timeString = sdf.format(date);

					validtime = date.getTime();

					validTimeTextView.setText(timeString);
					popupCalendar.dismiss();
				}
			}
		});
		calendar.setOnMonthChangedListener(new CalendarView.OnMonthChangedListener() {

			@Override
			public void onChangedToPreMonth(Date dateOfMonth) {
				new GetCalendarsOfMonthTask(dateOfMonth).execute();

			}

			@Override
			public void onChangedToNextMonth(Date dateOfMonth) {
				new GetCalendarsOfMonthTask(dateOfMonth).execute();

			}
		});

		// Runs once for the current month when events are wired up. Month changes start further
		// tasks.
		new GetCalendarsOfMonthTask(Calendar.getInstance().getTime()).execute();
	}

	/**
	 * Returns two lists, of 15 and 21 calendars, each set to midnight on a random day from 1 to 30
	 * of the given month, and days may repeat. The month arrives 1-based and is made 0-based for
	 * Calendar.set, so "3" becomes 2.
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

		List<Calendar> visitors = new ArrayList<Calendar>();
		for (int i = 0; i < 21; i++) {
			int day = new Random().nextInt(30) + 1;
			Calendar cal = Calendar.getInstance();
			cal.set(yearI, monthI, day, 0, 0, 0);
			visitors.add(cal);
		}
		data.add(visitors);

		return data;
	}

	/**
	 * Sets the whole window's opacity. Callers pass 0.7 when opening a popup and 1 when it closes.
	 */
	public void backgroundAlpha(float bgAlpha) {
		LayoutParams lp = getWindow().getAttributes();
		lp.alpha = bgAlpha;
		getWindow().setAttributes(lp);
	}

	/**
	 * Shows the time picker popup. Its dismiss listener restores opacity and clears menuWindow, so
	 * the field is non-null only while the popup is showing.
	 */
	private void showPopwindow(View view) {

		menuWindow = new PopupWindow(view, LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT);
		menuWindow.setFocusable(true);
		ColorDrawable dw = new ColorDrawable(0x00000000);
		menuWindow.setBackgroundDrawable(dw);
		menuWindow.showAtLocation(saveButton, Gravity.CENTER_HORIZONTAL, 0, 0);
		menuWindow.setOnDismissListener(new OnDismissListener() {

			@Override
			public void onDismiss() {
				backgroundAlpha(1);
				menuWindow = null;
			}
		});
	}

	/**
	 * Builds the start and end wheels, with hours 0 to 23 and minutes from arrmin. On confirm, the
	 * start must be strictly before the end before the text is written into useTimeTextView.
	 */
	private View getTimePick() {

		View view = LayoutInflater.from(this)
				.inflate(R.layout.timepick, null);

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

		startHour.setCurrentItem(10);
		startMins.setCurrentItem(30);
		endHour.setCurrentItem(22);
		endMins.setCurrentItem(30);

		Button bt = (Button) view.findViewById(R.id.set);
		bt.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {
				int starthour = startHour.getCurrentItem();
				int endhour = endHour.getCurrentItem();
				int startmin = startMins.getCurrentItem();
				int endmin = endMins.getCurrentItem();

				// Hours are compared first, and minute indexes only break ties. For example, 10:30
				// to 10:00 fails the second check, and 10:00 to 10:00 fails the third.
				if (starthour > endhour) {
					Toast.makeText(getApplicationContext(), "开始时间不能大于结束时间", Toast.LENGTH_SHORT).show();
				} else if (starthour == endhour && startmin > endmin) {
					Toast.makeText(getApplicationContext(), "开始时间不能大于结束时间", Toast.LENGTH_SHORT).show();
				} else if (starthour == endhour && startmin == endmin) {
					Toast.makeText(getApplicationContext(), "开始时间不能等于结束时间", Toast.LENGTH_SHORT).show();
				} else {

					String startHourString = "";
					String endHourString = "";
					// Hours are zero-padded to two digits. Start hour 9 with minute index 1 and
					// end hour 22 with index 0 gives "09:30-22:00".
					if (starthour < 10) {
						startHourString = "0" + starthour;
					} else {
						startHourString = starthour + "";
					}
					if (endhour < 10) {
						endHourString = "0" + endhour;
					} else {
						endHourString = endhour + "";
					}
					String useTime = startHourString + ":" + arrmin[startmin]
							+ "-" + endHourString + ":" + arrmin[endmin];
					useTimeTextView.setText(useTime);
					menuWindow.dismiss();
				}
			}
		});

		return view;

	}

	/**
	 * Index 1 lists data3 and index 2 lists data4. Any other value leaves the list without an
	 * adapter, though the title is still set.
	 */
	private void showPopwindow(String title, int index) {
		backgroundAlpha(0.7f);
		LayoutInflater inflate = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = inflate.inflate(R.layout.popupwindow_register2, null);
		popupWindow = new PopupWindow(view, LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT);
		popupWindow.setFocusable(true);
		ColorDrawable dw = new ColorDrawable(0x00000000);
		popupWindow.setBackgroundDrawable(dw);
		popupWindow.setAnimationStyle(R.style.mypopwindow_anim_style);

		listView = (ListView) view.findViewById(R.id.register_pop_list);

		TextView poptitleTextView = (TextView) view.findViewById(R.id.pop_title);
		poptitleTextView.setText(title);

		if (index == 1) {
			Myadapter adapter1 = new Myadapter(this, data3);
			listView.setAdapter(adapter1);

		} else if (index == 2) {
			Myadapter adapter1 = new Myadapter(this, data4);
			listView.setAdapter(adapter1);
		}

		popupWindow.showAtLocation((View) findViewById(R.id.add_pic), Gravity.BOTTOM, 0, 0);
		popupWindow.setOnDismissListener(new OnDismissListener() {
			@Override
			public void onDismiss() {
				backgroundAlpha(1f);
			}
		});
	}

	/**
	 * A row click writes to the field chosen by yuyueLimitFlag. Flag 1 stores the row's name as
	 * reminderday, and flag 2 parses its value as an int into userlimitbuy. Both then close the
	 * popup.
	 */
	public class Myadapter extends BaseAdapter {
		private LayoutInflater inflater;
		private List<Map<String, Object>> data;

		public Myadapter(Context context, List<Map<String, Object>> data) {
			inflater = LayoutInflater.from(context);
			this.data = data;
		}

		public int getCount() {
			return data.size();

		}

		public Object getItem(int position) {
			return data.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder3 viewHolder;
			if (convertView == null) {
				viewHolder = new ViewHolder3();
				convertView = inflater.inflate(R.layout.item_register_pop, null);
				viewHolder.textView = (TextView) convertView
						.findViewById(R.id.register_info);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder3) convertView.getTag();
			}
			Map<String, Object> maps = data.get(position);
			viewHolder.textView.setText(maps.get("name").toString());
			convertView.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View arg0) {
					Map<String, Object> maps = data.get(position);
					if (yuyueLimitFlag == 1) {
						yuyueTextView.setText(maps.get("name").toString());
						reminderday = maps.get("name").toString();
						popupWindow.dismiss();
					} else if (yuyueLimitFlag == 2) {
						uselimitTextView.setText(maps.get("name").toString());
						userlimitbuy = Integer.parseInt(maps.get("value")
								.toString());
						popupWindow.dismiss();
					}
				}
			});
			return convertView;
		}
	}

	public class ViewHolder3 {
		public TextView textView;
	}

	/**
	 * Reads the form into fields and returns true only when every text field is non-empty and
	 * every number is non-zero. It also needs at least one package entry and one uploaded image.
	 */
	private Boolean checkContent() {

		groupbuyname = titleEditText.getText().toString().trim();
		usetime = useTimeTextView.getText().toString().trim();
		warmreminder = StoreString.getWenxintishi();
		shopserver = StoreString.getShangjiafuwu();
		String priceString = priceEditText.getText().toString().trim();
		String oldPriceString = oldpriceEditText.getText().toString().trim();
		// An empty price box leaves the earlier value in place instead of resetting it to 0.
		// Clearing a price after a check therefore keeps the old number.
		if (!priceString.equals("")) {
			groupbuyprice = Double.parseDouble(priceString);
		}
		if (!oldPriceString.equals("")) {
			origprice = Double.parseDouble(oldPriceString);
		}

		// The text fields are checked first, then the numbers, then the lists. All must hold, and
		// any single miss falls through to false.
		if (!groupbuyname.equals("") && !usetime.equals("")
				&& !reminderday.equals("") && !warmreminder.equals("")
				&& !shopserver.equals("")) {
			if (userlimitbuy != 0 && groupbuyprice != 0 && origprice != 0
					&& validtime != 0) {
				if (data1.size() != 0 && imgUrl.size() != 0) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Returns true if any one field is filled. Any non-empty text returns true at once. Otherwise
	 * any non-zero number passes, and after that any package entry or image. For example, only a
	 * typed price of 50 gives true, and a blank form gives false.
	 */
	private Boolean checkContentCaogao() {

		groupbuyname = titleEditText.getText().toString().trim();
		usetime = useTimeTextView.getText().toString().trim();
		warmreminder = StoreString.getWenxintishi();
		shopserver = StoreString.getShangjiafuwu();
		String priceString = priceEditText.getText().toString().trim();
		String oldPriceString = oldpriceEditText.getText().toString().trim();
		if (!priceString.equals("")) {
			groupbuyprice = Double.parseDouble(priceString);
		}
		if (!oldPriceString.equals("")) {
			origprice = Double.parseDouble(oldPriceString);
		}

		if (groupbuyname.equals("") && usetime.equals("")
				&& reminderday.equals("") && warmreminder.equals("")
				&& shopserver.equals("")) {
			if (userlimitbuy != 0 || groupbuyprice != 0 || origprice != 0
					|| validtime != 0) {
				return true;
			} else {
				if (data1.size() != 0 || imgUrl.size() != 0) {
					return true;
				}
			}
		} else {
			return true;
		}
		return false;
	}

	/**
	 * Confirming clears both stored texts before finishing, so a later form does not show them.
	 * Cancelling only closes the dialog.
	 */
	public void showAlertDialogExist(Context context) {

		final CustomDialog.Builder builder = new CustomDialog.Builder(context);
		builder.setMessage("信息尚未保存，您确定退出吗？");
		builder.setPositiveButton("确定",
				new android.content.DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						StoreString.setShangjiafuwu("");
						StoreString.setWenxintishi("");
						finish();
					}
				});
		builder.setNegativeButton("取消",
				new android.content.DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
		builder.create().show();
	}

	/**
	 * On each touch-down, the keyboard is hidden when KeyBoardUtil.isShouldHideInput says so for
	 * the focused view, and the event is then dispatched normally. Other actions go to the window
	 * first and fall back to onTouchEvent.
	 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			View v = getCurrentFocus();
			if (KeyBoardUtil.isShouldHideInput(v, ev)) {
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				if (imm != null) {
					imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
				}
			}
			return super.dispatchTouchEvent(ev);
		}
		if (getWindow().superDispatchTouchEvent(ev)) {
			return true;
		}
		return onTouchEvent(ev);

	}

}
