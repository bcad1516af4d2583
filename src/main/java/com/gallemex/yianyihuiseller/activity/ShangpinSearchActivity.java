/*
 * Product search screen: the user types a name or taps a past term, the activity posts a paged
 * query, parses the JSON reply into maps in data1, and shows them in a pull-to-refresh list whose
 * rows open a detail screen. A typed search or a history tap resets pageNo, isBottom and data1,
 * then calls getInfo. The response is stored in searchObject and passed to mHandler, which appends
 * rows, switches between the result and no-result views, and records the term through saveHistory.
 * Pull-down restarts from page 0, and pull-up asks for pageNo+1 until an empty page sets isBottom.
 * Up to ten terms persist in per-user SharedPreferences under searchHistory0 to searchHistory9,
 * with the oldest in slot 0.
 */
package com.gallemex.yianyihuiseller.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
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
import com.gallemex.yianyihuiseller.entity.ShangpinImagList;
import com.gallemex.yianyihuiseller.util.KeyBoardUtil;
import com.gallemex.yianyihuiseller.util.ViewSizeUtil;
import com.gallemex.yianyihuiseller.view.BitmapFun;
import com.gallemex.yianyihuiseller.view.CustomDialog;
import com.gallemex.yianyihuiseller.view.EdittextUtil;
import com.gallemex.yianyihuiseller.view.TextViewUtil;
import com.example.android.bitmapfun.util.ImageFetcher;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * data1 is the one list behind adapter1 and grows by a page per response; pageNo, isBottom and
 * searchString describe the query in progress and are reset together before each new search.
 */
