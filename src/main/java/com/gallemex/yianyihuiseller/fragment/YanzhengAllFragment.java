/*
 * Shows a shop's verification history as a paged list for one chosen day, with pull-down to reload
 * and pull-up to load more. onCreateView inflates the layout, init wires up the list, the three
 * date buttons and the calendar popup, and then getInfo posts a page request through the Volley
 * queue held by MyApplication. Each response goes to mHandler, which turns it into row maps,
 * appends them to data1, writes the two totals into static text views on YanzhengHistoryActivity,
 * and then attaches or refreshes MyAdapter1. The fields time, pageNo, isBottom and data1 are
 * shared by every path. Choosing a day or pulling down clears data1 and resets pageNo to 0 before
 * asking again, while pulling up moves pageNo forward unless isBottom is set.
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
import com.gallemex.yianyihuiseller.activity.YanzhengHistoryActivity;
import com.gallemex.yianyihuiseller.base.LoginUser;
import com.gallemex.yianyihuiseller.util.ListViewUtil;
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

/**
 * 
 * @can 验证历史记录  全部标签
 *
 */
public class YanzhengAllFragment extends Fragment implements View.OnClickListener{
	/**
	 * Root view inflated in onCreateView; every findViewById in init reads from it, so it must be
	 * set before init runs.
	 */
	private View view = null;
	/**
	 * Rows bound by MyAdapter1. Each map holds dingdanType (0 or 1), dingdanHao and time, plus the
	 * keys for its type. Pages are appended here, and it is cleared whenever the day changes or
	 * the list is pulled down.
	 */
	private List<Map<String, Object>> data1 = new ArrayList<Map<String, Object>>();					
	private ListView lvShow = null;
	/**
	 * Day-precision format shared by the row times and by dates picked from the calendar.
	 */
	private SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
	private MyAdapter1 adapter1;
	private LayoutInflater inflater = null;
	/**
	 * Zero-based page index. It goes up on pull-up, is reset to 0 on any reload, and goes back
	 * down on a request error.
	 */
	private int pageNo = 0;
	/**
	 * Set from every response: true when the page held no rows. GetBottomDataTask reads it before
	 * asking for another page.
	 */
	private Boolean isBottom = false;
	/**
	 * Holds the dish list of the order row that was bound last.
	 */
	private List<Map<String, Object>> data3 = new ArrayList<Map<String, Object>>();
    /**
     * Value sent as dateTime; it stays empty until a day is chosen with a button or in the
     * calendar.
     */
    private String time = "";
    private CalendarView calendar;
    private PullToRefreshListView mPullRefreshListView;
    private Button todayButton;
	private Button yesterdayButton;
	private Button otherdayButton;
	private String timeString;
	/**
	 * Selected and unselected background and text colour, swapped among the three date buttons so
	 * that only one looks chosen.
	 */
	private Drawable selectDrawable;
	private Drawable unselectDrawable;
	private int selectColor;
	private int unselectColor;
	/**
	 * Calendar content is inflated once in init and reused by each PopupWindow that
	 * showCalendarPopupWindow creates.
	 */
	private View popCalendarView;
	private PopupWindow popupCalendar;
	
	/**
	 * Indexed by dingdanType, so index 0 is the ding icon and index 1 is the tuan icon.
	 */
	private Drawable[]dingdanDrawables;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {		
		// attachToRoot is false because the fragment manager adds the returned view to the
		// container itself.
		view = inflater.inflate(R.layout.fragment_yanzheng_all, container, false);
		// init has to run first, because the response handler uses lvShow and adapter1, which init
		// creates.
		init();
		// First load: page 0 with an empty time.
		getInfo();
		return view;
	}
		
