/*
 * Shows a seller's pending orders in a pull-to-refresh list and lets the seller change each
 * order's status. Order pages are loaded 10 at a time by POST requests. Each response is parked in
 * a static field and handed to mHandler, which parses it into maps in data1 for MyAdapter1. The
 * row buttons record the order id, row index and target status in fields, then call handleOrder.
 * The reply to handleOrder updates, or removes, that row in data1 and adjusts the pending counter
 * shown by MainFragment.
 */
package com.gallemex.yianyihuiseller.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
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
import com.gallemex.yianyihuiseller.fragment.MainFragment;
import com.gallemex.yianyihuiseller.util.ListViewUtil;
import com.gallemex.yianyihuiseller.view.CustomDialog;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

//
// 页面：待办订单
//
// 1、下拉刷新，上拉加载实现
//

@SuppressLint("SimpleDateFormat")
public class DaibanDingdanActivity extends BaseActivity implements OnClickListener {	
	/**
	 * The inner ListView of the pull-to-refresh widget; MyAdapter1 is attached to it only when
	 * page 0 comes back with rows.
	 */
	private static ListView lvShow = null;	
	/**
	 * All loaded order rows, static and shared by the handler, the refresh tasks and MyAdapter1.
	 * Keys are dingdanHao (Long), time, name, phone, address, price (String), state (Integer) and
	 * data2 (the dish list).
	 */
	private static List<Map<String, Object>> data1 = new ArrayList<Map<String, Object>>();		
	/**
	 * Overwritten on every MyAdapter1.getView call with the dish list of the row being drawn; the
	 * handler uses its own local list of the same name.
	 */
	private List<Map<String, Object>> data2 = new ArrayList<Map<String, Object>>();	
	
	private Drawable[] dingdanDrawables;	
	/**
	 * Zero-based page index sent with each list request; refreshes reset it to 0 and each pull-up
	 * adds 1.
	 */
	private static int pageNo = 0;
	/**
	 * Set once a page comes back empty; after that pull-up loads nothing more until a refresh
	 * clears it.
	 */
	private static Boolean isBottom = false;
	private PullToRefreshListView mPullRefreshListView;	
	
	/**
	 * Keeps only the time of day, so two orders paid at 09:15:00 on different days show the same
	 * text.
	 */
	private static SimpleDateFormat sdf = new SimpleDateFormat("HH:mm:ss");
	/**
	 * Latest list response, passed from the Volley callback to handler message 0.
	 */
	private static JSONObject jsonObject;
	/**
	 * Latest status-update response, passed to handler message 1.
	 */
	private static JSONObject jsonObject1;
	private JSONObject jsonObject2;		
	private static MyAdapter1 adapter1;			
	
	private int x, y;
	private String tradeid;
	/**
	 * Status code sent by handleOrder: 2, 3 or 4 from the row buttons, or 10 when the dialog is
	 * confirmed.
	 */
	static int orderstate;	
	
	/**
	 * Index in data1 of the row whose button was pressed last; message 1 edits or removes that
	 * row.
	 */
	private static int thePosition;	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before setContentView, because Android rejects window features requested after
		// the content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);// 去掉标题栏
		setContentView(R.layout.activity_daibandingdan);
		initView();
		