public class ShangpinSearchActivity extends BaseActivity implements OnClickListener{
	private View emptyView;
	private View resultView;	
	private GridView gridView;
	private View searchView;
	private EditText searchEditText;
	private View noresultView;
	private ImageView noresultImageView;
	private TextView deleteHistory;
	private String searchString;
	/**
	 * Carries the latest response from the network callback to mHandler; only one response is held
	 * at a time.
	 */
	private JSONObject searchObject;
	private JSONObject jsonObject;
	private PullToRefreshListView mPullRefreshListView;
	private ListView lvShow = null;
	private ImageFetcher mImageFetcher;
	private MyAdapter1 adapter1;
	private List<Map<String, Object>> data1 = new  ArrayList<Map<String, Object>>();
	/**
	 * Zero-based page to request next; set to 0 for each new search or pull-down, raised by one on
	 * each pull-up.
	 */
	private int pageNo = 0;
	/**
	 * Set once a page comes back empty; while it is true, pull-up sends no request. Only a new
	 * search or a pull-down clears it.
	 */
	private Boolean isBottom = false;
	private int searchFlag = 0;
	private long currentId;
	private int currentPosition;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_shangpin_search);
		// initView must run first because getHistory uses gridView and emptyView.
		initView();
		getHistory();
	}
	
	  private void initView(){
		  emptyView = findViewById(R.id.empty_view);
		  resultView = findViewById(R.id.result_view);
		  noresultView = findViewById(R.id.noresult_view);
		  noresultImageView = (ImageView)findViewById(R.id.noresult_img);
		  ViewSizeUtil.changeSize(noresultImageView, 7);
		  gridView = (GridView)findViewById(R.id.search_history_list);
		  mImageFetcher = BitmapFun.getImageFetcher(ShangpinSearchActivity.this, getSupportFragmentManager());
		  adapter1 = new MyAdapter1(ShangpinSearchActivity.this);
		  mPullRefreshListView = (PullToRefreshListView)findViewById(R.id.pull_refresh_list);
		  // Header (pull-down) labels: the flags (true, false) select the header loading layout,
		  // and (false, true) below select the footer.
		  mPullRefreshListView.getLoadingLayoutProxy(true, false).setLastUpdatedLabel("下拉刷新");
			mPullRefreshListView.getLoadingLayoutProxy(true, false).setPullLabel("");
			mPullRefreshListView.getLoadingLayoutProxy(true, false).setRefreshingLabel("正在刷新");
			mPullRefreshListView.getLoadingLayoutProxy(true, false).setReleaseLabel("放开以刷新");

			mPullRefreshListView.getLoadingLayoutProxy(false, true).setLastUpdatedLabel("上拉加载");
			mPullRefreshListView.getLoadingLayoutProxy(false, true).setPullLabel("");
			mPullRefreshListView.getLoadingLayoutProxy(false, true).setRefreshingLabel("正在加载...");
			mPullRefreshListView.getLoadingLayoutProxy(false, true).setReleaseLabel("放开以加载");

			// 监听刷新动作的过程状态
			mPullRefreshListView.setOnRefreshListener(new OnRefreshListener<ListView>() {

				@Override
				public void onRefresh(PullToRefreshBase<ListView> refreshView) {
					// The edge that was pulled picks the task: the header restarts the search, the
					// footer loads the next page.
					if (refreshView.isHeaderShown()) {
						new GetHeaderDataTask().execute();
					} else {
						new GetBottomDataTask().execute();
					}
				}

			});
			lvShow = mPullRefreshListView.getRefreshableView();
			// The adapter is bound up front, so the list stays empty until the first response
			// fills data1.
			lvShow.setAdapter(adapter1);
			searchView = findViewById(R.id.search_view);
			searchView.setOnClickListener(this);
			searchEditText = (EditText)findViewById(R.id.input_search);
			EdittextUtil.enterHidden(this, searchEditText);
			deleteHistory = (TextView)findViewById(R.id.delete_history);
			deleteHistory.setOnClickListener(this);
	  }
	  
	  public class ViewHolder {
			public TextView searchTextView;
				
		}
		
		/**
		 * Backs the history grid with a fixed list of terms, ordered newest first by getHistory;
		 * tapping a cell searches that term again.
		 */
		public class MyAdapter extends BaseAdapter {
			
			private LayoutInflater inflater;
			private List<String> data;
			public MyAdapter(Context context,List<String>data) {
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
			public View getView(final int position, View convertView, ViewGroup parent) {
				ViewHolder holder;
				// Rows are recycled: a holder is made only for a new view and is then reused
				// through the view's tag.
				if (convertView == null) {	
					holder = new ViewHolder();	
					convertView = inflater.inflate(R.layout.item_search_history, null);
					holder.searchTextView = (TextView)convertView.findViewById(R.id.search_text);
					convertView.setTag(holder);	
				} else {
					holder = (ViewHolder)convertView.getTag();
				}
				TextViewUtil.limitSize(holder.searchTextView, data.get(position), 4);
				convertView.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {						
						// Same reset as a typed search: clearing rows and the page before getInfo
						// makes the new results start at page 0 instead of appending to the
						// previous term's rows.
						searchString = data.get(position);
						isBottom = false;
						data1.clear();
						adapter1.notifyDataSetChanged();
						pageNo=0;
						getInfo();	
					}
				});
				return convertView;
			}
		}
 
		public class ViewHolder1 {
			public ImageView shangpinImg;
			public TextView shangpinname;
			public TextView shangpindesc;
			public TextView shangpinprice;
			public TextView price;
			public TextView unit;
			public TextView guige;
		}
		
		/**
		 * Renders data1 directly, so any change to data1 must be followed by notifyDataSetChanged.
		 * Every key read here with toString must be put by mHandler for each row, or the row
		 * throws.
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
			public View getView(final int position, View convertView, ViewGroup parent) {
				ViewHolder1 holder;
				if (convertView == null) {
					holder = new ViewHolder1();	
					convertView = inflater.inflate(R.layout.item_search_result, null);
					holder.shangpinImg = (ImageView)convertView.findViewById(R.id.shangpin_img);
					holder.shangpinname = (TextView)convertView.findViewById(R.id.shangpin_name);					
					holder.shangpindesc = (TextView)convertView.findViewById(R.id.shangpin_desc);
					holder.shangpinprice = (TextView)convertView.findViewById(R.id.shangpin_price);
					holder.price = (TextView)convertView.findViewById(R.id.price);
					holder.unit = (TextView)convertView.findViewById(R.id.unit);
					holder.guige = (TextView)convertView.findViewById(R.id.guige);
					ViewSizeUtil.changeSize(holder.shangpinImg, 4);
					convertView.setTag(holder);
				} else {
					holder = (ViewHolder1)convertView.getTag();
				}
				
				Map<String, Object> map = new HashMap<String, Object>();
				map = data1.get(position);
				holder.shangpinname.setText(map.get("shangpinname").toString());
				holder.shangpindesc.setText(map.get("shangpindesc").toString());
				holder.shangpinprice.setText(map.get("shangpinprice").toString());
				// price is a Double from getDouble, so 12.5 is shown as "12.5元".
				holder.price.setText(map.get("price").toString()+"元");
				holder.unit.setText(map.get("unit").toString());
				holder.guige.setText(map.get("guige").toString());
				mImageFetcher.loadImage(map.get("goodsimg").toString(), holder.shangpinImg);
				convertView.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(ShangpinSearchActivity.this, ShangpinDetailActivity.class);
						Map<String, Object> map1 = data1.get(position);
						// The casts rely on the types mHandler stores: Integer for num and
						// goodstype, Long for goodsid, and List<String> for both image lists.
						int num = (Integer)map1.get("num");
						List<String> imgList = (List<String>) map1.get("imgurl");
						Bundle bundle = new Bundle();		
						// Each image list is wrapped in a ShangpinImagList parcelable inside its
						// own Bundle, so the detail screen reads the bundle extra first and then
						// the parcelable key inside it.
						Parcelable retval = new ShangpinImagList(imgList);
						bundle.putParcelable("imgList", retval);
						intent.putExtra("imgurl", bundle);
						List<String> goodsimgList = (List<String>) map1.get("goodsimgurl");
						Bundle bundle1 = new Bundle();		
						Parcelable retval1 = new ShangpinImagList(goodsimgList);
						bundle1.putParcelable("goodsimgList", retval1);
						intent.putExtra("goodsimgurl", bundle1);
						intent.putExtra("name", map1.get("shangpinname").toString());
						intent.putExtra("monthSales", map1.get("salesnum").toString());
						intent.putExtra("oldPrice", map1.get("orgprize").toString());
						intent.putExtra("newPrice", map1.get("price").toString());
						intent.putExtra("unit", map1.get("unit").toString());
						intent.putExtra("guige", map1.get("guige").toString());
						intent.putExtra("num", num);
						intent.putExtra("desc", map1.get("shangpindesc").toString());
						intent.putExtra("videourl", map1.get("goodsvedio").toString());
						intent.putExtra("goodstype", ((Integer)map1.get("goodstype")).intValue());
						intent.putExtra("goodsid", ((Long)map1.get("goodsid")).longValue());
						// senttime is present only for goodstype 2, so it is read only in that
						// case.
						if((Integer)map1.get("goodstype")==2){
							intent.putExtra("senttime", ((Integer)map1.get("senttime")).intValue());
						}
						startActivity(intent);
					}
				});
				return convertView;
			}
		}
	  
	  /**
	   * Records a term in the ten-slot history, keeping the filled slots contiguous from 0, with
	   * the newest term in the highest filled slot. A repeated term moves to the end. A new term
	   * goes into the first empty slot, or, when all ten are full, the others shift down one and
	   * slot 0's term is dropped. Example: slots a, b, c and term b give a, c, b.
	   */
	  private void saveHistory(String searchString){
		  SharedPreferences sp = this.getSharedPreferences(LoginUser.getUserId(),
					Context.MODE_PRIVATE);	
		  // 10 marks "not found", one past the last slot index.
		  int thePosition=10;
		  List<String> theSearchList = new ArrayList<String>();
		  for(int i=0;i<10;i++){
			  String string = sp.getString("searchHistory"+i, "");
			  if(!string.equals("")){
				  theSearchList.add(string);
			  }
				// thePosition is a slot index but is used below to index the compacted list; the
				// two agree because the writes here and in onClick keep the filled slots
				// contiguous from 0.
				if(string.equals(searchString)){
					thePosition = i;
				}
		  }
		  List<String> theNewSearchList = new ArrayList<String>();
		  if(thePosition!=10){					
			  for(int i=0;i<theSearchList.size();i++){
				  if(i!=thePosition){
					  String string = theSearchList.get(i);
					  theNewSearchList.add(string);
				  }
			  }
			  // The repeated term is appended last, so it becomes the newest.
			  theNewSearchList.add(theSearchList.get(thePosition));				
		  }
		  
		  SharedPreferences.Editor editor = sp.edit();
		  // A filled slot 9 means the history holds all ten terms.
		  if(!sp.getString("searchHistory9", "").equals("")){
			  if(thePosition!=10){
				  // The rebuilt list has the same length as before, so rewriting slots 0 onward
				  // leaves no stale slot, and the repeated term lands in slot 9.
				  for(int i=0;i<theNewSearchList.size();i++){
					  editor.putString("searchHistory"+i, theNewSearchList.get(i));
					  editor.commit();
				  }
			  }else{
				  // Each slot i for i = 0 to 8 takes slot i+1, which drops slot 0's term; then
				  // slot 9 gets the new term. Example: full a to j plus k gives b to j, then k.
				  for(int i=0;i<9;i++){
					  String string = sp.getString("searchHistory"+(i+1), "");
					  editor.putString("searchHistory"+i,string);
					  editor.commit();
				  }
				  editor.putString("searchHistory"+9,searchString);
				  editor.commit();
			  }
		  }else{
			  if(thePosition==10){
				  for(int i=0;i<10;i++){
					  // The first empty slot is the end of the contiguous run; with three terms it
					  // is slot 3.
					  if(sp.getString("searchHistory"+i, "").equals("")){
						  editor.putString("searchHistory"+i, searchString);
						  editor.commit();
						  break;
					  }
				  }
			  }else{
				  for(int i=0;i<theNewSearchList.size();i++){
					  editor.putString("searchHistory"+i, theNewSearchList.get(i));
					  editor.commit();
				  }
			  }
		  }
	  }
	  
	  /**
	   * Reads slots 9 down to 0 so the grid shows the newest term first, skipping empty slots.
	   * Example: slots a, b give the list [b, a].
	   */
	  private void getHistory(){
		  SharedPreferences sp = this.getSharedPreferences(LoginUser.getUserId(),
					Context.MODE_PRIVATE);			
		  List<String> searchHistoryList = new  ArrayList<String>();
		  for(int i=9;i>=0;i--){
			  String string = sp.getString("searchHistory"+i, "");
			  if(!string.equals("")){		
				  searchHistoryList.add(string);
			  }
		  }
		  if(searchHistoryList.size()>0){
			  MyAdapter adapter = new MyAdapter(this,searchHistoryList);	 
		      gridView.setAdapter(adapter);	     	       
		  }else{
			  // With no saved terms, emptyView is hidden instead of showing an empty grid.
			  emptyView.setVisibility(View.GONE);
		  }
	  }
	  
	  /**
	   * On each ACTION_DOWN, hides the soft keyboard when KeyBoardUtil.isShouldHideInput says the
	   * touch calls for it, then dispatches normally. Other actions go straight to the window and
	   * fall back to onTouchEvent if nothing consumed them.
	   */
	  @Override  
	  public boolean dispatchTouchEvent(MotionEvent ev){  
	      if (ev.getAction() == MotionEvent.ACTION_DOWN) {  
	          View v = getCurrentFocus();  
	          if (KeyBoardUtil.isShouldHideInput(v, ev)) {  
	              InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);  
	              // getSystemService may return null, so the keyboard is hidden only when the
	              // manager exists.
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

	@Override
	public void onClick(View v) {
		switch(v.getId()){
		  case R.id.search_view:
			  // Trimming makes input of only spaces count as empty, which shows the prompt instead
			  // of searching.
			  searchString = searchEditText.getText().toString().trim();
			  if(searchString.equals("")){
				  CustomDialog.showAlertDialog(ShangpinSearchActivity.this, "请输入菜品名称");
			  }else{
				  searchFlag = 1;
				  isBottom = false;
				  pageNo = 0;
				  // data1 is cleared before getInfo because mHandler appends, and old rows would
				  // otherwise mix with the new term's results.
				  data1.clear();
				  adapter1.notifyDataSetChanged();
				  getInfo();					
			  }
			  break;
		  case R.id.delete_history:
			  SharedPreferences sp = this.getSharedPreferences(LoginUser.getUserId(),
						Context.MODE_PRIVATE);
			  SharedPreferences.Editor editor = sp.edit();
			  // Blank strings are what getHistory and saveHistory treat as empty slots, so this
			  // clears all ten.
			  for(int i=0;i<10;i++){					  						  
				  editor.putString("searchHistory"+i, "");
				  editor.commit();
			  }
			  // An empty adapter replaces the old one, so the grid drops the cleared terms at
			  // once.
			  MyAdapter adapter = new MyAdapter(this,new ArrayList<String>()); 
			  gridView.setAdapter(adapter);
			  emptyView.setVisibility(View.GONE);
			  break;
		}	
	}
	
	/**
	 * Requests one page of results for searchString at the current pageNo, ten items per page. The
	 * caller sets pageNo and clears data1 first when a new search starts. The response is only
	 * handed to mHandler through searchObject, so the list is only changed on the main thread. A
	 * failed request shows a network error and takes a load-more's page number back.
	 */
	private void getInfo(){
		try{
			// The area id comes from the "test" preferences and is sent as "" when that key is
			// absent.
			SharedPreferences sp = this.getSharedPreferences("test",
					Context.MODE_PRIVATE);
			JSONObject jsonObject = new JSONObject();
			jsonObject.put("goodsName", searchString);
			jsonObject.put("areaId",
					sp.getString("areaid", ""));
			jsonObject.put("pageNo", pageNo);		
			jsonObject.put("pageSize", "10");		
			jsonObject.put("shopsId", LoginUser.getUserId());
			JsonObjectRequest jsonRequest = new JsonObjectRequest(Method.POST,
					"https://shop.example/service/purchaseMangerController/goodsPageInfo",
					jsonObject, new Response.Listener<JSONObject>() {

						@Override
						public void onResponse(JSONObject response) {
							if (null != response) {
								searchObject = response;
								Message message = new Message();
								message.what = 1;
								mHandler.sendMessage(message);
							}
						}
					}, new Response.ErrorListener() {

						@Override
						public void onErrorResponse(VolleyError error) {
							Toast.makeText(ShangpinSearchActivity.this, "网络连接出错", Toast.LENGTH_SHORT).show();
							// a failed load-more asks for the same page again next time
							if (pageNo > 0) {
								pageNo--;
							}
						}
					}) {
			};
			// The request goes onto the app-wide Volley queue and runs asynchronously; getInfo
			// returns at once.
			MyApplication.queues.add(jsonRequest);
		}catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Runs on the thread that created the activity, so parsing and list updates happen on the main
	 * thread. Case 1 turns each element of data.column into a map with the keys MyAdapter1 reads,
	 * appends the maps to data1, then updates the views and the history.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {		
			switch (msg.what) {
			case 1:
				try {
					JSONObject dataJsonObject = searchObject
							.getJSONObject("data");
					List<Map<String, Object>> data =  new ArrayList<Map<String, Object>>();
					JSONArray resultJSONArray = dataJsonObject.getJSONArray("column");
					int count = resultJSONArray.length();
					for (int i = 0; i < count; i++) {
						JSONObject demoObject = resultJSONArray.getJSONObject(i);
						Map<String, Object> map = new HashMap<String, Object>();
						map.put("shangpinname", demoObject.getString("goodsname"));
						map.put("shangpindesc",
								demoObject.getString("goodsdesc"));
						// goodsimg, orgprize, goodsvedio and salesnum are optional: a missing
						// value falls back to a default. Every other field is required; one
						// JSONException from a required field aborts the whole page, and nothing
						// is appended.
						try {
							map.put("goodsimg",
									demoObject.getString("goodsimg"));
						} catch (Exception e) {
							map.put("goodsimg", "");
							e.printStackTrace();
						}
						JSONArray mainImgs = demoObject
								.getJSONArray("mainImgs");
						int num1 = mainImgs.length();
						List<String> img_list = new ArrayList<String>();
						if (num1 != 0) {
							for (int m = 0; m < num1; m++) {
								JSONObject mainImgsObject = mainImgs
										.getJSONObject(m);
								img_list.add(mainImgsObject
										.getString("imgurl"));
							}
						}
						map.put("imgurl", img_list);
						JSONArray goodsImgs = demoObject
								.getJSONArray("goodsImgs");
						int num2 = goodsImgs.length();
						List<String> goodsImg_list = new ArrayList<String>();
						if (num2 != 0) {
							for (int m = 0; m < num2; m++) {
								JSONObject mainImgsObject = goodsImgs
										.getJSONObject(m);
								goodsImg_list.add(mainImgsObject
										.getString("imgurl"));
							}
						}
						map.put("goodsimgurl", goodsImg_list);
						JSONObject goodsSpec = demoObject
								.getJSONObject("goodsSpec");
						// Unit price label: a goodsunitprize of 3.5 and a goodsunit of kg give
						// "3.5元/kg".
						map.put("shangpinprice",
								demoObject.getDouble("goodsunitprize")
										+ "元/"
										+ demoObject.getString("goodsunit"));
						map.put("price", demoObject.getDouble("goodsprize"));
						map.put("unit", "/");
						map.put("guige", goodsSpec.getString("specname"));
						map.put("num", demoObject.getInt("chooseNum"));
						map.put("isdiscount", demoObject.getInt("isdiscount"));
						// sendtype is shifted up by one, so a sendtype of 1 gives goodstype 2, the
						// only type that carries senttime.
						int goodstype = demoObject.getInt("sendtype")+1;
						map.put("goodstype", goodstype);
						if(goodstype==2){						
							map.put("senttime", demoObject.getInt("sendday"));
							map.put("sendTimeFormat", "");
						}
						map.put("goodsid", demoObject.getLong("goodsid"));
						try {
							map.put("orgprize", demoObject.getDouble("orgprize"));
						} catch (Exception e) {
							// The fallback is Integer 0 rather than a Double, but readers only
							// call toString on it, so either type works.
							map.put("orgprize", 0);
							e.printStackTrace();
						}
						try {
							map.put("goodsvedio", demoObject.getString("goodsvedio"));
						} catch (Exception e) {
							map.put("goodsvedio", "");
							e.printStackTrace();
						}
						try {
							map.put("salesnum", demoObject.get("salesnum").toString());
						} catch (Exception e) {
							map.put("salesnum", "");
							e.printStackTrace();
						}
						data.add(map);
					}
					// Rows are appended, so callers must clear data1 first when a new search
					// starts.
					data1.addAll(data);
					// An empty page marks the end; later pull-ups then send nothing.
					if(data.size()==0){
						isBottom = true;
					}
					if (isBottom) {
						Toast.makeText(ShangpinSearchActivity.this, "没有更多内容了",
								0).show();
					} else {
						if (pageNo == 0) {
							// The first page rebinds adapter1; later pages only notify it.
							lvShow.setAdapter(adapter1);						
						} else {
							adapter1.notifyDataSetChanged();
						}
					}
					
					// Visibility follows the total in data1, not this page, so an empty later page
					// keeps the earlier rows on screen.
					if(data1.size()>0){
						noresultView.setVisibility(View.GONE);
						emptyView.setVisibility(View.GONE);
						resultView.setVisibility(View.VISIBLE);
						adapter1.notifyDataSetChanged();
					}else{
						noresultView.setVisibility(View.VISIBLE);
						noresultImageView.setVisibility(View.VISIBLE);
						emptyView.setVisibility(View.GONE);
						resultView.setVisibility(View.GONE);
					}
					// The term is saved after each parsed response, including pull-down and
					// pull-up, which moves it to the newest slot again.
					saveHistory(searchString);				
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;
			default:
				break;
			}
		}
	};
	
	
	
	/**
	 * 下拉刷新
	 * */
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

			mPullRefreshListView.onRefreshComplete();
			super.onPostExecute(result);

		}
	}

	/**
	 * 上拉加载更多
	 * */

	private class GetBottomDataTask extends AsyncTask<Void, Void, String[]> {

		@Override
		protected String[] doInBackground(Void... params) {
			return null;
		}

		@Override
		protected void onPostExecute(String[] result) {
			// Past the last page nothing is requested; only the spinner is stopped.
			if (!isBottom) {
				pageNo++;
				getInfo();
			}
			mPullRefreshListView.onRefreshComplete();
			super.onPostExecute(result);
		}
	}	
}
