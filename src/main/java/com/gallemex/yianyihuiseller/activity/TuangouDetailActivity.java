/*
 * Shows the details of one group-buy deal. onCreate takes its id, getInfo posts that id to the
 * server with Volley, and the JSON reply is stored in jsonObject and handed to mHandler as message
 * 0. The handler fills the header text, the nested category lists and the image carousel. The
 * outer list is driven by MyAdapter1 over data1, with one row per category, and each row builds
 * its own MyAdapter2 over that category's item maps. Carousel images load through mImageFetcher,
 * so initView must run before any reply is shown.
 */
package com.gallemex.yianyihuiseller.activity;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.Request.Method;
import com.android.volley.Response;
import com.android.volley.Response.Listener;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.gallemex.yianyihuiseller.MyApplication;
import com.gallemex.yianyihuiseller.R;
import com.gallemex.yianyihuiseller.base.BaseActivity;
import com.gallemex.yianyihuiseller.base.LoginUser;
import com.gallemex.yianyihuiseller.util.ViewSizeUtil;
import com.gallemex.yianyihuiseller.view.BitmapFun;
import com.gallemex.yianyihuiseller.view.ImageCycleView;
import com.gallemex.yianyihuiseller.view.ImageCycleView.ImageCycleViewListener;
import com.gallemex.yianyihuiseller.view.MyListView;
import com.example.android.bitmapfun.util.ImageFetcher;