		refreshDaibanDingdan();
	}	
	
	// 刷新本界面
	public void refreshDaibanDingdan() {	
		// All three resets must happen before getInfo, so the request asks for page 0 and the
		// handler attaches the adapter instead of only notifying it.
		isBottom = false;
		data1.clear();
		pageNo = 0;
		getInfo();		
	}
	
	private void initView() {		
		adapter1 = new MyAdapter1(this);
		Resources res = getResources();
		Drawable d0 = res.getDrawable(R.drawable.ding);
		Drawable d1 = res.getDrawable(R.drawable.wai);
		Drawable d2 = res.getDrawable(R.drawable.tuan);
		Drawable d3 = res.getDrawable(R.drawable.mai);
		dingdanDrawables = new Drawable[] { d0, d1, d2, d3 };	
		
		mPullRefreshListView = (PullToRefreshListView) findViewById(R.id.pull_refresh_list);
		// The proxy for (true, false) sets the pull-down header labels; the one for (false, true)
		// below sets the pull-up footer labels.
		mPullRefreshListView.getLoadingLayoutProxy(true, false).setLastUpdatedLabel("下拉刷新");
		mPullRefreshListView.getLoadingLayoutProxy(true, false).setPullLabel("");
		mPullRefreshListView.getLoadingLayoutProxy(true, false).setRefreshingLabel("正在刷新");
		mPullRefreshListView.getLoadingLayoutProxy(true, false).setReleaseLabel("放开以刷新");

		mPullRefreshListView.getLoadingLayoutProxy(false, true).setLastUpdatedLabel("上拉加载");
		mPullRefreshListView.getLoadingLayoutProxy(false, true).setPullLabel("");
		mPullRefreshListView.getLoadingLayoutProxy(false, true).setRefreshingLabel("正在加载...");
		mPullRefreshListView.getLoadingLayoutProxy(false, true).setReleaseLabel("放开以加载");
        // 下拉刷新上拉加载的监听事件
		mPullRefreshListView.setOnRefreshListener(new OnRefreshListener<ListView>() {

			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				// A pull-down, which shows the header, reloads from page 0; a pull-up fetches the
				// next page.
				if (refreshView.isHeaderShown()) {
					new GetHeaderDataTask().execute();
				} else {
					new GetBottomDataTask().execute();
				}
			}
		});
		lvShow = mPullRefreshListView.getRefreshableView();	
	}
	
	@Override
	public void onClick(View v) {	
	}
	
	// 请求数据
	private void getInfo() {			
		try {
			JSONObject map = new JSONObject();
			map.put("shopsId", LoginUser.getUserId());
			// pageNo is sent as a string and the page size is fixed at 10 rows.
			map.put("pageNo", String.valueOf(pageNo));
			map.put("pageSize", "10");

			String url = "https://www.shop-service.example/yayhservice/myMangerController/waitOrderInfo";

			JsonObjectRequest mJsonObjectRequest = new JsonObjectRequest(Request.Method.POST,
                    url, map, new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(
                                JSONObject response) {
                            if (response != null) {
                            	// The response goes through a static field, not inside the
                            	// message, so a second reply that arrives before the handler runs
                            	// replaces the first.
                            	jsonObject = response;
                            	mHandler.sendEmptyMessage(0);
                            }
                        }
                    }, new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(
                                VolleyError error) {
                        }
                    }) {

			};

			MyApplication.queues.add(mJsonObjectRequest);
		} catch (JSONException e) {			
			e.printStackTrace();
		}	
	}
	
	// 更新数据
	private Handler mHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {	
			// Message 0 turns a list page into rows; message 1 applies a status-update reply.
			if (msg.what == 0) {
				try {									
					  
						// Rows are collected in a local list and appended only after the whole
						// array parses, so a JSONException on any one order drops the entire page.
						List<Map<String, Object>> data = new ArrayList<Map<String, Object>>();
						JSONArray jsonArray = jsonObject.getJSONArray("data");
						
						for (int i = 0; i < jsonArray.length(); i++) {
							 JSONObject jsonObject = jsonArray.getJSONObject(i);
							 
							 long paydate = jsonObject.getLong("paydate");
							 jsonObject.getInt("tradetype");
							 
							 String username = jsonObject.getString("username");
							 String diliveryphone = jsonObject.getString("diliveryphone");							
							 String useraddress = jsonObject.getString("useraddress");
							 double totalcashprice = jsonObject.getDouble("totalcashprice");
							 
							 
							 Map<String, Object> map = new HashMap<String, Object>();
							 map.put("dingdanHao", jsonObject.getLong("ordersummaryid"));
							 // Example: a paydate in milliseconds whose local time is 14:05:09 is
							 // stored as the text "14:05:09".
							 java.sql.Date date = new java.sql.Date(paydate);
							 map.put("time", sdf.format(date));
							 map.put("name", username);
							 map.put("phone", diliveryphone);
							 map.put("address", useraddress);		
							 // Java's double text is used as is, so 25 becomes "￥25.0" and 25.5
							 // becomes "￥25.5".
							 map.put("price", "￥" + totalcashprice);
							 map.put("state",jsonObject.getInt("orderstate"));
							 
							 List<Map<String, Object>> data2 = new ArrayList<Map<String, Object>>();
							 JSONArray jsonArray1 = jsonObject.getJSONArray("dishDetail");
									 
							 for (int j = 0; j < jsonArray1.length(); j++){
								 JSONObject jsonObject1 = jsonArray1.getJSONObject(j);
								 
							     Map<String, Object> map1 = new HashMap<String, Object>();
							     map1.put("foodname", jsonObject1.getString("dishesname"));							    
							     // The dish count is kept as an Integer; MyAdapter2 shows it
							     // through toString.
							     map1.put("foodnum", jsonObject1.getInt("scount"));
							     data2.add(map1);
							 }																 
							     map.put("data2", data2);
							     data.add(map);							     	
						}
									
					data1.addAll(data);			
					
				    // An empty page marks the end of the list, and then the adapter is neither
				    // attached nor notified.
				    if (data.size() == 0) {
					    isBottom = true;			    
				    }			
				    if (isBottom) {				   
				    	Toast.makeText(DaibanDingdanActivity.this, "没有更多内容了", Toast.LENGTH_SHORT).show();	
				    } else {
				    	// Page 0 attaches the adapter, while later pages only notify it, because
				    	// the adapter already reads the grown data1.
				    	if (pageNo == 0) {
				    		lvShow.setAdapter(adapter1);
				        }
				    	else {
				    	    adapter1.notifyDataSetChanged();
					    }
				    }	
				} catch (JSONException e) {					
					e.printStackTrace();
				}		    
			}
			else if (msg.what == 1) {
				try {
					String flag = jsonObject1.getString("flag");
					// Only the string "true" counts as success; any other flag leaves data1 and
					// the counter unchanged and shows no toast.
					if (flag.equals("true")) {
						String result = jsonObject1.getString("result");
						Toast.makeText(DaibanDingdanActivity.this, result,
								Toast.LENGTH_SHORT).show();
						
						// The new state is written into the row so the next getView shows its next
						// button. For example, accepting sets state 2, and the row then shows only
						// the peisong button.
						Map<String, Object> map = data1.get(thePosition);
						map.put("state", orderstate);	
						 
						// Statuses 10 and 4 take the order off this list and lower the pending
						// count shown by MainFragment.
						if (orderstate == 10 || orderstate == 4){
							data1.remove(thePosition);
							// The counter text is parsed as an int. "3" becomes "2"; "1" becomes
							// "0" and its view is hidden; 0 or less is left as is.
							int daiban = Integer.valueOf(MainFragment.daibanNumTextView.getText().toString());
							if (daiban>1){
							    MainFragment.daibanNumTextView.setText(String.valueOf(daiban-1));
							}
							else if (daiban==1){
								MainFragment.daibanNumTextView.setText(String.valueOf(daiban-1));
								MainFragment.daibanNumView.setVisibility(View.GONE);
							}
						}
						adapter1.notifyDataSetChanged();
					} 
				} catch (JSONException e) {					
					e.printStackTrace();
				}	
			}
				
		};
	};
	
	/**
	 * doInBackground does no work; onPostExecute runs on the UI thread, where the real request is
	 * made.
	 */
	private class GetBottomDataTask extends AsyncTask<Void, Void, String[]> {
		@Override
		protected String[] doInBackground(Void... params) {
			return null;
		}

		@Override
		protected void onPostExecute(String[] result) {
			// Call onRefreshComplete when the list has been refreshed.
			if (!isBottom) {
				// The page number goes up before getInfo, so after page 0 the first pull-up asks
				// for page 1.
				++pageNo;
				getInfo();
			}
            
			 // The indicator is closed right after the request is queued, without waiting for the
			 // reply.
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
			// Call onRefreshComplete when the list has been refreshed.			
			isBottom = false;
			// Old rows disappear at once, and pageNo 0 makes the handler attach the adapter again
			// when the first page arrives.
			data1.clear();
			adapter1.notifyDataSetChanged();
			pageNo = 0;
			getInfo();
			mPullRefreshListView.onRefreshComplete();		
			super.onPostExecute(result);
		}
	}
	
	/**
	 * Reads data1 directly, so changes made there only appear after notifyDataSetChanged or a new
	 * setAdapter.
	 */
	public class MyAdapter1 extends BaseAdapter {
		LayoutInflater inflater;

		public MyAdapter1(Context context) {
			this.inflater = LayoutInflater.from(context);
		}

		public int getCount() {
			return data1.size();
		}

		public Object getItem(int position) {
			return data1.get(position);
		}

		/**
		 * The row index is used as the id, so ids shift when message 1 removes a row.
		 */
		public long getItemId(int position) {
			return position;
		}

		public View getView(final int position, View convertView,
				ViewGroup parent) {
			final ViewHolder1 holder;
			// A recycled row reuses the views stored in its tag, so findViewById runs once per
			// inflated row.
			if (convertView == null) {
				holder = new ViewHolder1();
				convertView = inflater.inflate(R.layout.item_daibandingdan,
						null);
				holder.dingdanHao = (TextView) convertView
						.findViewById(R.id.dingdan_hao);
				holder.dingdanTime = (TextView) convertView
						.findViewById(R.id.dingdan_time);
				holder.dingdanPrice = (TextView) convertView
						.findViewById(R.id.dingdan_price);

				holder.dingdanName = (TextView) convertView
						.findViewById(R.id.dingdan_name);
				holder.dingdanPhone = (TextView) convertView
						.findViewById(R.id.dingdan_phone);
				holder.dingdanAddress = (TextView) convertView
						.findViewById(R.id.dingdan_address);

				holder.jiedanButton = (Button) convertView
						.findViewById(R.id.btn_jiedan);
				holder.judanButton = (Button) convertView
						.findViewById(R.id.btn_judan);

				holder.peisongButton = (Button) convertView
						.findViewById(R.id.btn_peisong);
				holder.songdaButton = (Button) convertView
						.findViewById(R.id.btn_songda);

				holder.menuListView = (ListView) convertView
						.findViewById(R.id.menu);

				convertView.setTag(holder);
			} else {
				holder = (ViewHolder1) convertView.getTag();
			}
			final Map<String, Object> map = data1.get(position);
			// The cast relies on the handler storing orderstate as an Integer.
			int state = (Integer) map.get("state");
			holder.dingdanHao.setText(map.get("dingdanHao").toString());
			holder.dingdanTime.setText(map.get("time").toString());
			holder.dingdanPrice.setText(map.get("price").toString());
			holder.dingdanName.setText(map.get("name").toString());
			holder.dingdanPhone.setText(map.get("phone").toString());
			holder.dingdanAddress.setText(map.get("address").toString());
			// State 1 shows the jiedan and judan pair, state 2 only peisong, state 3 only songda;
			// any other state leaves the visibility the recycled view already had.
			if (state == 1) {
				holder.jiedanButton.setVisibility(View.VISIBLE);
				holder.judanButton.setVisibility(View.VISIBLE);
				holder.peisongButton.setVisibility(View.GONE);
				holder.songdaButton.setVisibility(View.GONE);
			} else if (state == 2) {
				holder.peisongButton.setVisibility(View.VISIBLE);
				holder.jiedanButton.setVisibility(View.GONE);
				holder.judanButton.setVisibility(View.GONE);
				holder.songdaButton.setVisibility(View.GONE);
			} else if (state == 3) {
				holder.peisongButton.setVisibility(View.GONE);
				holder.jiedanButton.setVisibility(View.GONE);
				holder.judanButton.setVisibility(View.GONE);
				holder.songdaButton.setVisibility(View.VISIBLE);
			}

			// Listeners are set again on every bind so that a recycled row acts on its current
			// position, not the one it was first built for.
			holder.jiedanButton.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View view) {
					final Map<String, Object> map = data1.get(position);
					tradeid = map.get("dingdanHao").toString();
					thePosition = position;
					orderstate = 2;
					handleOrder();
				}
			});
			// No request is sent here; orderstate is set only if the dialog's positive button is
			// pressed.
			holder.judanButton.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View view) {
					final Map<String, Object> map = data1.get(position);
					tradeid = map.get("dingdanHao").toString();
					thePosition = position;
					showAlertDialog(DaibanDingdanActivity.this, "您是否确认拒单？");					
				}
			});
			holder.peisongButton.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View view) {
					final Map<String, Object> map = data1.get(position);
					tradeid = map.get("dingdanHao").toString();
					thePosition = position;
					orderstate = 3;
					handleOrder();
				}
			});

			holder.songdaButton.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View view) {
					final Map<String, Object> map = data1.get(position);
					tradeid = map.get("dingdanHao").toString();	
					thePosition = position;
					orderstate = 4;	
					handleOrder();
				}
			});

			data2 = (List<Map<String, Object>>) map.get("data2");
			// A new MyAdapter2 is built on each bind over that order's dish list, which the
			// handler built from dishDetail.
			MyAdapter2 adapter2 = new MyAdapter2(DaibanDingdanActivity.this, data2);
			holder.menuListView.setAdapter(adapter2);
			
			ListViewUtil.fixListViewHeight(holder.menuListView);
			return convertView;
		}
	}
	
	public class ViewHolder1 {
		public TextView dingdanHao;
		public TextView dingdanTime;
		public TextView dingdanPrice;
		public TextView dingdanName;
		public TextView dingdanPhone;
		public TextView dingdanAddress;
		public Button jiedanButton;
		public Button judanButton;
		public Button peisongButton;
		public Button songdaButton;

		public ListView menuListView;
	}
	
	/**
	 * Adapter for one order's dish rows, shown in the nested list inside each order row.
	 */
	public class MyAdapter2 extends BaseAdapter {
		LayoutInflater inflater;
		List<Map<String, Object>> data2;

		public MyAdapter2(Context context, List<Map<String, Object>> data2) {
			this.inflater = LayoutInflater.from(context);
			this.data2 = data2;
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
			ViewHolder2 holder;
			if (convertView == null) {
				holder = new ViewHolder2();
				convertView = inflater.inflate(R.layout.item_menu, null);
				holder.foodname = (TextView) convertView
						.findViewById(R.id.food_name);
				holder.foodnum = (TextView) convertView
						.findViewById(R.id.food_num);

				convertView.setTag(holder);
			} else {
				holder = (ViewHolder2) convertView.getTag();
			}
			// Each dish map holds foodname (String) and foodnum (Integer), as built by the
			// handler.
			final Map<String, Object> map = data2.get(position);
			holder.foodname.setText(map.get("foodname").toString());
			holder.foodnum.setText(map.get("foodnum").toString());

			return convertView;
		}
	}
	
	public class ViewHolder2 {
		public TextView foodname;
		public TextView foodnum;
	}

	// 对话框
	public void showAlertDialog(Context context, String msg) {
		CustomDialog.Builder builder = new CustomDialog.Builder(context);
		builder.setMessage(msg);
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				// tradeid and thePosition were already set by the judan button, so only the status
				// is filled in here.
				orderstate = 10;
				handleOrder();				
			}
		});
		builder.setNegativeButton("取消",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
		builder.create().show();
	}
	
	// 处理订单
	private void handleOrder() {
		
		try {
			// Sends the tradeid and orderstate fields, so callers must set both (and thePosition)
			// before calling this.
			JSONObject map = new JSONObject();
			map.put("orderId",tradeid);
			map.put("status", orderstate);			
			String url = "https://www.shop-service.example/yayhservice/myMangerController/updateOrderStateSet";

			JsonObjectRequest mJsonObjectRequest = new JsonObjectRequest(Request.Method.POST,
                    url, map, new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(
                                JSONObject response) {
                            if (response != null) {
                            	// As with the list request, the reply is parked in a static field
                            	// and read by handler message 1.
                            	jsonObject1 = response;
							 	mHandler.sendEmptyMessage(1);
                            }
                        }
                    }, new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(
                                VolleyError error) {
                        }
                    }) {

			};

			MyApplication.queues.add(mJsonObjectRequest);
		} catch (JSONException e) {			
			e.printStackTrace();
		}	
		
					
	}
	
}
