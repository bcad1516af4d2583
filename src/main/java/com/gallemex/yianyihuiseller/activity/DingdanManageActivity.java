/*
 * Lists a shop's orders of the one order type passed in the intent, filtered by a day, an optional
 * order number and an order state, and loads them 10 rows per page. Each filter change, search or
 * pull-down resets the paging state, clears data1 and calls getInfo. getInfo posts the filters as
 * JSON through the shared Volley queue, stores the reply in jsonObject and signals mHandler with
 * message 0. The handler then rebuilds the state choices in data4, parses the order rows for the
 * "orderType" code into data1, and binds them to MyAdapter4 for code "4" or to MyAdapter1
 * otherwise. The type and state headers share one popup list, and popFlag records which one is
 * open.
 */
package com.gallemex.yianyihuiseller.activity;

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
import android.widget.ListView;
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
import com.gallemex.yianyihuiseller.base.BaseActivity;
import com.gallemex.yianyihuiseller.base.LoginUser;
import com.gallemex.yianyihuiseller.util.KeyBoardUtil;
import com.gallemex.yianyihuiseller.util.ListViewUtil;
import com.gallemex.yianyihuiseller.view.EdittextUtil;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.mining.app.zxing.view.BackgroundDarkPopupWindow;
import com.squareup.timessquare.CalendarView;
import com.squareup.timessquare.CalendarView.OnDateSelectedListener;
import com.squareup.timessquare.CalendarView.OnMonthChangedListener;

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
 * The search button, the three filter headers and this activity's own dispatchTouchEvent all route
 * through this class, so the activity is the single click listener for the header row.
 */
public class DingdanManageActivity extends BaseActivity implements OnClickListener {
	
	private TextView titleTextView;
	private TextView typeTextView,timeTextView,stateTextView;//主界面的三个textView
	private ImageView typeImageView,timeImageView,stateImageView;
	private EditText dingdanhaoEditText;
	/**
	 * typeInt and stateInt hold the "index" of the last type and state picked in the popup. A
	 * stateInt of 0, the default, means no state filter in getInfo.
	 */
	private int typeInt=0,stateInt;	
	private Button searchButton;
	
	private Drawable []drawables;
	private Drawable []typedrawables;
	private Drawable []statedrawables;
	private Drawable []dingdanDrawables;
	
	private View popView;
	private ListView popListView;
	private View typeView,timeView,stateView;
	private View ancherView;
	private BackgroundDarkPopupWindow popupWindow;
	
	/**
	 * The "orderType" extra, compared against "1" to "4" to choose the JSON array to parse and the
	 * adapter to use. equals is called on it directly, so it must be present in the intent.
	 */
	String stringExtrafortype;
	
	private PullToRefreshListView mPullRefreshListView;
	private ListView lvShow = null;
	
	private SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
	/**
	 * Rows of the main list. It is shared by MyAdapter1 and MyAdapter4, and cleared on every reset
	 * before page 0 is fetched again.
	 */
	private List<Map<String, Object>> data1 = new ArrayList<Map<String,Object>>();
	/**
	 * Rows of the shared popup list, refilled each time the type or state header opens.
	 */
	private List<Map<String, Object>> data2 = new ArrayList<Map<String,Object>>();
	/**
	 * Dish lines of the row most recently bound by MyAdapter1; it is reassigned on each bind, not
	 * kept per row.
	 */
	private List<Map<String, Object>> data3 = new ArrayList<Map<String,Object>>();
	private List<Map<String, Object>> data4 = new ArrayList<Map<String,Object>>();	//后台返回的订单状态，点击状态时复制到data2
	
	private MyAdapter1 adapter1;
	private MyAdapter4 adapter4;
	
	private String[]stateStringArr;
	private String[]typeStringArr;
	private String[]stringArr;
	
	/**
	 * Zero-based page sent to the server. It is reset to 0 on every new query and raised by one on
	 * each pull-up while more pages remain.
	 */
	private int pageNo=0;
	/**
	 * Set once a page comes back with no rows. While it is true, pull-up neither advances pageNo
	 * nor sends a request.
	 */
	private Boolean isBottom = false;
	private String stateString;
	private String typeString;
	private String timeString;
	
	private SimpleDateFormat sdf1 = new SimpleDateFormat("HH:mm:ss");

	/**
	 * Latest server reply, handed from the Volley listener to mHandler through this field rather
	 * than inside the Message.
	 */
	private JSONObject jsonObject;
	
	private CalendarView calendar;
	private View popCalendarView;
	private PopupWindow popupCalendar;
	
