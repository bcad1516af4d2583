/*
 * A seller-side goods screen: a side list of categories (data2) drives a pull-to-refresh, paged
 * goods list (data1) that is loaded with Volley POST requests. Each network reply is stored in a
 * field and then posted to mHandler as a message: what 0 is a goods page, what 1 is an add or
 * remove result, and what 9 is the server time. The plus and minus buttons first copy the clicked
 * row's state into shared fields (thePosition, scount, goodsid, goodstype, jiajianFlag and the
 * row's views). addGoods then sends those fields, and the what-1 branch applies the result to the
 * same row and to the cart badge. For a goodstype-2 item being added for the first time, a confirm
 * dialog and then a calendar popup must pick a delivery date before addGoods runs.
 */
package com.gallemex.yianyihuiseller.fragment;

import android.app.Service;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.PopupWindow.OnDismissListener;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.gallemex.yianyihuiseller.MainActivity;
import com.gallemex.yianyihuiseller.MyApplication;
import com.gallemex.yianyihuiseller.R;
import com.gallemex.yianyihuiseller.activity.ShangpinDetailActivity;
import com.gallemex.yianyihuiseller.base.ImageSuffix;
import com.gallemex.yianyihuiseller.base.LoginUser;
import com.gallemex.yianyihuiseller.entity.ShangpinImagList;
import com.gallemex.yianyihuiseller.util.DateUtil;
import com.gallemex.yianyihuiseller.util.StringUtil;
import com.gallemex.yianyihuiseller.util.ViewSizeUtil;
import com.gallemex.yianyihuiseller.view.BitmapFun;
import com.gallemex.yianyihuiseller.view.CustomDialog;
import com.example.android.bitmapfun.util.ImageFetcher;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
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
 * 商品
 */
public class ShangchengShangpinFragment extends Fragment {
	/**
	 * Root view inflated in onCreateView; init looks up every child view through it, so init must
	 * run after the inflate.
	 */
	private View view = null;
	private LayoutInflater inflater = null;
	private PullToRefreshListView mPullRefreshListView;
	private ListView lvShow = null;
	/**
	 * Rows of the goods list, one Map per item with the keys written in the what-0 branch; pages
	 * are appended, and a refresh, a header pull or a category click clears it.
	 */
	private List<Map<String, Object>> data1 = new ArrayList<Map<String, Object>>();
	/**
	 * Rows of the category list: entry 0 is the fixed "促销" entry carrying this fragment's cateId,
	 * followed by one entry per element of array.
	 */
	private List<Map<String, Object>> data2 = new ArrayList<Map<String, Object>>();
	private MyAdapter1 adapter1;
	private MyAdapter2 adapter2;
	/**
	 * Last goods-page reply, written by the Volley listener in getInfo and read by the what-0
	 * branch of mHandler.
	 */
	private JSONObject jsonObject;
	private ListView typeListView;
	private JSONArray array;
	private int y = 0;
	/**
	 * Every TextView that MyAdapter2.getView has bound; a category click walks it to reset colors,
	 * and because each bind appends, recycled views can appear more than once.
	 */
	private List<TextView> textViews = new ArrayList<TextView>();
	private int red;
	private int black;
	/**
	 * Zero-based page number sent with each goods request; a pull-up raises it, a failed request
	 * lowers it again, and every reset sets it back to 0.
	 */
	private int pageNo = 0;
	/**
	 * Set to true only in the what-0 branch when data1 is still empty after a reply; while true, a
	 * pull-up sends no request.
	 */
	private Boolean isBottom = false;
	private long cateId;
	/**
	 * When non-empty, getInfo sends it as cuxiaoId instead of sending cateId; it holds cateId as a
	 * string while category row 0 is selected and is "" for any other row.
	 */
	private String cuxiaoId = "";
	private ImageFetcher mImageFetcher;
	private TextView nocontentTextView;
	/**
	 * Reply of addGoods, read by the what-1 branch.
	 */
	private JSONObject addJsonObject;
	private TextView oldTypeTextView;
	/**
	 * 1 after a plus click and 2 after a minus click; it chooses how the what-1 branch redraws the
	 * row.
	 */
	private int jiajianFlag;
	/**
	 * View of the row clicked last, together with the next two fields; the what-1 branch redraws
	 * these directly instead of waiting for a full rebind.
	 */
	private View theJiaJianView;
	private ImageView theMinusView;
	private TextView numTextView;
	private PopupWindow popupCalendar;
	private View popCalendarView;
	private CalendarView calendar;
	private SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
	/**
	 * sendday of the clicked goodstype-2 item; it appears in the dialog text, bounds the calendar
	 * check, and is sent by addGoods.
	 */
	private int senttime;
	/**
	 * Calendar date chosen for a goodstype-2 item, formatted by sdf as yyyy-MM-dd and sent with
	 * the first add.
	 */
	private String sendTimeFormat;
	/**
	 * Target quantity, the row's num plus or minus one; it is sent to the server and written back
	 * into the row only when the reply reports success.
	 */
	private int scount;
	/**
	 * Index into data1 of the clicked row, used by the what-1 and what-9 branches.
	 */
	private int thePosition;
	// 采购时间数据
	private JSONObject timeJsonObject;
	private int goodstype;
	private long goodsid;
	/**
	 * 0 makes addGoods also send goodstype (and the send time fields for type 2); 1 sends only the
	 * user, the goods id and the count; it is 0 only when a plus click takes the count to 1.
	 */
	private int firstFlag = 0;
	/**
	 * Set to 1 by a pull-up so that the next reply can show the "no more" toast; the toast resets
	 * it.
	 */
	private int loadMoreFlag = 0;

