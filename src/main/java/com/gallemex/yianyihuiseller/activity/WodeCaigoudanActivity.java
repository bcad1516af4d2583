/*
 * Shows a paged list of goods fetched from the server for the logged-in shop, lets the user raise
 * or lower each item's count in a server-side cart, and mirrors the cart contents in a second list
 * inside a slide-up panel. Each Volley callback stores its response in a field and posts a message
 * code to mHandler, which parses the response on the main thread and updates data1, data2, the row
 * views and the badge counts shared through LoginUser and MainActivity. A single pending count
 * change is held in fields (jiajianFlag, scount, thePosition, the goods id and the row views), and
 * jiajianSending keeps a second change from starting until the first request finishes. When the
 * first unit of a goods with goodstype 2 is added, a confirm dialog and a calendar popup come
 * first, and the date chosen there triggers addGoods.
 */
package com.gallemex.yianyihuiseller.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.gallemex.yianyihuiseller.MainActivity;
import com.gallemex.yianyihuiseller.MyApplication;
import com.gallemex.yianyihuiseller.R;
import com.gallemex.yianyihuiseller.base.BaseActivity;
import com.gallemex.yianyihuiseller.base.ImageSuffix;
import com.gallemex.yianyihuiseller.base.LoginUser;
import com.gallemex.yianyihuiseller.base.RefreshFlag;
import com.gallemex.yianyihuiseller.fragment.MainAllShangpinFragment;
import com.gallemex.yianyihuiseller.util.DateUtil;
import com.gallemex.yianyihuiseller.util.StringUtil;
import com.gallemex.yianyihuiseller.util.ViewSizeUtil;
import com.gallemex.yianyihuiseller.view.BitmapFun;
import com.gallemex.yianyihuiseller.view.CustomDialog;
import com.example.android.bitmapfun.util.ImageFetcher;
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
 * Handles clicks on the grey overlay and the go-to-cart view; the clear-cart and detail views are
 * also registered here.
 */
public class WodeCaigoudanActivity extends BaseActivity implements View.OnClickListener {

	private PullToRefreshListView mPullRefreshListView;
	private ImageFetcher mImageFetcher;
	private MyAdapter1 adapter1;
	private MyAdapter2 adapter2;
	/**
	 * Backs adapter1 and the pull-to-refresh list; each page of rows is appended here and the list
	 * is cleared on pull-down refresh.
	 */
	private List<Map<String, Object>> data1 = new ArrayList<Map<String, Object>>();
	/**
	 * Backs adapter2 and the cart list; rows are appended from the cart response and removed when
	 * their count reaches 0.
	 */
	private List<Map<String, Object>> data2 = new ArrayList<Map<String, Object>>();
	private ListView lvShow = null;
	/**
	 * Each request callback stores its response in one of these fields before posting to mHandler,
	 * and the matching message branch reads it back.
	 */
	private JSONObject jsonObject;
	private JSONObject cartJsonObject;
	private JSONObject addJsonObject;
	private JSONObject addJsonObject2;
	private JSONObject timeJsonObject;
	private ListView shoppingcartListView;
	private View gotoshoppingcartView;
	private View shoppingcartView;
	private View shoppingcartViewDetail;
	private TextView shanpinTypeNum;
	/**
	 * Read and written only by addShangpin and deleteShangpin.
	 */
	private int shangpinNum = 0;
	/**
	 * Zero-based page index, sent as a string; page 0 makes the handler attach adapter1 instead of
	 * notifying it.
	 */
	private int pageNo = 0;
	/**
	 * Set when a page comes back empty; it stops further bottom loads until a pull-down refresh
	 * resets it.
	 */
	private Boolean isBottom = false;
	private View shangpinNumView;
	private TextView shangpinNumTextView;
	private View greyView;
	private View clearcartView;
	private View theJiaJianView;
	private ImageView theMinusView;
	private View wrapshoppingcartView;
	private int jiajianFlag; // 1为增加，2为减少
	/**
	 * Set just before a count request is queued, and cleared by message 2 or 3 or by the request's
	 * error listener.
	 */
	private boolean jiajianSending; // 加减请求未返回前不再加减（下面的字段只记着一次加减）

	private Drawable drawable1;
	private Drawable drawable2;
	private TextView numTextView; // 哪个商品需要修改数量
	private int scount;// 加减后的数量
	private int thePosition; // 加减哪个位置的内容
	/**
	 * Used by addGoods for rows of the main list, while theGoodsid below is used by addGoods2 for
	 * cart rows.
	 */
	private long goodsid; // 哪个商品ID
	private long theGoodsid; // 哪个商品ID	
	/**
	 * Holds the server's sendtype plus one; 2 is the case that needs senttime and a chosen
	 * delivery date.
	 */
	private int goodstype;// 商品类型
	private int senttime; // 送货时间，预定的话后面提示语
	/**
	 * Delivery date picked in the calendar, formatted yyyy-MM-dd by sdf; it is sent only for
	 * goodstype 2 on a first addition.
	 */
	private String sendTimeFormat;
	
