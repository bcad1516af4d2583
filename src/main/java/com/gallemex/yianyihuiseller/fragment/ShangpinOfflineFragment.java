/*
 * Shows the logged-in shop's goods that have group status "0" as a paged pull-to-refresh list, and
 * lets the user edit an item or put it back online. getInfo posts one page request; the reply is
 * kept in the jsonObject field and message 0 is sent to mHandler, which turns the rows into maps,
 * appends them to data1 and refreshes MyAdapter1. Pulling down resets pageNo, isBottom and data1
 * before reloading, while pulling up requests the next page unless the end was reached. The online
 * button records currentId and currentPosition and opens a confirm dialog, whose reply is kept in
 * opJsonObject and handled as message 1, which removes that row. onResume and onHiddenChanged
 * reload from page 0 whenever RefreshFlag marks this list stale.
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

public class ShangpinOfflineFragment extends Fragment implements View.OnClickListener {

	private View view=null;
	private List<Map<String, Object>> data1=new ArrayList<>();
	private ListView lvShow=null;
	private MyAdapter1 adapter1;
	private PullToRefreshListView mPullRefreshListView;
	private JSONObject jsonObject;
	/**
	 * Turns the millisecond updatetime of each row into the text shown in the time column.
	 */
	private SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	/**
	 * Zero-based page index sent with each request; page 0 also decides whether the handler
	 * attaches the adapter or only notifies it.
	 */
	private int pageNo = 0;
	/**
	 * Set once a page comes back with no rows, which stops pull-up from asking for more until a
	 * pull-down or a flagged reload clears it.
	 */
	private Boolean isBottom = false;
	private ImageFetcher mImageFetcher;
	/**
	 * currentId and currentPosition are written when an online button is tapped, then read by the
	 * dialog's OK request and by message 1 to remove the row.
	 */
	private long currentId;
	private int currentPosition;
	private JSONObject opJsonObject;
	@Override
	public View onCreateView(LayoutInflater inflater,
			ViewGroup container, Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.fragment_shangpin_offline, container, false);
		
		init();

		RefreshFlag.setShangpinOffline(0);// 新建的列表已是最新，不必再刷新
		getInfo();
		
		return view;
	}
	
	private void init(){
		// The fetcher must exist before the adapter's getView runs, since every row with an image
		// URL loads through it.
		mImageFetcher = BitmapFun.getImageFetcher(getActivity(),getActivity().getSupportFragmentManager());
		adapter1=new MyAdapter1(getActivity());
		mPullRefreshListView = (PullToRefreshListView) view.findViewById(R.id.pull_refresh_list);
		// 设置刷新提示文字
		mPullRefreshListView.getLoadingLayoutProxy(true, false).setLastUpdatedLabel("下拉刷新");
		mPullRefreshListView.getLoadingLayoutProxy(true, false).setPullLabel("");
		mPullRefreshListView.getLoadingLayoutProxy(true, false).setRefreshingLabel("正在刷新");
		mPullRefreshListView.getLoadingLayoutProxy(true, false).setReleaseLabel("放开以刷新");
		mPullRefreshListView.getLoadingLayoutProxy(false, true).setLastUpdatedLabel("上拉加载");
		mPullRefreshListView.getLoadingLayoutProxy(false, true).setPullLabel("");
		mPullRefreshListView.getLoadingLayoutProxy(false, true).setRefreshingLabel("正在加载...");
		mPullRefreshListView.getLoadingLayoutProxy(false, true).setReleaseLabel("放开以加载");
		// The header decides direction: pulling down reloads from the start, pulling up loads the
		// next page.
		mPullRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
					@Override
					public void onRefresh(PullToRefreshBase<ListView> refreshView) {
						if (refreshView.isHeaderShown()) {
							new GetHeaderDataTask().execute();
						} else {
							new GetBottomDataTask().execute();
						}
					}
				});
		lvShow=mPullRefreshListView.getRefreshableView();
	}
	
	/**
	 * Requests one page of 10 items for the current pageNo; the response is only stored and handed
	 * to mHandler, so parsing and list changes happen in the handler.
	 */
	private void getInfo(){
		JSONObject jsonObject;
		try {
			jsonObject = new JSONObject();
			jsonObject.put("pageSize", "10");
			jsonObject.put("pageNo", String.valueOf(pageNo));
			jsonObject.put("shopsId", LoginUser.getUserId());
			jsonObject.put("groupStatus", "0");
			JsonObjectRequest jsonRequest = new JsonObjectRequest(Request.Method.POST, "https://api.example/yayhservice/goodsMangerController/goodsPageInfo", jsonObject, new Response.Listener<JSONObject>() {
				@Override
				public void onResponse(JSONObject jsonObject) {
					if (jsonObject != null) {
						ShangpinOfflineFragment.this.jsonObject = jsonObject;
						Message message = new Message();
						message.what = 0;
						mHandler.sendMessage(message);
					}
				}
			}, new Response.ErrorListener() {
				@Override
				public void onErrorResponse(VolleyError error) {
					// A detached fragment has no context for the toast, so the error is dropped.
					if (getActivity() == null) {
						return;
					}
					Toast.makeText(getActivity(), "网络连接出错", Toast.LENGTH_SHORT).show();
					// Rolls back the increment made by a pull-up, so a retry asks for the same
					// page; e.g. a failed load of page 2 sets pageNo back to 1 and the next
					// pull-up asks for 2 again.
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

	@Override
	public void onClick(View v) {
		
	}
	
	/**
	 * The background step does nothing; the task only defers the page advance to onPostExecute on
	 * the UI thread and then ends the pull indicator.
	 */
	private class GetBottomDataTask extends AsyncTask<Void, Void, String[]> {
		@Override
		protected String[] doInBackground(Void... params) {
			
			return null;
		}

		@Override
		protected void onPostExecute(String[] result) {
			// At the end of the list pageNo is left alone and no request is sent, but the
			// indicator is still closed below.
			if(!isBottom){	
				pageNo++;
				getInfo();
			}
			mPullRefreshListView.onRefreshComplete();
			super.onPostExecute(result);
		}
	}

	/**
	 * Clears the list and adapter before the page-0 request so the fresh rows are not appended
	 * after the old ones.
	 */
	private class GetHeaderDataTask extends AsyncTask<Void, Void, String[]> {
		@Override
		protected String[] doInBackground(Void... params) {
			
			return null;
		}

		@Override
		protected void onPostExecute(String[] result) {
			isBottom = false;
			pageNo = 0;
			data1.clear();
			adapter1.notifyDataSetChanged();
			getInfo();
			mPullRefreshListView.onRefreshComplete();
			super.onPostExecute(result);
		}
	}
	/**
	 * Messages are sent from the Volley callbacks; what 0 carries a page in jsonObject and what 1
	 * carries an online-status reply in opJsonObject.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			if (getActivity() == null) {
				return;
			}
			if (msg.what == 0) {
				try {
					List<Map<String, Object>> data = new ArrayList<>();
					JSONArray jsonArray = jsonObject.getJSONArray("data");
					// Declared outside the loop, so a row whose updatetime is missing or
					// unparsable shows the previous row's time, or time 0 for the first row.
					long dateLong = 0;
					for (int i = 0; i < jsonArray.length(); i++) {
						JSONObject jsonObject = jsonArray.getJSONObject(i);
						Map<String, Object> map = new HashMap<>();
						// Each optional field gets its own try so one missing key only puts a
						// default ("暂无", "" or "0") into that field and keeps the row.
						try {
							map.put("desc", jsonObject.get("disherdesc").toString());
						} catch (Exception e) {
							map.put("desc", "暂无");
							e.printStackTrace();
						}
						try {
							map.put("name", jsonObject.get("dishesname").toString());
						} catch (Exception e) {
							map.put("name", "暂无");
							e.printStackTrace();
						}
						try {
							map.put("imgurl", jsonObject.get("dishesimg").toString());
						} catch (Exception e) {
							map.put("imgurl", "");
							e.printStackTrace();
						}
						try {
							map.put("type", jsonObject.get("meunname").toString());
						} catch (Exception e) {
							map.put("type", "暂无");
							e.printStackTrace();
						}
						try {
							map.put("menuid", jsonObject.getInt("menuid"));
						} catch (Exception e) {
							map.put("menuid", 0);
							e.printStackTrace();
						}
						try {
							dateLong = Long.parseLong(jsonObject.get("updatetime").toString());
						} catch (Exception e) {
							e.printStackTrace();
						}
						Date date = new Date(dateLong);
						map.put("time", sdf.format(date));
						try {
							map.put("selledNum", jsonObject.get("dishessale").toString());
						} catch (Exception e) {
							map.put("selledNum", "0");
							e.printStackTrace();
						}
						try {
							map.put("price", jsonObject.get("dishesprice").toString());
						} catch (Exception e) {
							map.put("price", "0");
							e.printStackTrace();
						}
						// The id has no fallback: a missing dishesid throws to the outer catch,
						// which drops the whole page because data is never added to data1.
						map.put("id", jsonObject.getLong("dishesid"));
						data.add(map);
					}
					data1.addAll(data);
					// An empty page marks the end; the toast is shown and the method returns
					// without touching the adapter.
					if(data.size()==0){
						isBottom=true;
					}
					if(isBottom){
						Toast.makeText(getActivity(),"没有更多内容了",Toast.LENGTH_SHORT).show();
						return;
					}
					// The first page attaches the adapter to the list, later pages only tell it
					// that data1 grew.
					if(pageNo==0){
						lvShow.setAdapter(adapter1);
					}else{
						adapter1.notifyDataSetChanged();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			if(msg.what==1){
				try {
					// The service answers with the string "true" in data on success; only then is
					// the row at currentPosition removed.
					if(opJsonObject.getString("data").equals("true")){
						Toast.makeText(getActivity(), "上线成功", Toast.LENGTH_SHORT).show();
						data1.remove(currentPosition);
						adapter1.notifyDataSetChanged();
						// Flags the online list as stale, the same kind of flag this fragment
						// reads in onResume to reload its own list.
						RefreshFlag.setShangpinOnline(1);
					} else {
						Toast.makeText(getActivity(), "上线失败", Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				
			}
		}
	};
	
	/**
	 * Reads data1 directly, so any change to that list must be followed by notifyDataSetChanged
	 * before the list redraws.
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
			// Row ids are just positions, so they shift when a row is removed after going online.
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder1 holder=null;
			if (convertView == null) {
				holder = new ViewHolder1();
				convertView = inflater.inflate(R.layout.item_shangpin_offline, null);
				  holder.shangpinImageView= (ImageView) convertView.findViewById(R.id.shangpin_img);
				  ViewGroup.LayoutParams para =  holder.shangpinImageView.getLayoutParams();
				  // Keeps a 5:3 thumbnail tied to screen width; on a 1080-pixel-wide screen this
				  // gives 270 by 162.
				  para.width = MyApplication.screenWidth/4;
				  para.height = MyApplication.screenWidth*3/20;
				  holder.shangpinImageView.setLayoutParams(para);
				  holder.shangpinDesc= (TextView) convertView.findViewById(R.id.shangpin_desc);
				  holder.shangpinName= (TextView) convertView.findViewById(R.id.shangpin_name);
				  holder.shangpinType= (TextView) convertView.findViewById(R.id.shangpin_type);
				  holder.shangpinPrice= (TextView) convertView.findViewById(R.id.shangpin_price);
				  holder.shangpinTime= (TextView) convertView.findViewById(R.id.shangpin_online_time);
				  holder.selledNum= (TextView) convertView.findViewById(R.id.shangpin_manage_saled);
				  holder.editButton=(Button) convertView.findViewById(R.id.shangpin_edit);
				  holder.onlineButton=(Button) convertView.findViewById(R.id.shangpin_online);
				  convertView.setTag(holder);
			}else {  
				holder = (ViewHolder1) convertView.getTag();  
			}
			Map<String, Object> map=data1.get(position);
			holder.shangpinDesc.setText(map.get("desc").toString());
			holder.shangpinName.setText(map.get("name").toString());
			holder.shangpinType.setText(map.get("type").toString());
			holder.shangpinPrice.setText(map.get("price").toString());
			holder.shangpinTime.setText(map.get("time").toString());
			holder.selledNum.setText(map.get("selledNum").toString());
			String imgurl=map.get("imgurl").toString();
			// An empty URL, the default set when dishesimg is missing, shows the not-found
			// drawable instead of a fetch.
			if(imgurl.equals("")){
				holder.shangpinImageView.setImageResource(R.drawable.ic_pic_notfound);
			}else{
				// URLs accepted by StringUtil.isQiniuImg get ImageSuffix.goodsImg appended before
				// loading; others load unchanged.
				if(StringUtil.isQiniuImg(imgurl)){
					mImageFetcher.loadImage(imgurl+ImageSuffix.goodsImg, holder.shangpinImageView);
				}else{
					mImageFetcher.loadImage(imgurl, holder.shangpinImageView);
				}
			}
			holder.editButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Map<String,Object> map = data1.get(position);
					Intent intent = new Intent(getActivity(), ShangpinEditActivity.class);
					intent.putExtra("flag", "2");
					intent.putExtra("desc", map.get("desc").toString());
					intent.putExtra("name", map.get("name").toString());
					intent.putExtra("price", map.get("price").toString());
					intent.putExtra("type", map.get("type").toString());
					intent.putExtra("imgurl", map.get("imgurl").toString());
					// The casts match the types the handler stored: an Integer for menuid and a
					// Long for id.
					intent.putExtra("menuid", (int)map.get("menuid"));
					intent.putExtra("id", (long)map.get("id"));
					startActivity(intent);
				}
			});
			holder.onlineButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Map<String,Object> map = data1.get(position);
					currentId = (long) map.get("id");
					currentPosition = position;
					// Nothing is sent yet; the request runs only after the user confirms in the
					// dialog.
					showAlertDialog(getActivity(),MyApplication.resources.getString(R.string.msg_online));
				}
			});
			return convertView;
		}

	}
	public class ViewHolder1 {
		public TextView shangpinDesc;
		public TextView shangpinName;
		public TextView shangpinPrice;
		public TextView shangpinType;
		public TextView shangpinTime;
		public TextView selledNum;
		public ImageView shangpinImageView;
		public Button editButton;
		public Button onlineButton;
	}
	
	/**
	 * Covers a fragment shown again by a show/hide transaction, where onResume is not called; the
	 * reset steps mirror a pull-down refresh.
	 */
	@Override
	public void onHiddenChanged(boolean hidden) {
		if(!hidden){
			if(RefreshFlag.getShangpinOffline() == 1){
				isBottom = false;
				pageNo = 0;
				data1.clear();
				adapter1.notifyDataSetChanged();
				getInfo();
				// Clearing the flag after starting the reload keeps the next show or resume from
				// fetching again.
				RefreshFlag.setShangpinOffline(0);
			}
		}
	}
	@Override
	public void onResume() {
		super.onResume();
		// Same reset as onHiddenChanged, for returning from another activity such as the edit
		// screen.
		if(RefreshFlag.getShangpinOffline() == 1){
			isBottom = false;
			pageNo = 0;
			data1.clear();
			adapter1.notifyDataSetChanged();
			getInfo();
			RefreshFlag.setShangpinOffline(0);
		}
	}
	/**
	 * The OK button posts goodsStatus "1" for currentId; the error listener is empty, so a network
	 * failure shows no message and the row stays.
	 */
	public void showAlertDialog(Context context,String message){
		CustomDialog.Builder builder = new CustomDialog.Builder(context);
		builder.setMessage(message);
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// The dialog is closed before the request, and the reply arrives later through
				// mHandler as message 1.
				dialog.dismiss();
				try {
					JSONObject jsonObject = new JSONObject();
					jsonObject.put("goodsId", String.valueOf(currentId));
					jsonObject.put("goodsStatus", "1");
					JsonObjectRequest jsonRequest = new JsonObjectRequest(Request.Method.POST, "https://api.example/yayhservice/goodsMangerController/goodsOnOffLineSet", jsonObject, new Response.Listener<JSONObject>() {
						@Override
						public void onResponse(JSONObject jsonObject) {
							if (jsonObject != null) {
								opJsonObject = jsonObject;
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
		});
		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
			});
		builder.create().show();
    }

}
