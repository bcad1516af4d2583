/*
 * Shows a paged list of hotel verification-code records for one shop and one chosen date, loaded
 * over Volley. Choosing a date (today, yesterday or a day from the calendar popup) sets the shared
 * `time`, clears `data1`, resets `pageNo` to 0 and calls getInfo. getInfo posts the shop id, date,
 * page size and page number. The JSON reply goes through mHandler, which updates the totals shown
 * by YanzhengHistoryHotelActivity, turns each record into a map, appends it to `data1` and
 * attaches or refreshes MyAdapter1. Pulling down reloads page 0, while pulling up asks for the
 * next page until an empty page sets `isBottom`.
 */
package com.gallemex.yianyihuiseller.fragment;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.Button;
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
import com.gallemex.yianyihuiseller.activity.YanzhengHistoryHotelActivity;
import com.gallemex.yianyihuiseller.base.LoginUser;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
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

//全部验证码酒店
public class YanzhengAllHotelFragment extends Fragment implements View.OnClickListener {
	/**
	 * Root of the inflated layout; init() looks up every child view through it, so it must be
	 * assigned before init runs.
	 */
	private View view = null;

	/**
	 * Rows shown by MyAdapter1, one map per record with keys dingdanType (1 or 2), dingdanHao,
	 * time and title, plus name, phone and price for type 1. Each page is appended, and the list
	 * is cleared whenever the date changes or the header is pulled.
	 */
	private List<Map<String, Object>> data1 = new ArrayList<Map<String, Object>>();
	private ListView lvShow = null;
	private SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
	private LayoutInflater inflater = null;
	private Button todayButton, yesterdayButton, otherdayButton;
	private Drawable selectDrawable, unselectDrawable;
	private int selectColor, unselectColor;
	/**
	 * Zero-based page number sent with the request. Page 0 is the case in which the handler
	 * attaches the adapter instead of only notifying it.
	 */
	private int pageNo = 0;
	/**
	 * Becomes true when a page returns no rows, which stops pulls on the footer from advancing
	 * pageNo; any non-empty page or a header refresh sets it back to false. For example, if pages
	 * 0 and 1 return 10 rows each and page 2 returns none, data1 holds 20 rows and pageNo stays at
	 * 2 on later footer pulls.
	 */
	private Boolean isBottom = false;
	private List<Map<String, Object>> data3 = new ArrayList<Map<String, Object>>();
	// 弹窗
	private PopupWindow popupCalendar;

	private View popCalendarView;
	private CalendarView calendar;
	private String timeString;
	/**
	 * Date sent as dateTime, in yyyy-MM-dd form; every date choice writes it before calling
	 * getInfo.
	 */
	private String time;

	/**
	 * Indexed by dingdanType - 1, so order matters: index 0 is the icon for type 1 and index 1 is
	 * the icon for type 2.
	 */
	private Drawable[] dingdanDrawables;

	private MyAdapter1 adapter1;
	
