/*
 * Shows a paged list that is loaded by POST requests for the logged-in shop. Pulling down reloads
 * it from page zero, and pulling up asks for the next page. The Volley callbacks store each reply
 * in a field and post a message to mHandler. On the main thread, mHandler turns a list reply into
 * row maps in data1 (what 0), or removes the row at currentPosition when an operation reply says
 * "true" (what 1 and 2). pageNo, isBottom, data1, currentId and currentPosition are shared by the
 * requests, the handler and the row listeners. When RefreshFlag reads 1, showing or resuming the
 * fragment triggers a full reload and resets the flag to 0.
 */
package com.gallemex.yianyihuiseller.fragment;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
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
import com.gallemex.yianyihuiseller.activity.FabuTuangouActivity2;
import com.gallemex.yianyihuiseller.activity.TuangouDetailActivity;
import com.gallemex.yianyihuiseller.activityhotel.HotelFabuTuangouActivity2;
import com.gallemex.yianyihuiseller.base.ImageSuffix;
import com.gallemex.yianyihuiseller.base.LoginUser;
import com.gallemex.yianyihuiseller.base.RefreshFlag;
import com.gallemex.yianyihuiseller.util.StringUtil;
import com.gallemex.yianyihuiseller.view.BitmapFun;
import com.gallemex.yianyihuiseller.view.CustomDialog;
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

/**
 * The onClick required by View.OnClickListener is empty; row taps are handled by listeners set in
 * MyAdapter1.getView.
 */
public class TuangouOfflineFragment extends Fragment implements View.OnClickListener {

