/*
 * Shows the signed-in shop's orders as a paged pull-to-refresh list. getInfo posts the user id and
 * the current pageNo to the order endpoint. The Volley callback stores the reply in jsonObject and
 * signals mHandler, which turns each order into a map and appends it to data1, the list that
 * MyAdapter1 draws. Pulling down clears data1 and reloads page 0. Pulling up moves to the next
 * page unless isBottom shows that an empty page has already come back. Tapping a row opens the
 * detail screen with that order's tradeid.
 */
package com.gallemex.yianyihuiseller.activity;

import android.content.Context;
import android.content.Intent;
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
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.gallemex.yianyihuiseller.MyApplication;
import com.gallemex.yianyihuiseller.R;
import com.gallemex.yianyihuiseller.base.BaseActivity;
import com.gallemex.yianyihuiseller.base.ImageSuffix;
import com.gallemex.yianyihuiseller.base.LoginUser;
import com.gallemex.yianyihuiseller.util.DateUtil;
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

public class WodeDingdanListActivity extends BaseActivity implements View.OnClickListener {

	private MyAdapter1 adapter1;
	private JSONObject jsonObject;
	/**
	 * Order rows built by mHandler. Each map holds time, state, desc, num, imglist, price and id,
	 * and MyAdapter1 reads them by those keys.
	 */
	private List<Map<String, Object>> data1 = new ArrayList<Map<String, Object>>();
	private List<String> data2 = new ArrayList<String>();
	private ListView lvShow = null;
	/**
	 * Formats createtime, which the code reads as epoch milliseconds.
	 */
	private SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	private ImageFetcher mImageFetcher;
    /**
     * One LayoutParams object is shared by every thumbnail MyAdapter1 creates: a square a quarter
     * of the screen width, placed left of the R.id.ancher view. For example, a 1080 px wide screen
     * gives 270 by 270 px.
     */
    private RelativeLayout.LayoutParams lp3;
	/**
	 * Zero-based page index sent to the server. Pull-up raises it, pull-down resets it, and a
	 * failed request lowers it again.
	 */
	private int pageNo = 0;
	/**
	 * Set once a page comes back with no orders. It stops further pull-up requests until a
	 * pull-down resets it.
	 */
	private Boolean isBottom = false;
	private PullToRefreshListView mPullRefreshListView;
	/**
	 * Indexed by orderstatus minus one, so server statuses 1 to 5 map to these five labels.
	 */
	private String[] stateArr = { "等待配送", "配送中", "已送达（待支付）", "已取消", "已完成" };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_wode_dingdanlist);

		initView();
		// Loads page 0 right away, since pageNo starts at 0.
		getInfo();
	}

	private void initView() {
		lp3 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
		lp3.width = MyApplication.screenWidth / 4;
		lp3.height = MyApplication.screenWidth / 4;
		lp3.addRule(RelativeLayout.LEFT_OF, R.id.ancher);
		mImageFetcher = BitmapFun.getImageFetcher(this, getSupportFragmentManager());
		adapter1 = new MyAdapter1(this);

		mPullRefreshListView = (PullToRefreshListView) findViewById(R.id.pull_refresh_list);
		// The (true, false) proxy labels the top pull-down header, and the (false, true) proxy
		// below labels the bottom pull-up footer.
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
				// The header is shown when the user pulled down from the top, which means refresh.
				// Otherwise the pull came from the bottom and means load the next page.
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

	private Handler mHandler = new Handler() {

		// Runs on the main thread, so data1 and the list view change only here and in the refresh
		// tasks, never on the network thread.
		public void handleMessage(Message msg) {
			int what = msg.what;
			try {
				switch (what) {
				case 0:
					List<Map<String, Object>> data = new ArrayList<Map<String, Object>>();
					// Reads the reply saved by the last successful response, so jsonObject always
					// holds the latest page.
					JSONObject dataJsonObject = jsonObject.getJSONObject("data");
					JSONArray jsonArray = dataJsonObject.getJSONArray("orderPurchaseSummary");
					int length = jsonArray.length();

					for (int i = 0; i < length; i++) {
						JSONObject object = jsonArray.getJSONObject(i);
						Map<String, Object> map = new HashMap<String, Object>();
						int state = object.getInt("orderstatus");
						long time = object.getLong("createtime");
						Date date = new Date(time);
						map.put("time", sdf.format(date));
						// orderstatus 1 selects stateArr[0] and 5 selects stateArr[4].
						map.put("state", stateArr[state - 1]);
						JSONArray goodArray = object.getJSONArray("orderPurchases");
						int goodsLength = goodArray.length();
						List<String> imgList = new ArrayList<String>();
						int sendtype = 0;
						for (int j = 0; j < goodsLength; j++) {
							JSONObject goodJsonObject = goodArray.getJSONObject(j);
							// Each field is read in its own try block. A good without an image URL
							// or goodsMsg still counts toward num and does not drop the order.
							try {
								imgList.add(goodJsonObject.getString("imgurl"));
							} catch (Exception e) {
								e.printStackTrace();
							}

							try {
								sendtype += goodJsonObject.getJSONObject("goodsMsg").getInt("sendtype");
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
						// Any good with a positive sendtype makes the sum positive. For example,
						// sendtypes 0 and 1 sum to 1, so the delivery date is shown, while all
						// zeros leave desc empty.
						if (sendtype > 0) {
							map.put("desc", DateUtil.timeStampToString(object.getLong("deliverydate")));
						} else {
							map.put("desc", "");
						}
						// Stored as a string because getView calls toString on every value.
						map.put("num", goodsLength + "");
						map.put("imglist", imgList);
						map.put("price", object.getDouble("totalprice"));
						map.put("id", object.getString("tradeid"));
						data.add(map);
					}
					// Appends rather than replaces, so data1 grows page by page until a pull-down
					// clears it.
					data1.addAll(data);
					// An empty page marks the end. The toast then takes the place of the adapter
					// update, so nothing new is drawn.
					if (data.size() == 0) {
						isBottom = true;
					}
					if (isBottom) {
						Toast.makeText(WodeDingdanListActivity.this, "没有更多内容了", Toast.LENGTH_SHORT).show();
					} else {
						// The adapter is attached only when the first page arrives. Later pages
						// just notify it of the appended rows.
						if (pageNo == 0) {
							lvShow.setAdapter(adapter1);
						} else {
							adapter1.notifyDataSetChanged();
						}
					}
					break;
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	};

	private void getInfo() {

		try {
			JSONObject object = new JSONObject();

			// Page size is fixed at 10 orders and sent as a string, along with the shop id and
			// order type 5.
			object.put("shopdId", LoginUser.getUserId());
			object.put("orderType", "5");
			object.put("pageSize", "10");
			object.put("pageNo", String.valueOf(pageNo));

			JsonObjectRequest jsonRequest = new JsonObjectRequest(Request.Method.POST, "https://www.shop.example/service/myMangerController/myOrderInfo", object,
					new Response.Listener<JSONObject>() {

						@Override
						public void onResponse(JSONObject object) {
							// Only a non-null reply is passed on. The Message with what 0 moves
							// the parsing onto mHandler.
							if (object != null) {
								jsonObject = object;
								Message msg = new Message();
								msg.what = 0;
								mHandler.sendMessage(msg);
							}
						}
					}, new Response.ErrorListener() {

						@Override
						public void onErrorResponse(VolleyError error) {
							Toast.makeText(WodeDingdanListActivity.this, "网络连接出错", Toast.LENGTH_SHORT).show();
							// Undoes the pull-up increment, so the next pull-up asks for the same
							// page again. Page 0 stays 0.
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

	public class MyAdapter1 extends BaseAdapter {

		private LayoutInflater inflater;

		public MyAdapter1(Context mContext) {
			inflater = LayoutInflater.from(mContext);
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
			ViewHolder1 mHolder1;
			// Row views are recycled. A new row is inflated, and its child views are cached in a
			// ViewHolder1 tag, only when convertView is null.
			if (convertView == null) {
				mHolder1 = new ViewHolder1();
				convertView = inflater.inflate(R.layout.item_wode_dingdanlist, null);
				mHolder1.time = (TextView) convertView.findViewById(R.id.time);
				mHolder1.state = (TextView) convertView.findViewById(R.id.state);
				mHolder1.num = (TextView) convertView.findViewById(R.id.num);
				mHolder1.desc = (TextView) convertView.findViewById(R.id.desc);
				mHolder1.price = (TextView) convertView.findViewById(R.id.price);
				mHolder1.scrollView = (LinearLayout) convertView.findViewById(R.id.test1);

				convertView.setTag(mHolder1);
			} else {
				mHolder1 = (ViewHolder1) convertView.getTag();
			}

			Map<String, Object> map = data1.get(position);
			mHolder1.time.setText(map.get("time").toString());
			mHolder1.state.setText(map.get("state").toString());
			mHolder1.num.setText(map.get("num").toString());
			mHolder1.price.setText(map.get("price").toString());
			List<String> imgList = (List<String>) map.get("imglist");
			mHolder1.desc.setText(map.get("desc").toString());

			try {
				// A recycled row still holds the previous order's thumbnails, so they are removed
				// before this order's images are added.
				mHolder1.scrollView.removeAllViews();
			} catch (Exception e) {
				e.printStackTrace();
			}
			if (imgList.size() > 0) {
				for (String imgurl : imgList) {
					ImageView imageView = new ImageView(WodeDingdanListActivity.this);
					imageView.setLayoutParams(lp3);
					// URLs that StringUtil.isQiniuImg accepts get ImageSuffix.peisongImg appended.
					// Other URLs load as given.
					if (StringUtil.isQiniuImg(imgurl)) {
						mImageFetcher.loadImage(imgurl + ImageSuffix.peisongImg, imageView);
					} else {
						mImageFetcher.loadImage(imgurl, imageView);
					}
					imageView.setScaleType(ImageView.ScaleType.FIT_XY);
					imageView.setPadding(5, 0, 0, 0);
					mHolder1.scrollView.addView(imageView, lp3);
				}
			}
			// The image strip and the whole row both open WodeDingdanDetailActivity with the
			// order's tradeid as the "id" extra. position is final, so each listener reads its own
			// row.
			mHolder1.scrollView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent(getApplicationContext(), WodeDingdanDetailActivity.class);
					intent.putExtra("id", data1.get(position).get("id").toString());
					startActivity(intent);
				}
			});
			
			convertView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent(getApplicationContext(), WodeDingdanDetailActivity.class);
					intent.putExtra("id", data1.get(position).get("id").toString());
					startActivity(intent);
				}
			});

			return convertView;
		}
	}

	public class ViewHolder1 {
		public TextView time;
		public TextView num;
		public TextView state;
		public TextView desc;
		public TextView price;
		public LinearLayout scrollView;
	}

	/**
	 * Shows each string in data2 as a thumbnail. The image is fetched from the image host with
	 * that string appended to the base URL and sized by ViewSizeUtil.changeSize with 4.
	 */
	public class MyAdapter2 extends BaseAdapter {

		private LayoutInflater inflater;

		public MyAdapter2(Context mContext) {
			inflater = LayoutInflater.from(mContext);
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
			ViewHolder2 mHolder2;
			if (convertView == null) {
				mHolder2 = new ViewHolder2();

				convertView = inflater.inflate(R.layout.item_horizontal_imglist, null);

				mHolder2.img = (ImageView) convertView.findViewById(R.id.img);
				convertView.setTag(mHolder2);

			} else {
				mHolder2 = (ViewHolder2) convertView.getTag();
			}
			ViewSizeUtil.changeSize(mHolder2.img, 4);

			mImageFetcher.loadImage("https://img.shop.example/" + data2.get(position), mHolder2.img);
			return convertView;
		}
	}

	public class ViewHolder2 {
		public ImageView img;
	}

	private class GetHeaderDataTask extends AsyncTask<Void, Void, String[]> {
		@Override
		protected String[] doInBackground(Void... params) {

			// Nothing runs off the main thread. The task only defers the refresh work to
			// onPostExecute, which runs on the main thread.
			return null;
		}

		@Override
		protected void onPostExecute(String[] result) {
			// Clears the end flag and the rows and notifies the adapter so the list empties at
			// once, then requests page 0 afresh.
			isBottom = false;
			data1.clear();
			adapter1.notifyDataSetChanged();
			pageNo = 0;
			getInfo();
			// Ends the pull animation right away. The new rows arrive later through mHandler.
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
			// At the end of the list no request is made and the footer simply closes.
			if (!isBottom) {
				pageNo++;
				getInfo();
			}
			mPullRefreshListView.onRefreshComplete();
			super.onPostExecute(result);
		}
	}

}
