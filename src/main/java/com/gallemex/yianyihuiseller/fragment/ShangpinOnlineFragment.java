/*
 * Shows the seller's on-shelf goods as a paged list with pull-to-refresh, and lets each row be
 * edited or taken offline. getInfo posts a page request through Volley and stores the reply in the
 * jsonObject field. It then sends message 0 to mHandler, which parses the rows into maps and
 * appends them to data1, the list the adapter reads. Pulling down resets pageNo and data1 before
 * fetching again; pulling up asks for the next page unless isBottom is set. Taking a row offline
 * first shows a confirmation dialog, then posts a status change, and message 1 removes that row
 * and sets the offline list's refresh flag.
 */
package com.gallemex.yianyihuiseller.fragment;

import android.content.Context;
import android.content.DialogInterface;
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
import com.gallemex.yianyihuiseller.activity.ShangpinEditActivity;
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

public class ShangpinOnlineFragment extends Fragment implements
		 View.OnClickListener {

	private View view = null;
	/**
	 * Shared backing list for MyAdapter1, read by position. Each row map has the keys desc, name,
	 * imgurl, type, menuid, time, selledNum, price and id, and every key except id gets a fallback
	 * value during parsing.
	 */
	private List<Map<String, Object>> data1 = new ArrayList<Map<String, Object>>();
	private ListView lvShow = null;
	private MyAdapter1 adapter1;

	private SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	private ImageFetcher mImageFetcher;
	private PullToRefreshListView mPullRefreshListView;
	/**
	 * Zero-based page index sent with each request. It is set back to 0 on every full reload and
	 * stepped back by one when a request fails.
	 */
	private int pageNo = 0;
	private Boolean isBottom = false;//是否到底部，如果到底部就不再继续刷新
	/**
	 * Set by a row's buttons when clicked and read later by the dialog and the message 1 branch,
	 * so only the most recent click is acted on.
	 */
	private long currentId;
	private int currentPosition;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.fragment_shangpin_offline,
				container, false);

		init();
		// Cleared before the first load because onResume runs right after this method and would
		// otherwise clear the list and fetch page 0 a second time.
		RefreshFlag.setShangpinOnline(0);// 新建的列表已是最新，不必再刷新
		getInfo();
		return view;
	}

	// 初始化
	private void init() {

		mImageFetcher = BitmapFun.getImageFetcher(getActivity(),
				getActivity().getSupportFragmentManager());

		adapter1 = new MyAdapter1(getActivity());

		mPullRefreshListView = (PullToRefreshListView) view
				.findViewById(R.id.pull_refresh_list);

		// A proxy of (true, false) targets the pull-down header labels; the block starting below
		// uses (false, true) for the pull-up footer.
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

		mPullRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>(){

			@Override
			public void onRefresh(
					PullToRefreshBase<ListView> refreshView) {
				// A shown header means a pull-down, which reloads from page 0; anything else is a
				// pull-up for the next page.
				if (refreshView.isHeaderShown()) {
					new GetHeaderDataTask()
							.execute();
				} else {
					new GetBottomDataTask()
							.execute();
				}
			}
			
		});

		lvShow = mPullRefreshListView.getRefreshableView();

	}

	/**
	 * Message 0 parses the page reply held in jsonObject, and message 1 handles the offline reply
	 * held in opJsonObject. Each field is written just before its message is sent.
	 */
	private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			// A reply can arrive after the fragment is detached; without an activity there is no
			// context for Toast or the views.
			if (getActivity() == null) {
				return;
			}

			if (msg.what == 0) {

				try {

					List<Map<String, Object>> tempData = new ArrayList<Map<String, Object>>();
					JSONArray jArray = jsonObject.getJSONArray("data");

					// Declared outside the loop, so a row whose updatetime cannot be parsed shows
					// the previous row's time. On the first row it falls back to 0, the epoch.
					long intTime = 0;
					for (int i = 0; i < jArray.length(); i++) {
						JSONObject jObject = jArray.getJSONObject(i);
						Map<String, Object> map = new HashMap<String, Object>();

						// Each optional field is read in its own try, so one bad field puts a
						// placeholder in that key instead of losing the row.
						try {
							map.put("desc", jObject.get("disherdesc")
									.toString());
						} catch (Exception e) {
							map.put("desc", "暂无");
							e.printStackTrace();
						}

						try {
							map.put("name", jObject.get("dishesname")
									.toString());
						} catch (Exception e) {
							map.put("name", "暂无");
							e.printStackTrace();
						}

						try {
							map.put("imgurl", jObject.get("dishesimg")
									.toString());
						} catch (Exception e) {
							map.put("imgurl", "");
							e.printStackTrace();
						}

						try {
							map.put("type", jObject.get("meunname")
									.toString());
						} catch (Exception e) {
							map.put("type", "暂无");
							e.printStackTrace();
						}
						
						try {
							map.put("menuid", jObject.getInt("menuid"));
						} catch (Exception e) {
							map.put("menuid", 0);
							e.printStackTrace();
						}

						try {
							intTime = Long.parseLong(jObject.get("updatetime")
									.toString());
						} catch (Exception e) {
							e.printStackTrace();
						}

						// updatetime is treated as epoch milliseconds. java.sql.Date extends
						// java.util.Date, so sdf formats it as yyyy-MM-dd HH:mm:ss.
						Date date_obj = new Date(intTime);
						map.put("time", sdf.format(date_obj));
						try {
							map.put("selledNum", jObject.get("dishessale")
									.toString());
						} catch (Exception e) {
							map.put("selledNum", "0");
							e.printStackTrace();
						}
						try {
							map.put("price", jObject.get("dishesprice")
									.toString());
						} catch (Exception e) {
							map.put("price", "0");
							e.printStackTrace();
						}

						// This read has no fallback: a missing dishesid throws JSONException to
						// the outer catch. Because tempData is appended only after the loop, none
						// of that page's rows are added.
						map.put("id", jObject.getLong("dishesid"));

						tempData.add(map);
					}

					data1.addAll(tempData);
					// An empty page marks the end. For example, if page 3 returns [], isBottom
					// turns true, the toast shows, and later pull-ups no longer increment pageNo.
					if (tempData.size() == 0)
						isBottom = true;// 如果一次请求回来的数据为0，就说明到底了

					if (isBottom) {
						Toast.makeText(getActivity(), "没有更多内容了",
								Toast.LENGTH_SHORT).show();
					} else {
						// Page 0 attaches the adapter, which also covers a reload after data1 was
						// cleared; later pages only notify it.
						if(pageNo==0)
							lvShow.setAdapter(adapter1);
						else
							adapter1.notifyDataSetChanged();
					}

				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			
			if (msg.what == 1) {

				try {

					// The server reports success as the string "true" in data; any other value is
					// shown as a failure.
					if (opJsonObject.getString("data").equals("true")) {
						
						Toast.makeText(getActivity(), "下线成功",
								Toast.LENGTH_SHORT).show();
						// 从哪里下线就删除哪里的数据
						data1.remove(currentPosition);
						adapter1.notifyDataSetChanged();
						
						// Flags the offline goods list so it reloads and shows this item when next
						// displayed.
						RefreshFlag.setShangpinOffline(1);
					}
					else 
						Toast.makeText(getActivity(), "下线失败",
								Toast.LENGTH_SHORT).show();

				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}

	};

	/**
	 * Hand-off field between the Volley listener and mHandler; getInfo's local variable of the
	 * same name is only the request body.
	 */
	private JSONObject jsonObject;
	private JSONObject opJsonObject;

	// 获取上架商品列表
	private void getInfo() {

		JSONObject jsonObject = new JSONObject();
		try {
			// The page size is fixed at 10, and all values are sent as strings except shopsId.
			jsonObject.put("pageSize", "10");
			jsonObject.put("pageNo", String.valueOf(pageNo));// 第一次获取为0
			jsonObject.put("shopsId", LoginUser.getUserId());
			jsonObject.put("groupStatus", "1");// 1是上架状态

			JsonObjectRequest jsonRequest = new JsonObjectRequest(
					Request.Method.POST,
					"https://www.seller-api.example/yayhservice/goodsMangerController/goodsPageInfo",
					jsonObject, new Response.Listener<JSONObject>() {

						@Override
						public void onResponse(JSONObject response) {
							if (response != null) {
								ShangpinOnlineFragment.this.jsonObject = response;
								Message msg = new Message();
								msg.what = 0;
								mHandler.sendMessage(msg);
							}
						}
					}, new Response.ErrorListener() {

						@Override
						public void onErrorResponse(VolleyError error) {
							if (getActivity() == null) {
								return;
							}
							Toast.makeText(getActivity(), "网络连接出错",
									Toast.LENGTH_SHORT).show();
							// Undoes the increment from a pull-up so the next pull asks for the
							// same page again; page 0 is never decremented.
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

	@Override
	public void onClick(View v) {

	}

	public class ViewHolder1 {
		public ImageView shangpinImageView;
		public TextView shangpinDesc;
		public TextView shangpinName;
		public TextView shangpinType;
		public TextView shangpinPrice;
		public TextView shangpinTime;
		public TextView selledNum;

		public Button editButton;
		public Button offlineButton;
	}

	public class MyAdapter1 extends BaseAdapter {
		private LayoutInflater inflater;

		public MyAdapter1(Context context) {
			this.inflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			return data1.size();
		}

		// 获得某一行数据
		public Object getItem(int position) {
			return data1.get(position);
		}

		// 获得某一行id
		public long getItemId(int position) {
			// The row id is just its position, not the goods id stored in the map.
			return position;
		}

		// 获得某一行视图
		public View getView(final int position, View convertView,
				ViewGroup parent) {

			final ViewHolder1 viewHorder;

			// Child views are looked up once per inflated row and cached in the tag; recycled rows
			// reuse them.
			if (convertView == null) {
				viewHorder = new ViewHolder1();
				convertView = inflater.inflate(
						R.layout.item_shangpin_online, null);
				viewHorder.shangpinImageView = (ImageView) convertView
						.findViewById(R.id.shangpin_img);
				// 预设高度
				ViewGroup.LayoutParams params = viewHorder.shangpinImageView
						.getLayoutParams();
				// Width is a quarter of the screen and height three-twentieths, a 5:3 ratio; a
				// 1080-wide screen gives 270 by 162.
				params.width = MyApplication.screenWidth / 4;
				params.height = MyApplication.screenWidth * 3 / 20;
				viewHorder.shangpinImageView.setLayoutParams(params);

				viewHorder.shangpinDesc = (TextView) convertView
						.findViewById(R.id.shangpin_desc);
				viewHorder.shangpinName = (TextView) convertView
						.findViewById(R.id.shangpin_name);
				viewHorder.shangpinType = (TextView) convertView
						.findViewById(R.id.shangpin_type);
				viewHorder.shangpinPrice = (TextView) convertView
						.findViewById(R.id.shangpin_price);
				viewHorder.shangpinTime = (TextView) convertView
						.findViewById(R.id.shangpin_online_time);
				viewHorder.selledNum = (TextView) convertView
						.findViewById(R.id.shangpin_manage_saled);
				
				viewHorder.editButton = (Button) convertView
						.findViewById(R.id.shangpin_edit);
				viewHorder.offlineButton = (Button) convertView
						.findViewById(R.id.shangpin_offline);

				convertView.setTag(viewHorder);
			} else {
				viewHorder = (ViewHolder1) convertView.getTag();
			}
			Map<String, Object> map = data1.get(position);
			viewHorder.shangpinDesc.setText(map.get("desc").toString());
			viewHorder.shangpinName.setText(map.get("name").toString());
			viewHorder.shangpinType.setText(map.get("type").toString());
			viewHorder.shangpinPrice.setText(map.get("price").toString());
			viewHorder.shangpinTime.setText(map.get("time").toString());
			viewHorder.selledNum.setText(map.get("selledNum").toString());

			String imgUrl = map.get("imgurl").toString();
			
			if (imgUrl.equals("")) {
				viewHorder.shangpinImageView
						.setImageResource(R.drawable.ic_pic_notfound);
			} else {
				// When StringUtil.isQiniuImg accepts the URL, ImageSuffix.goodsImg is appended
				// before loading; otherwise the URL is loaded as is.
				if(StringUtil.isQiniuImg(imgUrl)){
					mImageFetcher.loadImage(imgUrl + ImageSuffix.goodsImg,
							viewHorder.shangpinImageView);
				}
				else{
					mImageFetcher.loadImage(imgUrl,
							viewHorder.shangpinImageView);
				}
			}
			
			// 编辑商品点击事件
			viewHorder.editButton
					.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {

							// Listeners are set again on every getView because rows are recycled,
							// and the captured final position reads the current row at click time.
							Map<String, Object> map = data1.get(position);
							
							Intent intent = new Intent(getActivity(),
							  		ShangpinEditActivity.class);
							 intent.putExtra("flag", "1");//1表示编辑
							 
				    		 currentId = (Long) map.get("id");
				    		 
				    		 intent.putExtra("desc", map.get("desc").toString());
				    		 intent.putExtra("name", map.get("name").toString());
				    		 intent.putExtra("price", map.get("price").toString());
				    		 intent.putExtra("type", map.get("type").toString());
				    		 intent.putExtra("imgurl", map.get("imgurl").toString());
				    		 // menuid is always stored as an Integer, either from getInt or the
				    		 // boxed fallback 0, so this cast succeeds.
				    		 intent.putExtra("menuid", ((Integer) map.get("menuid")).intValue());
				    		 intent.putExtra("id", currentId);
				    		 
				    		 startActivity(intent);
							
						}
					});
			
			//下线的点击事件
			viewHorder.offlineButton
			.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					Map<String, Object> map = data1.get(position);
					
					// The two fields keep the target row alive across the dialog, whose callback
					// has no row reference of its own.
					currentId = (Long) map.get("id");
					currentPosition = position;
					showAlertDialog(getActivity(), MyApplication.resources.getString(R.string.msg_offline));
					
					
				}
			});
			
			return convertView;
		}
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		if (!hidden) {
			// Showing this fragment again through a transaction triggers a full reload only when
			// another screen has set the online flag.
			if(RefreshFlag.getShangpinOnline() == 1) {
				
				isBottom = false;
				// The list is emptied and refreshed first, so stale rows disappear while page 0 is
				// loading.
				data1.clear();
				adapter1.notifyDataSetChanged();
				pageNo = 0;
				getInfo();
				
				RefreshFlag.setShangpinOnline(0);
				
			}
			
		}
	}
	
	@Override
	public void onResume() {

		super.onResume();
		
		//从编辑界面回来也要刷新
		if(RefreshFlag.getShangpinOnline() == 1) {
			
			isBottom = false;
			data1.clear();
			adapter1.notifyDataSetChanged();
			pageNo = 0;
			getInfo();
			
			RefreshFlag.setShangpinOnline(0);
			
		}
	}

	//确认下线的提示框
	public void showAlertDialog(Context context, String msg) {
		CustomDialog.Builder builder = new CustomDialog.Builder(context);
		builder.setMessage(msg);
		
		builder.setPositiveButton("确定",
				new android.content.DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();

						// 改变商品状态（下线）
						JSONObject jsonObject = new JSONObject();
						try {
							// Uses currentId from the latest offline click; a goodsStatus of "0"
							// requests offline.
							jsonObject.put("goodsId", String.valueOf(currentId));
							jsonObject.put("goodsStatus", "0");// 0是下线

							JsonObjectRequest jsonRequest = new JsonObjectRequest(
									Request.Method.POST,
									"https://www.seller-api.example/yayhservice/goodsMangerController/goodsOnOffLineSet",
									jsonObject, new Response.Listener<JSONObject>() {

										@Override
										public void onResponse(JSONObject response) {
											if (response != null) {
												opJsonObject = response;
												Message msg = new Message();
												msg.what = 1;
												mHandler.sendMessage(msg);
											}
										}
									}, new Response.ErrorListener() {

										@Override
										public void onErrorResponse(VolleyError error) {
										}
									});
							MyApplication.queues.add(jsonRequest);
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				});
		builder.setNegativeButton("取消",
				new android.content.DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
		builder.create().show();
	}

	/**
	 * doInBackground does no work, so the task only moves the reset to the UI thread after the
	 * refresh callback returns.
	 */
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

			// Closes the header right away, before the network reply arrives; the reply fills the
			// list later through mHandler.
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

			// Once the end has been reached, a pull-up sends no request and only closes the
			// footer.
			if (!isBottom) {
				pageNo++;
				getInfo();
			}

			mPullRefreshListView.onRefreshComplete();

			super.onPostExecute(result);
		}
	}

}