	private View view = null;
	/**
	 * Each row map has the keys name, imgurl, time, selledNum, price and id (a Long); pages are
	 * appended here and the list is cleared on every full reload.
	 */
	private List<Map<String, Object>> data1 = new ArrayList<Map<String, Object>>();
	private MyAdapter1 adapter1;
	private ListView lvShow = null;
	/**
	 * Id of the row last tapped for edit or delete; the delete confirmation reads it to build its
	 * request body.
	 */
	private long currentId;
	private ImageFetcher mImageFetcher;
	private SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	private String loginType;
	/**
	 * Last list reply, written by the getInfo success callback and read by the handler for what 0.
	 */
	private JSONObject jsonObject;
	/**
	 * Last operation reply, read by the handler for what 1 and 2.
	 */
	private JSONObject opJsonObject;
	/**
	 * Index in data1 that is removed when the delete reply says "true".
	 */
	private int currentPosition;
	private PullToRefreshListView mPullRefreshListView;


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		view = inflater
				.inflate(R.layout.fragment_shangpin_offline, container, false);
		init();
		// Resetting before getInfo means onResume, which runs after onCreateView, does not start a
		// second load of page 0.
		RefreshFlag.setTuangouOffline(0);// 新建的列表已是最新，不必再刷新
		getInfo();
		return view;

	}
	
	/**
	 * Called only on show/hide transactions, where onResume does not run again, so the reload
	 * check is repeated here.
	 */
	@Override
	public void onHiddenChanged(boolean hidden) {// 只有当fragment被显示或者隐藏的时候才会被调用

		if (!hidden) {
			// A full reload clears isBottom and data1 and resets pageNo to 0, so the handler
			// attaches the adapter afresh when page 0 arrives.
			if (RefreshFlag.getTuangouOffline() == 1) {
				isBottom=false;
				data1.clear();
				adapter1.notifyDataSetChanged();
				pageNo=0;
				getInfo();
				RefreshFlag.setTuangouOffline(0);
			}
			
		}
	}
	@Override
	public void onResume() {
		super.onResume();
		// Same reset-and-reload as in onHiddenChanged, for when the fragment comes back to the
		// foreground.
		if (RefreshFlag.getTuangouOffline() == 1) {
			isBottom=false;
			data1.clear();
			adapter1.notifyDataSetChanged();
			pageNo=0;
			getInfo();
			RefreshFlag.setTuangouOffline(0);
		}
		
	}
	

	// 初始化
	private void init() {
		
		mImageFetcher = BitmapFun.getImageFetcher(getActivity(), getActivity()
				.getSupportFragmentManager());
		adapter1 = new MyAdapter1(getActivity());
		mPullRefreshListView = (PullToRefreshListView) view.findViewById(R.id.pull_refresh_list);
		// getLoadingLayoutProxy(true, false) sets the header labels shown when pulling down;
		// (false, true) sets the footer labels shown when pulling up.
		mPullRefreshListView
				.getLoadingLayoutProxy(true, false)
				.setLastUpdatedLabel("下拉刷新");
		mPullRefreshListView.getLoadingLayoutProxy(true, false)
				.setPullLabel("");
		mPullRefreshListView.getLoadingLayoutProxy(true, false)
				.setRefreshingLabel("正在刷新");
		mPullRefreshListView.getLoadingLayoutProxy(true, false)
				.setReleaseLabel("放开以刷新");
		mPullRefreshListView
		.getLoadingLayoutProxy(false, true)
		.setLastUpdatedLabel("上拉加载");
mPullRefreshListView
		.getLoadingLayoutProxy(false, true)
		.setPullLabel("");
mPullRefreshListView
		.getLoadingLayoutProxy(false, true)
		.setRefreshingLabel("正在加载...");
mPullRefreshListView
		.getLoadingLayoutProxy(false, true)
		.setReleaseLabel("放开以加载");
		
		mPullRefreshListView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
					@Override
					public void onRefresh(PullToRefreshBase<ListView> refreshView) {

						// A visible header means pull-down, which starts a full reload; otherwise
						// it is pull-up, which loads the next page. Both tasks do their work in
						// onPostExecute on the main thread.
						if (refreshView.isHeaderShown()) {
							// 下拉刷新：
							new GetHeaderDataTask().execute();
						} else {
							// 上拉加载：
							new GetBottomDataTask().execute();

						}
					}
				});
		lvShow = mPullRefreshListView.getRefreshableView();
		// With the empty-string default, neither edit branch in the adapter matches, and tapping
		// the edit button does nothing.
		SharedPreferences ps = getActivity().getSharedPreferences("test",
				Context.MODE_PRIVATE);

		loginType = ps.getString("loginType", "");
		
	}

	// 获取info
	private Boolean isBottom = false;
	/**
	 * Zero-based page index sent with pageSize 10; a value of 0 also tells the handler to call
	 * setAdapter rather than notifyDataSetChanged.
	 */
	private int pageNo = 0;
	/**
	 * Every body value is sent as a string. A success with a non-null body is handed to mHandler
	 * as what 0. On error a toast appears and pageNo is lowered, so a failed pull-up that asked
	 * for page 3 leaves pageNo at 2 and the next pull-up asks for 3 again.
	 */
	private void getInfo() {
		try {
			JSONObject jsonObject = new JSONObject();
			jsonObject.put("pageSize", "10");
			jsonObject.put("pageNo", String.valueOf(pageNo));
			jsonObject.put("shopsId", LoginUser.getUserId());
			jsonObject.put("groupStatus", "0");

			JsonObjectRequest jsonRequest = new JsonObjectRequest(
					Request.Method.POST,
					"https://shop.example/service/groupMangerController/groupPageInfo",
					jsonObject, new Response.Listener<JSONObject>() {

						@Override
						public void onResponse(JSONObject response) {
							if (response != null) {
								// The qualified name targets the field the handler reads, not the
								// local request body of the same name.
								TuangouOfflineFragment.this.jsonObject = response;
								Message message = new Message();
								message.what = 0;
								mHandler.sendMessage(message);
							}
						}
					}, new Response.ErrorListener() {

						@Override
						public void onErrorResponse(VolleyError error) {
							// A null activity means the fragment is detached, so there is no
							// context for the Toast.
							if (getActivity() == null) {
								return;
							}
							Toast.makeText(getActivity(), "网络连接出错", Toast.LENGTH_SHORT).show();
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

	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Returns early when the fragment is detached, because every branch below needs
			// getActivity for its toasts.
			if (getActivity() == null) {
				return;
			}
			if (msg.what == 0) {
				try {
					List<Map<String, Object>> data = new ArrayList<Map<String, Object>>();
					JSONArray jsonArray = jsonObject.getJSONArray("data");
					for (int i = 0; i < jsonArray.length(); i++) {
						JSONObject object1 = jsonArray.getJSONObject(i);
						Map<String, Object> map = new HashMap<String, Object>();
						String name = object1.get("groupbuyname").toString();
						map.put("name", name);
						// If mainImg or gimgurl is missing, any exception falls back to an empty
						// imgurl, which getView shows as the placeholder drawable.
						try {
							JSONObject object2 = object1
									.getJSONObject("mainImg");
							String imgurl = object2.get("gimgurl").toString();
							map.put("imgurl", imgurl);
						} catch (Exception e) {
							map.put("imgurl", "");
							e.printStackTrace();
						}

						// createtime is read as epoch milliseconds and formatted by sdf in the
						// device's default time zone.
						long timeLong = Long.parseLong(object1.get("createtime").toString());
						Date date = new Date(timeLong);
						String time = sdf.format(date);
						map.put("time", time);
						String selledNum = object1.get("groupBuySales")
								.toString();
						map.put("selledNum", selledNum);
						String price = object1.get("groupbuyprice").toString();
						map.put("price", price);
						// Stored boxed as Long, which the row click listeners cast back with
						// (Long).
						long id = object1.getLong("groupbuyid");
						map.put("id", id);
						data.add(map);
					}
					data1.addAll(data);
					// Rows are appended before the size check; an empty page sets isBottom, which
					// stops further pull-up loads until a full reload.
					if (data.size() == 0) {
						isBottom = true;

					}
					// When isBottom is true, only the toast is shown; the adapter is neither set
					// nor notified in that case.
					if (isBottom) {
						Toast.makeText(getActivity(), "没有更多内容了", Toast.LENGTH_SHORT).show();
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
			// what 1 uses the same "data" equals "true" check as a delete and, on success, removes
			// the row at currentPosition.
			if (msg.what == 1) {
				try {
					String message = opJsonObject.getString("data");
					if (message.equals("true")) {
						Toast.makeText(getActivity(), "上线成功", Toast.LENGTH_SHORT).show();
						data1.remove(currentPosition);
						adapter1.notifyDataSetChanged();
					} else {
						Toast.makeText(getActivity(), "上线失败", Toast.LENGTH_SHORT).show();
					}

				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			// what 2 is posted by the delete confirmation in showAlertDialogDelete.
			if (msg.what == 2) {
				try {
					String message = opJsonObject.getString("data");
					if (message.equals("true")) {
						Toast.makeText(getActivity(), "删除成功", Toast.LENGTH_SHORT).show();
						data1.remove(currentPosition);
						adapter1.notifyDataSetChanged();
					} else {
						Toast.makeText(getActivity(), "删除失败", Toast.LENGTH_SHORT).show();
					}

				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
	};

	@Override
	public void onClick(View v) {

	}

	// ----------------------------adapter-----------

	public class MyAdapter1 extends BaseAdapter {
		private LayoutInflater inflater;

		/**
		 * The adapter reads the outer data1 directly, so count and rows follow every change once
		 * notifyDataSetChanged is called.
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

		@SuppressWarnings("deprecation")
		@Override
		public long getItemId(int position) {
			// Returns the list position, not the row's id value.
			return position;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			ViewHolder1 holder = null;

			// Views are looked up once per inflated row and kept in the tag, so recycled rows skip
			// findViewById.
			if (convertView == null) {

				holder = new ViewHolder1();
				convertView = inflater.inflate(R.layout.item_tuangou_offline,
						null);
				holder.shangpinImageView = (ImageView) convertView
						.findViewById(R.id.shangpin_img);
				// 设置高宽比
				ViewGroup.LayoutParams lp = holder.shangpinImageView
						.getLayoutParams();
				// The image is a quarter of the screen wide and 3/20 of it high, a 5:3 ratio; a
				// 1080-pixel-wide screen gives 270 by 162.
				lp.width = MyApplication.screenWidth / 4;
				lp.height = MyApplication.screenWidth * 3 / 20;
				holder.shangpinImageView.setLayoutParams(lp);

				holder.shangpinName = (TextView) convertView
						.findViewById(R.id.shangpin_name);
				holder.shangpinPrice = (TextView) convertView
						.findViewById(R.id.shangpin_price);
				holder.shangpinTime = (TextView) convertView
						.findViewById(R.id.shangpin_online_time);
				holder.selledNum = (TextView) convertView
						.findViewById(R.id.shangpin_manage_saled);
				holder.detailButton = (Button) convertView
						.findViewById(R.id.tuangoumg_share);
				holder.onlineButton = (Button) convertView
						.findViewById(R.id.shangpin_online);
				holder.deleteImageView = (ImageView) convertView
						.findViewById(R.id.delete);
				
				convertView.setTag(holder);

			} else {
				holder = (ViewHolder1) convertView.getTag();
			}

			Map<String, Object> map = data1.get(position);
			holder.shangpinName.setText(map.get("name").toString());
			holder.shangpinPrice.setText(map.get("price").toString());
			holder.shangpinTime.setText(map.get("time").toString());
			holder.selledNum.setText(map.get("selledNum").toString());
			String imgUrl = map.get("imgurl").toString();
			// An empty imgurl shows ic_pic_notfound; otherwise, if StringUtil.isQiniuImg accepts
			// the URL, ImageSuffix.tuangouImg is appended before loading.
			if (imgUrl.equals("")) {
				holder.shangpinImageView
						.setImageResource(R.drawable.ic_pic_notfound);

			} else {
				if(StringUtil.isQiniuImg(imgUrl)){
					mImageFetcher.loadImage(imgUrl+ ImageSuffix.tuangouImg, holder.shangpinImageView);
				}else{
					mImageFetcher.loadImage(imgUrl, holder.shangpinImageView);
				}
			}
			// Listeners are set again on each getView because rows are recycled; each one captures
			// the position from this call.
			holder.detailButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Map<String, Object> map = data1
							.get(position);
					long id = (Long) map.get("id");
					Intent intent = new Intent(getActivity(),
							TuangouDetailActivity.class);
					intent.putExtra("id", id);
					
					startActivity(intent);
				}
			});

			// 下线编辑
			holder.onlineButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Map<String, Object> map = data1
							.get(position);
					// loginType "1" or "3" opens FabuTuangouActivity2 and "2" opens
					// HotelFabuTuangouActivity2, both with fabuFlag 2 and the row id; any other
					// value does nothing.
					currentId = (Long) map.get("id");
					if (loginType.equals("1") || loginType.equals("3")) {
						Intent intent = new Intent(getActivity(),
								FabuTuangouActivity2.class);

						intent.putExtra("fabuFlag", 2);
						intent.putExtra("id", currentId);
						startActivity(intent);
					} else if (loginType.equals("2")) {
						Intent intent = new Intent(getActivity(),
								HotelFabuTuangouActivity2.class);
						intent.putExtra("fabuFlag", 2);
						intent.putExtra("id", currentId);
						startActivity(intent);
					}
				}
			});
			// 删除
			holder.deleteImageView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Map<String, Object> map = data1
							.get(position);
					currentId = (Long) map.get("id");
					// Both values are saved before the dialog opens, so the confirm callback knows
					// which id to send and the handler knows which row to remove.
					currentPosition=position;
					showAlertDialogDelete(
							getActivity(),
							MyApplication.resources
									.getString(R.string.msg_tuangou_delete)
							);
				}
			});
			return convertView;
		}
	}
	
	/**
	 * Holds the views of one inflated row, stored as that row's tag.
	 */
	public class ViewHolder1 {
		public TextView shangpinName;
		public TextView selledNum;
		public TextView shangpinPrice;
		public ImageView shangpinImageView;
		public TextView shangpinTime;
		public Button onlineButton;
		public Button detailButton;
		public ImageView deleteImageView;
	}
	
	
	/**
	 * The positive button posts groupBuyDelete with groupBuyId set to currentId as a string, and a
	 * non-null reply reaches mHandler as what 2. The negative button only dismisses the dialog.
	 */
	public void showAlertDialogDelete(Context context, String message) {

		CustomDialog.Builder builder = new CustomDialog.Builder(context);
		builder.setMessage(message);

		builder.setPositiveButton("确定",
				new android.content.DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						try {
							JSONObject jsonObject = new JSONObject();
							jsonObject.put("groupBuyId",
									String.valueOf(currentId));

							JsonObjectRequest jsonRequest = new JsonObjectRequest(
									Request.Method.POST,
									"https://shop.example/service/groupMangerController/groupBuyDelete",
									jsonObject,
									new Response.Listener<JSONObject>() {

										@Override
										public void onResponse(
												JSONObject response) {
											if (response != null) {
												opJsonObject = response;
												Message message = new Message();
												message.what = 2;
												mHandler.sendMessage(message);
											}
										}
									}, new Response.ErrorListener() {

										// On a delete error, nothing is shown and the row stays in
										// the list.
										@Override
										public void onErrorResponse(
												VolleyError error) {

										}
									}) {
							};
							MyApplication.queues.add(jsonRequest);
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

				});

		builder.setNegativeButton("取消",
				new android.content.DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {

						dialog.dismiss();
					}
				});

		builder.create().show();
	}
	
	
	// ----------------------------上拉和下拉监听--

	private class GetHeaderDataTask extends AsyncTask<Void, Void, String[]> {

		@Override
		protected String[] doInBackground(Void... params) {
			// Background work is empty; the task only defers the refresh to onPostExecute on the
			// main thread.
			return null;
		}

		@Override
		protected void onPostExecute(String[] result) {
			// Call onRefreshComplete when the list has been refreshed.
			isBottom = false;
			// Clears rows and resets paging exactly as the RefreshFlag reload does before fetching
			// page 0.
			data1.clear();
			adapter1.notifyDataSetChanged();
			pageNo = 0;
			getInfo();
			// Called right after the request is queued, so the header closes before the reply
			// arrives.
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
			// Advances the page only while more data may exist; when isBottom is true it just
			// closes the footer.
			if (!isBottom) {
				pageNo++;
				getInfo();
			}

			// Call onRefreshComplete when the list has been refreshed.
			mPullRefreshListView.onRefreshComplete();
			super.onPostExecute(result);
		}
	}
}