	private LayoutInflater inflater = null;
	private CalendarView calendar;
	private PopupWindow popupCalendar;
	private View popCalendarView;
	private SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
	
	/**
	 * Created on the activity's thread, so every branch runs on the UI thread and may touch views;
	 * msg.what picks which stored response to parse.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			// 获取常购商品列表
			if (msg.what == 0) {
				try {
					// The page is built in a local list first, so its size shows whether the
					// server returned an empty page.
					List<Map<String, Object>> data = new ArrayList<Map<String, Object>>();
					JSONArray jsonArray = jsonObject.getJSONArray("data");
					for (int i = 0; i < jsonArray.length(); i++) {
						JSONObject goodJsonObject = jsonArray.getJSONObject(i);
						Map<String, Object> map = new HashMap<String, Object>();
						map.put("shangpinname", goodJsonObject.get("goodsname").toString());
						map.put("shangpindesc", goodJsonObject.get("goodsdesc").toString());
						// A missing goodsimg becomes an empty string, which getView later turns
						// into the not-found picture.
						try {
							map.put("imgurl", goodJsonObject.getString("goodsimg"));
						} catch(Exception e) {
							map.put("imgurl", "");
							e.printStackTrace();
						}
						// A missing goodsSpec throws JSONException, so the whole page is dropped,
						// because data1.addAll below is never reached.
						JSONObject goodJsonObject2 = goodJsonObject.getJSONObject("goodsSpec");
						// Builds the unit-price label, e.g. goodsunitprize 2.5 with goodsunit kg
						// gives "2.5元/kg".
						map.put("shangpinprice", goodJsonObject.getDouble("goodsunitprize") + "元/" + goodJsonObject.getString("goodsunit"));
						map.put("price", goodJsonObject.getDouble("goodsprize"));
						map.put("priceSum", 0);
						map.put("isdiscount", goodJsonObject.getInt("isdiscount"));
						map.put("unit", "/");
						map.put("guige", goodJsonObject2.getString("specname"));
						// chooseNum is the count already in the cart; getView uses it to show or
						// hide the minus button and the number.
						map.put("num", goodJsonObject.getInt("chooseNum"));
						map.put("goodsid", goodJsonObject.getLong("goodsid"));
						// Example: sendtype 1 gives goodstype 2, so senttime is read and the plus
						// button later opens the delivery-date flow.
						int goodsType = goodJsonObject.getInt("sendtype") + 1;
						map.put("goodstype", goodsType);
						if (goodsType == 2) {
							map.put("senttime", goodJsonObject.getInt("sendday"));
							map.put("sendTimeFormat", "");
						}					
						data.add(map);
					}			
				
					data1.addAll(data);
					// When the page is empty, only a toast is shown and the list is neither
					// attached nor refreshed.
					if (data.size() == 0) {
						isBottom = true;
					}
					if (isBottom) {
						Toast.makeText(WodeCaigoudanActivity.this, "没有更多内容了", Toast.LENGTH_SHORT).show();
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
			}
			// 获取购物卡信息
			if (msg.what == 1) {
				try {
					// Cart rows come from data.column; the number of entries, not their summed
					// counts, is the cart count kept in LoginUser.
					JSONObject jsonObject = cartJsonObject.getJSONObject("data");
					JSONArray jsonArray = jsonObject.getJSONArray("column");
					int cartNum = jsonArray.length();
					LoginUser.setCartNum(cartNum);
					// With zero entries the count label keeps whatever visibility the layout gave
					// it.
					if (cartNum > 0) {
						shanpinTypeNum.setVisibility(View.VISIBLE);
						shanpinTypeNum.setText("(" + String.valueOf(cartNum) + ")");
						shangpinNumTextView.setText(String.valueOf(cartNum));
					}
					for (int i = 0; i < cartNum; i++) {
						Map<String, Object> map = new HashMap<String, Object>();
						JSONObject object = jsonArray.getJSONObject(i);
						JSONObject objGoods = object.getJSONObject("goodsMsg");
						map.put("shangpinname", objGoods.getString("goodsname"));
						map.put("price", objGoods.getDouble("goodsprize"));
						map.put("num", object.getInt("scount"));
						map.put("xiaoji", object.getDouble("xiaoji"));
						map.put("cartid", object.getLong("cartid"));
						map.put("goodsid", objGoods.getLong("goodsid"));
						data2.add(map);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				} 
				// Notifies even after a parse error, so rows added before the failure still show.
				adapter2.notifyDataSetChanged();
			}
			// 加入购物卡
			if (msg.what == 2) {
				// Cleared before the result is checked, so the buttons work again whether or not
				// the server accepted the change.
				jiajianSending = false;
				try {
					String result = addJsonObject.getString("data");
					if (result.equals("true")) {
						RefreshFlag.setShangcheng(1);
						// thePosition and scount were captured when the button was tapped; the
						// confirmed count is written back into that row.
						Map<String, Object> map = data1.get(thePosition);
						map.put("num", scount);
						adapter1.notifyDataSetChanged();
						
						// The cart count counts distinct goods, so it changes only when a row goes
						// from 0 to 1 or from 1 to 0; e.g. cartNum 3 and a first plus tap give 4
						// on every badge.
						int cartNum = LoginUser.getCartNum();
						if (jiajianFlag == 1) {
							if (scount == 1) { 
								theJiaJianView.setBackgroundResource(R.drawable.view_background_shoppingcart_jiajian);
								theMinusView.setVisibility(View.VISIBLE);
								numTextView.setVisibility(View.VISIBLE);
								numTextView.setText(String.valueOf(scount));
								// The main badge is made visible only when the cart goes from
								// empty to one entry.
								if (cartNum == 0) {
									MainActivity.gouwucheNumView.setVisibility(View.VISIBLE);
								}
								MainActivity.gouwucheTextView.setText(String.valueOf(cartNum + 1));
								shangpinNumTextView.setText(String.valueOf(cartNum + 1));
								shanpinTypeNum.setText("(" + String.valueOf(cartNum + 1) + ")");
								LoginUser.setCartNum(cartNum + 1);
							} else {
								numTextView.setText(String.valueOf(scount));
							}
						} else if (jiajianFlag == 2) {
							// A count of 0 collapses the row's control back to the plain
							// background, with no minus button and no number.
							if (scount == 0) {
								theJiaJianView.setBackgroundResource(R.drawable.edittext_shape_null);
								theMinusView.setVisibility(View.GONE);
								numTextView.setVisibility(View.GONE);
								numTextView.setText(String.valueOf(scount));
								if (cartNum == 1) {
									MainActivity.gouwucheNumView.setVisibility(View.GONE);
									shangpinNumView.setVisibility(View.GONE);	
								}
								MainActivity.gouwucheTextView.setText(String.valueOf(cartNum - 1));
								shangpinNumTextView.setText(String.valueOf(cartNum - 1));
								shanpinTypeNum.setText("(" + String.valueOf(cartNum - 1) + ")");
								// When the last entry is removed, the label is blanked rather than
								// showing "(0)".
								if (cartNum == 1) {
									shanpinTypeNum.setText("");
								}
								LoginUser.setCartNum(cartNum - 1);
							} else {
								numTextView.setText(String.valueOf(scount));
							}
						}
					} else {
						Toast.makeText(WodeCaigoudanActivity.this, "操作失败", Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				} 
			}
			
			// 点击购物卡格子增加或删除商品
			if (msg.what == 3) {
				// Handles the result of addGoods2, which is started from rows of the cart list.
				jiajianSending = false;
				try {
					String result = addJsonObject2.getString("data");
					if (result.equals("true")) {
						RefreshFlag.setShangcheng(1);
						Map<String, Object> map = data2.get(thePosition);	
						// These casts rely on price and xiaoji having been stored as Double by the
						// message 1 branch.
						double stanPrice = (Double) map.get("price");
						double previousXiaoji = (Double) map.get("xiaoji");
						map.put("num", scount);
						int cartNum = LoginUser.getCartNum();
						// The subtotal is updated locally by one unit price instead of being
						// fetched again, e.g. price 3.5 and xiaoji 7.0 give 10.5 after a plus tap.
						if (jiajianFlag == 1) {
							map.put("xiaoji", previousXiaoji + stanPrice);		
						} else if (jiajianFlag == 2) { 
							if (scount == 0) {
								if (cartNum == 1) {
									MainActivity.gouwucheNumView.setVisibility(View.GONE);
									shangpinNumView.setVisibility(View.GONE);
								}
								MainActivity.gouwucheTextView.setText(String.valueOf(cartNum - 1));
								LoginUser.setCartNum(cartNum - 1);
								shangpinNumTextView.setText(String.valueOf(cartNum - 1));
								// The row is dropped once its count reaches 0; if it was the last
								// row, the cart panel and the grey overlay are hidden.
								data2.remove(thePosition);
								if (data2.size() == 0) {
									shoppingcartView.setVisibility(View.GONE);
									greyView.setVisibility(View.GONE);
								} else {
									map.put("xiaoji", previousXiaoji - stanPrice);	
								}
							} else {
								map.put("xiaoji", previousXiaoji - stanPrice);	
							}
						} 
						adapter2.notifyDataSetChanged();
					} else {
						Toast.makeText(WodeCaigoudanActivity.this, "操作失败", Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				} 
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// initView must run first, because initEvent uses the calendar view and the request
		// callbacks use the adapters and views it sets up.
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_wode_caigoudan);
		initView();
		initEvent();
		getInfo();
		getCartInfo();
	}
	
	private void initView() {
		shanpinTypeNum = (TextView) findViewById(R.id.shangpin_typenum);
		inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// The calendar popup content is inflated once here and reused by every
		// showCalendarPopupWindow call.
		popCalendarView = inflater.inflate(R.layout.pop_calendar, null);
		calendar = (CalendarView)popCalendarView.findViewById(R.id.calendar);

		mImageFetcher = BitmapFun.getImageFetcher(this, getSupportFragmentManager());
		adapter1 = new MyAdapter1(this);
		adapter2 = new MyAdapter2(this);
		
		shoppingcartListView = (ListView) findViewById(R.id.shoppingcart_list);
		shoppingcartListView.setAdapter(adapter2);
		
		mPullRefreshListView = (PullToRefreshListView) findViewById(R.id.pull_refresh_list);
		// The (true, false) proxy sets the header labels for a pull-down, and the (false, true)
		// proxy sets the footer labels for a pull-up.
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
				// A pull from the top reloads from page 0, and a pull from the bottom loads the
				// next page.
				if (refreshView.isHeaderShown()){
					new GetHeaderDataTask().execute();
				} else {
					new GetBottomDataTask().execute();
				}
			}
		});
		lvShow = mPullRefreshListView.getRefreshableView();
		
		shangpinNumTextView = (TextView) findViewById(R.id.shangpin_num);
		shangpinNumView = findViewById(R.id.shangpinnum_view);
		gotoshoppingcartView = findViewById(R.id.goto_shoppingcart);
		shoppingcartViewDetail = findViewById(R.id.shopping_cart_detailview);
		shoppingcartView = findViewById(R.id.shoppingcart_view);
		greyView = findViewById(R.id.grey_view);
		clearcartView = findViewById(R.id.clearcart_view);
		clearcartView.setOnClickListener(this);
		greyView.setOnClickListener(this);
		shoppingcartViewDetail.setOnClickListener(this);
		gotoshoppingcartView.setOnClickListener(this);
		drawable1 = getResources().getDrawable(R.drawable.edittext_shape_null);
		drawable2 = getResources().getDrawable(R.drawable.view_background_shoppingcart_jiajian);
		
		wrapshoppingcartView = findViewById(R.id.wrap_shoppingcart_view);
		// 调整弹出层内容所占的比例
		android.widget.LinearLayout.LayoutParams params = (android.widget.LinearLayout.LayoutParams) wrapshoppingcartView.getLayoutParams();		
		// Multiplication comes before the integer division, e.g. a 1920 px screen gives a 1152 px
		// panel.
		params.height = MyApplication.screenHeight * 3 / 5;
		wrapshoppingcartView.setLayoutParams(params);
	}
	
	@Override
	public void onClick(View v) {
		switch(v.getId()) {
			case R.id.grey_view:
				shoppingcartView.setVisibility(View.GONE);
				greyView.setVisibility(View.GONE);
				break;
			// Records the go-to-cart flag in RefreshFlag, then closes this screen.
			case R.id.goto_shoppingcart:
				RefreshFlag.setGotoCart(1);
				finish();
				break;
		}
	}

	/**
	 * Requests page pageNo with 10 items for the current shop; message 0 parses the result. Errors
	 * are ignored, so the list stays as it was.
	 */
	private void getInfo() {
		JSONObject jsonObject;
		try {
			jsonObject = new JSONObject();
			jsonObject.put("shopsId", LoginUser.getUserId());
			jsonObject.put("pageSize", "10");
			jsonObject.put("pageNo", String.valueOf(pageNo));
			JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(
					Request.Method.POST,
					"https://www.shop-api.example/yayhservice/myMangerController/oftenBuyPageInfo",
					jsonObject, new Response.Listener<JSONObject>() {
						@Override
						public void onResponse(JSONObject response) {
							if (response != null) {
								// Qualified with the outer class so that it writes the field, not
								// getInfo's local variable of the same name.
								WodeCaigoudanActivity.this.jsonObject = response;
								Message message = new Message();
								message.what = 0;
								mHandler.sendMessage(message);
							}
						}
					}, new Response.ErrorListener() {
						@Override
						public void onErrorResponse(VolleyError error) {
						}
					}) {};
			MyApplication.queues.add(jsonObjectRequest);// 放入队列，开始执行
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Fetches the cart for the current shop; message 1 appends its rows to data2 and sets the cart
	 * count.
	 */
	private void getCartInfo() {
		JSONObject object;
		try {
			object = new JSONObject();
			object.put("shopsId", LoginUser.getUserId());
			JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(
					Request.Method.POST,
					"https://www.shop-api.example/yayhservice/purchaseMangerController/findPurchaseCardInfo",
					object, new Response.Listener<JSONObject>() {
						@Override
						public void onResponse(JSONObject response) {
							if (response != null) {
								cartJsonObject = response;
								Message message = new Message();
								message.what = 1;
								mHandler.sendMessage(message);
							}
						}
					}, new Response.ErrorListener() {
						@Override
						public void onErrorResponse(VolleyError error) {
						}
					}) {};
			MyApplication.queues.add(jsonObjectRequest);// 放入队列，开始执行
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 0 marks a first unit of a goods, so addGoods also sends goodstype and, for type 2, the
	 * delivery fields; 1 marks a later change that sends only goodsid and scount.
	 */
	private int firstFlag;
	/**
	 * Sends the new absolute count scount for goodsid, not a difference; message 2 applies the
	 * result to the main list.
	 */
	private void addGoods() {
		JSONObject object;
		try {
			object = new JSONObject();
			object.put("generalid", Long.parseLong(LoginUser.getUserId()));
			object.put("goodsid", goodsid);
			object.put("scount", scount);
			if (firstFlag == 0) {
				object.put("goodstype", goodstype);
				if (goodstype == 2) {
					object.put("senttime", senttime);
					object.put("sendTimeFormat", sendTimeFormat);
				}
			}			
			JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(
					Request.Method.POST,
					"https://www.shop-api.example/yayhservice/purchaseMangerController/addPurchaseCardSet",
					object, new Response.Listener<JSONObject>() {
						@Override
						public void onResponse(JSONObject response) {
							if (response != null) {
								addJsonObject = response;
								Message message = new Message();
								message.what = 2;
								mHandler.sendMessage(message);
							}
						}
					}, new Response.ErrorListener() {
						@Override
						public void onErrorResponse(VolleyError error) {
							jiajianSending = false;
						}
					}) {};
			// Set just before queueing; the error listener clears it so a failed request does not
			// leave the buttons blocked.
			jiajianSending = true;
			MyApplication.queues.add(jsonObjectRequest);// 放入队列，开始执行
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Uses the same endpoint as addGoods, but for a cart row via theGoodsid, and never sends type
	 * or delivery fields; message 3 handles the result.
	 */
	private void addGoods2() {
		JSONObject object;
		try {
			object = new JSONObject();
			object.put("generalid", Long.parseLong(LoginUser.getUserId()));
			object.put("goodsid", theGoodsid);
			object.put("scount", scount);
				
			JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(
					Request.Method.POST,
					"https://www.shop-api.example/yayhservice/purchaseMangerController/addPurchaseCardSet",
					object, new Response.Listener<JSONObject>() {
						@Override
						public void onResponse(JSONObject response) {
							if (response != null) {
								addJsonObject2 = response;
								Message message = new Message();
								message.what = 3;
								mHandler.sendMessage(message);
							}
						}
					}, new Response.ErrorListener() {
						@Override
						public void onErrorResponse(VolleyError error) {
							jiajianSending = false;
						}
					}) {};
			jiajianSending = true;
			MyApplication.queues.add(jsonObjectRequest);// 放入队列，开始执行
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * The badge appears when the count rises to 1.
	 */
	private void addShangpin() {
		shangpinNum++;
		if (shangpinNum == 1) {
			shangpinNumView.setVisibility(View.VISIBLE);
		}
		shangpinNumTextView.setText(String.valueOf(shangpinNum));
	}
	
	/**
	 * At 0 the badge, the grey overlay and the cart panel are all hidden.
	 */
	private void deleteShangpin() {
		shangpinNum--;
		if (shangpinNum == 0) {
			shangpinNumView.setVisibility(View.GONE);
			greyView.setVisibility(View.GONE);
			shoppingcartView.setVisibility(View.GONE);
		}
		shangpinNumTextView.setText(String.valueOf(shangpinNum));
	}
	
	/**
	 * The background step does nothing; the reload work runs in onPostExecute on the UI thread.
	 */
	private class GetHeaderDataTask extends AsyncTask<Void, Void, String[]> {
		@Override
		protected String[] doInBackground(Void... params) {
			return null;
		}
		@Override
		protected void onPostExecute(String[] result) {
			isBottom = false;
			// Clears the rows and resets isBottom and pageNo, so the refreshed first page replaces
			// the old list.
			data1.clear();
			adapter1.notifyDataSetChanged();
			pageNo = 0;
			getInfo();
			// The refresh indicator is stopped right after the request is queued, not when the
			// response arrives.
			mPullRefreshListView.onRefreshComplete();
			super.onPostExecute(result);
		}
	}
	
	private class GetBottomDataTask extends AsyncTask<Void, Void, String[]> {
		@Override
		protected String[] doInBackground(Void... params) {
			return null;
		}		
		@Override
		protected void onPostExecute(String[] result) {
			// Once isBottom is set, a pull-up sends no request and only ends the refresh
			// animation.
			if (!isBottom) {
				pageNo++;
				getInfo();
			}
			mPullRefreshListView.onRefreshComplete();
			super.onPostExecute(result);
		}
	}

	/**
	 * Binds data1 rows to item_caigoudan views, and attaches the plus and minus handlers that
	 * drive addGoods.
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
		public View getView(final int position, View convertView, ViewGroup parent) {
			final ViewHolder1 holder;
			// Views are recycled: the holder is kept in the view's tag, so the findViewById calls
			// run only for new views.
			if (convertView == null) {
				holder = new ViewHolder1();
				convertView = inflater.inflate(R.layout.item_caigoudan, null);
				
				holder.shangpinImg = (ImageView) convertView.findViewById(R.id.shangpin_img);
				holder.jianImg = (ImageView) convertView.findViewById(R.id.jian_img);
				holder.jiaImg = (ImageView) convertView.findViewById(R.id.jia_img);
				holder.cuxiaoView = convertView.findViewById(R.id.cuxiao_view);
				holder.jiajianView = convertView.findViewById(R.id.jiajian_view);

				holder.shangpinname = (TextView) convertView.findViewById(R.id.shangpin_name);
				holder.shangpindesc = (TextView) convertView.findViewById(R.id.shangpin_desc);
				holder.shangpinprice = (TextView) convertView.findViewById(R.id.shangpin_price);
				holder.price = (TextView) convertView.findViewById(R.id.price);
				holder.unit = (TextView) convertView.findViewById(R.id.unit);
				holder.guige = (TextView) convertView.findViewById(R.id.guige);
				holder.num = (TextView) convertView.findViewById(R.id.num);
				ViewSizeUtil.changeSize(holder.shangpinImg, 4);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder1) convertView.getTag();
			}
			Map<String, Object> map = data1.get(position);
			
			// Only 0 and 1 are handled; any other value leaves the promo view as the recycled view
			// had it.
			int isDiscount = (Integer) map.get("isdiscount");
			if (isDiscount == 1) {
				holder.cuxiaoView.setVisibility(View.VISIBLE);
			} else if (isDiscount == 0) {
				holder.cuxiaoView.setVisibility(View.GONE);
			}
			
			// A count of 0 shows a bare plus control; a non-zero count also shows the minus button
			// and the number.
			int num = (Integer) map.get("num");
			if (num != 0) {
				holder.jiajianView.setBackgroundResource(R.drawable.view_background_shoppingcart_jiajian);
				holder.jianImg.setVisibility(View.VISIBLE);
				holder.num.setVisibility(View.VISIBLE);
				holder.num.setText(String.valueOf(num));
			} else {
				holder.jiajianView.setBackgroundResource(R.drawable.edittext_shape_null);
				holder.jianImg.setVisibility(View.GONE);	
				holder.num.setVisibility(View.GONE);
			}
			
			
			holder.shangpinname.setText(map.get("shangpinname")
					.toString());
			holder.shangpindesc.setText(map.get("shangpindesc").toString());
			holder.shangpinprice.setText(map.get("shangpinprice").toString());
			holder.price.setText(map.get("price").toString() + "元");
			holder.unit.setText(map.get("unit").toString());
			holder.guige.setText(map.get("guige").toString());
			
			// When StringUtil.isQiniuImg accepts the URL, ImageSuffix.caigouImg is appended before
			// loading.
			String imgurl = map.get("imgurl").toString();
			if (imgurl.equals("")) {
				holder.shangpinImg.setImageResource(R.drawable.ic_pic_notfound);
			} else {
				if (StringUtil.isQiniuImg(imgurl)) {
					mImageFetcher.loadImage(imgurl + ImageSuffix.caigouImg, holder.shangpinImg);
				} else {
					mImageFetcher.loadImage(imgurl, holder.shangpinImg);
				}
			}

			// Listeners are set again on each bind, because a recycled holder now stands for a
			// different position.
			holder.jiaImg.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Taps are ignored while a count request is still pending.
					if (jiajianSending) {
						return;
					}
					// When DateUtil.between() returns false, only the caigoutime_tishi alert is
					// shown and nothing is sent.
					if (DateUtil.between()) {
						jiajianFlag = 1;
						theJiaJianView = holder.jiajianView;
						theMinusView = holder.jianImg;
						numTextView = holder.num;
						thePosition = position;
						Map<String, Object> map = data1.get(position);
						int num = (Integer) map.get("num");
						// scount is the old count plus one; num is incremented too, so num == 1
						// below means the row was at 0.
						scount = ++num;				
						goodsid = (Long) map.get("goodsid");
						goodstype = (Integer) map.get("goodstype");
						// A first unit of a type 2 goods waits for the dialog and the calendar,
						// whose date selection calls addGoods; other first units are sent at once
						// with firstFlag 0.
						if (num == 1) {
							if (goodstype == 2) {
								firstFlag = 0;
								senttime = (Integer) map.get("senttime");
								showAlertDialog(WodeCaigoudanActivity.this, "该产品为预定产品，最早送达时间为" + senttime + "天后，是否继续订购？");
							} else {
								firstFlag = 0;
								addGoods();
							}
						} else {
							firstFlag = 1;
							addGoods();
						}
					} else {
						CustomDialog.showAlertDialog(WodeCaigoudanActivity.this, getString(R.string.caigoutime_tishi));
					}
				}
			});
			// Minus has no DateUtil check; since the minus button shows only when num != 0, scount
			// here is at least 0.
			holder.jianImg.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (jiajianSending) {
						return;
					}
					jiajianFlag = 2;
					theJiaJianView = holder.jiajianView;
					theMinusView = holder.jianImg;
					numTextView = holder.num;
					thePosition = position;
					Map<String, Object> map = data1.get(position);
					int num = (Integer) map.get("num");
					scount = --num;				
					goodsid = (Long) map.get("goodsid");
					goodstype = (Integer) map.get("goodstype");
					firstFlag = 1;
					addGoods();
				}
			});
			return convertView;
		}
	}
	public class ViewHolder1 {
		public TextView shangpinname;
		public ImageView shangpinImg;
		public ImageView jiaImg;
		public ImageView jianImg;
		public TextView shangpinprice;
		public TextView shangpindesc;
		public TextView price;
		public TextView unit;
		public TextView guige;
		public TextView num;
		public View jiajianView;
		public View cuxiaoView;
	}

	/**
	 * Binds data2 cart rows to item_shoppingcart views, and its plus and minus handlers drive
	 * addGoods2.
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

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			final ViewHolder2 holder;
			if (convertView == null) {
				holder = new ViewHolder2();
				convertView = inflater.inflate(R.layout.item_shoppingcart, null);
				holder.jianImg = (ImageView) convertView.findViewById(R.id.jian_img);
				holder.jiaImg = (ImageView) convertView.findViewById(R.id.jia_img);
				holder.jiajianView = convertView.findViewById(R.id.jiajian_view);

				holder.shangpinname = (TextView) convertView.findViewById(R.id.name);
				holder.priceSum = (TextView) convertView.findViewById(R.id.price);
				holder.num = (TextView) convertView.findViewById(R.id.num);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder2) convertView.getTag();
			}
			Map<String, Object> map = data2.get(position);
			int num = (Integer) map.get("num");
			holder.shangpinname.setText(map.get("shangpinname").toString());
			// xiaoji is a Double, so its own toString is shown, e.g. 10.5 becomes "10.5元".
			holder.priceSum.setText((map.get("xiaoji").toString()) + "元");
			holder.num.setText(String.valueOf(num));
				
			holder.jiaImg.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The same pending-request guard as the main list, since both lists share the
					// single set of change fields.
					if (jiajianSending) {
						return;
					}
					if (DateUtil.between()) {
						jiajianFlag = 1;
						theJiaJianView = holder.jiajianView;
						theMinusView = holder.jianImg;
						numTextView = holder.num;
						thePosition = position;
						Map<String, Object> map = data2.get(position);
						int num = (Integer) map.get("num");
						scount = ++num;				
						theGoodsid = (Long) map.get("goodsid");
						addGoods2();
					} else {
						CustomDialog.showAlertDialog(WodeCaigoudanActivity.this, getString(R.string.caigoutime_tishi));
					}
				}
			});
			holder.jianImg.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (jiajianSending) {
						return;
					}
					jiajianFlag = 2;
					thePosition = position;
					theJiaJianView = holder.jiajianView;
					theMinusView = holder.jianImg;
					numTextView = holder.num;
					thePosition = position;
					Map<String, Object> map = data2.get(position);
					int num = (Integer) map.get("num");
					scount = --num;				
					theGoodsid = (Long) map.get("goodsid");
					addGoods2();
				}
			});
			return convertView;
		}
	}
	
	public class ViewHolder2 {
		public TextView shangpinname;
		public ImageView jiaImg;
		public ImageView jianImg;
		public TextView priceSum;
		public TextView num;
		public View jiajianView;
	}

	@Override
	public void back(View v) {
		finish();
		if (RefreshFlag.getShangcheng() == 1) {
			MainAllShangpinFragment.refresh();
			RefreshFlag.setShangcheng(0);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key does the same as back(View) and consumes the event; other keys keep their
		// default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			if (RefreshFlag.getShangcheng() == 1) {
				MainAllShangpinFragment.refresh();
				RefreshFlag.setShangcheng(0);
			}
		} else {
			return super.onKeyDown(keyCode, event);
		}
		return true;
	}
	
	/**
	 * Confirming opens the date picker; cancelling only dismisses the dialog, so nothing is sent
	 * and the row stays at 0.
	 */
	public void showAlertDialog(Context context,String msg){
		CustomDialog.Builder builder = new CustomDialog.Builder(context);
		builder.setMessage(msg);
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				showCalendarPopupWindow();
			}
		});
		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		builder.create().show();
	}
	
	/**
	 * 展示时间选择框
	 */
	public void showCalendarPopupWindow() {
		// A new PopupWindow is created on each call around the same inflated calendar view.
		popupCalendar = new PopupWindow(popCalendarView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		popupCalendar.setFocusable(true); 
		ColorDrawable dw = new ColorDrawable(0xa0000000);
		popupCalendar.setBackgroundDrawable(dw);
		
		// Dims the activity window to alpha 0.7 while the popup is shown; the dismiss listener
		// sets it back to 1.
		WindowManager.LayoutParams lp = getWindow().getAttributes();
		lp.alpha = 0.7f;
		getWindow().setAttributes(lp);

		// shoppingcartView only supplies the window token; the popup sits at the bottom of the
		// screen.
		popupCalendar.showAtLocation(shoppingcartView, Gravity.BOTTOM, 0, 0);
		
		popupCalendar.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				WindowManager.LayoutParams lp = getWindow()
						.getAttributes();
				lp.alpha = 1f;
				getWindow().setAttributes(lp);
			}
		});
	}
	
	private void initEvent() {			// Listen for events.
		calendar.setOnDateSelectedListener(new CalendarView.OnDateSelectedListener() {
			@Override
		    public void onDateUnselected(Date date) {
		    }
		    @Override
		    public void onDateSelected(Date date) {
		    	// If DateUtil.compareDate accepts the date for senttime, it is formatted and sent
		    	// through addGoods with the firstFlag 0 and goodstype 2 set by the plus tap;
		    	// otherwise a toast is shown and the popup stays open.
		    	if (DateUtil.compareDate(date, senttime)) {
		    		sendTimeFormat = sdf.format(date);
		    		addGoods();
		    		popupCalendar.dismiss();
		    	} else {
		    		Toast.makeText(WodeCaigoudanActivity.this, "所选日期超出规定范围", Toast.LENGTH_SHORT).show();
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
		// Runs once for the current month when the screen opens.
		new GetCalendarsOfMonthTask(Calendar.getInstance().getTime()).execute();
	}
	
	class GetCalendarsOfMonthTask extends AsyncTask<Object, Object, String> {
		List<List<Calendar>> calsList;
		Date dateOfMonth;
		public GetCalendarsOfMonthTask(Date date) {
			this.dateOfMonth = date;
		}
		@Override
		protected String doInBackground(Object... args) {
			Calendar cal = Calendar.getInstance();
			cal.setTime(dateOfMonth);
			// The month is passed as a 1-based string, e.g. Calendar.MONTH 2 becomes "3", and
			// getCalendarsOfMonth subtracts one again.
			calsList = getCalendarsOfMonth(cal.get(Calendar.YEAR) + "", (cal.get(Calendar.MONTH) + 1) + "");
			return null;
		}
		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			if(calsList != null && calsList.size()>1){
				Calendar cal = Calendar.getInstance();
				cal.setTime(dateOfMonth);
			}
		}
	}
	/**
	 * Returns two lists, of 15 and 21 Calendars, set to midnight on days 1 to 30 of the given
	 * month; in a shorter month, day 30 rolls into the next month because Calendar is lenient by
	 * default.
	 */
	private List<List<Calendar>> getCalendarsOfMonth(String year, String month) {
		List<List<Calendar>> data = new ArrayList<List<Calendar>>();
		int y = Integer.parseInt(year);
		int m = Integer.parseInt(month) - 1;
		List<Calendar> feeds = new ArrayList<Calendar>();
		for (int i = 0; i < 15; i++) {
			int day = (int) (1 + new Random().nextInt(30));		// 直接取1~30中的随机值进行渲染
			Calendar cal = Calendar.getInstance();
			cal.set(y, m, day, 0, 0, 0);
			feeds.add(cal);
		}
		data.add(feeds);
		List<Calendar> calendars = new ArrayList<Calendar>();
		for (int i = 0; i < 21; i++) {
			int day = (int) (1 + new Random().nextInt(30));		// 直接取1~30中的随机值进行渲染
			Calendar cal = Calendar.getInstance();
			cal.set(y, m, day, 0, 0, 0);
			calendars.add(cal);
		}
		data.add(calendars);
		return data;
	}
	
	
	/**
	 * 获取当前时间
	 */
	public void getNowTime() { 
		JSONObject jsonObject;
		try {
			jsonObject = new JSONObject();
			JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(
					Request.Method.POST,
					"https://www.shop-api.example/yayhservice/shopsController/getTimeLong",
					jsonObject, new Response.Listener<JSONObject>() {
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
					}) {};
			MyApplication.queues.add(jsonObjectRequest);// 放入队列，开始执行
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
