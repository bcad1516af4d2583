/*
 * Lists a hotel shop's orders, with filters for order state, a calendar date and an order number,
 * and pages through them with pull-to-refresh. onCreate builds the views, wires the calendar
 * listeners, then calls getInfo for page 0. getInfo posts the filters with Volley and stores the
 * reply in jsonObject; mHandler then rebuilds the state list data2 and appends that page's orders
 * to data1, which MyAdapter1 draws. Each filter change or pull-down resets isBottom, data1 and
 * pageNo before calling getInfo again. popFlag records which popup is open, so tapping its header
 * again does not stack a second one.
 */
package com.gallemex.yianyihuiseller.activityhotel;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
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
import com.gallemex.yianyihuiseller.util.KeyBoardUtil;
import com.gallemex.yianyihuiseller.view.EdittextUtil;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.mining.app.zxing.view.BackgroundDarkPopupWindow;
import com.squareup.timessquare.CalendarView;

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
 * 订单管理Activity
 */
public class DingdanManageHotelActivity extends BaseActivity implements
		View.OnClickListener {
	private PullToRefreshListView mPullRefreshListView;
	private ListView lvShow = null;
	private MyAdapter1 adapter1;
	private EditText dingdanhaoEditText;
	private Button searchButton;
	private SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
	/**
	 * Orders shown by MyAdapter1, accumulated across pages; each reset path clears it before
	 * re-requesting page 0.
	 */
	private List<Map<String, Object>> data1 = new ArrayList<Map<String, Object>>();
	/**
	 * State choices rebuilt from every successful response, always starting with the entry index 0
	 * "全部"; feeds MyAdapter2 and getState.
	 */
	private List<Map<String, Object>> data2 = new ArrayList<Map<String, Object>>();

	private View typeView, timeView, stateView, ancherView;
	private TextView typeTextView, timeTextView, stateTextView;
	private ImageView typeImageView, timeImageView, stateImageView;

	private String[] stringArr;
	private Drawable[] drawables;
	private Drawable[] typedrawables;
	private Drawable[] statedrawables;
	private Drawable[] dingdanDrawables;
	private String typeString, timeString;
	private String dateTime = "";// 日历选中的日期，未选时为空，列出每一天的订单
	private BackgroundDarkPopupWindow popupWindow;
	private PopupWindow popupCalendar;
	/**
	 * 0 when no popup is open, 2 for the calendar, 3 for the state list; MyAdapter2 also handles
	 * 1. The dismiss listeners set it back to 0.
	 */
	private int popFlag;
	/**
	 * Zero-based page sent with a page size of 10, so page 2 asks for orders 21–30; the error
	 * listener steps it back after a failed load.
	 */
	private int pageNo = 0;
	private View popView, popCalendarView;
	private ListView popListView;
	private CalendarView calendar;
	private int typeInt;// 订单来源
	private int stateInt;// 订单状态
	/**
	 * Set once a page comes back empty, which stops GetBottomDataTask from asking for further
	 * pages until a reset clears it.
	 */
	private Boolean isBottom = false;
	/**
	 * Latest server reply, handed from the Volley listener to mHandler through this field rather
	 * than inside the Message.
	 */
	private JSONObject jsonObject;
	private String[] typeStringArr;
	private SimpleDateFormat sdf1 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	private String[] stateStringArr;
	private String orderType;// 订单业务类型

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_dingdanmanage);
		typeString = getIntent().getStringExtra("type");
		// Only the label shows today; dateTime stays empty, so the first load is not limited to
		// today.
		timeString = sdf.format(new Date());
		// initView must run before getInfo, which reads dingdanhaoEditText and orderType that
		// initView sets up.
		initView();
		initEvent();
		getInfo();
	}

	private void initView() {
		orderType = getIntent().getStringExtra("orderType");
		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		popCalendarView = inflater.inflate(R.layout.pop_calendar, null);
		calendar = (CalendarView) popCalendarView.findViewById(R.id.calendar);
		popView = inflater.inflate(R.layout.popupwindow_dingdangl, null);
		popListView = (ListView) popView.findViewById(R.id.pop_dingdangl_listview);

		Resources res = getResources();
		typedrawables = new Drawable[] { res.getDrawable(R.drawable.quanbu),
				res.getDrawable(R.drawable.dingfang),
				res.getDrawable(R.drawable.tuangou),
				res.getDrawable(R.drawable.maidan) };

		statedrawables = new Drawable[] { res.getDrawable(R.drawable.zhuangtai),
				res.getDrawable(R.drawable.xiadan),
				res.getDrawable(R.drawable.wancheng) };
		typeStringArr = res.getStringArray(R.array.dingdantypehotel);
		stateStringArr = res.getStringArray(R.array.dingdanstatehotel);
		adapter1 = new MyAdapter1(DingdanManageHotelActivity.this);
		Drawable d1 = getResources().getDrawable(R.drawable.ding);
		dingdanDrawables = new Drawable[] { d1 };

		mPullRefreshListView = (PullToRefreshListView) findViewById(R.id.pull_refresh_list);
		mPullRefreshListView.getLoadingLayoutProxy(true, false).setLastUpdatedLabel("下拉刷新");
		mPullRefreshListView.getLoadingLayoutProxy(true, false).setPullLabel("");
		mPullRefreshListView.getLoadingLayoutProxy(true, false).setRefreshingLabel("正在刷新");
		mPullRefreshListView.getLoadingLayoutProxy(true, false).setReleaseLabel("放开以刷新");
		mPullRefreshListView.getLoadingLayoutProxy(false, true).setLastUpdatedLabel("上拉加载");
		mPullRefreshListView.getLoadingLayoutProxy(false, true).setPullLabel("");
		mPullRefreshListView.getLoadingLayoutProxy(false, true).setRefreshingLabel("正在加载...");
		mPullRefreshListView.getLoadingLayoutProxy(false, true).setReleaseLabel("放开以加载");
		// The header shown means a pull-down, which reloads from page 0; otherwise it is a
		// pull-up, which loads the next page.
		mPullRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				// 判断是上拉还是下拉
				if (refreshView.isHeaderShown()) {
					new GetHeaderDataTask().execute();// 下拉
				} else {
					new GetBottomDataTask().execute();// 上拉加载更多
				}
			}
		});
		lvShow = mPullRefreshListView.getRefreshableView();

		typeView = findViewById(R.id.type);
		timeView = findViewById(R.id.time);
		stateView = findViewById(R.id.state);

		typeTextView = (TextView) findViewById(R.id.dingdan_type);
		timeTextView = (TextView) findViewById(R.id.dingdan_time);
		stateTextView = (TextView) findViewById(R.id.dingdan_state);

		typeImageView = (ImageView) findViewById(R.id.dingdan_type_img);
		timeImageView = (ImageView) findViewById(R.id.dingdan_time_img);
		stateImageView = (ImageView) findViewById(R.id.dingdan_state_img);

		ancherView = findViewById(R.id.ancher);
		searchButton = (Button) findViewById(R.id.btn_search);

		dingdanhaoEditText = (EditText) findViewById(R.id.dingdanhao);
		EdittextUtil.enterHidden(DingdanManageHotelActivity.this,
				dingdanhaoEditText);
		// Keeps the search button hidden while the order-number field is empty or only whitespace.
		dingdanhaoEditText.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence arg0, int arg1, int arg2,
					int arg3) {
			}

			@Override
			public void beforeTextChanged(CharSequence arg0, int arg1,
					int arg2, int arg3) {
			}

			@Override
			public void afterTextChanged(Editable arg0) {
				if (arg0.toString().trim().equals("")) {
					searchButton.setVisibility(View.GONE);
				} else {
					searchButton.setVisibility(View.VISIBLE);
				}
			}
		});
		
		typeTextView.setText(typeString);
		timeTextView.setText(timeString);
		typeView.setOnClickListener(this);
		timeView.setOnClickListener(this);
		stateView.setOnClickListener(this);
		searchButton.setOnClickListener(this);
	}

	private void initEvent() {
		calendar.setOnDateSelectedListener(new CalendarView.OnDateSelectedListener() {
			@Override
			public void onDateUnselected(Date date) {
			}

			@Override
			public void onDateSelected(Date date) {
				// The calendar hands back the picked day, normally at its start, so today passes
				// this check and only later days are rejected.
				if (date.getTime() > new Date().getTime()) {
					Toast.makeText(
							getApplicationContext(),
							getResources().getString(
									R.string.date_laterthan_today),
							Toast.LENGTH_SHORT).show();
				} else {
					timeString = sdf.format(date);
					timeTextView.setText(timeString);
					popupCalendar.dismiss();
					// From here on getInfo filters by this day; the lines after it run the same
					// reset as a new search so that paging restarts at page 0.
					dateTime = timeString;
					isBottom = false;
					data1.clear();
					adapter1.notifyDataSetChanged();
					pageNo = 0;
					getInfo();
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
		new GetCalendarsOfMonthTask(Calendar.getInstance().getTime()).execute();
	}

	@Override
	public void onClick(View arg0) {
		// No case handles R.id.type, so taps on the type header do nothing here even though
		// typeView has this listener.
		switch (arg0.getId()) {
		case R.id.btn_search:
			isBottom = false;
			data1.clear();
			adapter1.notifyDataSetChanged();
			pageNo = 0;
			getInfo();
			break;
		case R.id.time:
			// Opening is skipped while the same popup is already up; popFlag returns to 0 on
			// dismiss, so the next tap opens it again.
			if (popFlag != 2) {
				popFlag = 2;
				showCalendarPopupWindow();
			}
			break;
		case R.id.state:
			if (popFlag != 3) {
				popFlag = 3;
				drawables = statedrawables;
				MyAdapter2 adapter2 = new MyAdapter2(DingdanManageHotelActivity.this);
				popListView.setAdapter(adapter2);
				showPopupWindow();
			}
			break;
		default:
			break;
		}
	}

	private String orderNo = "";

	/**
	 * Builds the request from the current fields and queues it on MyApplication.queues. The result
	 * arrives later through mHandler, so callers must reset data1 and pageNo before calling.
	 */
	private void getInfo() {
		try {
			JSONObject obj = new JSONObject();
			obj.put("shopdId", LoginUser.getUserId());
			obj.put("orderType", orderType);
			// orderNo is read from the field at send time, so paging after a search keeps that
			// number even if the text was edited without searching again.
			orderNo = dingdanhaoEditText.getText().toString().trim();
			obj.put("orderNo", orderNo);
			obj.put("dateTime", dateTime);
			// stateInt 0 is the "全部" entry and is sent as an empty string; any other value is sent
			// as text, for example 2 becomes "2".
			if (stateInt == 0) {
				obj.put("orderState", "");
			} else {
				obj.put("orderState", String.valueOf(stateInt));
			}
			obj.put("pageNo", String.valueOf(pageNo));
			obj.put("pageSize", "10");

			JsonObjectRequest jsonRequest = new JsonObjectRequest(
					Request.Method.POST,
					"https://www.shop-service.example/yayhservice/myMangerController/myOrderInfo", obj,
					new Response.Listener<JSONObject>() {
						@Override
						public void onResponse(JSONObject response) {
							if (null != response) {
								jsonObject = response;
								Message message = new Message();
								message.what = 0;
								mHandler.sendMessage(message);
							}
						}
					}, new Response.ErrorListener() {
						@Override
						public void onErrorResponse(VolleyError error) {
							Toast.makeText(getApplicationContext(), "网络连接出错", Toast.LENGTH_SHORT).show();
							// 上拉加载失败时，下次上拉重新加载这一页
							if (pageNo > 0) {
								pageNo--;
							}
						}
					}) {
			};
			MyApplication.queues.add(jsonRequest);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 根据orderState的值 在data2中，获得对应的orderState的名字
	 */
	private String getState(List<Map<String, Object>> data2, int orderState) {
		// Scans every entry and keeps the name of the last entry whose index matches; returns null
		// when no entry matches.
		String stateString = null;
		for (int i = 0; i < data2.size(); i++) {
			Map<String, Object> map = data2.get(i);
			int index = (Integer) map.get("index");
			if (index == orderState) {
				stateString = map.get("name").toString();
			}
		}
		return stateString;
	}

	/**
	 * Created with no Looper while the activity is built, so handleMessage runs on that thread and
	 * can touch the list views.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 0) {
				try {
					// Anything but the string "true" in flag leaves data1, data2 and the list
					// untouched.
					String flag = jsonObject.getString("flag");
					if(flag.equals("true")){
						// data2 is refilled before the orders are parsed because getState looks up
						// each order's state name in it.
						data2.clear();
						JSONObject obj1 = jsonObject.getJSONObject("data");
						JSONArray stateArray = obj1.getJSONArray("orderState");
						Map<String, Object> map1 = new HashMap<String, Object>();
						map1.put("index", 0);
						map1.put("name", "全部");
						data2.add(map1);
						for (int i = 0; i < stateArray.length(); i++) {
							JSONObject objStateName = stateArray.getJSONObject(i);
							Map<String, Object> map = new HashMap<String, Object>();
							map.put("index", objStateName.getInt("stateValue"));
							map.put("name", objStateName.getString("stateName"));
							data2.add(map);
						}
						JSONArray orderArray = obj1.getJSONArray("reservationSummary");
						List<Map<String, Object>> data = new ArrayList<Map<String, Object>>();
						int length = orderArray.length();
						for (int i = 0; i < length; i++) {
							JSONObject objOrder = orderArray.getJSONObject(i);
							Map<String, Object> map = new HashMap<String, Object>();
							// 订单状态
							int state = objOrder.getInt("orderstate");
							map.put("state", getState(data2, state));
							map.put("dingdanHao", objOrder.getString("tradeid"));
							long time = objOrder.getLong("createtime");
							Date date = new Date(time);
							map.put("time", sdf1.format(date));
							map.put("title", objOrder.getString("roomtype"));// 房间类型
							map.put("name", objOrder.getString("username"));
							map.put("days", objOrder.getInt("sleepDayNum"));//天数
							map.put("phone", objOrder.getString("userphone"));
							map.put("price", objOrder.getDouble("totalcashprice"));
							data.add(map);
						}

						data1.addAll(data);
						// An empty page marks the end and shows the "no more" toast; a non-empty
						// page clears nothing here, so pages keep appending.
						if (0 == data.size()) {
							isBottom = true;
						}
						if (isBottom) {
							Toast.makeText(getApplicationContext(), "没有更多内容了", Toast.LENGTH_SHORT).show();
						} else {
							// On page 0 the adapter is attached to the list; on later pages the
							// existing adapter is only told that data1 grew.
							if (pageNo == 0) {
								lvShow.setAdapter(adapter1);
							} else {
								adapter1.notifyDataSetChanged();
							}
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
	};

	/**
	 * 第一个popupwindow
	 * popupWindow
	 */
	private void showPopupWindow() {
		// A new popup is built on each call around the shared popView, whose list holds the
		// adapter set just before the call.
		popupWindow = new BackgroundDarkPopupWindow(popView,
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		popupWindow.setFocusable(true);
		ColorDrawable dw = new ColorDrawable(Color.BLACK);
		popupWindow.setBackgroundDrawable(dw);
		popupWindow.setDarkColor(Color.parseColor("#a0000000"));
		popupWindow.darkBelow(ancherView);
		popupWindow.drakFillView(mPullRefreshListView);
		popupWindow.showAsDropDown(ancherView);
		popupWindow
				.setOnDismissListener(new android.widget.PopupWindow.OnDismissListener() {
					@Override
					public void onDismiss() {
						popFlag = 0;
					}
				});
	}

	private void showCalendarPopupWindow() {
		popupCalendar = new PopupWindow(popCalendarView,
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		popupCalendar.setFocusable(true);
		ColorDrawable dw = new ColorDrawable(0xa0000000);
		popupCalendar.setBackgroundDrawable(dw);
		// Dims the whole activity window while the calendar is shown; the dismiss listener puts
		// alpha back to 1.
		WindowManager.LayoutParams lp = getWindow().getAttributes();
		lp.alpha = 0.7f;
		getWindow().setAttributes(lp);
		popupCalendar.showAtLocation(ancherView, Gravity.BOTTOM, 0, 0);
		popupCalendar
				.setOnDismissListener(new android.widget.PopupWindow.OnDismissListener() {
					@Override
					public void onDismiss() {
						popFlag = 0;
						WindowManager.LayoutParams lp = getWindow().getAttributes();
						lp.alpha = 1f;
						getWindow().setAttributes(lp);
					}
				});
	}

	/**
	 * doInBackground does nothing, so this task only moves the next-page step to onPostExecute
	 * after the pull gesture's callback.
	 */
	private class GetBottomDataTask extends AsyncTask<Void, Void, String[]> {
		@Override
		protected String[] doInBackground(Void... params) {
			return null;
		}

		@Override
		protected void onPostExecute(String[] result) {
			// Once isBottom is set, a pull-up only ends the refresh animation and sends no
			// request.
			if (!isBottom) {
				pageNo++;
				getInfo();
			}
			// The refresh indicator closes as soon as the request is queued, before its response
			// arrives.
			mPullRefreshListView.onRefreshComplete();
			super.onPostExecute(result);
		}
	}

	private class GetHeaderDataTask extends AsyncTask<Void, Void, String[]> {
		@Override
		protected String[] doInBackground(Void... params) {
			return null;
		}

		@Override
		protected void onPostExecute(String[] result) {
			// Same reset as a search or a filter change: clear the end mark, empty the list, then
			// reload page 0.
			isBottom = false;
			data1.clear();
			adapter1.notifyDataSetChanged();
			pageNo = 0;
			getInfo();
			mPullRefreshListView.onRefreshComplete();
			super.onPostExecute(result);
		}
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// On a touch-down, the keyboard is hidden when KeyBoardUtil.isShouldHideInput reports true
		// for the focused view; the event is still dispatched.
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
		// Other actions go to the window first and fall back to onTouchEvent when the window does
		// not consume them.
		if (getWindow().superDispatchTouchEvent(ev)) {
			return true;
		}
		return onTouchEvent(ev);
	}

	class GetCalendarsOfMonthTask extends AsyncTask<Object, Object, String> {
		Date dateOfMonth;
		List<List<Calendar>> calsList;

		public GetCalendarsOfMonthTask(Date dateOfMonth) {
			this.dateOfMonth = dateOfMonth;
		}

		@Override
		protected String doInBackground(Object... params) {
			Calendar cal = Calendar.getInstance();
			cal.setTime(dateOfMonth);
			// Calendar months are zero-based, so they are sent one higher and getCalendarsOfMonth
			// subtracts it again; March gives MONTH 2, sent as "3", parsed back to 2.
			calsList = getCalendarsOfMonth(String.valueOf(cal.get(Calendar.YEAR)),
					String.valueOf(cal.get(Calendar.MONTH) + 1));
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
	 * Returns two lists for the given year and month, one with 15 entries and one with 21, each at
	 * midnight on a day picked by Random.
	 */
	private List<List<Calendar>> getCalendarsOfMonth(String y, String m) {
		List<List<Calendar>> data = new ArrayList<List<Calendar>>();
		int year = Integer.parseInt(y);
		int month = Integer.parseInt(m) - 1;
		List<Calendar> feeds = new ArrayList<Calendar>();
		for (int i = 0; i < 15; i++) {
			// nextInt(30) gives 0 to 29, so day falls between 1 and 30.
			int day = new Random().nextInt(30) + 1;
			Calendar cal = Calendar.getInstance();
			cal.set(year, month, day, 0, 0, 0);
			feeds.add(cal);
		}
		data.add(feeds);
		List<Calendar> calendars = new ArrayList<Calendar>();
		for (int i = 0; i < 21; i++) {
			int day = new Random().nextInt(30) + 1;
			Calendar cal = Calendar.getInstance();
			cal.set(year, month, day, 0, 0, 0);
			calendars.add(cal);
		}
		data.add(calendars);
		return data;
	}

	public class ViewHolder2 {
		public ImageView img;
		public TextView name;
	}

	/**
	 * Shows data2 in the popup list; a tap on a row applies that choice according to popFlag.
	 */
	public class MyAdapter2 extends BaseAdapter {
		private LayoutInflater inflater;

		public MyAdapter2(Context mContext) {
			inflater = LayoutInflater.from(mContext);
		}

		// 获得集合的大小
		@Override
		public int getCount() {
			return data2.size();
		}

		// 根据指定位置获得对象
		@Override
		public Object getItem(int i) {
			return data2.get(i);
		}

		// 根据指定的位置获得对象的ID
		@Override
		public long getItemId(int i) {
			return i;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder2 holder;
			if (convertView == null) {
				holder = new ViewHolder2();
				convertView = inflater.inflate(
						R.layout.item_dingdangl_pop, null);
				holder.img = (ImageView) convertView.findViewById(R.id.img);
				holder.name = (TextView) convertView.findViewById(R.id.name);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder2) convertView.getTag();
			}
			Map<String, Object> map = data2.get(position);
			int index = (Integer) map.get("index");
			holder.img.setVisibility(View.GONE);
			holder.name.setText(map.get("name").toString());

			// position is final so that the listener reads the row it was bound for; a recycled
			// row gets a new listener on each getView.
			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Map<String, Object> map = data2.get(position);
					int index = (Integer) map.get("index");
					// With popFlag 1 only the label and typeInt change and nothing is
					// re-requested; with 3 the state filter is applied and page 0 is reloaded.
					if (popFlag == 1) {
						typeTextView.setText(map.get("name").toString());
						typeInt = index;
					} else if (popFlag == 3) {
						stateTextView.setText(map.get("name").toString());
						stateInt = index;
						isBottom = false;
						data1.clear();
						adapter1.notifyDataSetChanged();
						pageNo = 0;
						getInfo();
					}
					// Dismissing fires the popup's dismiss listener, which resets popFlag.
					popupWindow.dismiss();
				}
			});
			return convertView;
		}
	}

	public class ViewHolder1 {
		public ImageView dingdanType;
		public TextView dingdanState;
		public TextView dingdanHao;
		public TextView time;
		public TextView title;
		public View fanghao;
		public TextView name;
		public TextView days;
		public TextView phone;
		public TextView price;
	}

	/**
	 * Draws data1 rows from the maps built in mHandler, using the keys put there.
	 */
	public class MyAdapter1 extends BaseAdapter {
		private LayoutInflater inflater;

		public MyAdapter1(Context mContext) {
			inflater = LayoutInflater.from(mContext);
		}

		@Override
		public int getCount() {
			return data1.size();
		}

		@Override
		public Object getItem(int i) {
			return data1.get(i);
		}

		@Override
		public long getItemId(int i) {
			return i;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder1 holder;
			if (convertView == null) {
				holder = new ViewHolder1();
				convertView = inflater.inflate(
						R.layout.item_dingdangl_hotel, null);
				holder.dingdanType = (ImageView) convertView
						.findViewById(R.id.dingdan_type_img);
				holder.dingdanState = (TextView) convertView
						.findViewById(R.id.dingdan_state);
				holder.dingdanHao = (TextView) convertView
						.findViewById(R.id.dingdan_hao);
				holder.time = (TextView) convertView
						.findViewById(R.id.dingdan_time);
				holder.title = (TextView) convertView.findViewById(R.id.title);
				holder.fanghao = (View) convertView
						.findViewById(R.id.fanghao_view);
				holder.name = (TextView) convertView.findViewById(R.id.name);
				holder.days = (TextView) convertView.findViewById(R.id.days);
				holder.phone = (TextView) convertView.findViewById(R.id.phone);
				holder.price = (TextView) convertView.findViewById(R.id.price);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder1) convertView.getTag();
			}
			// Every row gets the same ding icon whatever its order, and the room-number view is
			// always hidden.
			Map<String, Object> map = data1.get(position);
			// 订单类型
			holder.dingdanType.setImageDrawable(dingdanDrawables[0]);
			// 订单状态
			holder.dingdanState.setText(map.get("state").toString());
			// 订单号
			holder.dingdanHao.setText(map.get("dingdanHao").toString());
			// 订单时间
			holder.time.setText(map.get("time").toString());
			// 房型
			holder.title.setText(map.get("title").toString());
			holder.fanghao.setVisibility(View.GONE);
			// 入住人
			holder.name.setText(map.get("name").toString());
			// 入住天数
			holder.days.setText(map.get("days").toString());
			// 联系方式
			holder.phone.setText(map.get("phone").toString());
			// 实付
			holder.price.setText(map.get("price").toString());
			return convertView;
		}
	}
}