	private PullToRefreshListView mPullRefreshListView;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.fragment_yanzheng_all, container, false);
		// init must run before getInfo, because the handler that receives the reply uses adapter1
		// and lvShow.
		init();
		Calendar cal = Calendar.getInstance();
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		// The first load asks for today's date, formatted as the date buttons and the calendar do.
		time = sdf.format(cal.getTime());
		getInfo();
		return view;
	}

	

	private void init() {
		// Created here but only attached to the list when the reply for page 0 arrives.
		adapter1 = new MyAdapter1(getActivity());
		
		
		mPullRefreshListView = (PullToRefreshListView) view.findViewById(R.id.pull_refresh_list);
		// The (true, false) proxy sets the labels of the pull-down header; the (false, true) proxy
		// below sets the labels of the pull-up footer.
		mPullRefreshListView.getLoadingLayoutProxy(true, false).setLastUpdatedLabel("下拉刷新");
		mPullRefreshListView.getLoadingLayoutProxy(true, false).setPullLabel("");
		mPullRefreshListView.getLoadingLayoutProxy(true, false).setRefreshingLabel("正在刷新");
		mPullRefreshListView.getLoadingLayoutProxy(true, false).setReleaseLabel("放开以刷新");
		
		mPullRefreshListView.getLoadingLayoutProxy(false, true).setLastUpdatedLabel("上拉加载");
		mPullRefreshListView.getLoadingLayoutProxy(false, true).setPullLabel("");
		mPullRefreshListView.getLoadingLayoutProxy(false, true).setRefreshingLabel("正在加载...");
		mPullRefreshListView.getLoadingLayoutProxy(false, true).setReleaseLabel("放开以加载");
		mPullRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				// Which end the user pulled decides the task: the header reloads from page 0, and
				// the footer asks for the next page.
				if (refreshView.isHeaderShown()) {
					// 刷新头 加载数据
					new GetHeaderDataTask().execute();
				} else {
					// 刷新尾 加载数据
					new GetBottomDataTask().execute();
				}
			}
		});

		lvShow = mPullRefreshListView.getRefreshableView();

		
		// 日期选择按钮
		todayButton = (Button) view.findViewById(R.id.btn_today);
		yesterdayButton = (Button) view.findViewById(R.id.btn_yesterday);
		otherdayButton = (Button) view.findViewById(R.id.btn_otherday);

		todayButton.setOnClickListener(this);
		yesterdayButton.setOnClickListener(this);
		otherdayButton.setOnClickListener(this);

		// The selected date button gets the red background and white text, and the other two get
		// the app background and black text.
		selectDrawable = MyApplication.resources.getDrawable(R.drawable.btn_background_red);
		unselectDrawable = MyApplication.resources.getDrawable(R.drawable.btn_background_appbgcolor);
		selectColor = MyApplication.resources.getColor(R.color.white);
		unselectColor = MyApplication.resources.getColor(R.color.black);

		inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Inflated once and reused by every popup that showCalendarPopupWindow creates, so the
		// calendar listeners only need to be set once.
		popCalendarView = inflater.inflate(R.layout.pop_calendar, null);
		calendar = (CalendarView) popCalendarView.findViewById(R.id.calendar);

		// Must come after the calendar lookup above, since initEvent registers listeners on it.
		initEvent();

		Drawable drawable1 = getResources().getDrawable(R.drawable.ding);
		Drawable drawable2 = getResources().getDrawable(R.drawable.tuan);
		dingdanDrawables = new Drawable[] { drawable1, drawable2 };
	}

	/**
	 * Reads the shared time and pageNo at the moment of the call, so callers set both first. The
	 * request is added to the app-wide queue, and its result arrives later through the listeners.
	 */
	private void getInfo() {
		try {
			JSONObject params = new JSONObject();
			params.put("shopsId", LoginUser.getUserId());
			params.put("dateTime", time);
			// Fixed page size of 10, sent as a string, as the page number is.
			params.put("pageSize", "10");
			params.put("pageNo", String.valueOf(pageNo));
			JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(
					Request.Method.POST,
					"https://api.example/yayhservice/checkHistoryController/shopHotelVcodeInfo",
					params,
					new Response.Listener<JSONObject>() {
						@Override
						public void onResponse(JSONObject jsonObject) {
							// A null reply is dropped without any message to the user.
							if (jsonObject != null) {
								// The response is handed to mHandler with what = 0, in the
								// message's obj, which handleMessage reads.
								Message message = new Message();
								message.what = 0;
								message.obj = jsonObject;
								mHandler.sendMessage(message);
							}
						}
					}, new Response.ErrorListener() {
						@Override
						public void onErrorResponse(VolleyError volleyError) {
							// The fragment may have been detached while the request was in flight;
							// without an activity there is no context for the Toast.
							if (getActivity() == null) {
								return;
							}
							// A failed pull-up gives its page back, so the next pull asks for it again.
							if (pageNo > 0) {
								pageNo--;
							}
							Toast.makeText(getActivity(), "网络连接出错", Toast.LENGTH_SHORT).show();
						}
					}) {
			};
			MyApplication.queues.add(jsonObjectRequest);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Created as a field, so it is tied to the looper of the thread that builds the fragment, and
	 * messages are handled on that thread.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Skips the reply if the fragment has been detached, because the code below needs the
			// activity for its Toasts.
			if (getActivity() == null) {
				return;
			}
			int what = msg.what;
			JSONObject jsonObject = (JSONObject) msg.obj;
			try {
				if (what == 0) {
					// The flag is compared as the string "true"; any other value is shown to the
					// user as a Toast.
					String flag = jsonObject.getString("flag");
					if (flag.equals("true")) {
						JSONObject dataJsonObject = jsonObject.getJSONObject("data");
						// The totals are written straight into static TextViews of
						// YanzhengHistoryHotelActivity, so every page overwrites them with the
						// values from the latest reply.
						int checkNum = dataJsonObject.getInt("checkNum");
						//团购
						int groupBuyNum = dataJsonObject.getInt("groupBuyNum");
						YanzhengHistoryHotelActivity.yanzhengNum.setText(String.valueOf(checkNum));
						YanzhengHistoryHotelActivity.tuangouNum.setText(String.valueOf(groupBuyNum));
						JSONArray yanzhengArray = dataJsonObject.getJSONArray("vcodeMsg");
						List<Map<String, Object>> data = new ArrayList<Map<String, Object>>();
						int length = yanzhengArray.length();
						for (int i = 0; i < length; i++) {
							JSONObject object = yanzhengArray.getJSONObject(i);
							Map<String, Object> map = new HashMap<String, Object>();
							// Only signaltype 1 (reservation, with guest name, phone and amount)
							// and 3 (group buy, with no guest fields) set dingdanType.
							int signaltype = object.getInt("signaltype");
							if (signaltype == 1) {
								map.put("dingdanType", 1);
								JSONObject dingfangObject = object.getJSONObject("reservation");
								map.put("name", dingfangObject.getString("username"));
								map.put("phone", dingfangObject.getString("userphone"));
								map.put("price", dingfangObject.getDouble("payamount"));
							} else if (signaltype == 3) {
								map.put("dingdanType", 2);
							}
							map.put("dingdanHao", object.getString("vcodeid"));
							// usetime is epoch milliseconds, reduced to a yyyy-MM-dd day string by
							// sdf.
							long timeLong = object.getLong("usetime");
							Date date = new Date(timeLong);
							map.put("time", sdf.format(date));
							// Every row gets the same fixed room title text.
							map.put("title", "豪华大床房");
							data.add(map);
						}
						YanzhengAllHotelFragment.this.data1.addAll(data);
						// The page is appended before this check, so an empty page adds nothing
						// and only marks the bottom.
						if (data.size() == 0) {
							isBottom = true;
						} else {
							isBottom = false;
						}

						if (isBottom) {
							Toast.makeText(getActivity(), "没有更多内容了", Toast.LENGTH_SHORT).show();
						} else {
							// The first page binds the adapter to the list; later pages only tell
							// the already bound adapter that data1 grew.
							if (pageNo == 0) {
								lvShow.setAdapter(adapter1);
							} else {
								adapter1.notifyDataSetChanged();
							}
						}
					} else {
						Toast.makeText(getActivity(), flag, Toast.LENGTH_SHORT).show();
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}

		}
	};

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_today:
			// Today becomes the selected button, and the other-date button goes back to its
			// default label.
			yesterdayButton.setBackgroundDrawable(unselectDrawable);
			otherdayButton.setBackgroundDrawable(unselectDrawable);
			yesterdayButton.setTextColor(unselectColor);
			otherdayButton.setTextColor(unselectColor);
			otherdayButton.setText("其他日期");
			todayButton.setTextColor(selectColor);
			todayButton.setBackgroundDrawable(selectDrawable);
			Calendar cal = Calendar.getInstance();
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
			time = sdf.format(cal.getTime());
			// Clearing and notifying at once empties the list before the new day's reply arrives;
			// the page then goes back to 0, so the reply rebinds the adapter.
			data1.clear();
			adapter1.notifyDataSetChanged();
			pageNo = 0;
			getInfo();
			break;
		case R.id.btn_yesterday:
			todayButton.setBackgroundDrawable(unselectDrawable);
			otherdayButton.setBackgroundDrawable(unselectDrawable);
			todayButton.setTextColor(unselectColor);
			otherdayButton.setTextColor(unselectColor);
			otherdayButton.setText("其他日期");
			yesterdayButton.setTextColor(selectColor);
			yesterdayButton.setBackgroundDrawable(selectDrawable);

			Calendar cal1 = Calendar.getInstance();
			// Calendar carries the change across month and year bounds, so day 1 of a month
			// becomes the last day of the previous month.
			cal1.add(Calendar.DATE, -1);
			SimpleDateFormat sdf1 = new SimpleDateFormat("yyyy-MM-dd");
			time = sdf1.format(cal1.getTime());
			data1.clear();
			adapter1.notifyDataSetChanged();
			pageNo = 0;
			getInfo();
			break;
		case R.id.btn_otherday:
			showCalendarPopupWindow();
			break;
		default:
			break;
		}
	}

	private void showCalendarPopupWindow() {
		// A new PopupWindow is created on every click, each one wrapping the same popCalendarView.
		popupCalendar = new PopupWindow(popCalendarView, android.view.ViewGroup.LayoutParams.MATCH_PARENT, android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
		popupCalendar.setFocusable(true);
		ColorDrawable dw = new ColorDrawable(0xa0000000);
		// The popup is focusable and has a background drawable, which lets the back key and taps
		// outside it close it.
		popupCalendar.setBackgroundDrawable(dw);
		WindowManager.LayoutParams lp = getActivity().getWindow().getAttributes();
		// Dims the activity window to 0.7 alpha while the popup is open; the dismiss listener sets
		// it back to 1.
		lp.alpha = 0.7f;
		getActivity().getWindow().setAttributes(lp);
		popupCalendar.showAtLocation(todayButton, Gravity.BOTTOM, 0, 0);
		popupCalendar.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				WindowManager.LayoutParams lp = getActivity().getWindow().getAttributes();
				lp.alpha = 1f;
				getActivity().getWindow().setAttributes(lp);
			}
		});
	}

	private void initEvent() {
		calendar.setOnDateSelectedListener(new CalendarView.OnDateSelectedListener() {
			@Override
			public void onDateUnselected(Date date) {
				// nothing
			}

			@Override
			public void onDateSelected(Date date) {
				// A date later than the current instant is refused with a Toast, and the popup
				// stays open.
				if (date.getTime() > (new Date().getTime())) {
					Toast.makeText(getActivity(), getResources().getString(R.string.date_laterthan_today), Toast.LENGTH_SHORT).show();
				} else {
					timeString = sdf.format(date);
					todayButton.setBackgroundDrawable(unselectDrawable);
					yesterdayButton.setBackgroundDrawable(unselectDrawable);
					todayButton.setTextColor(unselectColor);
					yesterdayButton.setTextColor(unselectColor);

					otherdayButton.setTextColor(selectColor);
					otherdayButton.setBackgroundDrawable(selectDrawable);
					otherdayButton.setText(timeString);
					// Same reset as the date buttons, then the popup is dismissed, which also
					// restores the window alpha.
					time = timeString;
					data1.clear();
					adapter1.notifyDataSetChanged();
					pageNo = 0;
					getInfo();
					popupCalendar.dismiss();
				}

			}
		});

		// Each month change starts a GetCalendarsOfMonthTask for the month now shown.
		calendar.setOnMonthChangedListener(new CalendarView.OnMonthChangedListener() {
			@Override
			public void onChangedToPreMonth(Date date) {
				new GetCalendarsOfMonthTask(date).execute();
			}

			@Override
			public void onChangedToNextMonth(Date date) {
				new GetCalendarsOfMonthTask(date).execute();
			}
		});

		// Starts one task for the current month when the listeners are set up.
		new GetCalendarsOfMonthTask(Calendar.getInstance().getTime()).execute();
	}

	/**
	 * 模拟获取某月份对应的红点数据的方法
	 */
	private List<List<Calendar>> getCalendarsOfMonth(String year, String month) {

		// Returns two lists for the given year and 1-based month: the first holds 15 Calendars and
		// the second 21, each at midnight on a random day from 1 to 30, so days can repeat.
		List<List<Calendar>> data = new ArrayList<List<Calendar>>();
		int yearI = Integer.parseInt(year);
		// Calendar.set takes a 0-based month, so the 1-based string is shifted back, for example
		// "3" becomes 2.
		int monthI = Integer.parseInt(month) - 1;
		// 模拟获取本月有日记的一天
		List<Calendar> feeds = new ArrayList<>();
		for (int i = 0; i < 15; ++i) {
			int day = new Random().nextInt(30) + 1;
			Calendar cal = Calendar.getInstance();
			cal.set(yearI, monthI, day, 0, 0, 0);
			feeds.add(cal);
		}
		data.add(feeds);
		// 模拟获取本月当天之前所有有日收入日记的日子
		List<Calendar> calendars = new ArrayList<>();
		for (int i = 0; i < 21; ++i) {
			int day = new Random().nextInt(30) + 1;
			Calendar cal = Calendar.getInstance();
			cal.set(yearI, monthI, day, 0, 0, 0);
			calendars.add(cal);
		}
		data.add(calendars);
		return data;
	}

	/**
	 * Turns a date into year and month strings in the background and keeps the lists built by
	 * getCalendarsOfMonth in calsList.
	 */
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
			// Calendar.MONTH is 0-based, so 1 is added here and getCalendarsOfMonth subtracts it
			// again.
			calsList = getCalendarsOfMonth(cal.get(Calendar.YEAR) + "", (cal.get(Calendar.MONTH) + 1) + "");
			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// 默认第一张表示有日记的天，第二张表示收入数据
			if (calsList != null && calsList.size() > 1) {
				Calendar cal = Calendar.getInstance();
				cal.setTime(dateOfMonth);
			}
		};
	}

	
	// 顶部刷新
	private class GetHeaderDataTask extends AsyncTask<Void, Void, String[]> {
		/**
		 * Does no background work, so the task only moves the reload into onPostExecute on the
		 * main thread, after onRefresh has returned.
		 */
		@Override
		protected String[] doInBackground(Void... params) {
			return null;
		}

		@Override
		protected void onPostExecute(String[] result) {
			isBottom = false;
			data1.clear();
			adapter1.notifyDataSetChanged();
			pageNo = 0;
			getInfo();
			// Closes the header as soon as the request is queued, without waiting for the reply.
			mPullRefreshListView.onRefreshComplete();
			super.onPostExecute(result);
		}
	}

	// 尾部刷新
	private class GetBottomDataTask extends AsyncTask<Void, Void, String[]> {
		@Override
		protected String[] doInBackground(Void... params) {
			return null;
		}

		@Override
		protected void onPostExecute(String[] result) {
			// At the bottom, the footer pull only closes the footer and the page number does not
			// change; otherwise the next page is requested.
			if (!isBottom) {
				pageNo++;
				getInfo();
			}
			mPullRefreshListView.onRefreshComplete();
			super.onPostExecute(result);
		}
	}

	/**
	 * Reads data1 directly, so any change to data1 must be followed by notifyDataSetChanged.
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

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			final ViewHolder1 holder;
			// Recycled rows keep their ViewHolder1 in the tag, so the child lookups happen only
			// once per row view.
			if (convertView == null) {
				holder = new ViewHolder1();
				convertView = inflater.inflate(R.layout.item_yanzheng_hotel, null);
				holder.dingdanType = (ImageView) convertView.findViewById(R.id.dingdan_type_img);
				holder.dingdanHao = (TextView) convertView.findViewById(R.id.dingdan_hao);
				holder.time = (TextView) convertView.findViewById(R.id.dingdan_time);
				holder.title = (TextView) convertView.findViewById(R.id.title);
				holder.name = (TextView) convertView.findViewById(R.id.name);
				holder.phone = (TextView) convertView.findViewById(R.id.phone);
				holder.price = (TextView) convertView.findViewById(R.id.price);
				holder.peoplevView = convertView.findViewById(R.id.people_view);
				holder.phoneView = convertView.findViewById(R.id.phone_view);
				holder.priceView = convertView.findViewById(R.id.price_view);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder1) convertView.getTag();
			}
			Map<String, Object> map = data1.get(position);
			int type = (Integer) map.get("dingdanType");
			// The type is unboxed from the map and picks the icon: type 1 uses index 0 and type 2
			// uses index 1.
			holder.dingdanType.setImageDrawable(dingdanDrawables[type - 1]);
			holder.dingdanHao.setText(map.get("dingdanHao").toString());
			holder.time.setText(map.get("time").toString());
			holder.title.setText(map.get("title").toString());
			if (type == 1) {
				// 复用的行可能被团购类型隐藏过
				holder.peoplevView.setVisibility(View.VISIBLE);
				holder.phoneView.setVisibility(View.VISIBLE);
				holder.priceView.setVisibility(View.VISIBLE);
				holder.name.setText(map.get("name").toString());
				holder.phone.setText(map.get("phone").toString());
				holder.price.setText(map.get("price").toString());
			} else if (type == 2) {
				// Group-buy rows have no guest fields, so their person, phone and price areas are
				// hidden.
				holder.peoplevView.setVisibility(View.GONE);
				holder.phoneView.setVisibility(View.GONE);
				holder.priceView.setVisibility(View.GONE);
			}
			return convertView;
		}
	}

	/**
	 * Renders the maps in data3 into item_menu rows, showing the foodname and foodnum values as
	 * text.
	 */
	public class MyAdapter3 extends BaseAdapter {
		private LayoutInflater inflater;

		public MyAdapter3(Context context) {
			this.inflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			return data3.size();
		}

		@Override
		public Object getItem(int position) {
			return data3.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			final ViewHolder3 holder;
			if (convertView == null) {
				holder = new ViewHolder3();
				convertView = inflater.inflate(R.layout.item_menu, null);
				holder.foodname = (TextView) convertView.findViewById(R.id.food_name);
				holder.foodnum = (TextView) convertView.findViewById(R.id.food_num);
				convertView.setTag(holder); // 保存控件引用，复用时无需再次 findViewById
			} else {
				holder = (ViewHolder3) convertView.getTag();
			}
			Map<String, Object> map = data3.get(position);
			holder.foodname.setText(map.get("foodname").toString());
			holder.foodnum.setText(map.get("foodnum").toString());
			return convertView;
		}
	}

	/**
	 * Holds the child views of one item_yanzheng_hotel row; peoplevView, phoneView and priceView
	 * are the areas that getView shows or hides by type.
	 */
	public class ViewHolder1 {
		public ImageView dingdanType;
		public TextView dingdanHao;
		public TextView time;
		public TextView title;
		public TextView name;
		public TextView phone;
		public TextView price;
		public View peoplevView, phoneView, priceView;
	}

	/**
	 * Holds the two text views of one item_menu row for MyAdapter3.
	 */
	public class ViewHolder3 {
		public TextView foodname;
		public TextView foodnum;
	}

}
