/*
 * Shows a seller's online group-buy listings in a pull-to-refresh list, loaded ten rows per page
 * by POST requests, and lets the seller take a listing offline after a confirmation dialog.
 * Requests go on the shared Volley queue, and each reply is stored in a field and posted to
 * mHandler. mHandler turns a page reply into rows in data1 (what 0) or applies an offline result
 * (what 1). The list restarts at page 0 on creation, on pull-down, and when RefreshFlag's online
 * flag is 1 as the fragment resumes or is shown again. Pull-up moves to the next page until an
 * empty page sets isBottom. data1 is the one row list that the adapter, the row buttons and the
 * handler all read or change.
 */
package com.gallemex.yianyihuiseller.fragment;

import android.annotation.SuppressLint;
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
import com.gallemex.yianyihuiseller.activity.TuangouDetailActivity;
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

public class TuangouOnlineFragment extends Fragment implements View.OnClickListener {
	
	private View view = null;
	/**
	 * Each row map holds name, imgurl, time, selledNum and price as strings, and id as a Long, as
	 * built in mHandler.
	 */
	private List<Map<String, Object>> data1 = new ArrayList<Map<String,Object>>();
	private ListView lvShow = null;
	private MyAdapter1 adapter1;
	/**
	 * Latest page reply, written by getInfo's listener and read by mHandler for what 0.
	 */
	private JSONObject jsonObject;
	/**
	 * Reply to the offline request, read by mHandler for what 1.
	 */
	private JSONObject opJsonObject;
	/**
	 * Formats createtime milliseconds for display in the device's default time zone.
	 */
	private SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	private ImageFetcher mImageFetcher;

	// 分页参数
	private int pageNo = 0;
	// 标识数据加载完毕
	private Boolean isBottom = false;

	// 下拉刷新控件
	private PullToRefreshListView mPullRefreshListView;
	
	/**
	 * Id and list index of the row whose offline button was tapped last; the dialog sends
	 * currentId, and a successful reply removes the row at currentPosition.
	 */
	private long currentId;
	private int currentPosition;
	