	/**
	 * Trimmed text of the order-number box, read again on each getInfo call.
	 */
	private String orderNo = "";
	private int popFlag;	//标记是type的pop还是state的pop，两个pop共用同一个popView，用不同的数据集
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_dingdanmanage);
		// The "type" extra is shown both as the screen title and as the type header's label.
		typeString = getIntent().getStringExtra("type");
		stringExtrafortype=getIntent().getStringExtra("orderType");
		// The date filter starts as today in yyyy-MM-dd form, so the first request asks for
		// today's orders.
		timeString = sdf.format(new Date()); //获取当前时间
		titleTextView=(TextView) findViewById(R.id.title);
		titleTextView.setText(typeString);
		//初始化控件
		initView();
		//初始化事件
		initEvent();
		
		// First load: page 0 with no state filter and whatever the order-number box holds, which
		// is empty at this point.
		getInfo();
		
	}
	
	private void initView() {
		
		//初始化popCalendar布局
		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// The calendar and the type/state popup views are inflated once here and reused by every
		// popup window created later.
		popCalendarView = inflater.inflate(R.layout.pop_calendar, null);
		calendar = (CalendarView) popCalendarView.findViewById(R.id.calendar);
		
		//初始化popupWindow界面
		popView = inflater.inflate(R.layout.popupwindow_dingdangl, null);
		popListView = (ListView) popView.findViewById(R.id.pop_dingdangl_listview);
		
		Resources resources = getResources();	 
		// Five type icons, one for each of the five type rows built in onClick.
		typedrawables=new Drawable[]{
				resources.getDrawable(R.drawable.quanbu),
				resources.getDrawable(R.drawable.dingzuo),
				resources.getDrawable(R.drawable.waimai),
				resources.getDrawable(R.drawable.tuangou),
				resources.getDrawable(R.drawable.maidan),

		};
		
		statedrawables = new Drawable[]{
				resources.getDrawable(R.drawable.zhuangtai),
				resources.getDrawable(R.drawable.xiadan),
				resources.getDrawable(R.drawable.wancheng),
		};
		// The type array must hold at least five entries, because onClick reads indexes 0 to 4.
		typeStringArr = resources.getStringArray(R.array.dingdantype);
		stateStringArr = resources.getStringArray(R.array.dingdanstate);
		
		adapter1 = new MyAdapter1(this);
		adapter4 = new MyAdapter4(this);
		Drawable drawable1 = getResources().getDrawable(R.drawable.ding);
		Drawable drawable2 = getResources().getDrawable(R.drawable.wai);
		Drawable drawable3 = getResources().getDrawable(R.drawable.tuan);
		Drawable drawable4 = getResources().getDrawable(R.drawable.mai);
		
		// Indexed by a row's dingdanType minus 1, so type 1 takes the first icon and type 4 the
		// last.
		dingdanDrawables = new Drawable[]{drawable1,drawable2,drawable3,drawable4};
		
		mPullRefreshListView = (PullToRefreshListView) findViewById(R.id.pull_refresh_list);
		//定义上拉刷新和下拉加载时的文字描述
		mPullRefreshListView.getLoadingLayoutProxy(true, false).setLastUpdatedLabel("下拉刷新");
		mPullRefreshListView.getLoadingLayoutProxy(true, false).setPullLabel("");
		mPullRefreshListView.getLoadingLayoutProxy(true, false).setRefreshingLabel("正在刷新");
		mPullRefreshListView.getLoadingLayoutProxy(true, false).setReleaseLabel("放开以刷新");
		
		mPullRefreshListView.getLoadingLayoutProxy(false, true).setLastUpdatedLabel("上拉加载");
		mPullRefreshListView.getLoadingLayoutProxy(false, true).setPullLabel("");
		mPullRefreshListView.getLoadingLayoutProxy(false, true).setRefreshingLabel("正在加载...");
		mPullRefreshListView.getLoadingLayoutProxy(false, true).setReleaseLabel("放开以加载");
		
		mPullRefreshListView.setOnRefreshListener(new OnRefreshListener<ListView>() {

			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				// isHeaderShown tells a pull-down, which restarts from page 0, from a pull-up,
				// which asks for the next page.
				if (refreshView.isHeaderShown()) {
					// 下拉刷新
					new GetHeaderDataTask().execute();
				} else {
					// 上拉加载更多
					new GetBottomDataTask().execute();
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

		// Passes the order-number box to EdittextUtil.enterHidden.
		EdittextUtil.enterHidden(this, dingdanhaoEditText);
		
		// The search button is visible only while the box holds non-blank text, so an explicit
		// search always carries an order number. Other reloads still send whatever the box holds,
		// blank included.
		dingdanhaoEditText.addTextChangedListener(new TextWatcher(){ 
		    public void afterTextChanged(Editable arg0) {
		    	if (arg0.toString().trim().equals("")) {
					searchButton.setVisibility(View.GONE);
				}else {
					searchButton.setVisibility(View.VISIBLE);
				}
		    } 

		    public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) { 
		    } 

		    public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
		    } 
		});
		
		// The header labels start from the intent's type text and today's date.
		typeTextView.setText(typeString);
		timeTextView.setText(timeString);
		
		typeView.setOnClickListener(this);
		timeView.setOnClickListener(this);
		stateView.setOnClickListener(this);
		
		searchButton.setOnClickListener(this);
	}
	
	private void initEvent(){
		calendar.setOnDateSelectedListener(new OnDateSelectedListener() {

			@Override
			public void onDateUnselected(Date date) {
			}

			@Override
			public void onDateSelected(Date date) {
				// A day counts as later than now if its timestamp is after the current moment.
				// Today's date, carried at midnight, is earlier than now and is accepted;
				// tomorrow's is rejected with a toast and the calendar stays open.
				if (date.getTime() > new Date().getTime()) {
					Toast.makeText(getApplicationContext(), getResources().getString(R.string.date_laterthan_today), Toast.LENGTH_SHORT).show();
				}else {
					// The chosen day replaces the date filter before the reset, so the new request
					// already carries it.
					timeString = sdf.format(date);
					timeTextView.setText(timeString);
					
					popupCalendar.dismiss();
					
					// Reset order: isBottom is cleared so paging works again, the list is emptied
					// and redrawn, then page 0 is requested. A stale isBottom would block pull-up
					// on the new query.
					isBottom = false;
					data1.clear();
					(stringExtrafortype.equals("4") ? adapter4 : adapter1).notifyDataSetChanged();
					pageNo = 0;

					getInfo();
				}
			}
		});

		calendar.setOnMonthChangedListener(new OnMonthChangedListener() {

			@Override
			public void onChangedToPreMonth(Date dateOfMonth) {
				// Both month arrows start a new GetCalendarsOfMonthTask for the month now on
				// screen.
				new GetCalendarsOfMonthTask(dateOfMonth).execute();	
			}
			
			@Override
			public void onChangedToNextMonth(Date dateOfMonth) {
				new GetCalendarsOfMonthTask(dateOfMonth).execute();
			}
		});
		
		// Runs once for the current month when the screen opens.
		new GetCalendarsOfMonthTask(Calendar.getInstance().getTime()).execute();
		
	}
	
	@Override
	public void onClick(View arg0) {
		switch (arg0.getId()) {
		case R.id.btn_search:  //点击搜索按钮
			// Searching with a new order number runs the same reset as a date change and starts
			// again at page 0.
			isBottom = false;
			data1.clear();
			(stringExtrafortype.equals("4") ? adapter4 : adapter1).notifyDataSetChanged();
			pageNo = 0;
			getInfo();
			break;
		case R.id.type: //点击订单类型
			// popFlag only goes back to 0 when a popup is dismissed, so tapping the header of a
			// popup that is already open does nothing.
			if (popFlag != 1) {
				popFlag = 1;
				// drawables is swapped together with stringArr, but MyAdapter2 draws only the
				// "name" text of each row.
				drawables = typedrawables;	//设置type的图片组，也就是设置item中的ImageView的图片组，目前数据集和图片组无关
				stringArr = typeStringArr;
				data2.clear();
				// Builds five rows with index 0 to 4 from the type array. Picking one only changes
				// the label and typeInt; it does not start a new request.
				for(int i=0; i< 5; i++){
					Map<String, Object> map = new HashMap<String, Object>();
					map.put("index", i); // 使用这个index存储状态，不要用index来显示，有效、订座、外卖...
					map.put("name", stringArr[i]);
					data2.add(map);
				}
				MyAdapter2 adapter2 = new MyAdapter2(this);
				popListView.setAdapter(adapter2);
				
				showPopupWindow();
			}
			break;
		case R.id.state: //点击订单状态
			if (popFlag != 3) {
				popFlag = 3;
				drawables = statedrawables;
				data2.clear();
				// State choices are copied from data4, filled by the last reply. Before any reply
				// has arrived the popup opens empty.
				data2.addAll(data4);
				popListView.setAdapter(new MyAdapter2(this));
				showPopupWindow();
			}
			break;
		case R.id.time: //点击日期
			if (popFlag != 2) {
				popFlag = 2;
				// popFlag 2 marks the calendar as open, and its dismiss listener resets it to 0.
				showCalendarPopupWindow();
			}
			
			break;
		default:
			break;
		}
	}
	
	/**
	 * The fields read here (type code, order-number box, timeString, stateInt, pageNo) must be set
	 * before the call, which is why every reset assigns them first.
	 */
	private void getInfo() {
		//调接口获取值
		try {
			final JSONObject object=new JSONObject();
			// Keys such as "shopdId" are sent exactly as written.
			object.put("shopdId", LoginUser.getUserId());
			object.put("orderType", stringExtrafortype);  
			orderNo = dingdanhaoEditText.getText().toString().trim();
			object.put("orderNo", orderNo);    
			object.put("dateTime", timeString);		// 根据日期和pageNo pageSize获取相应的数据
			// State 0 is sent as an empty "orderState" string instead of "0", so the request
			// carries no state filter.
			if (stateInt==0) {
				object.put("orderState", "");
			}else{
				object.put("orderState", String.valueOf(stateInt));
			}
			// Paging values go out as strings. For example, after two pull-ups pageNo is 2, and
			// the request carries "2" with page size "10", the third group of ten.
			object.put("pageNo", String.valueOf(pageNo));
			object.put("pageSize","10");
			// POST with the JSON object as the body; the listener runs on the main thread.
			JsonObjectRequest jsonRequest = new JsonObjectRequest(Method.POST,
					"https://www.service-host.example/yayhservice/myMangerController/myOrderInfo", object, new Response.Listener<JSONObject>() {
						@Override
						public void onResponse(JSONObject response) {
							// A null reply is ignored. Otherwise the reply is stored in jsonObject
							// and message 0 tells mHandler to parse it.
							if (response != null) {
								jsonObject = response;
								Message message = new Message();
								message.what = 0;
								mHandler.sendMessage(message);
							}
						}
					}, new Response.ErrorListener() {
						// Network and server errors are dropped: data1 stays as it was and no
						// message is sent.
						@Override
						public void onErrorResponse(VolleyError error) {
							
						}
					}) { };
			// Requests go through the application-wide queue held in MyApplication.
			MyApplication.queues.add(jsonRequest);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	/** 在这里获取到后台的json信息，然后处理后设置到list
	 *  其中data1对应主页面，data2对应popupwindow
	 */
	private Handler mHandler = new Handler() {
		// Runs on the main thread. Only message 0, sent by getInfo's listener, is handled, and it
		// always reads the reply last stored in jsonObject.
		public void handleMessage(android.os.Message msg) {
			if (msg.what == 0) {
				try {
					// The state choices are rebuilt from every response into data4, which the
					// state header copies into data2 when it opens its popup. A stateValue that is
					// missing or not an int becomes index 0, which getInfo sends as no state filter.
					data4.clear();
					// A reply without data.orderState throws here; data4 then stays empty, but the
					// order rows below are still parsed.
					JSONArray stateArray = jsonObject.getJSONObject("data").getJSONArray("orderState");
					for (int i = 0; i < stateArray.length(); i++) {
						JSONObject stateObject = stateArray.getJSONObject(i);
						Map<String, Object> map = new HashMap<String, Object>();
						try {
							// getInt also accepts a numeric string. Any other failure falls back
							// to 0, as the comment above explains.
							int index = stateObject.getInt("stateValue");
							map.put("index", index);
						} catch (Exception e) {
							map.put("index", 0);
							e.printStackTrace();
						}
						map.put("name", stateObject.getString("stateName"));
						
						data4.add(map);
					}
				} catch (JSONException e1) {
					e1.printStackTrace();
				}
				
				// Code "1" reads "takeoutSummary" and produces rows of dingdanType 2, which
				// MyAdapter1 draws without the seat block.
				if (stringExtrafortype.equals("1")) {
					try {
						List<Map<String, Object>> data = new ArrayList<Map<String,Object>>();
						JSONObject jsonObject2 = jsonObject.getJSONObject("data");
						JSONArray jsonArray2 = jsonObject2.getJSONArray("takeoutSummary");
						// stateName is declared outside the loop, so each order's state text is
						// set from its orderstate code 1 to 5 inside the loop.
						String stateName=null;
						for (int i = 0; i < jsonArray2.length(); i++) {
							JSONObject jsonObject3 = jsonArray2.getJSONObject(i);
							String tradeid = jsonObject3.getString("tradeid");
							// createtime is read as milliseconds for java.util.Date, and only its
							// HH:mm:ss part is shown, because the date is already fixed by the
							// filter.
							long createtime = jsonObject3.getLong("createtime");
							int orderstate = jsonObject3.getInt("orderstate");
							if(orderstate==1){
								stateName="已付款接单";
							}else if(orderstate==2){
								stateName="已接单";
							}else if(orderstate==3){
								stateName="配送中";
							}else if(orderstate==4){
								stateName="已送达待评价";
							}else if(orderstate==5){
								stateName="已评价";
							}
							double totalcashprice = jsonObject3.getDouble("totalcashprice");
							Map<String, Object> map = new HashMap<String, Object>();
							map.put("dingdanHao", tradeid);
							Date date=new Date(createtime);
							map.put("time", sdf1.format(date));
							map.put("state", stateName);
							map.put("dingdanType", 2);
				
							// The price is the raw double after a yuan sign; for example 25.5
							// becomes "￥25.5" and 30 becomes "￥30.0".
							map.put("price", "￥" + totalcashprice);
							// Each order gets its own dish list of foodname and foodnum maps,
							// stored in the row under "data" for MyAdapter3.
							List<Map<String, Object>> data3 = new ArrayList<Map<String,Object>>();
							
							JSONArray jsonArray3 = jsonObject3.getJSONArray("dishDetail");
							for (int j = 0; j < jsonArray3.length(); j++) {
								JSONObject jsonObject4 = jsonArray3.getJSONObject(j);
								Map<String, Object> map2 = new HashMap<String, Object>();
								map2.put("foodname", jsonObject4.getString("dishesname"));
								map2.put("foodnum", jsonObject4.getInt("scount"));
								data3.add(map2);
							}
							// diancanNum counts dish lines, not servings: two dishes with scount 3
							// and 1 give 2.
							map.put("diancanNum", data3.size());
							map.put("data", data3);
							
							data.add(map);
						}
						
						// New rows are appended to what earlier pages already loaded, before the
						// empty check.
						data1.addAll(data);
					
						// An empty page marks the end. isBottom also stays true until the next
						// reset, so later replies only show the toast.
						if (data.size() == 0) {
							isBottom = true; // 没有记录了
						}
						if (isBottom) {
							Toast.makeText(getApplicationContext(), "没有更多内容了", Toast.LENGTH_SHORT).show();
						}else {
							// Page 0 binds the adapter to the list afresh; later pages only tell
							// the bound adapter that rows were appended.
							if (pageNo == 0) {		//当查询第一页时。刷新数据集
								lvShow.setAdapter(adapter1);
							}else {
								adapter1.notifyDataSetChanged();
							}
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				} else if(stringExtrafortype.equals("2")){
					try {
						List<Map<String, Object>> data = new ArrayList<Map<String,Object>>();
						JSONObject jsonObject2 = jsonObject.getJSONObject("data");
						JSONArray jsonArray2 = jsonObject2.getJSONArray("seatSummary");
						for (int i = 0; i < jsonArray2.length(); i++) {
							JSONObject jsonObject3 = jsonArray2.getJSONObject(i);
							String seatno = jsonObject3.getString("seatno");
							long createtime = jsonObject3.getLong("createtime");
							String tradeid = jsonObject3.getString("tradeid");
							double totalcashprice = jsonObject3.getDouble("totalcashprice");
							int orderstate = jsonObject3.getInt("orderstate");
							String stateName=null;
							// Seat orders have their own state codes 1 to 3, with different
							// wording from takeout.
							if(orderstate==1){
								stateName="已付款";
							}else if(orderstate==2){
								stateName="已完成待评价";
							}else if(orderstate==3){
								stateName="已评价";
							}
							
							Map<String, Object> map = new HashMap<String, Object>();
							map.put("dingdanType",1);
							map.put("zuowei", seatno);
							map.put("state", stateName);
							map.put("dingdanHao", tradeid);
							Date date=new Date(createtime);
							map.put("time", sdf1.format(date));
							map.put("price", "￥" + totalcashprice);
							List<Map<String, Object>> data31 = new ArrayList<Map<String,Object>>();
							
							JSONArray jsonArray3 = jsonObject3.getJSONArray("dishDetail");
							for (int j = 0; j < jsonArray3.length(); j++) {
								JSONObject jsonObject4 = jsonArray3.getJSONObject(j);
								jsonObject4.getString("dishesname");
								jsonObject4.getInt("scount");
								Map<String, Object> map2 = new HashMap<String, Object>();
								map2.put("foodname", jsonObject4.getString("dishesname"));
								map2.put("foodnum", jsonObject4.getInt("scount"));
								data31.add(map2);
							}
							map.put("diancanNum", data31.size());
							map.put("data", data31);
							
							data.add(map);
						}
						
						data1.addAll(data);
					
						if (data.size() == 0) {
							isBottom = true; // 没有记录了
						}
						
						if (isBottom) {
							Toast.makeText(getApplicationContext(), "没有更多内容了", Toast.LENGTH_SHORT).show();
						}else {
							if (pageNo == 0) {
								lvShow.setAdapter(adapter1);
							}else {
								adapter1.notifyDataSetChanged();
							}
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}else if(stringExtrafortype.equals("3")){
					try {
						List<Map<String, Object>> data = new ArrayList<Map<String,Object>>();
						JSONObject jsonObject2 = jsonObject.getJSONObject("data");
						JSONArray jsonArray2 = jsonObject2.getJSONArray("groupbuySummary");
						for (int i = 0; i < jsonArray2.length(); i++) {
							JSONObject jsonObject3 = jsonArray2.getJSONObject(i);
							long createtime = jsonObject3.getLong("createtime");
							double payamount = jsonObject3.getDouble("payamount");
							String grouponname = jsonObject3.getString("grouponname");
							// Here tradeid is read as an int, so the row holds an Integer, which
							// MyAdapter1 shows through toString.
							int tradeid = jsonObject3.getInt("tradeid");
							int orderstatus = jsonObject3.getInt("orderstatus");
							String stateName=null;
							if(orderstatus==1){
								stateName="已付款";
							}else if(orderstatus==2){
								stateName="已消费待评价";
							}else if(orderstatus==3){
								stateName="已评价";
							}
							
							Map<String, Object> map = new HashMap<String, Object>();
							map.put("dingdanType", 3);
							map.put("dingdanHao", tradeid);
							Date date=new Date(createtime);
							map.put("time", sdf1.format(date));
							// The price text is built ready for display; for example payamount 12
							// gives "购买价：  ￥12.0".
							map.put("tuangouPrice", "购买价："+"  ￥"+payamount);
							map.put("tuangouName", grouponname);
							map.put("state", stateName);
							data.add(map);
						}
						
						data1.addAll(data);

						if (data.size() == 0) {
							isBottom = true; // 没有记录了
						}

						if (isBottom) {
							Toast.makeText(getApplicationContext(), "没有更多内容了", Toast.LENGTH_SHORT).show();
						}else {
							if (pageNo == 0) {
								lvShow.setAdapter(adapter1);
							}else {
								adapter1.notifyDataSetChanged();
							}
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}else if (stringExtrafortype.equals("4")) {
					try {
						List<Map<String, Object>> data = new ArrayList<Map<String,Object>>();
						JSONObject jsonObject2 = jsonObject.getJSONObject("data");
						JSONArray jsonArray2 = jsonObject2.getJSONArray("orderShopcheck");
						for (int i = 0; i < jsonArray2.length(); i++) {
							JSONObject jsonObject3 = jsonArray2.getJSONObject(i);
							long createtime = jsonObject3.getLong("createtime");
							double totalcashprice = jsonObject3.getDouble("totalcashprice");
							// orderstatus must be readable as an int, or the JSONException stops
							// parsing of the whole page; its value is not kept.
							jsonObject3.getInt("orderstatus");
							
							Date date=new Date(createtime);
							
							Map<String, Object> map = new HashMap<String, Object>();
							try {
								// A missing or unreadable phone shows "暂无" instead of failing the
								// row.
								map.put("phone", jsonObject3.getString("phone"));
							} catch (Exception e) {
								map.put("phone", "暂无");
								e.printStackTrace();
							}
							// price is stored as a Double without a currency sign, unlike the
							// other codes.
							map.put("price", totalcashprice);
							map.put("time", sdf1.format(date));
							data.add(map);
						}
						
						data1.addAll(data);
						if (data.size() == 0) {
							isBottom = true; // 没有记录了
						}
						
						if (isBottom) {
							Toast.makeText(getApplicationContext(), "没有更多内容了", Toast.LENGTH_SHORT).show();
						}else {
							if (pageNo == 0) {
								lvShow.setAdapter(adapter4);
							}else {
								adapter4.notifyDataSetChanged();
							}
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		};
	};
	
	/** 显示PopupWindow */
	private void showPopupWindow() {

		// A new window is built each time the type or state header opens, all sharing the same
		// popView and popListView.
		popupWindow = new BackgroundDarkPopupWindow(popView,
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		popupWindow.setFocusable(true);
		
		//实例化一个黑色的ColorDrawable
		ColorDrawable dw = new ColorDrawable(0xff000000);
		//设置SelectPicPopupWindow弹出窗体的背景 
		popupWindow.setBackgroundDrawable(dw);
		// darkBelow and drakFillView take the anchor view and the order list, and the setDarkColor
		// value, #a0000000, is a semi-transparent black.
		popupWindow.setDarkColor(Color.parseColor("#a0000000"));
		popupWindow.darkBelow(ancherView);
		
		popupWindow.drakFillView(mPullRefreshListView);
		// Drops down under ancherView, the header row that the popup hangs from.
		popupWindow.showAsDropDown(ancherView);

		popupWindow.setOnDismissListener(new OnDismissListener() {

			@Override
			public void onDismiss() {
				// Clearing popFlag on dismiss lets either header open its popup again.
				popFlag = 0;
			}
		});
	}
	
	/** 显示日历的PopupWindow */
	private void showCalendarPopupWindow() {

		// Also rebuilt on every open, around the single calendar view inflated in initView.
		popupCalendar = new PopupWindow(popCalendarView, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		popupCalendar.setFocusable(true);

		//实例化一个ColorDrawable颜色为半透明 
		ColorDrawable dw = new ColorDrawable(0xa0000000);
		popupCalendar.setBackgroundDrawable(dw);
		WindowManager.LayoutParams lp = getWindow().getAttributes();
        // The whole activity window is dimmed to 70% alpha while the calendar shows; the dismiss
        // listener below puts it back to 1.0.
        lp.alpha = 0.7f;
        getWindow().setAttributes(lp);
        
        // Shown at the bottom of the window that holds ancherView, not dropped down under the
        // header like the type and state popup.
        popupCalendar.showAtLocation(ancherView, Gravity.BOTTOM, 0, 0);

		popupCalendar.setOnDismissListener(new OnDismissListener() {

			@Override
			public void onDismiss() {
				popFlag = 0;
				WindowManager.LayoutParams lp = getWindow().getAttributes();
		        lp.alpha = 1.0f;
		        getWindow().setAttributes(lp);
			}
		});
	}
	
	/**
	 * Holds the views of one item_dingdangl row so a recycled row is rebound without repeated
	 * findViewById calls.
	 */
	public class ViewHolder1 {
		public ImageView dingdanType;
		public TextView dingdanTypeTextView;
		public TextView dingdanHao;
		public TextView dingdanTime;
		public TextView dingdanZuowei;
		public TextView dingdanPrice;
		public TextView maidanTextView;
		
		public TextView waimaiNum;
		public ListView menuListView;
		
		public TextView tuangouPriceTextView;
		public TextView tuangouNameTextView;
		public View tuangouView;
		public View zuoweiView;
		public View maidanView;
		public View totalView;
		
		public TextView hengxianTextView;
	}
	
	/**
	 * Draws data1 rows of dingdanType 1 to 3 by showing or hiding the seat, group-buy, pay and
	 * total blocks of one shared row layout.
	 */
	public class MyAdapter1 extends BaseAdapter{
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
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder1 holder=null;
			// A fresh row layout is inflated only when no recycled view is offered; otherwise the
			// holder comes from the view's tag.
			if (convertView==null) {
				holder=new ViewHolder1();
				convertView=inflater.inflate(R.layout.item_dingdangl, null);
				holder.dingdanType = (ImageView) convertView.findViewById(R.id.dingdan_type_img);
				holder.dingdanTypeTextView = (TextView) convertView.findViewById(R.id.dingdan_type);
				holder.dingdanHao = (TextView) convertView.findViewById(R.id.dingdan_hao);
				holder.dingdanTime = (TextView) convertView.findViewById(R.id.dingdan_time);
				holder.dingdanZuowei = (TextView) convertView.findViewById(R.id.dingdan_zuoweihao);
				holder.dingdanPrice = (TextView) convertView.findViewById(R.id.dingdan_price);
			
				holder.menuListView = (ListView) convertView.findViewById(R.id.menu);
				
				holder.tuangouNameTextView = (TextView) convertView.findViewById(R.id.tuangou_name);
				holder.tuangouPriceTextView = (TextView) convertView.findViewById(R.id.tuangou_price);
				holder.maidanTextView = (TextView) convertView.findViewById(R.id.maidan_text);
				
				holder.waimaiNum = (TextView) convertView.findViewById(R.id.waimai_num);
				
				holder.zuoweiView = convertView.findViewById(R.id.zuowei_view);
				holder.tuangouView = convertView.findViewById(R.id.tuangou_view);
				holder.maidanView = convertView.findViewById(R.id.maidan_view);
				holder.totalView = convertView.findViewById(R.id.total_view);
				
				holder.hengxianTextView = (TextView) convertView.findViewById(R.id.hengxian);
				convertView.setTag(holder);
			}else {
				holder = (ViewHolder1) convertView.getTag();
			}
			
			Map<String, Object> map= data1.get(position);
			
			// Every row given to this adapter must carry an Integer "dingdanType" from 1 to 4,
			// both for this cast and for the icon index below.
			int type = (Integer) map.get("dingdanType");
			
			holder.dingdanType.setImageDrawable(dingdanDrawables[type - 1]);
			
			holder.dingdanHao.setText(map.get("dingdanHao").toString());
			holder.dingdanTime.setText(map.get("time").toString());
			// Type 1 (seat orders) is the only branch that fills the seat number; types 2 and 3
			// hide the seat block.
			if (type == 1) {
				holder.tuangouView.setVisibility(View.GONE);
				holder.maidanView.setVisibility(View.GONE);
				
				holder.dingdanTypeTextView.setText(map.get("state").toString());
				holder.dingdanZuowei.setText(map.get("zuowei").toString());
				holder.dingdanPrice.setText(map.get("price").toString());
				holder.waimaiNum.setText(map.get("diancanNum").toString());
				
				// The dish list stored in the row is handed to a new MyAdapter3 for the row's own
				// inner list.
				data3 = (List<Map<String, Object>>) map.get("data");
				MyAdapter3 adapter3 = new MyAdapter3(DingdanManageActivity.this, data3);
				holder.menuListView.setAdapter(adapter3);
				// ListViewUtil.fixListViewHeight is called on the inner dish list right after its
				// adapter is set.
				ListViewUtil.fixListViewHeight(holder.menuListView);
			}else if (type == 2) {
				holder.tuangouView.setVisibility(View.GONE);
				holder.maidanView.setVisibility(View.GONE);
				holder.zuoweiView.setVisibility(View.GONE);
				
				holder.dingdanTypeTextView.setText(map.get("state").toString());
				holder.dingdanPrice.setText(map.get("price").toString());
				holder.waimaiNum.setText(map.get("diancanNum").toString());
				data3 = (List<Map<String, Object>>) map.get("data");
				MyAdapter3 adapter3 = new MyAdapter3(DingdanManageActivity.this, data3);
				holder.menuListView.setAdapter(adapter3);
				ListViewUtil.fixListViewHeight(holder.menuListView);
			}else if (type == 3) {
				holder.hengxianTextView.setVisibility(View.GONE);
				holder.menuListView.setVisibility(View.GONE);
				holder.totalView.setVisibility(View.GONE);
				holder.maidanView.setVisibility(View.GONE);
				holder.zuoweiView.setVisibility(View.GONE);
				
				holder.tuangouNameTextView.setText(map.get("tuangouName").toString());
				holder.tuangouPriceTextView.setText(map.get("tuangouPrice").toString());
			}else if (type == 4) {
				holder.menuListView.setVisibility(View.GONE);
				holder.tuangouView.setVisibility(View.GONE);
				holder.zuoweiView.setVisibility(View.GONE);
				
				holder.dingdanTypeTextView.setText(map.get("state").toString());
				holder.dingdanPrice.setText(map.get("price").toString());
				holder.maidanTextView.setText(map.get("maidan").toString());
			}
			
			return convertView;
		}

	}
	
	/**
	 * Holds the icon and name views of one popup row.
	 */
	public class ViewHolder2 {
		public ImageView img;
		public TextView name;
	}
	
	/**
	 * Shows data2, which holds either the type choices or a copy of the state choices from the
	 * last response, depending on popFlag.
	 */
	public class MyAdapter2 extends BaseAdapter {
		
		private LayoutInflater inflater;

		public MyAdapter2(Context context) {
			inflater = LayoutInflater.from(context);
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

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder2 holder = null;
			
			if (convertView == null) {
				holder = new ViewHolder2();
				convertView = inflater.inflate(R.layout.item_dingdangl_pop, null);
				holder.img = (ImageView) convertView.findViewById(R.id.img);
				holder.name = (TextView) convertView.findViewById(R.id.name);
				convertView.setTag(holder);
			}else {
				holder = (ViewHolder2) convertView.getTag();
			}
			
			Map<String, Object> map = data2.get(position);
			
			holder.name.setText(map.get("name").toString());
			
			// The listener is set again on every bind, so a recycled view always acts on the
			// position it now shows.
			convertView.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					Map<String, Object> map = data2.get(position);
					// "index" is the value behind the row, 0 to 4 for types or the server's
					// stateValue for states, and not the row's position.
					int index = (Integer) map.get("index");

					// popFlag tells which list is showing, since both popups use this adapter over
					// data2.
					if (popFlag == 1) {
						typeTextView.setText(map.get("name").toString());
						typeInt=index;
					
					}else if (popFlag == 3) {
						stateTextView.setText(map.get("name").toString());
						stateInt=index;
						
						// Picking a state starts a fresh query from page 0 with the new stateInt.
						isBottom = false;
						data1.clear();
						(stringExtrafortype.equals("4") ? adapter4 : adapter1).notifyDataSetChanged();
						pageNo = 0;
						getInfo();
					}
					
					// Dismissing also clears popFlag through the window's dismiss listener.
					popupWindow.dismiss();
				}
			});
			
			return convertView;
		}

	}


	/**
	 * doInBackground does nothing, so onPostExecute runs the page-0 reset on the main thread just
	 * after the pull-down gesture.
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
			(stringExtrafortype.equals("4") ? adapter4 : adapter1).notifyDataSetChanged();
			pageNo = 0;

			getInfo();
			// The refresh indicator is closed as soon as the request is queued, not when the reply
			// arrives.
			mPullRefreshListView.onRefreshComplete();
			super.onPostExecute(result);
		}
	}

	/**
	 * Pull-up: loads the next page unless the last reply was empty.
	 */
	private class GetBottomDataTask extends AsyncTask<Void, Void, String[]> {

		@Override
		protected String[] doInBackground(Void... params) {
			return null;
		}

		@Override
		protected void onPostExecute(String[] result) {

			if (!isBottom) {
				// For example, with pageNo 0 and isBottom false, a pull-up sends page 1 and the
				// reply is appended to data1.
				pageNo++;
				getInfo();
			}
			mPullRefreshListView.onRefreshComplete();
			super.onPostExecute(result);
		}
	}
	
	public class ViewHolder3 {
		public TextView foodname;
		public TextView foodnum;
	}
	
	/**
	 * Lists the dish lines handed to it, one foodname and foodnum pair per row, for one order's
	 * inner list.
	 */
	public class MyAdapter3 extends BaseAdapter {
		private LayoutInflater inflater;
		private List<Map<String, Object>> data;
		
		public MyAdapter3(Context context,List<Map<String, Object>> data){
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
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder3 holder = null;
			
			if (convertView == null) {
				holder = new ViewHolder3();
				convertView = inflater.inflate(R.layout.item_menu, null);
				holder.foodname = (TextView) convertView.findViewById(R.id.food_name);
				holder.foodnum = (TextView) convertView.findViewById(R.id.food_num);
				convertView.setTag(holder);
			}else {
				holder = (ViewHolder3) convertView.getTag();
			}
			
			Map<String, Object> map =data.get(position);
			
			holder.foodname.setText(map.get("foodname").toString());
			holder.foodnum.setText(map.get("foodnum").toString());
			return convertView;
		}

	}

	/**
	 * doInBackground builds calsList off the main thread from the month of dateOfMonth.
	 */
	class GetCalendarsOfMonthTask extends AsyncTask<Object, Object, String>{

		List<List<Calendar>> calsList; 
		Date dateOfMonth;
		
		public GetCalendarsOfMonthTask(Date dateOfMonth){
			this.dateOfMonth = dateOfMonth;
		}
		
		@Override
		protected String doInBackground(Object... params) {
			Calendar cal = Calendar.getInstance();
			cal.setTime(dateOfMonth);
			
			// The month is passed as a 1-based string and turned back into a 0-based Calendar
			// month in getCalendarsOfMonth.
			calsList = getCalendarsOfMonth(cal.get(Calendar.YEAR) + "", 
					(cal.get(Calendar.MONTH) + 1) + "");
			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			if(null!= calsList && calsList.size()>1){
				Calendar cal = Calendar.getInstance();
				cal.setTime(dateOfMonth);
			}
		}
	}
	
	/**
	 * Builds two lists, 15 and 21 Calendars, each set at midnight of a day drawn at random from 1
	 * to 30 of the given month.
	 */
	private List<List<Calendar>> getCalendarsOfMonth(String y, String m) {
		List<List<Calendar>> data = new ArrayList<List<Calendar>>();
		int year = Integer.parseInt(y);
		int month = Integer.parseInt(m) - 1;
		
		List<Calendar> feeds = new ArrayList<Calendar>();
		for(int i=0;i<15;i++){
			int day = new Random().nextInt(30) + 1;
			Calendar cal = Calendar.getInstance();
			cal.set(year, month, day, 0, 0, 0);
			feeds.add(cal);
		}
		data.add(feeds);

		List<Calendar> calendars = new ArrayList<Calendar>();
		for(int i=0;i<21;i++){
			int day = new Random().nextInt(30) + 1;
			Calendar cal = Calendar.getInstance();
			cal.set(year, month, day, 0, 0, 0);
			calendars.add(cal);
		}
		data.add(calendars);
		
		return data;
	}
	
	
	/**
	 * Holds the time, phone and price views of one code "4" row.
	 */
	public class ViewHolder4{
		public TextView timeTextView;
		public TextView phoneTextView;
		public TextView priceTextView;
	}
	
	/**
	 * Draws data1 for code "4" only, using the item_dingdangl_maidan layout with phone, price and
	 * time.
	 */
	public class MyAdapter4 extends BaseAdapter{
		private LayoutInflater inflater;
		
		public MyAdapter4(Context context) {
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
			ViewHolder4 holder = null;
			
			if (convertView == null) {
				holder = new ViewHolder4();
				convertView = inflater.inflate(R.layout.item_dingdangl_maidan, null);
				holder.phoneTextView = (TextView) convertView.findViewById(R.id.phone);
				holder.priceTextView = (TextView) convertView.findViewById(R.id.dingdan_price);
				holder.timeTextView = (TextView) convertView.findViewById(R.id.dingdan_time);
				convertView.setTag(holder);
			}else {
				holder = (ViewHolder4) convertView.getTag();
			}
			
			Map<String, Object> map = data1.get(position);
			
			// Rows from the "orderShopcheck" branch always carry these three keys, since phone
			// falls back to "暂无".
			holder.phoneTextView.setText(map.get("phone").toString());
			holder.priceTextView.setText(map.get("price").toString());
			holder.timeTextView.setText(map.get("time").toString());
			
			return convertView;
		}
	}
	
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {	
		// On each finger-down, the soft keyboard is hidden when KeyBoardUtil.isShouldHideInput
		// reports so for the focused view, and the touch is then passed on as usual.
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            View v = getCurrentFocus();
            if (KeyBoardUtil.isShouldHideInput(v, ev)) {
                InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                if (imm != null) {
                    imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                }
            }
            return super.dispatchTouchEvent(ev);
        }
        // 必不可少，否则所有的组件都不会有TouchEvent了
        if (getWindow().superDispatchTouchEvent(ev)) {
            return true;
        }
        return onTouchEvent(ev);

	}
}