	public ShangchengShangpinFragment() {
	}

	/**
	 * Stores the category JSON as a string and the id in the arguments bundle, so onCreate can
	 * rebuild both fields from getArguments.
	 */
	public ShangchengShangpinFragment(JSONArray array, long cateId) {
		Bundle args = new Bundle();
		args.putString("array", array.toString());
		args.putLong("cateId", cateId);
		setArguments(args);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		try {
			this.array = new JSONArray(getArguments().getString("array"));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		this.cateId = getArguments().getLong("cateId");
		// Starting cuxiaoId from cateId makes the first load a promotion query, which matches row
		// 0 being highlighted by default.
		this.cuxiaoId = String.valueOf(cateId);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.fragment_shangcheng_shangpin,
				container, false);
		// Highlight and normal text colors for the category rows.
		red = getResources().getColor(R.color.appcolor);
		black = getResources().getColor(R.color.black);
		// init must run before initEvent, because initEvent attaches listeners to the calendar
		// that init inflates; getInfo comes last because its reply uses views and adapters that
		// init creates.
		init();
		initEvent();
		// data1 is a field that outlives the view, so it is cleared here to stop a recreated view
		// from appending the same page a second time.
		data1.clear();
		getInfo();
		return view;
	}

	/** 初始化视图组件 */
	private void init() {
		nocontentTextView = (TextView) view.findViewById(R.id.nocontent_text);
		mImageFetcher = BitmapFun.getImageFetcher(getActivity(),
				getActivity().getSupportFragmentManager());
		// 初始化分类列表
		typeListView = (ListView) view.findViewById(R.id.type_list);
		adapter1 = new MyAdapter1(getActivity());
		mPullRefreshListView = (PullToRefreshListView) view
				.findViewById(R.id.pull_refresh_list);
		// The (true, false) proxies are the pull-from-start labels; the (false, true) proxies
		// below are the pull-from-end labels.
		mPullRefreshListView.getLoadingLayoutProxy(true, false)
				.setLastUpdatedLabel("下拉刷新");
		mPullRefreshListView.getLoadingLayoutProxy(true, false).setPullLabel("");
		mPullRefreshListView.getLoadingLayoutProxy(true, false)
				.setRefreshingLabel("正在刷新");
		mPullRefreshListView.getLoadingLayoutProxy(true, false).setReleaseLabel(
				"放开以刷新");

		mPullRefreshListView.getLoadingLayoutProxy(false, true)
				.setLastUpdatedLabel("上拉加载");
		mPullRefreshListView.getLoadingLayoutProxy(false, true).setPullLabel("");
		mPullRefreshListView.getLoadingLayoutProxy(false, true)
				.setRefreshingLabel("正在加载...");
		mPullRefreshListView.getLoadingLayoutProxy(false, true).setReleaseLabel(
				"放开以加载");
		mPullRefreshListView
				.setOnRefreshListener(new OnRefreshListener<ListView>() {

					@Override
					public void onRefresh(
							PullToRefreshBase<ListView> refreshView) {
						// A pull from the top reloads from page 0; a pull from the bottom loads
						// the next page.
						if (refreshView.isHeaderShown()) {
							new GetHeaderDataTask().execute();
						} else {
							new GetBottomDataTask().execute();
						}
					}
				});
		// Inner ListView; adapter1 is attached to it when a page-0 reply arrives rather than here.
		lvShow = mPullRefreshListView.getRefreshableView();
		// 初始化弹出日历
		inflater = (LayoutInflater) getActivity().getSystemService(
				Service.LAYOUT_INFLATER_SERVICE);
		popCalendarView = inflater
				.inflate(R.layout.pop_calendar, null);
		calendar = (CalendarView) popCalendarView
				.findViewById(R.id.calendar);

		adapter2 = new MyAdapter2(getActivity());
		typeListView.setAdapter(adapter2);
		data2.clear();
		// Row 0 is always the promotion entry, whatever array contains.
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("typeName", "促销");
		map.put("cateId", cateId);
		data2.add(map);
		// Each array element contributes its ipcname and ipcid; an element that fails to parse is
		// skipped and the loop continues with the rest.
		for (int i = 0; i < array.length(); i++) {
			try {
				JSONObject object = array.getJSONObject(i);
				Map<String, Object> map1 = new HashMap<String, Object>();
				map1.put("typeName", object.getString("ipcname"));
				map1.put("cateId", object.getLong("ipcid"));
				data2.add(map1);
			} catch (JSONException e) {
				e.printStackTrace();
			}

		}
		adapter2.notifyDataSetChanged();
	}