	/**
	 * init must run before getInfo, because the page-0 reply sets adapter1 on the lvShow built in
	 * init. The flag is cleared so that onResume, which follows creation, does not start a second
	 * load of the page already being fetched.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Inflate the layout for this fragment
		view = inflater.inflate(R.layout.fragment_shangpin_online, container, false);
		init();
		RefreshFlag.setTuangouOnline(0);// 新建的列表已是最新，不必再刷新
		getInfo();
		return view;
	}
	
    @SuppressLint("HandlerLeak")
	private void init(){
		// 获取BitmapFun通过getSupportFragmentManager创建的mImageFetcher实例
		mImageFetcher = BitmapFun.getImageFetcher(getActivity(),getActivity().getSupportFragmentManager());
		// The adapter is created here but only attached to the list when page 0 arrives in
		// mHandler.
		adapter1 = new MyAdapter1(getActivity());
		// 下拉刷新
		mPullRefreshListView = (PullToRefreshListView) view
				.findViewById(R.id.pull_refresh_list);
		// 下拉刷新标签
		mPullRefreshListView.getLoadingLayoutProxy(true, false)
				.setLastUpdatedLabel("下拉刷新");
		mPullRefreshListView.getLoadingLayoutProxy(true, false)
				.setPullLabel("");
		mPullRefreshListView.getLoadingLayoutProxy(true, false)
				.setRefreshingLabel("正在刷新");
		mPullRefreshListView.getLoadingLayoutProxy(true, false)
				.setReleaseLabel("放开以刷新");

		// 上拉加载标签
		mPullRefreshListView.getLoadingLayoutProxy(false, true)
				.setLastUpdatedLabel("上拉加载");
		mPullRefreshListView.getLoadingLayoutProxy(false, true)
				.setPullLabel("");
		mPullRefreshListView.getLoadingLayoutProxy(false, true)
				.setRefreshingLabel("正在加载...");
		mPullRefreshListView.getLoadingLayoutProxy(false, true)
				.setReleaseLabel("放开以加载");

		mPullRefreshListView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
					// 刷新触发事件
					@Override
					public void onRefresh(
							PullToRefreshBase<ListView> refreshView) {
						// A shown header means the user pulled down; otherwise the pull came from
						// the bottom.
						if (refreshView.isHeaderShown()) {
							// 下拉刷新
							new GetHeaderDataTask().execute();
						} else {
							// 上拉加载更多
							new GetBottomDataTask().execute();
						}
					}
				});

		// The adapter is later set on this inner ListView, not on the pull-to-refresh wrapper.
		lvShow = mPullRefreshListView.getRefreshableView();
	}
    
    @Override
	public void onHiddenChanged(boolean hidden) {
		// Runs when the fragment is shown or hidden, for example in a tab switch. Clearing data1
		// and notifying before the request keeps the adapter's count in step with the emptied
		// list, and resetting the flag afterwards consumes it once.
		if (!hidden && RefreshFlag.getTuangouOnline() == 1) {
			isBottom = false;
			data1.clear();
			adapter1.notifyDataSetChanged();
			pageNo = 0;
			getInfo();
			RefreshFlag.setTuangouOnline(0);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Same reset as onHiddenChanged, for a return from another activity while the flag is 1.
		if (RefreshFlag.getTuangouOnline() == 1) {
			isBottom = false;
			data1.clear();
			adapter1.notifyDataSetChanged();
			pageNo = 0;
			getInfo();
			RefreshFlag.setTuangouOnline(0);
		}
	}
	
	/**
	 * Requests page pageNo with 10 rows each. The reply is stored in jsonObject and handed to
	 * mHandler as what 0. On a network error the user is told, the list keeps its current rows,
	 * and a load-more's page is asked again on the next pull.
	 */
	private void getInfo(){
		try {
			JSONObject params = new JSONObject();
			params.put("pageSize", "10");
			params.put("pageNo", String.valueOf(pageNo));
			params.put("shopsId", LoginUser.getUserId());
			params.put("groupStatus", "1");
			JsonObjectRequest jsonRequest = new JsonObjectRequest(Request.Method.POST,
					"https://www.shop-service.example/appservice/groupMangerController/groupPageInfo",
					params, new Response.Listener<JSONObject>() {
						@Override
						public void onResponse(JSONObject response) {
							// A null reply is dropped with no message, so the list keeps its rows.
							if(response != null){
								jsonObject = response;
								Message message = new Message();
								message.what = 0;
								mHandler.sendMessage(message);
							}
						}

					}, new Response.ErrorListener() {
						@Override
						public void onErrorResponse(VolleyError error) {
							// The reply can arrive after the fragment is detached, and the toast
							// needs a context.
							if (getActivity() == null) {
								return;
							}
							Toast.makeText(getActivity(), "网络连接出错", Toast.LENGTH_SHORT).show();
							// This undoes GetBottomDataTask's increment. For example, a pull-up at
							// pageNo 2 sets 3, and a failure returns it to 2. The guard keeps a
							// failed page-0 load at 0.
							if (pageNo > 0) {
								pageNo--;
							}
						}
					}) {
			};
			// Volley delivers both listeners on the main thread, so the fields they write are read
			// later by mHandler on that same thread.
			MyApplication.queues.add(jsonRequest);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	// 下拉刷新线程
	private class GetHeaderDataTask extends AsyncTask<Void, Void, String[]>{
		@Override
		protected String[] doInBackground(Void... params) {
			// No background work; the task only moves the reload into onPostExecute, a later
			// main-thread step outside onRefresh.
			return null;
		}

		@Override
		protected void onPostExecute(String[] result) {
			// Paging and rows are reset before page 0 is asked again. onRefreshComplete runs at
			// once, before the reply arrives.
			isBottom = false;
			data1.clear();
			adapter1.notifyDataSetChanged();
			pageNo = 0;
			getInfo();
			// 标识刷新完成
			mPullRefreshListView.onRefreshComplete();
			super.onPostExecute(result);
		}
	}

	// 上拉刷新线程
	private class GetBottomDataTask extends AsyncTask<Void, Void, String[]> {
		@Override
		protected String[] doInBackground(Void... params) {
			return null;
		}

		@Override
		protected void onPostExecute(String[] result) {
			// 上拉加载更新数据
			if (!isBottom) {
				pageNo++;
				getInfo();
			}
			// 标识刷新完成
			mPullRefreshListView.onRefreshComplete();
			super.onPostExecute(result);
		}
	}
	
	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler(){
		public void handleMessage(android.os.Message msg) {
			// Messages can still arrive after the fragment is detached; without an activity the
			// toasts below cannot be shown.
			if (getActivity() == null) {
				return;
			}
			if(msg.what == 0){
				try {
					// Rows are parsed into a local list first, so a JSONException partway through
					// adds none of this page's rows to data1.
					List<Map<String, Object>> data = new ArrayList<Map<String,Object>>();
					JSONArray jsonArray = jsonObject.getJSONArray("data");
					for (int i = 0; i < jsonArray.length(); i++) {
						JSONObject object = jsonArray.getJSONObject(i);
						Map<String, Object> map = new HashMap<String, Object>();
						map.put("name", object.get("groupbuyname").toString());
						// A missing mainImg or gimgurl leaves imgurl empty, which getView shows as
						// the not-found drawable.
						try{
							map.put("imgurl",
									object.getJSONObject("mainImg")
											.get("gimgurl").toString());
						}catch(Exception e){
							map.put("imgurl", "");
							e.printStackTrace();
						}
						// createtime is read as epoch milliseconds.
						long time = Long.parseLong(object.get("createtime").toString());
						Date date = new Date(time);
						map.put("time", sdf.format(date));
						map.put("selledNum", object.get("groupBuySales").toString());
						map.put("price", object.get("groupbuyprice").toString());
						// Stored as a Long so the row click handlers can cast it back with (Long).
						map.put("id", object.getLong("groupbuyid"));
						data.add(map);
					}
					data1.addAll(data);
					// Only an empty page marks the end, not a short one. For example, 25 rows come
					// as pages of 10, 10 and 5, and only the next pull, which returns 0 rows, sets
					// isBottom.
					if(data.size()==0)
						isBottom = true;
					if (isBottom) {
						Toast.makeText(getActivity(), "没有更多内容了", Toast.LENGTH_SHORT).show();
					} else {
						// Page 0 attaches the adapter, which redraws the list from the start.
						// Later pages only notify, so the scroll position is kept.
						if(pageNo==0){
							lvShow.setAdapter(adapter1);
						}else{
							adapter1.notifyDataSetChanged();
						}
						
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			if(msg.what == 1){
				try {
					// Success requires the data field's string to be exactly "true"; any other
					// value shows the failure toast.
					if(opJsonObject.getString("data").equals("true")){
						Toast.makeText(getActivity(), "下线成功", Toast.LENGTH_SHORT)
						.show();
						// Tells the offline list to reload, so it picks up this listing the next
						// time it is shown.
						RefreshFlag.setTuangouOffline(1);
						data1.remove(currentPosition);
						adapter1.notifyDataSetChanged();
					}else{
						Toast.makeText(getActivity(), "下线失败", Toast.LENGTH_SHORT)
						.show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		};
	};

	/**
	 * 数据适配器
	 */
	public class MyAdapter1 extends BaseAdapter {
		private LayoutInflater inflater = null;

		/**
		 * 构造函数
		 * 
		 * @param context
		 */
		public MyAdapter1(Context context) {
			inflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			// 返回数据集的条数
			return data1.size();
		}

		@Override
		public Object getItem(int position) {
			// 返回索引值对应的数据项
			return data1.get(position);
		}

		@Override
		public long getItemId(int position) {
			// 返回索引值
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder1 holder;
			// Each inflated row looks up its views once and keeps them in the tag; recycled rows
			// reuse them.
			if (convertView == null) {
				holder = new ViewHolder1();
				convertView = inflater.inflate(R.layout.item_tuangou_online, null);
				holder.shangpinImageView = (ImageView) convertView
						.findViewById(R.id.shangpin_img);
				ViewGroup.LayoutParams params = holder.shangpinImageView.getLayoutParams();
				// The image is a quarter of the screen wide and 3/20 of it tall, a 5:3 box; on a
				// 1080 px screen that is 270 by 162.
				params.width = MyApplication.screenWidth/4;
				params.height = MyApplication.screenWidth * 3 / 20;
				holder.shangpinImageView.setLayoutParams(params);
				holder.shangpinName = (TextView) convertView
						.findViewById(R.id.shangpin_name);
				
				holder.shangpinPrice = (TextView) convertView
						.findViewById(R.id.shangpin_price);
				holder.shangpinTime = (TextView) convertView
						.findViewById(R.id.shangpin_online_time);
				holder.selledNum = (TextView) convertView
						.findViewById(R.id.shangpin_manage_saled);
				
				holder.detailButton = (Button) convertView.findViewById(R.id.tuangoumg_detail);
				holder.offlineButton = (Button) convertView.findViewById(R.id.shangpin_offline);
				
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder1) convertView.getTag();
			}
			Map<String, Object> map = data1.get(position);
			holder.shangpinName.setText(map.get("name").toString());
			holder.shangpinPrice.setText(map.get("price").toString());
			holder.shangpinTime.setText(map.get("time").toString());
			holder.selledNum.setText(map.get("selledNum").toString());
			String url = map.get("imgurl").toString();
			if (url.equals("")) {
				holder.shangpinImageView.setImageResource(R.drawable.ic_pic_notfound);
			} else {
				// URLs accepted by StringUtil.isQiniuImg get ImageSuffix.tuangouImg appended;
				// other URLs load as they are.
				if(StringUtil.isQiniuImg(url))
					mImageFetcher.loadImage(url+ImageSuffix.tuangouImg, holder.shangpinImageView);
				else
					mImageFetcher.loadImage(url, holder.shangpinImageView);
			}
			// Listeners are set again on every bind, replacing those of a recycled view, so each
			// one captures this call's position.
			holder.detailButton.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					long id = (Long)(data1.get(position).get("id"));
					Intent intent=new Intent(getActivity(), TuangouDetailActivity.class);
					intent.putExtra("id", id);
					startActivity(intent);
				}
			});
			holder.offlineButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Tapping offline only records the row and asks for confirmation; the request
					// is sent from the dialog's positive button.
					Map<String, Object> map = data1.get(position);
					currentId = (Long) map.get("id");
					currentPosition = position;
					showAlertDialog(getActivity(), MyApplication.resources.getString(R.string.msg_tuangou_offline));
				}
			});
			return convertView;
		}
	}
	
	/**
	 * On confirmation, posts groupBuyId set to currentId with type "0" to the status endpoint and
	 * forwards a non-null reply to mHandler as what 1.
	 */
	public void showAlertDialog(Context context, String msgString){
		CustomDialog.Builder builder = new CustomDialog.Builder(context);
		builder.setMessage(msgString);
        builder.setPositiveButton("确定",new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				try {
					JSONObject params = new JSONObject();
					params.put("groupBuyId", String.valueOf(currentId));
					params.put("type", "0");
					JsonObjectRequest jsonRequest = new JsonObjectRequest(Request.Method.POST,
							"https://www.shop-service.example/appservice/groupMangerController/groupBuyStatusSet",
							params, new Response.Listener<JSONObject>() {
								@Override
								public void onResponse(JSONObject response) {
									if(response != null){
										opJsonObject = response;
										Message message = new Message();
										message.what = 1;
										mHandler.sendMessage(message);
									}
								}

							}, new Response.ErrorListener() {
								// Errors are ignored: no toast is shown and the row stays in the
								// list.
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
		});

	        // Cancel only closes the dialog; currentId and currentPosition keep their values until
	        // the next offline tap overwrites them.
	        builder.setNegativeButton("取消",new DialogInterface.OnClickListener() {

	            public void onClick(DialogInterface dialog, int which) {
	                    dialog.dismiss();
	            }
	    });
	    builder.create().show();
	}

	/**
	 * Holds one row's views so getView can skip findViewById on recycled rows.
	 */
	public class ViewHolder1 {
		public ImageView shangpinImageView;
		public TextView shangpinName; // 名称
		public TextView shangpinPrice;
		public TextView shangpinTime;
		public TextView selledNum;
		public Button detailButton;
		public Button offlineButton;
	}

	/**
	 * Required by View.OnClickListener, which the fragment implements; it does nothing.
	 */
	@Override
	public void onClick(View v) {
	}

}
