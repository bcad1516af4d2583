/*
 * Lists the seller's orders of one kind, group-buy (orderType "3") or pay-at-shop (orderType "4"),
 * chosen from the "type" extra. Orders are filtered by date, order state and optional order number
 * and loaded 10 per page with pull-to-refresh. getInfo posts the filters with the current pageNo.
 * The handler rebuilds the state options in data2 from every response, then appends that page's
 * orders to data1. Any filter change (date, state, search button) and pull-down go through reload,
 * which empties the list and restarts at page 0. Pull-up asks for the next page until an empty
 * page sets isBottom. popFlag marks which popup is open, so a tap does not build a second popup of
 * the same kind.
 */
package com.gallemex.yianyihuiseller.activityother;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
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
import com.gallemex.yianyihuiseller.view.EdittextUtil;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.mining.app.zxing.view.BackgroundDarkPopupWindow;
import com.squareup.timessquare.CalendarView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 其他商家的订单管理：团购订单（orderType 3）或买单订单（orderType 4），由"type"决定
 */
public class DingdanManageOtherActivity extends BaseActivity implements View.OnClickListener {
	private PullToRefreshListView mPullRefreshListView;
	private ListView lvShow;
	private EditText dingdanhaoEditText;
	private Button searchButton;
	private TextView typeTextView, timeTextView, stateTextView;
	/**
	 * Anchor that both popups are positioned against.
	 */
	private View ancherView;
	private View popView, popCalendarView;
	private ListView popListView;
	private CalendarView calendar;
	private BackgroundDarkPopupWindow popupWindow;
	private PopupWindow popupCalendar;
	/**
	 * 0 when no popup is marked open, 2 for the calendar, 3 for the state list. Dismiss listeners
	 * reset it to 0.
	 */
	private int popFlag;

