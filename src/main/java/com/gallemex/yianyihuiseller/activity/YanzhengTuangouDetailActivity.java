/*
 * Shows the verification details of one group-buy deal: header fields come straight from Intent
 * extras, and a list of redeemed orders is fetched with a Volley POST. getInfo sends the request.
 * Its listener stores the reply in jsonObject and posts message 0 to mHandler, which parses the
 * "data" array into maps, appends them to data1 and binds MyAdapter1 to the list. Pull-down
 * refresh clears data1 and calls getInfo again, while pull-up only redraws and stops the
 * animation. getInfo reads format1, so format1 must be set from the Intent before the first
 * request.
 */
package com.gallemex.yianyihuiseller.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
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
import com.gallemex.yianyihuiseller.base.ImageSuffix;
import com.gallemex.yianyihuiseller.base.LoginUser;
import com.gallemex.yianyihuiseller.util.StringUtil;
import com.gallemex.yianyihuiseller.util.ViewSizeUtil;
import com.gallemex.yianyihuiseller.view.BitmapFun;
import com.example.android.bitmapfun.util.ImageFetcher;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.sql.Date;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class YanzhengTuangouDetailActivity extends BaseActivity implements
		View.OnClickListener {
	/**
	 * One drawable, loaded in initView, is used as the type icon for every row regardless of the
	 * row's dingdanType.
	 */
	private Drawable tuangouDrawable;

	private MyAdapter1 adapter1;
	/**
	 * Backing list shared by MyAdapter1 and mHandler: each response appends to it, and pull-down
	 * refresh clears it.
	 */
	private List<Map<String, Object>> data1 = new ArrayList<Map<String, Object>>();
	private ListView lvShow = null;

	// 上下刷新的listview
	private PullToRefreshListView mPullRefreshListView;
	/**
	 * Sent as the page index of each request; the handler also checks it to choose between
	 * attaching the adapter (0) and notifying it.
	 */
	private int pageNo = 0;
	/**
	 * Becomes true when a response carries an empty data array; from then on the handler shows the
	 * no-more-content toast instead of updating the adapter.
	 */
	private Boolean isBottom = false;
	/**
	 * Formats each record's usetime milliseconds as a time of day only, in the device's default
	 * time zone.
	 */
	private SimpleDateFormat sdf = new SimpleDateFormat("HH:mm:ss");
	private TextView tuangouNameTextView;
	private TextView tuangouTimeTextView;
	private TextView tuangouYanzhengNum;
	private TextView yanzhengTimeTextView;
	private ImageView tuangouImageView;
	private ImageFetcher mImageFetcher;
	/**
	 * Hands the latest Volley response from the network listener to mHandler.
	 */
	private JSONObject jsonObject;
	/**
	 * Verification date string from the Intent; it is shown as-is and sent to the server with
	 * every hyphen removed.
	 */
	String format1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature has to run before setContentView or the platform throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_yanzhenglishi_tuangoudetail);
		// Must run before the extras are applied, because it creates mImageFetcher and looks up
		// the views filled below.
		initView();

		Intent intent = getIntent();
		String img1 = intent.getStringExtra("img1");
		String title1 = intent.getStringExtra("title1");
		String time1 = intent.getStringExtra("time1");
		String number1 = intent.getStringExtra("number1");
		format1 = intent.getStringExtra("format1");

		// URLs accepted by StringUtil.isQiniuImg get ImageSuffix.tuangouImg appended before
		// loading; other URLs load unchanged.
		if (StringUtil.isQiniuImg(img1)) {
			mImageFetcher.loadImage(img1 + ImageSuffix.tuangouImg,
					tuangouImageView);
		} else {
			mImageFetcher.loadImage(img1, tuangouImageView);
		}
		tuangouNameTextView.setText(title1);
		tuangouTimeTextView.setText(time1);
		tuangouYanzhengNum.setText(number1);
		yanzhengTimeTextView.setText(format1);
		// Called after format1 is assigned, since the request body is built from it.
		getInfo();

	}

	private void initView() {

		mImageFetcher = BitmapFun.getImageFetcher(this,
				getSupportFragmentManager());
		adapter1 = new MyAdapter1(this);
		mPullRefreshListView = (PullToRefreshListView) this
				.findViewById(R.id.pull_refresh_list);
		// getLoadingLayoutProxy(true, false) configures the pull-down header labels; the (false,
		// true) calls below configure the pull-up footer.
		mPullRefreshListView.getLoadingLayoutProxy(true, false)
				.setLastUpdatedLabel("下拉刷新");
		mPullRefreshListView.getLoadingLayoutProxy(true, false).setPullLabel("");
		mPullRefreshListView.getLoadingLayoutProxy(true, false)
				.setRefreshingLabel("正在刷新");
		mPullRefreshListView.getLoadingLayoutProxy(true, false)
				.setReleaseLabel("放开以刷新");
		mPullRefreshListView.getLoadingLayoutProxy(false, true)
				.setLastUpdatedLabel("上拉加载");
		mPullRefreshListView.getLoadingLayoutProxy(false, true).setPullLabel("");
		mPullRefreshListView.getLoadingLayoutProxy(false, true)
				.setRefreshingLabel("正在加载...");
		mPullRefreshListView.getLoadingLayoutProxy(false, true)
				.setReleaseLabel("放开以加载");
		mPullRefreshListView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

					@Override
					public void onRefresh(
							PullToRefreshBase<ListView> refreshView) {

						// A visible header means the user pulled down, so the list is reloaded;
						// otherwise it was a pull-up for more.
						if (refreshView.isHeaderShown()) {
							new GetHeaderDataTask().execute();
						} else {
							new GetBottomDataTask().execute();
						}

					}
				});
		lvShow = mPullRefreshListView.getRefreshableView();
		tuangouImageView = (ImageView) findViewById(R.id.shangpin_img);
		tuangouNameTextView = (TextView) findViewById(R.id.shangpin_name);
		tuangouTimeTextView = (TextView) findViewById(R.id.shangpin_online_time);
		tuangouYanzhengNum = (TextView) findViewById(R.id.yanzheng_num);
		yanzhengTimeTextView = (TextView) findViewById(R.id.yanzheng_time);
		ViewSizeUtil.changeSize(tuangouImageView, 4);
		tuangouDrawable = getResources().getDrawable(R.drawable.tuan);
	}

	/**
	 * Caches a row's child views in the row's tag so findViewById runs only when a row is first
	 * inflated.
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

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		}
	}

	/**
	 * Renders data1 as order rows, one map per row, inside the pull-to-refresh list.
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
			// A null convertView means a fresh row; recycled rows reuse the holder saved in their
			// tag.
			if (convertView == null) {
				holder = new ViewHolder1();
				convertView = inflater.inflate(R.layout.item_dingdangl, null);

				holder.dingdanType = (ImageView) convertView
						.findViewById(R.id.dingdan_type_img);
				holder.dingdanTypeTextView = (TextView) convertView
						.findViewById(R.id.dingdan_type);
				holder.dingdanHao = (TextView) convertView
						.findViewById(R.id.dingdan_hao);
				holder.dingdanTime = (TextView) convertView
						.findViewById(R.id.dingdan_time);
				holder.dingdanZuowei = (TextView) convertView
						.findViewById(R.id.dingdan_zuoweihao);
				holder.dingdanPrice = (TextView) convertView
						.findViewById(R.id.dingdan_price);
				holder.menuListView = (ListView) convertView
						.findViewById(R.id.menu);
				holder.tuangouNameTextView = (TextView) convertView
						.findViewById(R.id.tuangou_name);
				holder.tuangouPriceTextView = (TextView) convertView
						.findViewById(R.id.tuangou_price);
				holder.maidanTextView = (TextView) convertView
						.findViewById(R.id.maidan_text);
				holder.waimaiNum = (TextView) convertView
						.findViewById(R.id.waimai_num);
				holder.zuoweiView = convertView
						.findViewById(R.id.zuowei_view);
				holder.tuangouView = convertView
						.findViewById(R.id.tuangou_view);
				holder.maidanView = convertView
						.findViewById(R.id.maidan_view);
				holder.totalView = convertView
						.findViewById(R.id.total_view);
				holder.hengxianTextView = (TextView) convertView
						.findViewById(R.id.hengxian);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder1) convertView.getTag();
			}
			// Maps come from mHandler with the keys dingdanType, dingdanHao, time, tuangouName and
			// tuangouPrice; a missing key would make toString or the Integer cast throw.
			Map<String, Object> map = data1.get(position);

			int totaltype = (Integer) map.get("dingdanType");
			holder.dingdanType.setImageDrawable(tuangouDrawable);
			holder.dingdanHao.setText(map.get("dingdanHao").toString());
			holder.dingdanTime.setText(map.get("time").toString());
			// These sections are hidden on every bind, recycled rows included, so each row shows
			// only the icon, order number, time, name and price.
			holder.hengxianTextView.setVisibility(View.GONE);
			holder.menuListView.setVisibility(View.GONE);
			holder.totalView.setVisibility(View.GONE);
			holder.maidanView.setVisibility(View.GONE);
			holder.zuoweiView.setVisibility(View.GONE);

			holder.tuangouNameTextView.setText(map.get("tuangouName")
					.toString());
			holder.tuangouPriceTextView.setText(map.get("tuangouPrice")
					.toString());

			return convertView;
		}

	}

	private void getInfo() {

		try {
			JSONObject request = new JSONObject();
			// The deal id comes from the "id1" extra; page size is fixed at 10 and all values are
			// sent as strings.
			request.put("groupBuyId", getIntent().getStringExtra("id1"));
			request.put("pageNo", String.valueOf(pageNo));
			request.put("pageSize", "10");
			request.put("dateTime", format1.replace("-", ""));
			// Volley runs these listeners on the main thread; the empty anonymous body adds
			// nothing to JsonObjectRequest.
			JsonObjectRequest jsonRequest = new JsonObjectRequest(
					Method.POST,
					"https://www.service.example/yayhservice/checkHistoryController/groupBuyVcodeTimeDetailInfo",
					request, new Response.Listener<JSONObject>() {
						@Override
						public void onResponse(JSONObject response) {
							// Only a non-null response is stored and signalled, so mHandler never
							// reads a null jsonObject after a message from here.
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

						}
					}) {
			};
			// Adding to the application-wide queue starts the request asynchronously; getInfo
			// returns before any data arrives.
			MyApplication.queues.add(jsonRequest);

		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	/*
	 * 下拉刷新
	 * 
	 * **/

	private class GetHeaderDataTask extends AsyncTask<Void, Void, String[]> {

		@Override
		protected String[] doInBackground(Void... params) {
			// No background work is done; the task only serves to run onPostExecute on the main
			// thread.
			return null;

		}

		@Override
		protected void onPostExecute(String[] result) {
			// Clearing and notifying first empties the visible list; onRefreshComplete then ends
			// the spinner before the asynchronous getInfo reply arrives.
			data1.clear();
			adapter1.notifyDataSetChanged();
			getInfo();
			mPullRefreshListView.onRefreshComplete();

			super.onPostExecute(result);
		}
	}

	/*
	 * 上拉加载
	 * 
	 * **/

	private class GetBottomDataTask extends AsyncTask<Void, Void, String[]> {

		@Override
		protected String[] doInBackground(Void... params) {
			return null;

		}

		@Override
		protected void onPostExecute(String[] result) {

			// The pull-up path issues no request; it only redraws the current rows and ends the
			// footer animation.
			adapter1.notifyDataSetChanged();
			mPullRefreshListView.onRefreshComplete();

			super.onPostExecute(result);
		}
	}

	/**
	 * Created on the main thread with the activity, so handleMessage runs where views may be
	 * touched.
	 */
	private Handler mHandler = new Handler() {
		@SuppressWarnings("deprecation")
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 0) {
				try {
					List<Map<String, Object>> data = new ArrayList<Map<String, Object>>();

					// Any missing key throws JSONException, which is caught below; rows parsed
					// before the failure are lost, because data1.addAll runs only after the whole
					// loop.
					JSONArray dataArray = jsonObject.getJSONArray("data");
					for (int i = 0; i < dataArray.length(); i++) {
						JSONObject dataArryItem = dataArray.getJSONObject(i);
						String tradeid = dataArryItem.getString("tradeid");
						long usetime = dataArryItem.getLong("usetime");
						Date date = new Date(usetime);
						JSONObject groupbuys = dataArryItem
								.getJSONObject("groupbuys");
						String grouponname = groupbuys.getString("grouponname");
						Double groupbuyprice = groupbuys
								.getDouble("groupbuyprice");
						int groupbuytype = groupbuys.getInt("groupbuytype");
						Map<String, Object> map1 = new HashMap<String, Object>();
						map1.put("dingdanType", groupbuytype);
						map1.put("dingdanHao", tradeid);
						map1.put("time", sdf.format(date));
						// The Double is joined to a label, so 12.5 becomes "购买价：  ￥12.5".
						map1.put("tuangouPrice", "购买价：  ￥" + groupbuyprice);
						map1.put("tuangouName", grouponname);

						data.add(map1);

					}

					// Rows are appended, so successive responses accumulate in data1 until a
					// pull-down refresh clears it.
					data1.addAll(data);
					if (data.size() == 0) {
						isBottom = true;
					}

					if (isBottom) {
						Toast.makeText(getApplicationContext(), "没有更多内容了",
								Toast.LENGTH_SHORT).show();
					} else {
						// The first page attaches the adapter; later pages only notify it of the
						// appended rows.
						if (pageNo == 0)
							lvShow.setAdapter(adapter1);
						else
							adapter1.notifyDataSetChanged();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}

			}

			// Runs after every message, even when parsing failed or the toast was shown, rebinding
			// the list to the adapter each time.
			lvShow.setAdapter(adapter1);
		}

	};
}