	/**
	 * Same reset as a header pull and a category click: empty the list, go back to page 0 and
	 * fetch again.
	 */
	public void refresh() {
		isBottom = false;
		data1.clear();
		adapter1.notifyDataSetChanged();
		pageNo = 0;
		getInfo();
	}
	@Override
	public void onResume() {
		super.onResume();
	}

	/**
	 * 根据类型获取信息列表
	 * 
	 */
	public void getInfo() {
		try {
			// The request body carries areaId from the "test" preferences (defaulting to ""), the
			// shop id, pageNo and a fixed page size of 10, with every value sent as a string.
			JSONObject object = new JSONObject();
			SharedPreferences preferences = getActivity().getSharedPreferences(
					"test", Context.MODE_PRIVATE);
			object.put("areaId", preferences.getString("areaid", ""));
			object.put("shopsId", LoginUser.getUserId());
			object.put("pageNo", String.valueOf(pageNo));
			object.put("pageSize", "10");
			// The server receives exactly one of cateId or cuxiaoId.
			if (cuxiaoId.equals("")) {
				object.put("cateId", String.valueOf(cateId));
			} else {
				object.put("cuxiaoId", cuxiaoId);
			}
			JsonObjectRequest jsonRequest = new JsonObjectRequest(
					Request.Method.POST,
					"https://service.example/yayhservice/purchaseMangerController/goodsPageInfo",
					object, new Response.Listener<JSONObject>() {

						@Override
						public void onResponse(JSONObject response) {
							// A null reply is ignored; otherwise the reply is stored and processed
							// by mHandler as what 0.
							if (response != null) {
								jsonObject = response;
								Message message = new Message();
								message.what = 0;
								mHandler.sendMessage(message);
							}
						}
					}, new Response.ErrorListener() {

						@Override
						public void onErrorResponse(VolleyError error) {
							// Skips the toast once the fragment is detached, since there is no
							// Context to show it with.
							if (getActivity() == null) {
								return;
							}
							Toast.makeText(getActivity(), "网络连接出错", Toast.LENGTH_SHORT).show();
							// Undoes the increment made by GetBottomDataTask so that the next
							// pull-up retries the same page; page 0 never goes negative.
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
	 * Single dispatcher for all three request replies, keyed by msg.what; it does nothing once the
	 * fragment has lost its activity.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			if (getActivity() == null) {
				return;
			}
			if (msg.what == 0) {
				try {
					List<Map<String, Object>> data = new ArrayList<Map<String, Object>>();
					JSONObject object;
					Map<String, Object> map;

					JSONObject datatJsonObject = jsonObject
							.getJSONObject("data");
					// Copies the server cart count into LoginUser and into MainActivity's static
					// badge; this branch only ever shows the badge and never hides it when the
					// count is 0.
					int cartNum = datatJsonObject.getInt("cartNum");
					LoginUser.setCartNum(cartNum);
					if (cartNum > 0) {
						MainActivity.gouwucheNumView.setVisibility(View.VISIBLE);
						MainActivity.gouwucheTextView.setText(String
								.valueOf(cartNum));
					}
					JSONArray jsonArray = datatJsonObject
							.getJSONArray("column");
					// Each element of column becomes one row map; a missing required key throws
					// JSONException, which abandons the whole page before addAll, so none of that
					// page's rows are added.
					for (int i = 0; i < jsonArray.length(); i++) {
						object = jsonArray.getJSONObject(i);
						map = new HashMap<String, Object>();
						map.put("shangpinname", object.getString("goodsname"));
						// Optional fields get fallbacks: "暂无" for the description, 0 for orgprize,
						// and "" for the video and the sales count.
						try {
							map.put("shangpindesc", object.getString("goodsdesc"));
						} catch (Exception e) {
							map.put("shangpindesc", "暂无");
							e.printStackTrace();
						}
						// Image URLs are kept in server order; getView shows only the first, and
						// an empty list shows a placeholder.
						JSONArray mainImgArray = object.getJSONArray("mainImgs");
						int mainImgLength = mainImgArray.length();
						List<String> mainImgList = new ArrayList<String>();
						if (mainImgLength != 0) {
							for (int j = 0; j < mainImgLength; j++) {
								JSONObject imgObject = mainImgArray
										.getJSONObject(j);
								mainImgList.add(imgObject.getString("imgurl"));
							}
						}
						map.put("imgurl", mainImgList);
						
						JSONArray goodsImgArray = object.getJSONArray("goodsImgs");
						int goodsImgLength = goodsImgArray.length();
						List<String> goodsImgList = new ArrayList<String>();
						if (goodsImgLength != 0) {
							for (int j = 0; j < goodsImgLength; j++) {
								JSONObject imgObject = goodsImgArray
										.getJSONObject(j);
								goodsImgList.add(imgObject.getString("imgurl"));
							}
						}
						map.put("goodsimgurl", goodsImgList);
						
						JSONObject goodsSpec = object
								.getJSONObject("goodsSpec");
						// Built as unit price, "元/" and unit; for example 2.5 and "斤" give
						// "2.5元/斤".
						map.put("shangpinprice",
								object.getDouble("goodsunitprize") + "元/"
										+ object.getString("goodsunit"));
						map.put("price", object.getDouble("goodsprize"));
						map.put("unit", "/");
						map.put("guige", goodsSpec.getString("specname"));
						map.put("num", object.getInt("chooseNum"));
						map.put("isdiscount", object.getInt("isdiscount"));
						// sendtype is stored shifted by one, so a sendtype of 1 becomes goodstype
						// 2; only such rows get a senttime, so every later read of senttime is
						// guarded by goodstype == 2.
						int sendtype = object.getInt("sendtype");
						map.put("goodstype", sendtype+1);
						if (sendtype+1 == 2) {
							map.put("senttime", object.getInt("sendday"));
							map.put("sendTimeFormat", "");
						}
						map.put("goodsid", object.getLong("goodsid"));
						try {
							map.put("orgprize", object.getDouble("orgprize"));
						} catch (Exception e) {
							map.put("orgprize", 0);
							e.printStackTrace();
						}
						try {
							map.put("goodsvedio", object.getString("goodsvedio"));
						} catch (Exception e) {
							map.put("goodsvedio", "");
							e.printStackTrace();
						}
						try {
							map.put("salesnum", object.get("salesnum").toString());
						} catch (Exception e) {
							map.put("salesnum", "");
							e.printStackTrace();
						}
						data.add(map);
					}
					data1.addAll(data);
					// Because addAll never removes rows, the list can only be empty here if every
					// page loaded so far was empty.
					if (data1.size() == 0) {
						nocontentTextView.setVisibility(View.VISIBLE);
						mPullRefreshListView.setVisibility(View.GONE);
						isBottom = true;
					} else {
						nocontentTextView.setVisibility(View.GONE);
						mPullRefreshListView.setVisibility(View.VISIBLE);
					}
					// After a pull-up that reaches the end, the user sees the toast; otherwise a
					// page-0 reply attaches the adapter and later pages only notify it.
					if (isBottom && loadMoreFlag == 1) {
						loadMoreFlag = 0;
						Toast.makeText(getActivity(), "没有更多内容了", Toast.LENGTH_SHORT)
								.show();
					} else {
						if (pageNo == 0) {
							lvShow.setAdapter(adapter1);
						} else {
							adapter1.notifyDataSetChanged();
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				// Runs even after a parse failure, so the list always redraws whatever data1
				// holds.
				adapter1.notifyDataSetChanged();
			}
			if (msg.what == 1) {
				try {
					String result;
					// A "data" value of "true" means the cart accepted scount; the row's num is
					// updated first, so later rebinds show the new count.
					result = addJsonObject.getString("data");
					if (result.equals("true")) {
						Map<String, Object> map = data1.get(thePosition);
						map.put("num", scount);
						adapter1.notifyDataSetChanged();
						int cartNum = LoginUser.getCartNum(); 
						if (jiajianFlag == 1) {
							// A plus that reaches 1 means the item is newly in the cart, so the
							// minus button and the count appear and the cart total rises by one;
							// for example, a cart count of 0 shows the badge with "1". The total
							// counts distinct goods, not quantities.
							if (scount == 1) {
								theJiaJianView
										.setBackgroundResource(R.drawable.view_background_shoppingcart_jiajian);
								theMinusView.setVisibility(View.VISIBLE);
								numTextView.setVisibility(View.VISIBLE);
								numTextView.setText(String.valueOf(scount));
								if(cartNum == 0){
									MainActivity.gouwucheNumView.setVisibility(View.VISIBLE);
								}
								MainActivity.gouwucheTextView.setText(String.valueOf(cartNum+1));
								LoginUser.setCartNum(cartNum+1);
							} else {
								numTextView.setText(String.valueOf(scount));
							}
						} else if (jiajianFlag == 2) {
							// A minus that reaches 0 removes the item: the row controls are hidden
							// and the cart total drops by one, and the badge is hidden when the
							// total was 1.
							if (scount == 0) {
								theJiaJianView
										.setBackgroundResource(R.drawable.edittext_shape_null);
								theMinusView.setVisibility(View.GONE);
								numTextView.setVisibility(View.GONE);
								numTextView.setText(String.valueOf(scount));
								if(cartNum == 1){
									MainActivity.gouwucheNumView.setVisibility(View.GONE);
								}
								MainActivity.gouwucheTextView.setText(String.valueOf(cartNum-1));
								LoginUser.setCartNum(cartNum-1);
							} else {
								numTextView.setText(String.valueOf(scount));
							}
						}

					} else {
						Toast.makeText(getActivity(), "操作失败",
								Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			if (msg.what == 9) {
				try {
					// Same decision tree as the plus click, except that the time-window check uses
					// the server time from getNowTime; it proceeds only when "flag" is "true".
					String flag = timeJsonObject.getString("flag");
					if (flag.equals("true")) {
						long timeLong = timeJsonObject.getLong("data");
						if (DateUtil.between(timeLong)) {
							if (scount == 1) {
								if (goodstype == 2) {
									firstFlag = 0;
									Map<String, Object> map = data1.get(thePosition);
									senttime = (Integer) map.get("senttime");
									// 如果该产品为特殊产品
									showAlertDialog(getActivity(), "该产品为预定产品，最早送达时间为"
											+ senttime + "天后，是否继续订购？");
								} else {
									firstFlag = 0;
									addGoods();
								}
							} else {
								firstFlag = 1;
								addGoods();
							}
						} else {
							CustomDialog.showAlertDialog(getActivity(),
									getString(R.string.caigoutime_tishi));
						}
					} else {
						Toast.makeText(getActivity(), "获取服务器时间失败",
								Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

		}
	};

	/**
	 * doInBackground does no work; the task only defers the page load until onPostExecute, after
	 * the refresh callback has returned.
	 */
	private class GetBottomDataTask extends AsyncTask<Void, Void, String[]> {

		@Override
		protected String[] doInBackground(Void... params) {
			return null;
		}

		@Override
		protected void onPostExecute(String[] result) {
			loadMoreFlag = 1;
			if (!isBottom) {
				// When isBottom is set, nothing is requested; the refresh indicator still ends at
				// once, without waiting for the network.
				pageNo++;
				getInfo();
			}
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
			// The header pull resets everything and loads page 0 again.
			isBottom = false;
			data1.clear();
			adapter1.notifyDataSetChanged();
			pageNo = 0;
			getInfo();
			mPullRefreshListView.onRefreshComplete();
			super.onPostExecute(result);
		}

	}

	/**
	 * Binds data1 rows to item views, using ViewHolder1 stored in the view's tag to avoid repeated
	 * lookups.
	 */
	public class MyAdapter1 extends BaseAdapter {
		private LayoutInflater inflater = null;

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
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			ViewHolder1 holder = null;
			if (convertView == null) {
				holder = new ViewHolder1();
				convertView = inflater.inflate(R.layout.item_shangcheng_shangpin, null);
				holder.shangpinImg = (ImageView) convertView
						.findViewById(R.id.shangpin_img);
				holder.jianImg = (ImageView) convertView
						.findViewById(R.id.jian_img);
				holder.jiaImg = (ImageView) convertView
						.findViewById(R.id.jia_img);
				holder.cuxiaoView = convertView
						.findViewById(R.id.cuxiao_view);
				holder.jiajianView = convertView
						.findViewById(R.id.jiajian_view);
				holder.shangpinname = (TextView) convertView
						.findViewById(R.id.shangpin_name);
				holder.shangpindesc = (TextView) convertView
						.findViewById(R.id.shangpin_desc);
				holder.shangpinprice = (TextView) convertView
						.findViewById(R.id.shangpin_price);
				holder.price = (TextView) convertView.findViewById(R.id.price);
				holder.unit = (TextView) convertView.findViewById(R.id.unit);
				holder.guige = (TextView) convertView.findViewById(R.id.guige);
				holder.num = (TextView) convertView.findViewById(R.id.num);
				ViewSizeUtil.changeSize(holder.shangpinImg, 6);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder1) convertView.getTag();
			}

			Map<String, Object> map = data1.get(position);

			// Values other than 0 and 1 leave a recycled view's badge as it was.
			int isdiscount = (Integer) map.get("isdiscount");
			if (isdiscount == 1) {
				holder.cuxiaoView.setVisibility(View.VISIBLE);
			} else if (isdiscount == 0) {
				holder.cuxiaoView.setVisibility(View.GONE);
			}

			int num = (Integer) map.get("num");

			// Same two layouts that the what-1 branch applies directly: a non-zero count shows the
			// minus button and the count, and zero hides both.
			if (num != 0) {
				holder.jiajianView
						.setBackgroundResource(R.drawable.view_background_shoppingcart_jiajian);
				holder.jianImg.setVisibility(View.VISIBLE);
				holder.num.setVisibility(View.VISIBLE);
				holder.num.setText(String.valueOf(num));
			} else {
				holder.jiajianView
						.setBackgroundResource(R.drawable.edittext_shape_null);
				holder.jianImg.setVisibility(View.GONE);
				holder.num.setVisibility(View.GONE);
			}

			holder.shangpinname.setText(map.get("shangpinname").toString());
			holder.shangpindesc.setText(map.get("shangpindesc").toString());
			holder.shangpinprice.setText(map.get("shangpinprice").toString());
			holder.price.setText(map.get("price").toString() + "元");
			holder.unit.setText(map.get("unit").toString());
			holder.guige.setText(map.get("guige").toString());

			List<String> imgList = (List<String>) map.get("imgurl");
			if (imgList.size() == 0) {
				holder.shangpinImg
						.setImageResource(R.drawable.ic_pic_notfound);
			} else {
				// When StringUtil.isQiniuImg accepts the first URL, ImageSuffix.shangchengImg is
				// appended before loading it.
				String imgurl = imgList.get(0);
				if (StringUtil.isQiniuImg(imgurl)) {
					mImageFetcher.loadImage(imgurl + ImageSuffix.shangchengImg,
							holder.shangpinImg);
				} else {
					mImageFetcher.loadImage(imgurl, holder.shangpinImg);
				}
			}
			
			final ViewHolder1 holder1 = holder;
			// Copies the row's state into the shared fields read by addGoods and the what-1
			// branch; a second click before the reply arrives overwrites them.
			holder.jiaImg.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					jiajianFlag = 1;
					theJiaJianView = holder1.jiajianView;
					theMinusView = holder1.jianImg;
					numTextView = holder1.num;
					thePosition = position;

					Map<String, Object> map = data1.get(position);
					int num = (Integer) map.get("num");
					scount = num + 1;
					goodsid = (Long) map.get("goodsid");
					goodstype = (Integer) map.get("goodstype");
					
					// This check uses the device time; outside the window, a dialog shows
					// caigoutime_tishi and nothing is sent.
					if (DateUtil.between()) {
						// The first unit of a goodstype-2 item goes through the dialog and the
						// calendar before addGoods; the first unit of any other type is added at
						// once with firstFlag 0, and any later unit uses firstFlag 1.
						if (scount == 1) {
							if (goodstype == 2) {
								firstFlag = 0;
								senttime = (Integer) map.get("senttime");
								showAlertDialog(getActivity(), "该产品为预定产品，最早送达时间为"
										+ senttime + "天后，是否继续订购？");
							} else {
								firstFlag = 0;
								addGoods();
							}
						} else {
							firstFlag = 1;
							addGoods();
						}
					} else {
						CustomDialog.showAlertDialog(getActivity(),
								getString(R.string.caigoutime_tishi));
					}
				}
			});

			// Minus has no time check and always sends with firstFlag 1; the button is hidden when
			// num is 0, so scount normally stays at 0 or above.
			holder.jianImg.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					jiajianFlag = 2;
					theJiaJianView = holder1.jiajianView;
					theMinusView = holder1.jianImg;
					numTextView = holder1.num;
					thePosition = position;

					Map<String, Object> map = data1.get(position);
					int num = (Integer) map.get("num");
					scount = num - 1;
					goodsid = (Long) map.get("goodsid");
					goodstype = (Integer) map.get("goodstype");

					firstFlag = 1;
					addGoods();
				}
			});

			// Opens the detail screen with every field of the row; each image list is wrapped in a
			// ShangpinImagList inside its own Bundle.
			convertView.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent(getActivity(),
							ShangpinDetailActivity.class);

					Map<String, Object> map = data1.get(position);

					int num = (Integer) map.get("num");

					List<String> imgList = (List<String>) map.get("imgurl");
					Bundle bundle = new Bundle();
					Parcelable imgListParcelable = new ShangpinImagList(imgList);
					bundle.putParcelable("imgList", imgListParcelable);
					intent.putExtra("imgurl", bundle);
					
					List<String> goodsimgList = (List<String>) map.get("goodsimgurl");
					Bundle bundle2 = new Bundle();
					Parcelable goodsimgListParcelable = new ShangpinImagList(goodsimgList);
					bundle2.putParcelable("goodsimgList", goodsimgListParcelable);
					intent.putExtra("goodsimgurl", bundle2);
					
					
					intent.putExtra("name", map.get("shangpinname").toString());
					intent.putExtra("monthSales", map.get("salesnum").toString());
					intent.putExtra("oldPrice", map.get("orgprize").toString());
					intent.putExtra("newPrice", map.get("price").toString());
					intent.putExtra("unit", map.get("unit").toString());
					intent.putExtra("guige", map.get("guige").toString());
					intent.putExtra("num", num);
					intent.putExtra("desc", map.get("shangpindesc").toString());
					intent.putExtra("videourl", map.get("goodsvedio").toString());
					intent.putExtra("goodstype", ((Integer)map.get("goodstype")).intValue());
					intent.putExtra("goodsid", ((Long)map.get("goodsid")).longValue());
					intent.putExtra("isdiscount", ((Integer)map.get("isdiscount")).intValue());
					// senttime is passed only for type 2, because only those rows carry it.
					if ((Integer)map.get("goodstype") == 2) {
						intent.putExtra("senttime", ((Integer)map.get("senttime")).intValue());
					}
					
					startActivity(intent);
				}
			});

			return convertView;
		}

	}

	public class ViewHolder1 {
		public ImageView shangpinImg;
		public ImageView jianImg;
		public ImageView jiaImg;
		public View cuxiaoView;
		public View jiajianView;
		public TextView shangpinname;
		public TextView shangpindesc;
		public TextView shangpinprice;
		public TextView price;
		public TextView unit;
		public TextView guige;
		public TextView num;
	}

	/**
	 * Binds the data2 category rows; a click switches the goods query to that category.
	 */
	public class MyAdapter2 extends BaseAdapter {
		private LayoutInflater inflater = null;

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
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			ViewHolder2 holder = null;
			if (convertView == null) {
				holder = new ViewHolder2();
				convertView = inflater.inflate(R.layout.item_shangpin_type,
						null);
				holder.typeName = (TextView) convertView
						.findViewById(R.id.type_name);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder2) convertView.getTag();
			}
			textViews.add(holder.typeName);
			final Map<String, Object> map = data2.get(position);
			// Row 0 starts highlighted and is recorded as the current selection.
			if (position == 0) {
				holder.typeName.setTextColor(red);
				oldTypeTextView = holder.typeName;
			}
			holder.typeName.setText(map.get("typeName").toString());
			final ViewHolder2 holder1 = holder;

			convertView.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// Clicking a different row first blackens every tracked TextView, then
					// highlights the clicked one.
					if (oldTypeTextView != holder1.typeName) {
						for (TextView textView : textViews) {
							textView.setTextColor(black);
						}
					}
					holder1.typeName.setTextColor(red);
					oldTypeTextView = holder1.typeName;
					// Row 0 queries by promotion and every other row queries by cateId; the list
					// is then reset to page 0 and reloaded.
					cateId = (Long) map.get("cateId");
					if (position == 0) {
						cuxiaoId = String.valueOf(cateId);
					} else {
						cuxiaoId = "";
					}
					isBottom = false;
					data1.clear();
					adapter1.notifyDataSetChanged();
					pageNo = 0;
					getInfo();
				}
			});