	private void init(){
		adapter1 = new MyAdapter1(getActivity());
		mPullRefreshListView = (PullToRefreshListView)view.findViewById(R.id.pull_refresh_list);
		// The (true, false) proxy sets the pull-down header labels; the (false, true) calls below
		// set the pull-up footer labels.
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
				// A shown header means the list was pulled down from the top; otherwise it was
				// pulled up from the bottom. Neither task does background work, so both end up
				// running their onPostExecute on the UI thread.
				if(refreshView.isHeaderShown()){
					new GetHeaderDataTask().execute();
				}
				else{
					new GetBottomDataTask().execute();
				}
			}
		});
		// The inner ListView; its adapter is set by the handler when page 0 arrives.
		lvShow = mPullRefreshListView.getRefreshableView();	
		
		todayButton = (Button)view.findViewById(R.id.btn_today);
		yesterdayButton = (Button)view.findViewById(R.id.btn_yesterday);
		otherdayButton = (Button)view.findViewById(R.id.btn_otherday);
		todayButton.setOnClickListener(this);
		yesterdayButton.setOnClickListener(this);
		otherdayButton.setOnClickListener(this);
		
		selectDrawable = MyApplication.resources.getDrawable(R.drawable.btn_background_red);
		unselectDrawable = MyApplication.resources.getDrawable(R.drawable.btn_background_appbgcolor);
		selectColor = MyApplication.resources.getColor(R.color.white);
		unselectColor = MyApplication.resources.getColor(R.color.black);
		
		// Inflated once here, so the calendar keeps its listeners and state across popups.
		inflater = (LayoutInflater)getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		popCalendarView = inflater.inflate(R.layout.pop_calendar, null);
		calendar = (CalendarView) popCalendarView.findViewById(R.id.calendar);
		// Needs calendar to be assigned already, since it registers listeners on it.
		initEvent();
		
		Drawable ding = getResources().getDrawable(R.drawable.ding);
		Drawable tuan = getResources().getDrawable(R.drawable.tuan);
		
		dingdanDrawables = new Drawable[]{ding,tuan};
		
	}
	/**
	 * Builds one page request. time is empty until a day is chosen. pageSize is fixed at 10 and
	 * pageNo is 0-based, both sent as strings. The response is handed to mHandler as message 0,
	 * in the message's obj.
	 */
	private void getInfo(){
		try {
			JSONObject json = new JSONObject();
			json.put("shopsId", LoginUser.getUserId());
			json.put("dateTime", time);
			json.put("pageSize", "10");
			json.put("pageNo", String.valueOf(pageNo));
			// POST with the JSON body. Volley delivers both callbacks on the main thread, and the
			// success path then goes on through mHandler.
			JsonObjectRequest jsonRequest = new JsonObjectRequest(Request.Method.POST,
					 "https://service.example/yayhservice/checkHistoryController/shopVcodeInfo", json,
					 new Response.Listener<JSONObject>(){			     
								@Override
								public void onResponse(JSONObject response) {
									// A null response is dropped with no message and no change to
									// pageNo.
									if (response != null) {
										Message msg = new Message();
										msg.what = 0;
										msg.obj = response;
										mHandler.sendMessage(msg);
									}
								}
			     },new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError volleyError) {
						// Fragment already detached: there is no context for a toast.
						if (getActivity() == null) {
							return;
						}
						// A failed pull-up gives its page back, so the next pull asks for it again.
						if (pageNo > 0) {
							pageNo--;
						}
						Toast.makeText(getActivity(), "网络连接出错", Toast.LENGTH_SHORT).show();
					}
			 }){};
			 
			 MyApplication.queues.add(jsonRequest);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	} 
	/**
	 * Runs on the main thread and reads the response that the message carries, so the list and the
	 * counters are only touched from the UI thread.
	 */
	private Handler mHandler = new Handler() {
	public void handleMessage(android.os.Message msg) {
		// The response can arrive after the fragment has been detached; in that case nothing is
		// touched.
		if (getActivity() == null) {
			return;
		}
		switch (msg.what) {
		case 0:
		// Expects data.checkNum, data.groupBuyNum and the data.vcodeMsg array. A missing key
		// throws JSONException, which is caught below, so the rest of that page is dropped.
		JSONObject jsonObject = (JSONObject) msg.obj;
		try {
			List<Map<String, Object>> data = new ArrayList<Map<String, Object>>();
			JSONObject attrData = jsonObject.getJSONObject("data");
			final String checkNum = attrData.getString("checkNum");
			final String groupBuyNum = attrData.getString("groupBuyNum");
			
			// The totals are overwritten with every page, not added together.
			YanzhengHistoryActivity.yanzhengnum_tv.setText(checkNum);
			YanzhengHistoryActivity.tuangounum_tv.setText(groupBuyNum);
			
			JSONArray vcodeMsg = attrData.getJSONArray("vcodeMsg");
			int vcodeMsgLength = vcodeMsg.length();
			for(int i=0;i<vcodeMsgLength;i++){
				JSONObject attrInfo = vcodeMsg.getJSONObject(i);
				// signaltype 2 becomes dingdanType 0 with seat, price and dishes; signaltype 3
				// becomes dingdanType 1 with the group-buy name and price.
				int signaltype = attrInfo.getInt("signaltype");
				// This local time hides the field of the same name, so the day filter is not
				// changed. usetime is epoch milliseconds, shown as yyyy-MM-dd.
				long time = attrInfo.getLong("usetime");
				Date date = new Date(time);
				int vcodeid = attrInfo.getInt("tradeid");
				Map<String, Object> dataMap = new HashMap<String, Object>();
				dataMap.put("dingdanHao", vcodeid);
				dataMap.put("time", sdf.format(date));
				if(signaltype == 2){//订单验证
					dataMap.put("dingdanType", 0);
					final JSONObject dietSeat = attrInfo.getJSONObject("dietSeat");
					dataMap.put("state", "已下单");
					dataMap.put("zuowei", dietSeat.getString("seatno"));
					dataMap.put("price", dietSeat.getDouble("payamount"));
					// When isorder is 1, dishDetail is read from the record itself rather than
					// from dietSeat. In every other case an empty list is stored, so the adapter
					// always finds a dishData list.
					int isorder = dietSeat.getInt("isorder");
					List<Map<String, Object>> menuData = new ArrayList<Map<String, Object>>();
					if(isorder == 1){
						final JSONArray dishDetail = attrInfo.getJSONArray("dishDetail");
						for(int j=0;j<dishDetail.length();j++){
							final JSONObject order = dishDetail.getJSONObject(j);
							Map<String, Object> map = new HashMap<String, Object>();
							map.put("foodname", order.getString("dishesname"));
							map.put("foodnum", order.getString("scount"));
							menuData.add(map);
						}
						dataMap.put("dishData", menuData);						
					}
					else{
						dataMap.put("dishData", menuData);
					}
				}
				else if (signaltype == 3){	//团购验证
					dataMap.put("dingdanType", 1);
					final JSONObject groupbuy = attrInfo.getJSONObject("groupbuy");
					dataMap.put("tuangouName", groupbuy.getString("grouponname"));
					dataMap.put("tuangouPrice",groupbuy.getDouble("groupbuyprice"));
				}
				data.add(dataMap);
			}
			// Appended before the size check, so an empty page adds nothing.
			data1.addAll(data);
			// For example, a pull-up to pageNo 3 that returns no rows sets isBottom, shows a toast
			// and leaves the adapter as it is.
			if(data.size()==0){
				isBottom = true;
			}
			else{
				isBottom = false;
			}
							
			if(isBottom==true){
				Toast.makeText(getActivity(), "没有更多内容了", Toast.LENGTH_SHORT).show();
			}else{
				// Page 0 attaches the adapter again, which covers the first load and every reload
				// after data1 was cleared. Later pages only notify it.
				if(pageNo == 0){
					lvShow.setAdapter(adapter1);
				}else{
					adapter1.notifyDataSetChanged();
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
			break;
		}
	};
};		
	
	@Override
	public void onClick(View v) {
		// Today and yesterday set time and reload at once. The other-day button only opens the
		// calendar, and the reload happens in onDateSelected.
		switch(v.getId()){
		case R.id.btn_today:
			yesterdayButton.setBackgroundDrawable(unselectDrawable);
			otherdayButton.setBackgroundDrawable(unselectDrawable);
			yesterdayButton.setTextColor(unselectColor);
			otherdayButton.setTextColor(unselectColor);
			otherdayButton.setText("其他日期");
			
			todayButton.setTextColor(selectColor);
			todayButton.setBackgroundDrawable(selectDrawable);
			
			// The today and yesterday values are formatted as yyyy-MM-dd, like dates picked from
			// the calendar, which use sdf.
			Calendar cal = Calendar.getInstance();			
			SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");//设置日期格式
			time = df.format(cal.getTime());
			// Clearing and notifying before the request makes the old day's rows disappear
			// straight away. pageNo is reset so that the first page is requested.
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
			// Calendar.add rolls across month and year ends; on 1 March, for example, it gives the
			// last day of February.
			cal1.add(Calendar.DATE, -1);
			SimpleDateFormat df1 = new SimpleDateFormat("yyyy-MM-dd");//设置日期格式
			time = df1.format(cal1.getTime());
			data1.clear();
			adapter1.notifyDataSetChanged();
			pageNo = 0;
			getInfo();
			
			break;
		case R.id.btn_otherday:			
			showCalendarPopupWindow();
			break;
		}	
	}
	
	@SuppressWarnings("deprecation")
	private void showCalendarPopupWindow() {
		// A new window is made on every open, but it wraps the same popCalendarView.
		popupCalendar = new PopupWindow(popCalendarView, ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		popupCalendar.setFocusable(true);
		ColorDrawable dw = new ColorDrawable(0xA0000000);
		popupCalendar.setBackgroundDrawable(dw);

		WindowManager.LayoutParams lp = getActivity().getWindow().getAttributes(); 
		// Dims the activity window while the popup is shown; onDismiss below sets alpha back to
		// 1.0.
		lp.alpha = 0.7f; 
		getActivity().getWindow().setAttributes(lp); 

		// todayButton only supplies the window token; the popup sits at the bottom of the screen.
		popupCalendar.showAtLocation(todayButton, Gravity.BOTTOM, 0, 0);
		popupCalendar.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@SuppressWarnings("deprecation")
			@Override
			public void onDismiss() {
				WindowManager.LayoutParams lp = getActivity().getWindow().getAttributes(); 
				lp.alpha = 1.0f; 
				getActivity().getWindow().setAttributes(lp); 
			}
		});
	}
	
	private void initEvent() {
		calendar.setOnDateSelectedListener(new CalendarView.OnDateSelectedListener() {

			@Override
			public void onDateUnselected(Date date) {
			}

			@Override
			public void onDateSelected(Date date) {		
				// Dates after the present moment are refused with a toast, and the popup stays
				// open. A date picked for today is at midnight, so it passes.
				if(date.getTime()>new Date().getTime()){
					Toast.makeText(getActivity(), getResources().getString(R.string.date_laterthan_today), Toast.LENGTH_SHORT).show();
				}else{
					timeString = sdf.format(date);
					todayButton.setBackgroundDrawable(unselectDrawable);
					yesterdayButton.setBackgroundDrawable(unselectDrawable);
					todayButton.setTextColor(unselectColor);
					yesterdayButton.setTextColor(unselectColor);
					
					otherdayButton.setTextColor(selectColor);
					otherdayButton.setBackgroundDrawable(selectDrawable);	
					// The chosen day becomes the label of the other-day button; the today and
					// yesterday handlers put the default label back.
					otherdayButton.setText(timeString);
					
					time = timeString;
					data1.clear();
					adapter1.notifyDataSetChanged();
					pageNo = 0;
					getInfo();
					// Dismissed only after the request is queued, which also brings the window dim
					// back through onDismiss.
					popupCalendar.dismiss();
				}
			}

		});
		// Every month switch in the calendar starts a new GetCalendarsOfMonthTask for that month.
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
		Date now = Calendar.getInstance().getTime();
		new GetCalendarsOfMonthTask(now).execute();
	}

	private List<List<Calendar>> getCalendarsOfMonth(String year, String month) {
		List<List<Calendar>> data = new ArrayList<List<Calendar>>();// 储存2个列表
		int yearI = Integer.parseInt(year);
		int monthI = Integer.parseInt(month) - 1;// 月份从0开始
		List<Calendar> list1 = new ArrayList<Calendar>();
		for (int i = 0; i < 15; i++) {
			// 在该月中任意设置15个日期
			int day = new Random().nextInt(30) + 1;
			Calendar cal = Calendar.getInstance();
			cal.set(yearI, monthI, day, 0, 0, 0);
			list1.add(cal);
		}
		// 扔进储存列表中
		data.add(list1);

		List<Calendar> list2 = new ArrayList<Calendar>();
		for (int i = 0; i < 21; i++) {
			// 在该月中任意设置21个日期
			int day = new Random().nextInt(30) + 1;
			Calendar cal = Calendar.getInstance();
			cal.set(yearI, monthI, day, 0, 0, 0);
			list2.add(cal);
		}
		// 扔进储存列表中
		data.add(list2);
		return data;
	}
	
	class GetCalendarsOfMonthTask extends AsyncTask<Object, Object, String> {
		List<List<Calendar>> calsList;
		Date dateOfMonth;

		public GetCalendarsOfMonthTask(Date dateOfMonth) {
			this.dateOfMonth = dateOfMonth;
		}

		@Override
		protected String doInBackground(Object... p) {
			Calendar cal = Calendar.getInstance();
			// The month from Calendar is zero-based and is sent as a one-based string, which
			// getCalendarsOfMonth turns back: March gives MONTH 2, then "3", then 2.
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
	 * Pull-up handler. onRefreshComplete is called as soon as the request is queued, not when the
	 * response arrives.
	 */
	private class GetBottomDataTask extends AsyncTask<Void, Void, String[]> {
		@Override
		protected String[] doInBackground(Void... params) {
			return null;
		}

		@Override
		protected void onPostExecute(String[] result) {
			// Example: with isBottom false and pageNo 2, page 3 is requested. If that fails, the
			// error listener sets pageNo back to 2.
			if (!isBottom) 
			{
				pageNo++;
				getInfo();
			}			
			//调用onRefreshComplete函数，结束刷新状态
			mPullRefreshListView.onRefreshComplete();
			super.onPostExecute(result);
		}
	}
	
	/**
	 * Pull-down handler. It keeps the current day filter and reloads from page 0, clearing
	 * isBottom first so that pull-up works again.
	 */
	private class GetHeaderDataTask extends AsyncTask<Void, Void, String[]> {
			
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
			//调用onRefreshComplete函数，结束刷新状态
			mPullRefreshListView.onRefreshComplete();
				 
			super.onPostExecute(result);
		}
	}

	/**
	 * Reads data1 directly, so any change to data1 must be followed by a notify or a fresh
	 * setAdapter.
	 */
	public class MyAdapter1 extends BaseAdapter {
		private LayoutInflater inflater;

		public MyAdapter1(Context context) {
			inflater = LayoutInflater.from(context);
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
			ViewHolder1 holder = null;
			if (convertView == null) {
				holder = new ViewHolder1();
				convertView = inflater.inflate(R.layout.item_dingdangl, null);
				holder.dingdanType = (ImageView) convertView.findViewById(R.id.dingdan_type_img);//订单类型-图标
				holder.dingdanTypeTextView = (TextView)convertView.findViewById(R.id.dingdan_type);//订单类型
				holder.dingdanHao = (TextView) convertView.findViewById(R.id.dingdan_hao);//序列号
				holder.dingdanTime = (TextView) convertView.findViewById(R.id.dingdan_time);//时间			
				holder.dingdanZuowei = (TextView) convertView.findViewById(R.id.dingdan_zuoweihao);//数量（份数或者座位号）
				holder.dingdanPrice = (TextView) convertView.findViewById(R.id.dingdan_price);//价格
				holder.menuListView = (ListView) convertView.findViewById(R.id.menu);//菜单
				holder.tuangouNameTextView = (TextView)convertView.findViewById(R.id.tuangou_name);//团购名称
				holder.tuangouPriceTextView = (TextView)convertView.findViewById(R.id.tuangou_price);//团购价格
				holder.maidanTextView = (TextView) convertView.findViewById(R.id.maidan_text);//卖单备注 
				holder.waimaiNum = (TextView) convertView.findViewById(R.id.waimai_num);//外卖数字
				holder.zuoweiView = convertView.findViewById(R.id.zuowei_view);//座位号--整行
				holder.tuangouView = convertView.findViewById(R.id.tuangou_view);//团购--整行
				holder.maidanView = convertView.findViewById(R.id.maidan_view);//卖单--整行
				holder.totalView = convertView.findViewById(R.id.total_view);//合计--整行
				holder.hengxianTextView = (TextView)convertView.findViewById(R.id.hengxian);//菜单--灰色横线
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder1) convertView.getTag();
			}	
			Map<String, Object> data = data1.get(position);
			// dingdanType picks both the icon from dingdanDrawables and which sections of the row
			// are shown.
			int type = (Integer)data.get("dingdanType");
			holder.dingdanType.setImageDrawable(dingdanDrawables[type]);
			holder.dingdanHao.setText(data.get("dingdanHao").toString());
			holder.dingdanTime.setText(data.get("time").toString());
			// Each branch sets the visibility of every section it relies on, because a recycled
			// view may still show the sections of a row of the other type.
			if(type == 0){//订单
				holder.tuangouView.setVisibility(View.GONE);
				holder.maidanView.setVisibility(View.GONE);		
				holder.hengxianTextView.setVisibility(View.VISIBLE);
				holder.menuListView.setVisibility(View.VISIBLE);
				holder.totalView.setVisibility(View.VISIBLE);	
				holder.zuoweiView.setVisibility(View.VISIBLE);
				holder.dingdanTypeTextView.setText(data.get("state").toString());
				holder.dingdanZuowei.setText(data.get("zuowei").toString());
				holder.dingdanPrice.setText(data.get("price").toString());
				List<Map<String, Object>> menuData = (List<Map<String, Object>>) data.get("dishData");
				
				//加载菜单
				data3 = menuData;
				// A new adapter is made for each bind with this row's own dish list. The height
				// fix runs after setAdapter so that it works on these dishes.
				MyAdapter3 adapter3 = new MyAdapter3(getActivity(), data3);
				holder.menuListView.setAdapter(adapter3);
				ListViewUtil.fixListViewHeight(holder.menuListView);
			}
			else if(type == 1){//团购				
				holder.tuangouView.setVisibility(View.VISIBLE);
				holder.hengxianTextView.setVisibility(View.GONE);
				holder.menuListView.setVisibility(View.GONE);	
				holder.totalView.setVisibility(View.GONE);
				holder.maidanView.setVisibility(View.GONE);
				holder.zuoweiView.setVisibility(View.GONE);
				holder.tuangouNameTextView.setText(data.get("tuangouName").toString());
				holder.tuangouPriceTextView.setText(data.get("tuangouPrice").toString());
			}			
			return convertView;
		}
	}

	/**
	 * Stored in the row view's tag, so the lookups above run only when a row is first inflated.
	 */
	public class ViewHolder1 {
		public ImageView dingdanType;
		public TextView dingdanTypeTextView;
		public TextView dingdanHao;
		public TextView dingdanTime;
		public TextView dingdanZuowei;
		public TextView dingdanPrice;		
		public ListView menuListView;
		public TextView tuangouNameTextView;
		public TextView tuangouPriceTextView;
		public TextView maidanTextView;
		public TextView waimaiNum;
		public View zuoweiView;
		public View tuangouView;
		public View maidanView;
		public View totalView;
		public TextView hengxianTextView;
	}
	/**
	 * Adapter for the dishes of a single order. It reads the row's own list, given at construction.
	 */
	public class MyAdapter3 extends BaseAdapter {
		private LayoutInflater inflater;
		/**
		 * Holds the list passed to the constructor; getCount and getView read it directly.
		 */
		private List<Map<String, Object>> data;

		public MyAdapter3(Context context, List<Map<String, Object>> data) {
			inflater = LayoutInflater.from(context);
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
		public View getView(int position, View convertView, ViewGroup parent) {

			ViewHolder3 holder = null;
			if (convertView == null) {

				holder = new ViewHolder3();
				convertView = inflater.inflate(R.layout.item_menu, null);
				holder.foodname = (TextView) convertView.findViewById(R.id.food_name);
				holder.foodnum = (TextView) convertView.findViewById(R.id.food_num);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder3) convertView.getTag();
			}

			// foodname and foodnum are stored as strings by the response handler.
			Map<String, Object> map = data.get(position);
			holder.foodname.setText(map.get("foodname").toString());
			holder.foodnum.setText(map.get("foodnum").toString());

			return convertView;
		}
	}
	public class ViewHolder3 {
		public TextView foodname;
		public TextView foodnum;
	}
}
