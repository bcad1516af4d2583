/*
 * Shows the logged-in shop's group-buy items with their verification counts as a paged list that
 * grows by pull-to-refresh. onCreateView builds the list and asks for page 0. Pulling up raises
 * pageNo and asks for the next page; pulling down clears the rows and starts again at page 0. Each
 * reply goes through mHandler, which turns the JSON "data" array into row maps appended to data1,
 * the list MyAdapter1 reads. pageNo and isBottom are shared by the request code, the handler and
 * both refresh tasks, and tapping a row opens YanzhengTuangouActivity with that row's fields.
 */
package com.gallemex.yianyihuiseller.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.gallemex.yianyihuiseller.MyApplication;
import com.gallemex.yianyihuiseller.R;
import com.gallemex.yianyihuiseller.activity.YanzhengTuangouActivity;
import com.gallemex.yianyihuiseller.base.ImageSuffix;
import com.gallemex.yianyihuiseller.base.LoginUser;
import com.gallemex.yianyihuiseller.util.StringUtil;
import com.gallemex.yianyihuiseller.view.BitmapFun;
import com.example.android.bitmapfun.util.ImageFetcher;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class YanzhengTuangouFragment extends Fragment
		implements View.OnClickListener {

	// 主体内容View
	private View view = null;
	// 数据List
	private List<Map<String, Object>> data1 = new ArrayList<Map<String, Object>>();
	// 适配器
	private MyAdapter1 adapter1;
	// 主体内容布局
	private ListView lvShow = null;
	private PullToRefreshListView mPullRefreshListView;

	// 缓存图片
	private ImageFetcher mImageFetcher;
	/**
	 * Zero-based page index sent with each request: raised by each allowed pull-up, reset to 0 by
	 * a pull-down, and lowered again when a request for a page above 0 fails.
	 */
	private int pageNo = 0;
	/**
	 * Becomes true once a page comes back with no rows; from then on a pull-up sends nothing until
	 * a pull-down sets it back to false.
	 */
	private Boolean isBottom = false;
	/**
	 * Per-item scratch values, overwritten for every parsed entry, so after a parse they hold the
	 * last entry's values.
	 */
	String groupbuyname, gimgurl, format;
	private String time;
	int checkGroupBuyNum;
	/**
	 * Formats each item's createtime for the row's time text; getInfo uses its own local formatter
	 * for the request date.
	 */
	private SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
	// Handler
	private Handler mHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			// A reply can arrive after the fragment is detached, and the toast and adapter work
			// below need the activity.
			if (getActivity() == null) {
				return;
			}
			// Only what == 0 is ever sent, and arg1 carries the page the reply was requested for.
			if (msg.what == 0 && msg.arg1 <= pageNo) {
				JSONObject jsonObject = (JSONObject) msg.obj;
				try {
					List<Map<String, Object>> data = new ArrayList<Map<String, Object>>();
					JSONArray jsonArray = jsonObject.getJSONArray("data");
					for (int i = 0; i < jsonArray.length(); i++) {
						JSONObject jsonObject2 = jsonArray.getJSONObject(i);
						groupbuyname = jsonObject2.getString("groupbuyname");
						JSONObject mainImg = jsonObject2
								.getJSONObject("mainImg");
						gimgurl = mainImg.getString("gimgurl");
						int origprice = jsonObject2.getInt("origprice");
						// createtime is read as epoch milliseconds, which is what Date expects.
						long createtime = jsonObject2.getLong("createtime");
						Date date = new Date(createtime);
						checkGroupBuyNum = jsonObject2
								.getInt("checkGroupBuyNum");
						Map<String, Object> map1 = new HashMap<String, Object>();
						map1.put("id", jsonObject2.getString("groupbuyid"));
						map1.put("name", groupbuyname);
						map1.put("imgurl", gimgurl);
						format = sdf.format(date);
						map1.put("time", format);
						map1.put("yanzhengNum", checkGroupBuyNum);
						map1.put("price", origprice);
						data.add(map1);
					}
					data1.addAll(data);
					// An empty page marks the end of the data; rows already shown stay.
					if (data.size() == 0) {
						isBottom = true;
					}
					// Worked case: page 0 with 10 rows attaches the adapter, page 1 with 10 rows
					// only refreshes it, and page 2 with 0 rows shows the "no more" toast.
					if (isBottom == true) {
						Toast.makeText(getActivity(), "没有更多内容了", Toast.LENGTH_SHORT).show();
						
					} else if (pageNo == 0) {
						// The adapter is attached only here, when the first page is parsed, and
						// not in init.
						lvShow.setAdapter(adapter1);
					} else {
						adapter1.notifyDataSetChanged();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		};
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.fragment_yanzheng_tuangou, container, false);
		init();
		getInfo();
		return view;
	}

	// 初始化控件
	private void init() {
		
		// 加载图片设置
		mImageFetcher = BitmapFun.getImageFetcher(getActivity(), getActivity()
				.getSupportFragmentManager());
		// Row views are not created until lvShow gets this adapter.
		adapter1 = new MyAdapter1(getActivity());
		mPullRefreshListView = (PullToRefreshListView) view
				.findViewById(R.id.pull_refresh_list);
		// 下拉刷新
		mPullRefreshListView.getLoadingLayoutProxy(true, false)
				.setLastUpdatedLabel("下拉刷新");
		mPullRefreshListView.getLoadingLayoutProxy(true, false).setPullLabel(
				"");
		mPullRefreshListView.getLoadingLayoutProxy(true, false)
				.setRefreshingLabel("正在刷新");
		mPullRefreshListView.getLoadingLayoutProxy(true, false)
				.setReleaseLabel("放开以刷新");

		// 上拉加载
		mPullRefreshListView.getLoadingLayoutProxy(false, true)
				.setLastUpdatedLabel("上拉加载");
		mPullRefreshListView.getLoadingLayoutProxy(false, true).setPullLabel(
				"");
		mPullRefreshListView.getLoadingLayoutProxy(false, true)
				.setRefreshingLabel("正在加载...");
		mPullRefreshListView.getLoadingLayoutProxy(false, true)
				.setReleaseLabel("放开以加载");

		// 设置刷新操作
		mPullRefreshListView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

					@Override
					public void onRefresh(
							PullToRefreshBase<ListView> refreshView) {
						// 刷新Listview
						if (refreshView.isHeaderShown()) {
							// Pulls from the top rebuild the list from page 0, while pulls from
							// the bottom ask for one more page.
							new GetHeaderDataTask().execute();
						} else {
							new GetBottomDataTask().execute();
						}
					}
				});
		lvShow = mPullRefreshListView.getRefreshableView();
	}

	private void getInfo() {
		try {
			JSONObject object = new JSONObject();
			object.put("shopsId",LoginUser.getUserId());
			Calendar cal1 = Calendar.getInstance();
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd ");
			time = sdf.format(cal1.getTime());
			object.put("dateTime", time);
			// pageSize and pageNo are sent as strings, ten rows per page.
			object.put("pageSize", "10");
			object.put("pageNo", String.valueOf(pageNo));
			// A final copy lets the callback report the page it asked for even if pageNo changes
			// before the reply comes.
			final int page = pageNo;
			// Volley delivers the response on the main thread, and each reply travels in its own
			// message with the page it asked for; one for a later page than the list now asks (a pull
			// down came after it) is dropped. A null response leaves the list unchanged; an error is shown and
			// a pull-up's page is asked again on the next pull.
			JsonObjectRequest jsonRequest = new JsonObjectRequest(
					Request.Method.POST,
					"https://api.example/yayhservice/checkHistoryController/groupBuyVcodeInfo",
					object, new Response.Listener<JSONObject>() {
						@Override
						public void onResponse(JSONObject response) {
							if (response != null) {
								Message message = new Message();
								message.what = 0;
								message.obj = response;
								message.arg1 = page;
								mHandler.sendMessage(message);
							}
						}
					}, new Response.ErrorListener() {
						@Override
						public void onErrorResponse(VolleyError error) {
							if (getActivity() == null) {
								return;
							}
							if (pageNo > 0) {
								pageNo--;
							}
							Toast.makeText(getActivity(), "网络连接出错", Toast.LENGTH_SHORT).show();
						}
					}) {
			};
			// The request runs asynchronously on the shared queue, so getInfo returns before any
			// data arrives.
			MyApplication.queues.add(jsonRequest);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * doInBackground does no work; the task only moves the page step into onPostExecute, which
	 * runs on the main thread after the pull.
	 */
	private class GetBottomDataTask extends AsyncTask<Void, Void, String[]> {

		@Override
		protected String[] doInBackground(Void... params) {
			return null;
		}
		

		@Override
		protected void onPostExecute(String[] result) {
			if (!isBottom) {
				pageNo ++;
				getInfo();

			}
			// The refresh indicator closes as soon as the request is queued, not when the reply
			// arrives.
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
			// The reset order matters: the rows are cleared and the adapter told before page 0 is
			// requested again, so the new page does not stack on the old rows.
			isBottom = false;
			data1.clear();
			adapter1.notifyDataSetChanged();
			pageNo = 0;
			getInfo();

			mPullRefreshListView.onRefreshComplete();
			super.onPostExecute(result);
		}
	}

	// 主体内容Adapter
	public class MyAdapter1 extends BaseAdapter {

		private LayoutInflater inflater;

		/**
		 * The inflater comes from the context given here; the fragment passes its activity.
		 */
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
			// The position doubles as the item id, since the rows carry no numeric key.
			return position;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			ViewHolder1 holder;
			// A new row view is built only when the list has none to recycle; its child views are
			// found once and kept in the tag.
			if (convertView == null) {
				holder = new ViewHolder1();
				convertView = inflater.inflate(R.layout.item_yanzheng_tuangou,
						null);
				holder.shangpinImageView = (ImageView) convertView
						.findViewById(R.id.shangpin_img);
				ViewGroup.LayoutParams p = holder.shangpinImageView.getLayoutParams();
				// The image is made square at a quarter of the screen width, for example 270 by
				// 270 px on a 1080 px wide screen.
				p.width = MyApplication.screenWidth / 4;
				p.height = MyApplication.screenWidth / 4;
				holder.shangpinImageView.setLayoutParams(p);
				holder.shangpinName = (TextView) convertView
						.findViewById(R.id.shangpin_name);
				holder.shangpinPrice = (TextView) convertView
						.findViewById(R.id.shangpin_price);
				holder.shangpinTime = (TextView) convertView
						.findViewById(R.id.shangpin_online_time);
				holder.yanzhengNum = (TextView) convertView
						.findViewById(R.id.yanzheng_num);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder1) convertView.getTag();
			}
			Map<String, Object> map = data1.get(position);
			holder.shangpinName.setText(map.get("name").toString());
			holder.shangpinPrice.setText(map.get("price").toString());
			holder.shangpinTime.setText(map.get("time").toString());
			holder.yanzhengNum.setText(map.get("yanzhengNum").toString());
			String url = map.get("imgurl").toString();
			// When StringUtil.isQiniuImg accepts the url, ImageSuffix.tuangouImg is appended
			// before loading; otherwise the url is loaded unchanged.
			if (StringUtil.isQiniuImg(url)) {
				mImageFetcher.loadImage(url + ImageSuffix.tuangouImg,
						holder.shangpinImageView);
			} else {
				mImageFetcher.loadImage(url, holder.shangpinImageView);
			}
			// A new listener is set on every bind, so a recycled view always opens the row it now
			// shows.
			convertView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// The row is read again at tap time, so the extras match data1 as it is then.
					Map<String, Object> map = data1.get(position);
					Intent intent = new Intent(getActivity(),
							YanzhengTuangouActivity.class);
					intent.putExtra("id", map.get("id").toString());
					intent.putExtra("img", map.get("imgurl").toString());
					intent.putExtra("title", map.get("name").toString());
					intent.putExtra("time", map.get("time").toString());
					// All extras are passed as strings, and the price is not among them.
					intent.putExtra("number", map.get("yanzhengNum").toString());
					startActivity(intent);
				}
			});
			return convertView;
		}
	}

	/**
	 * Holds a row's child views so each bind skips findViewById.
	 */
	public class ViewHolder1 {
		public ImageView shangpinImageView;
		public TextView shangpinName;
		public TextView shangpinPrice;
		public TextView shangpinTime;
		public TextView yanzhengNum;
	}

	@Override
	public void onClick(View v) {
		
	}
}