			return convertView;
		}

	}

	public class ViewHolder2 {
		// 采购引导数据
		public TextView typeName;
	}

	/**
	 * 加入采购车
	 */

	private void addGoods() {
		try {
			// Reads the request fields set by the last plus or minus click, so those fields must
			// be set before this runs.
			JSONObject object = new JSONObject();
			object.put("generalid", Long.parseLong(LoginUser.getUserId()));
			object.put("goodsid", goodsid);
			object.put("scount", scount);
			// For example, confirming a goodstype-2 item and picking a day sends goodsid, scount
			// 1, goodstype 2, senttime and the yyyy-MM-dd date.
			if (firstFlag == 0) {
				object.put("goodstype", goodstype);
				if (goodstype == 2) {
					object.put("senttime", senttime);
					object.put("sendTimeFormat", sendTimeFormat);
				}
			}
			JsonObjectRequest jsonRequest = new JsonObjectRequest(
					Request.Method.POST,
					"https://service.example/yayhservice/purchaseMangerController/addPurchaseCardSet",
					object, new Response.Listener<JSONObject>() {

						@Override
						public void onResponse(JSONObject response) {
							// A non-null reply is processed by mHandler as what 1.
							if (response != null) {
								addJsonObject = response;
								Message message = new Message();
								message.what = 1;
								mHandler.sendMessage(message);
							}
						}
					}, new Response.ErrorListener() {

						@Override
						public void onErrorResponse(VolleyError error) {

						}
					}) {
			};
			MyApplication.queues.add(jsonRequest);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Confirm opens the calendar popup; cancel only closes the dialog, so no request is sent and
	 * the count stays unchanged.
	 */
	public void showAlertDialog(Context context, String message) {
		CustomDialog.Builder builder = new CustomDialog.Builder(context);

		builder.setMessage(message);

		builder.setPositiveButton("确定", new android.content.DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				showCalendarPopupWindow();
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

	public void showCalendarPopupWindow() {
		// Dims the activity window to alpha 0.7 while the popup is shown at the bottom; the
		// dismiss listener restores alpha 1.
		popupCalendar = new PopupWindow(popCalendarView,
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		popupCalendar.setFocusable(true);
		ColorDrawable dw = new ColorDrawable(0xa0000000);
		popupCalendar.setBackgroundDrawable(dw);

		WindowManager.LayoutParams lp = getActivity().getWindow()
				.getAttributes();
		lp.alpha = 0.7f;
		getActivity().getWindow().setAttributes(lp);

		popupCalendar.showAtLocation(mPullRefreshListView, Gravity.BOTTOM, 0,
				0);
		 
		popupCalendar.setOnDismissListener(new OnDismissListener() {

			@Override
			public void onDismiss() {
				// 恢复窗口亮度
				WindowManager.LayoutParams lp = getActivity().getWindow()
						.getAttributes();
				lp.alpha = 1f;
				getActivity().getWindow().setAttributes(lp);
			}
		});

	}

	private void initEvent() {
		calendar.setOnDateSelectedListener(new OnDateSelectedListener() {

			@Override
			public void onDateUnselected(Date date) {

			}

			@Override
			public void onDateSelected(Date date) {
				// The date is accepted only when DateUtil.compareDate allows it for senttime; it
				// is then formatted, sent with addGoods, and the popup is closed.
				if (DateUtil.compareDate(date, senttime)) {
					sendTimeFormat = sdf.format(date);
					addGoods();
					popupCalendar.dismiss();
				}else {
					Toast.makeText(getActivity(), "所选日期超出规定范围", Toast.LENGTH_SHORT).show();
				}
			}
		});

		calendar.setOnMonthChangedListener(new OnMonthChangedListener() {

			@Override
			public void onChangedToPreMonth(Date dateOfMonth) {
				new GetCalendarsOfMonthTask(dateOfMonth)
						.execute();
			}

			@Override
			public void onChangedToNextMonth(Date dateOfMonth) {
				new GetCalendarsOfMonthTask(dateOfMonth)
						.execute();
			}
		});

		new GetCalendarsOfMonthTask(Calendar.getInstance().getTime()).execute();

	}

	// 生成日历的数据
	private List<List<Calendar>> getCalendarsOfMonth(String year, String month) {
		List<List<Calendar>> data = new ArrayList<List<Calendar>>();
		List<Calendar> feeds = null;
		int yearI = Integer.parseInt(year);
		int monthI = Integer.parseInt(month)-1;
		feeds = new ArrayList<Calendar>();
		for (int i = 0; i < 15; i++) {
			int day = new Random().nextInt(30) + 1;
			Calendar cal = Calendar.getInstance();
			cal.set(yearI, monthI,  day, 0, 0,
					0);
			feeds.add(cal);
		}
		data.add(feeds);

		List<Calendar> calendars = new ArrayList<Calendar>();
		for (int i = 0; i < 21; i++) {
			int day = new Random().nextInt(30) + 1;
			Calendar cal = Calendar.getInstance();
			cal.set(yearI, monthI,  
					 day, 0, 0,
					0);
			calendars.add(cal);
		}
		data.add(calendars);
		return data;
	}

	// 获取日历设置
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
			calsList = getCalendarsOfMonth(
					cal.get(Calendar.YEAR) + "",( cal.get(Calendar.MONTH) + 1)+ "");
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
	 * 获取服务器时间
	 */
	public void getNowTime() {
		// Posts an empty body; a non-null reply is stored and processed by mHandler as what 9.
		try {
			JSONObject object = new JSONObject();
			JsonObjectRequest jsonRequest = new JsonObjectRequest(
					Request.Method.POST,
					"https://service.example/yayhservice/shopsController/getTimeLong",
					object, new Response.Listener<JSONObject>() {

						@Override
						public void onResponse(JSONObject response) {
							if (response != null) {
								timeJsonObject = response;
								Message message = new Message();
								message.what = 9;
								mHandler.sendMessage(message);
							}
						}
					}, new Response.ErrorListener() {

						@Override
						public void onErrorResponse(VolleyError error) {

						}
					}) {
			};
			MyApplication.queues.add(jsonRequest);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