import java.sql.Date;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TuangouDetailActivity extends BaseActivity implements OnClickListener {
	
	/**
	 * Holds the last server reply; the Volley listener in getInfo writes it and mHandler reads it
	 * when message 0 arrives.
	 */
	private JSONObject jsonObject;
	private TextView tuangouNameTextView, tuangouPriceTextView, onlineTimeTextView, saledTextView;
	private ImageView tuangouImageView;
	private MyListView tuangouListView;
	private long id;
	/**
	 * Holds one map per category, keyed taocanName (a String) and taocanData (that category's list
	 * of item maps); MyAdapter1 reads from it.
	 */
	private List<Map<String, Object>> data1 = new ArrayList<Map<String, Object>>();
	private List<Map<String, Object>> data2 = new ArrayList<Map<String, Object>>();
	/**
	 * Formats createtime, which the handler reads as epoch milliseconds.
	 */
	private SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	private ImageCycleView mAdView;
	/**
	 * Carousel image URLs taken from groupBuyImgs, kept in reply order.
	 */
	private ArrayList<String> mImageUrl=new ArrayList<String>();
	private ImageFetcher mImageFetcher;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_tuangou_detail);
		// The caller must pass the deal id as a long extra named id; getInfo sends it as
		// groupBuyId.
		id = getIntent().getExtras().getLong("id");
		initView();
		// Runs after initView so the views and image fetcher exist by the time a reply reaches
		// mHandler.
		getInfo();
		
	}
	
	private void initView() {
		mImageFetcher = BitmapFun.getImageFetcher(this, getSupportFragmentManager());
		tuangouListView = (MyListView) findViewById(R.id.taocan_content_list);
		tuangouNameTextView = (TextView) findViewById(R.id.tuangou_name);
		tuangouPriceTextView = (TextView) findViewById(R.id.tuangou_price);
		
		onlineTimeTextView = (TextView) findViewById(R.id.tuangou_online_time);
		saledTextView = (TextView) findViewById(R.id.tuangou_saled);
		mAdView = (ImageCycleView) findViewById(R.id.ad_view);
		ViewSizeUtil.changeWideSize5to3(mAdView);
	}
	
	/**
	 * The handler is bound to the looper of the thread that creates the activity, so the parsing
	 * and view updates in handleMessage run on the UI thread. A JSONException stops filling the
	 * screen at that point and is only printed.
	 */
	private Handler mHandler = new Handler(){
		@SuppressWarnings("unchecked")
		@Override
		public void handleMessage(Message msg) {
			int what = msg.what;
			try {
				switch (what) {
				case 0:
					JSONObject dataJsonObject = jsonObject.getJSONObject("data");
					tuangouNameTextView.setText(dataJsonObject.getString("groupbuyname"));
					// The price is shown as the double's string form plus 元; for example, 88 in
					// the reply becomes 88.0元.
					tuangouPriceTextView.setText(dataJsonObject.getDouble("groupbuyprice") + "元");
					// createtime is read as text and then parsed to a long, so both a JSON number
					// and a numeric string are accepted.
					long time = Long.parseLong(dataJsonObject.get("createtime").toString());
					Date date = new Date(time);
					onlineTimeTextView.setText(sdf.format(date));
					saledTextView.setText(String.valueOf(dataJsonObject.getInt("groupBuySales")));
					JSONArray contentArray = dataJsonObject.getJSONArray("groupBuyCategory");
					int contentLength = contentArray.length();
					// Each category becomes one data1 map, and its groupBuyContent entries become
					// item maps with name, sum (from nowprice) and num (from detailnum).
					for (int i = 0; i < contentLength; i++) {
						JSONObject contentObject = contentArray.getJSONObject(i);
						Map<String, Object> map = new HashMap<String, Object>();
						map.put("taocanName", contentObject.getString("categoryname"));
						List<Map<String, Object>> taocanData = new ArrayList<Map<String,Object>>();
						JSONArray foodArray = contentObject.getJSONArray("groupBuyContent");
						int foodLength = foodArray.length();
						for (int j = 0; j < foodLength; j++) {
							JSONObject foodObject = foodArray.getJSONObject(j);
							Map<String, Object> map1 = new HashMap<String, Object>();
							map1.put("name", foodObject.getString("detailname"));
							map1.put("sum", foodObject.getDouble("nowprice"));
							map1.put("num", foodObject.getInt("detailnum"));
							taocanData.add(map1);
						}
						map.put("taocanData", taocanData);
						data1.add(map);
					}
					// The adapter is set only after data1 is filled, so the list first draws with
					// every category present.
					MyAdapter1 adapter1 = new MyAdapter1(TuangouDetailActivity.this);
					tuangouListView.setAdapter(adapter1);
					JSONArray imgArray = dataJsonObject.getJSONArray("groupBuyImgs");
					int imgLength = imgArray.length();
					for (int i = 0; i < imgLength; i++) {
						JSONObject imgObject = imgArray.getJSONObject(i);
						mImageUrl.add(imgObject.getString("gimgurl"));
					}
					
					// Passes the URL list and mAdCycleViewListener, which loads each URL through
					// mImageFetcher.
					mAdView.setImageResources(mImageUrl, mAdCycleViewListener);
					break;

				default:
					break;
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	};
	
	private ImageCycleViewListener mAdCycleViewListener = new ImageCycleViewListener() {
		
		@Override
		public void onImageClick(int position, View imageView) {
			
		}
		
		@Override
		public void displayImage(String imageURL, ImageView imageView) {
			// Relies on mImageFetcher having been created in initView.
			mImageFetcher.loadImage(imageURL, imageView);
		}

		@Override
		public void displayImageBitmap(Bitmap imgBitmap, ImageView imageView) {
			imageView.setImageBitmap(imgBitmap);
		}
	};
	
	/**
	 * Adapter for the outer list: one row per data1 category, each row holding a nested MyListView
	 * of that category's items.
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

		@SuppressWarnings("unchecked")
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder1 holder;
			// Holder pattern: child views are inflated and looked up only for a new row; a reused
			// row takes them from its tag.
			if(convertView == null){
				holder = new ViewHolder1();
				convertView = inflater.inflate(R.layout.item_tuangou_content, null);
				holder.name = (TextView) convertView.findViewById(R.id.taocan_name);
				holder.moreIcon = (ImageView) convertView.findViewById(R.id.more_icon1);
				holder.taocanListView = (MyListView) convertView.findViewById(R.id.taocan_food_list1);
				holder.taocanNameView = convertView.findViewById(R.id.taocan_view);
				convertView.setTag(holder);
			}else{
				holder = (ViewHolder1) convertView.getTag();
			}
			Map<String, Object> map = data1.get(position);
			// The expand icon is hidden on every bind.
			holder.moreIcon.setVisibility(View.GONE);
			holder.name.setText(map.get("taocanName").toString());
			// For user type 1 the category header view is hidden.
			if (LoginUser.getUserType() == 1) {
				holder.taocanNameView.setVisibility(View.GONE);
			}
			// A new MyAdapter2 is built on every bind, so a recycled row shows the items of its
			// current position.
			data2 = (List<Map<String, Object>>) map.get("taocanData");
			MyAdapter2 adapter2 = new MyAdapter2(TuangouDetailActivity.this, data2);
			holder.taocanListView.setAdapter(adapter2);
			return convertView;
		}
		
	}
	
	/**
	 * Lists the items of the category list it was given.
	 */
	public class MyAdapter2 extends BaseAdapter{
		
		private LayoutInflater inflater;
		/**
		 * The item maps of one category, as mHandler put them under taocanData.
		 */
		private List<Map<String, Object>> data2;

		public MyAdapter2(Context context, List<Map<String, Object>> data2) {
			inflater = LayoutInflater.from(context);
			this.data2 = data2;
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
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder2 holder;
			if(convertView == null){
				holder = new ViewHolder2();
				convertView = inflater.inflate(R.layout.item_taocan_food1, null);
				holder.name = (TextView) convertView.findViewById(R.id.food_name);
				holder.price = (TextView) convertView.findViewById(R.id.food_price);
				holder.num = (TextView) convertView.findViewById(R.id.food_num);
				convertView.setTag(holder);
			}else{
				holder = (ViewHolder2) convertView.getTag();
			}
			// The price is set visible on each bind because a reused row keeps its earlier
			// visibility.
			holder.price.setVisibility(View.VISIBLE);
			Map<String, Object> map = data2.get(position);
			holder.name.setText(map.get("name").toString());
			holder.price.setText(map.get("sum").toString() + "元");
			// Only the first item of a category gets the unit 间 and the rest get 份; for example,
			// num 2 shows as 2间 in row 0 and 2份 in row 1.
			if (position == 0) {
				holder.num.setText(map.get("num").toString() + "间");
			} else {
				holder.num.setText(map.get("num").toString() + "份");
			}
			
			return convertView;
		}
		
	}
	
	/**
	 * Caches the child views of a category row and is stored as that row's tag.
	 */
	public class ViewHolder1{
		public TextView name;
		public MyListView taocanListView;
		public ImageView moreIcon;
		public View taocanNameView;
	}
	
	public class ViewHolder2{
		public TextView name, price, num;
	}

	@Override
	public void onClick(View arg0) {
		
	}
	
	private void getInfo() {
		
		try {
			JSONObject object = new JSONObject();
			// The request body holds groupBuyId as the id in decimal text, e.g.
			// {"groupBuyId":"42"}.
			object.put("groupBuyId", String.valueOf(id));
			JsonObjectRequest jsonRequest = new JsonObjectRequest(Method.POST, "https://service.example/yayhservice/groupMangerController/groupBuyDetailInfo", object, new Listener<JSONObject>() {

				@Override
				public void onResponse(JSONObject response) {
					// Only a non-null reply is stored and forwarded, reaching mHandler as message
					// 0.
					if (response != null) {
						jsonObject = response;
						Message message = new Message();
						message.what = 0 ;
						mHandler.sendMessage(message);
					}
				}
			}, new Response.ErrorListener() {

				@Override
				public void onErrorResponse(VolleyError error) {
				}
			}){
			};
			// The request is sent once it is added to the shared queue held by MyApplication.
			MyApplication.queues.add(jsonRequest);
		} catch (JSONException e) {
			// Only the put call above can throw this.
			e.printStackTrace();
		}
	}
}