	private SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
	/**
	 * Row times show only the time of day; the day itself comes from the date filter.
	 */
	private SimpleDateFormat sdf1 = new SimpleDateFormat("HH:mm:ss");
	/**
	 * data1 holds order rows for the main list. data2 holds the state options, each with an int
	 * "index" and a "name".
	 */
	private List<Map<String, Object>> data1 = new ArrayList<Map<String, Object>>();
	private List<Map<String, Object>> data2 = new ArrayList<Map<String, Object>>();
	private MyAdapter1 adapter1;
	private MyAdapter2 adapter2;
	private JSONObject jsonObject;
	/**
	 * timeString is the "yyyy-MM-dd" date filter; orderType is "3" or "4" and decides the response
	 * array and the row layout.
	 */
	private String typeString, timeString, orderType;
	/**
	 * 0 means all states and is sent as an empty string.
	 */
	private int stateInt;
	/**
	 * Zero-based page sent with every request.
	 */
	private int pageNo = 0;
	/**
	 * Set after an empty page so pull-up stops asking for more. Only reload clears it.
	 */
	private Boolean isBottom = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_dingdanmanage);
		typeString = getIntent().getStringExtra("type");
		// Only the exact text "买单订单" gives "4"; anything else, including a missing extra, gives
		// "3".
		orderType = "买单订单".equals(typeString) ? "4" : "3";
		// The date filter starts at today.
		timeString = sdf.format(new Date());
		((TextView) findViewById(R.id.title)).setText(typeString);
		initView();
		getInfo();
	}

	private void initView() {
		LayoutInflater inflater = LayoutInflater.from(this);
		// Both popup contents are inflated once. Each open wraps the same views in a new
		// PopupWindow.
		popCalendarView = inflater.inflate(R.layout.pop_calendar, null);
		calendar = (CalendarView) popCalendarView.findViewById(R.id.calendar);
		popView = inflater.inflate(R.layout.popupwindow_dingdangl, null);
		popListView = (ListView) popView.findViewById(R.id.pop_dingdangl_listview);
		adapter1 = new MyAdapter1(this);
		adapter2 = new MyAdapter2(this);

		mPullRefreshListView = (PullToRefreshListView) findViewById(R.id.pull_refresh_list);
		mPullRefreshListView.getLoadingLayoutProxy(true, false).setRefreshingLabel("正在刷新");
		mPullRefreshListView.getLoadingLayoutProxy(false, true).setRefreshingLabel("正在加载...");
		mPullRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				// The task records whether the pull came from the header (refresh) or the footer
				// (load more).
				new GetDataTask(refreshView.isHeaderShown()).execute();
			}
		});
		lvShow = mPullRefreshListView.getRefreshableView();

		typeTextView = (TextView) findViewById(R.id.dingdan_type);
		timeTextView = (TextView) findViewById(R.id.dingdan_time);
		stateTextView = (TextView) findViewById(R.id.dingdan_state);
		ancherView = findViewById(R.id.ancher);
		searchButton = (Button) findViewById(R.id.btn_search);
		dingdanhaoEditText = (EditText) findViewById(R.id.dingdanhao);
		EdittextUtil.enterHidden(this, dingdanhaoEditText);
		dingdanhaoEditText.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// The search button shows only while the trimmed order number is non-empty.
				searchButton.setVisibility(s.toString().trim().equals("") ? View.GONE : View.VISIBLE);
			}
		});
		typeTextView.setText(typeString);
		timeTextView.setText(timeString);
		findViewById(R.id.time).setOnClickListener(this);
		findViewById(R.id.state).setOnClickListener(this);
		searchButton.setOnClickListener(this);

		calendar.setOnDateSelectedListener(new CalendarView.OnDateSelectedListener() {
			@Override
			public void onDateUnselected(Date date) {
			}

			@Override
			public void onDateSelected(Date date) {
				// A future date keeps the calendar open and leaves the filter unchanged.
				if (date.getTime() > new Date().getTime()) {
					Toast.makeText(getApplicationContext(), getResources().getString(R.string.date_laterthan_today),
							Toast.LENGTH_SHORT).show();
				} else {
					timeString = sdf.format(date);
					timeTextView.setText(timeString);
					// Dismissing fires the listener that resets popFlag, so the calendar can be
					// opened again.
					popupCalendar.dismiss();
					reload();
				}
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_search:
			reload();
			break;
		case R.id.time:
			// Skips building another calendar while popFlag already marks it open.
			if (popFlag != 2) {
				popFlag = 2;
				popupCalendar = new PopupWindow(popCalendarView, ViewGroup.LayoutParams.MATCH_PARENT,
						ViewGroup.LayoutParams.WRAP_CONTENT);
				popupCalendar.setFocusable(true);
				popupCalendar.setBackgroundDrawable(new ColorDrawable(0xa0000000));
				popupCalendar.showAtLocation(ancherView, Gravity.BOTTOM, 0, 0);
				popupCalendar.setOnDismissListener(new PopupWindow.OnDismissListener() {
					@Override
					public void onDismiss() {
						popFlag = 0;
					}
				});
			}
			break;
		case R.id.state:
			if (popFlag != 3) {
				popFlag = 3;
				// The shared popup list is pointed at the state options every time it opens.
				popListView.setAdapter(adapter2);
				popupWindow = new BackgroundDarkPopupWindow(popView, ViewGroup.LayoutParams.MATCH_PARENT,
						ViewGroup.LayoutParams.WRAP_CONTENT);
				popupWindow.setFocusable(true);
				popupWindow.setBackgroundDrawable(new ColorDrawable(Color.BLACK));
				popupWindow.setDarkColor(Color.parseColor("#a0000000"));
				popupWindow.darkBelow(ancherView);
				popupWindow.drakFillView(mPullRefreshListView);
				popupWindow.showAsDropDown(ancherView);
				popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
					@Override
					public void onDismiss() {
						popFlag = 0;
					}
				});
			}
			break;
		default:
			break;
		}
	}

	/** 从第一页重新查询 */
	private void reload() {
		// Clearing isBottom lets pull-up work again under the new filters. Notifying after the
		// clear empties the visible list before the response arrives.
		isBottom = false;
		data1.clear();
		adapter1.notifyDataSetChanged();
		pageNo = 0;
		getInfo();
	}

	private void getInfo() {
		try {
			JSONObject obj = new JSONObject();
			obj.put("shopdId", LoginUser.getUserId());
			obj.put("orderType", orderType);
			obj.put("orderNo", dingdanhaoEditText.getText().toString().trim());
			obj.put("dateTime", timeString);
			// For example stateInt 2 is sent as "2", and 0 is sent as "" for all states.
			obj.put("orderState", stateInt == 0 ? "" : String.valueOf(stateInt));
			obj.put("pageNo", String.valueOf(pageNo));
			// Fixed page size; an empty page is what marks the end.
			obj.put("pageSize", "10");
			JsonObjectRequest jsonRequest = new JsonObjectRequest(Request.Method.POST,
					"https://www.shop-service.example/yayhservice/myMangerController/myOrderInfo", obj,
					new Response.Listener<JSONObject>() {
						@Override
						public void onResponse(JSONObject response) {
							if (response != null) {
								jsonObject = response;
								mHandler.sendEmptyMessage(0);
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
					});
			MyApplication.queues.add(jsonRequest);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Only message 0 carries a response.
			if (msg.what != 0) {
				return;
			}
			try {
				// A flag other than "true" leaves the list, the state options and isBottom
				// unchanged.
				if (!jsonObject.getString("flag").equals("true")) {
					return;
				}
				JSONObject obj = jsonObject.getJSONObject("data");
				// Rebuilt before the orders are parsed, so getState below resolves names against
				// this response's states. "全部" with index 0 always comes first, which lets the
				// popup clear the filter.
				data2.clear();
				Map<String, Object> all = new HashMap<String, Object>();
				all.put("index", 0);
				all.put("name", "全部");
				data2.add(all);
				JSONArray stateArray = obj.getJSONArray("orderState");
				for (int i = 0; i < stateArray.length(); i++) {
					Map<String, Object> map = new HashMap<String, Object>();
					map.put("index", stateArray.getJSONObject(i).getInt("stateValue"));
					map.put("name", stateArray.getJSONObject(i).getString("stateName"));
					data2.add(map);
				}
				// The order array's key depends on the kind: "groupbuySummary" for "3",
				// "orderShopcheck" for "4".
				JSONArray orderArray = obj.getJSONArray(orderType.equals("3") ? "groupbuySummary" : "orderShopcheck");
				List<Map<String, Object>> data = new ArrayList<Map<String, Object>>();
				for (int i = 0; i < orderArray.length(); i++) {
					JSONObject order = orderArray.getJSONObject(i);
					Map<String, Object> map = new HashMap<String, Object>();
					map.put("dingdanHao", order.getString("tradeid"));
					// "createtime" is read as epoch milliseconds and shown as "HH:mm:ss".
					map.put("time", sdf1.format(new Date(order.getLong("createtime"))));
					// A status value that matches no state option shows as an empty string.
					map.put("state", getState(order.getInt("orderstatus")));
					if (orderType.equals("3")) {
						map.put("tuangouName", order.getString("grouponname"));
						// A payamount of 59.9 is shown as "购买价：  ￥59.9", and 60 as "购买价：  ￥60.0".
						map.put("tuangouPrice", "购买价：" + "  ￥" + order.getDouble("payamount"));
					} else {
						// A missing "phone" key is shown as "暂无".
						map.put("phone", order.optString("phone", "暂无"));
						// Stored as a Double, so the row shows 35 as "35.0".
						map.put("price", order.getDouble("totalcashprice"));
					}
					data.add(map);
				}
				data1.addAll(data);
				// An empty page marks the end and shows a toast. If that happens on page 0, the
				// adapter is left as it was.
				if (data.size() == 0) {
					isBottom = true;
					Toast.makeText(getApplicationContext(), "没有更多内容了", Toast.LENGTH_SHORT).show();
				} else if (pageNo == 0) {
					lvShow.setAdapter(adapter1);
				} else {
					adapter1.notifyDataSetChanged();
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	};

	/** data2中订单状态值对应的名字 */
	private String getState(int state) {
		for (Map<String, Object> map : data2) {
			// Unboxes to compare, so state 0 matches the "全部" entry.
			if ((Integer) map.get("index") == state) {
				return map.get("name").toString();
			}
		}
		return "";
	}

	private class GetDataTask extends AsyncTask<Void, Void, String[]> {
		private final boolean header;

		GetDataTask(boolean header) {
			this.header = header;
		}

		@Override
		protected String[] doInBackground(Void... params) {
			// No background work; the task only defers the load until after the refresh gesture,
			// on the main thread.
			return null;
		}

		@Override
		protected void onPostExecute(String[] result) {
			// Pull-down reloads from page 0. Pull-up fetches the next page unless the end was
			// reached; at the end it does nothing.
			if (header) {
				reload();
			} else if (!isBottom) {
				pageNo++;
				getInfo();
			}
			// Called as soon as the request is queued, so the refresh indicator closes before the
			// data arrives.
			mPullRefreshListView.onRefreshComplete();
			super.onPostExecute(result);
		}
	}

	/** 订单状态选择 */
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
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.item_dingdangl_pop, null);
			}
			// The icon is hidden on every call, because rows for the state list never show it.
			convertView.findViewById(R.id.img).setVisibility(View.GONE);
			((TextView) convertView.findViewById(R.id.name)).setText(data2.get(position).get("name").toString());
			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Map<String, Object> map = data2.get(position);
					stateTextView.setText(map.get("name").toString());
					// Picking "全部" sets stateInt to 0, which clears the state filter on the next
					// request.
					stateInt = (Integer) map.get("index");
					popupWindow.dismiss();
					reload();
				}
			});
			return convertView;
		}
	}

	/** 团购订单用item_dingdangl，买单订单用item_dingdangl_maidan */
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
			Map<String, Object> map = data1.get(position);
			// orderType is fixed for the activity's lifetime, so recycled views always come from
			// the same layout branch.
			if (orderType.equals("4")) {
				if (convertView == null) {
					convertView = inflater.inflate(R.layout.item_dingdangl_maidan, null);
				}
				((TextView) convertView.findViewById(R.id.phone)).setText(map.get("phone").toString());
				((TextView) convertView.findViewById(R.id.dingdan_price)).setText(map.get("price").toString());
				((TextView) convertView.findViewById(R.id.dingdan_time)).setText(map.get("time").toString());
				return convertView;
			}
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.item_dingdangl, null);
				((ImageView) convertView.findViewById(R.id.dingdan_type_img)).setImageResource(R.drawable.tuan);
				convertView.findViewById(R.id.hengxian).setVisibility(View.GONE);
				convertView.findViewById(R.id.menu).setVisibility(View.GONE);
				convertView.findViewById(R.id.total_view).setVisibility(View.GONE);
				convertView.findViewById(R.id.maidan_view).setVisibility(View.GONE);
				convertView.findViewById(R.id.zuowei_view).setVisibility(View.GONE);
			}
			((TextView) convertView.findViewById(R.id.dingdan_type)).setText(map.get("state").toString());
			((TextView) convertView.findViewById(R.id.dingdan_hao)).setText(map.get("dingdanHao").toString());
			((TextView) convertView.findViewById(R.id.dingdan_time)).setText(map.get("time").toString());
			((TextView) convertView.findViewById(R.id.tuangou_name)).setText(map.get("tuangouName").toString());
			((TextView) convertView.findViewById(R.id.tuangou_price)).setText(map.get("tuangouPrice").toString());
			return convertView;
		}
	}
}
