/*
 * Lists the shop's group-buy drafts page by page and lets the seller edit, publish or delete each
 * one. Every server call goes through request, which stores the reply in jsonObject (list pages,
 * what 0) or opJsonObject (actions, what 1 to 3) and sends the what code to mHandler for parsing.
 * Publishing takes two calls in order: a detail request (what 1), checked by
 * CheckCaoGao.caogaoCheck, and then a status change (what 2) only if the check passes. Deleting
 * asks for confirmation first and then sends what 3. When RefreshFlag's draft flag is 1, onResume
 * or onHiddenChanged reloads the list from page 0.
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
import com.gallemex.yianyihuiseller.activityhotel.HotelFabuTuangouActivity2;
import com.gallemex.yianyihuiseller.base.LoginUser;
import com.gallemex.yianyihuiseller.base.RefreshFlag;
import com.gallemex.yianyihuiseller.util.CheckCaoGao;
import com.gallemex.yianyihuiseller.view.CustomDialog;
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
 * 团购草稿：编辑（FabuTuangouActivity2，fabuFlag 3）、信息完整时直接发布、删除
 */
public class TuangouCaogaoFragment extends Fragment {

	private View view = null;
	private List<Map<String, Object>> data1 = new ArrayList<Map<String, Object>>();
	private MyAdapter1 adapter1;
	private ListView lvShow = null;
	/**
	 * Id of the draft being published or deleted; the row buttons set it, and the publish step and
	 * the delete dialog read it.
	 */
	private long currentId;
	/**
	 * Index in data1 that is removed once a publish or delete reply reports "true".
	 */
	private int currentPosition;
	private SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	private String loginType;
	/**
	 * Latest list-page reply; opJsonObject holds the latest detail, publish or delete reply, so
	 * each new reply of a kind overwrites the previous one.
	 */
	private JSONObject jsonObject;
	private JSONObject opJsonObject;
	private PullToRefreshListView mPullRefreshListView;
	/**
	 * Set when a page comes back empty; while it is true, pulling up requests no more pages.
	 * Reload and pull-down reset it.
	 */
	private Boolean isBottom = false;
	/**
	 * Zero-based page index sent with each list request. Pull-up increments it before requesting,
	 * and a failed list request decrements it again.
	 */
	private int pageNo = 0;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.fragment_shangpin_offline, container, false);
		init();
		// Cleared before the first fetch because that fetch already returns the newest drafts.
		RefreshFlag.setTuangouCaogao(0);// 新建的列表已是最新，不必再刷新
		getInfo();
		return view;
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		// Reloads only when the fragment becomes visible and the flag has been set to 1.
		if (!hidden && RefreshFlag.getTuangouCaogao() == 1) {
			reload();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		if (RefreshFlag.getTuangouCaogao() == 1) {
			reload();
		}
	}

	/**
	 * Clears data1 and notifies the adapter before fetching page 0, so fresh rows are not appended
	 * after old ones; the flag is then cleared so the next resume does not reload again.
	 */
	private void reload() {
		isBottom = false;
		data1.clear();
		adapter1.notifyDataSetChanged();
		pageNo = 0;
		getInfo();
		RefreshFlag.setTuangouCaogao(0);
	}

	private void init() {
		adapter1 = new MyAdapter1(getActivity());
		mPullRefreshListView = (PullToRefreshListView) view.findViewById(R.id.pull_refresh_list);
		mPullRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				// A visible header means a pull-down, which restarts from page 0; otherwise the
				// pull-up loads the next page.
				if (refreshView.isHeaderShown()) {
					new GetHeaderDataTask().execute();
				} else {
					new GetBottomDataTask().execute();
				}
			}
		});
		lvShow = mPullRefreshListView.getRefreshableView();
		SharedPreferences ps = getActivity().getSharedPreferences("test", Context.MODE_PRIVATE);
		// Read once here; the edit button uses it to choose between the hotel and the general
		// publish activity.
		loginType = ps.getString("loginType", "");
	}

	/**
	 * Requests ten drafts of page pageNo for the logged-in shop with groupStatus "2"; the reply is
	 * handled as what 0.
	 */
	private void getInfo() {
		try {
			JSONObject params = new JSONObject();
			params.put("pageSize", "10");
			params.put("pageNo", String.valueOf(pageNo));
			params.put("shopsId", LoginUser.getUserId());
			params.put("groupStatus", "2");
			request("groupPageInfo", params, 0);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/** Posts to groupMangerController/method; the reply goes to mHandler as what. */
	private void request(String method, JSONObject params, final int what) {
		// what decides where the reply is stored (0 to jsonObject, any other value to
		// opJsonObject) and which handler branch parses it. A null response is dropped without a
		// message.
		JsonObjectRequest jsonRequest = new JsonObjectRequest(Request.Method.POST,
				"https://shop.example/service/groupMangerController/" + method,
				params, new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						if (response != null) {
							if (what == 0) {
								jsonObject = response;
							} else {
								opJsonObject = response;
							}
							Message message = new Message();
							message.what = what;
							mHandler.sendMessage(message);
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						// The error may arrive after the fragment has left its activity, and then
						// there is no context for the toast.
						if (getActivity() == null) {
							return;
						}
						Toast.makeText(getActivity(), "网络连接出错", Toast.LENGTH_SHORT).show();
						// Undoes a pull-up's increment so the same page is asked for again: a
						// failed request for page 2 leaves pageNo at 1, and the next pull-up asks
						// for page 2. Page 0 is never taken below zero.
						if (what == 0 && pageNo > 0) {
							pageNo--;
						}
					}
				}) {
		};
		MyApplication.queues.add(jsonRequest);
	}

	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			// Replies can arrive after the fragment is detached, and then there is no list to
			// update.
			if (getActivity() == null) {
				return;
			}
			try {
				if (msg.what == 0) {
					List<Map<String, Object>> data = new ArrayList<Map<String, Object>>();
					JSONArray jsonArray = jsonObject.getJSONArray("data");
					for (int i = 0; i < jsonArray.length(); i++) {
						JSONObject object = jsonArray.getJSONObject(i);
						Map<String, Object> map = new HashMap<String, Object>();
						map.put("name", object.optString("groupbuyname"));
						// A draft without mainImg gets an empty url instead of throwing. getLong
						// on createtime or groupbuyid throws when the field is missing, and
						// because addAll runs after the loop, none of that page's rows are added.
						map.put("imgurl", object.has("mainImg") ? object.getJSONObject("mainImg").optString("gimgurl") : "");
						// createtime is treated as milliseconds since the epoch and shown as
						// yyyy-MM-dd HH:mm:ss.
						map.put("time", sdf.format(new Date(object.getLong("createtime"))));
						map.put("price", object.optString("groupbuyprice"));
						map.put("id", object.getLong("groupbuyid"));
						data.add(map);
					}
					data1.addAll(data);
					// An empty page marks the end. Page 0 attaches the adapter, and later pages
					// only notify it of the appended rows.
					if (data.size() == 0) {
						isBottom = true;
						Toast.makeText(getActivity(), "没有更多内容了", Toast.LENGTH_SHORT).show();
					} else if (pageNo == 0) {
						lvShow.setAdapter(adapter1);
					} else {
						adapter1.notifyDataSetChanged();
					}
				}
				// 草稿详情：信息完整才发布
				if (msg.what == 1) {
					// Only a draft that passes caogaoCheck goes on to the status change with type
					// "1"; an incomplete one stays a draft.
					if (CheckCaoGao.caogaoCheck(opJsonObject)) {
						JSONObject params = new JSONObject();
						params.put("groupBuyId", String.valueOf(currentId));
						params.put("type", "1");
						request("groupBuyStatusSet", params, 2);
					} else {
						Toast.makeText(getActivity(), "草稿信息不完整，请编辑后发布", Toast.LENGTH_SHORT).show();
					}
				}
				if (msg.what == 2) {
					// Success is a data field equal to the string "true". A missing data field
					// throws JSONException, which the catch below absorbs.
					if (opJsonObject.getString("data").equals("true")) {
						Toast.makeText(getActivity(), "发布成功", Toast.LENGTH_SHORT).show();
						// Sets the online list's refresh flag so that list reloads when it is next
						// shown, and removes the row here instead of fetching again.
						RefreshFlag.setTuangouOnline(1);
						data1.remove(currentPosition);
						adapter1.notifyDataSetChanged();
					} else {
						Toast.makeText(getActivity(), "发布失败", Toast.LENGTH_SHORT).show();
					}
				}
				if (msg.what == 3) {
					if (opJsonObject.getString("data").equals("true")) {
						Toast.makeText(getActivity(), "删除成功", Toast.LENGTH_SHORT).show();
						data1.remove(currentPosition);
						adapter1.notifyDataSetChanged();
					} else {
						Toast.makeText(getActivity(), "删除失败", Toast.LENGTH_SHORT).show();
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	};

	/**
	 * Adapter over data1. getItemId returns the position, and the draft id is kept in each row map
	 * under "id".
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
			// Rows are recycled through a ViewHolder in the view's tag, so the listeners below are
			// set again on each call to bind them to the current position.
			if (convertView == null) {
				holder = new ViewHolder1();
				convertView = inflater.inflate(R.layout.item_tuangou_caogao, null);
				holder.shangpinName = (TextView) convertView.findViewById(R.id.shangpin_name);
				holder.shangpinPrice = (TextView) convertView.findViewById(R.id.shangpin_price);
				holder.shangpinTime = (TextView) convertView.findViewById(R.id.shangpin_online_time);
				holder.editButton = (Button) convertView.findViewById(R.id.tuangou_edit);
				holder.fabuButton = (Button) convertView.findViewById(R.id.tuangou_fabu);
				holder.deleteImageView = (ImageView) convertView.findViewById(R.id.delete);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder1) convertView.getTag();
			}
			Map<String, Object> map = data1.get(position);
			holder.shangpinName.setText(map.get("name").toString());
			holder.shangpinPrice.setText(map.get("price").toString());
			holder.shangpinTime.setText(map.get("time").toString());
			holder.editButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The edit screen receives the draft id and fabuFlag; a loginType of "2" opens
					// HotelFabuTuangouActivity2.
					long id = (Long) data1.get(position).get("id");
					Intent intent = new Intent(getActivity(), loginType.equals("2") ? HotelFabuTuangouActivity2.class
							: FabuTuangouActivity2.class);
					intent.putExtra("fabuFlag", 3);
					intent.putExtra("id", id);
					startActivity(intent);
				}
			});
			holder.fabuButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Stored in fields before the detail request because the what 1 and what 2
					// branches read the id and position from here, not from the reply.
					currentId = (Long) data1.get(position).get("id");
					currentPosition = position;
					try {
						JSONObject params = new JSONObject();
						params.put("groupBuyId", String.valueOf(currentId));
						request("groupBuyDetailInfo", params, 1);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			});
			holder.deleteImageView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					currentId = (Long) data1.get(position).get("id");
					currentPosition = position;
					// The dialog's confirm button sends the delete for currentId, so both fields
					// must be set before the dialog is shown.
					showAlertDialogDelete(getActivity(), MyApplication.resources.getString(R.string.msg_tuangou_delete));
				}
			});
			return convertView;
		}
	}

	public class ViewHolder1 {
		public TextView shangpinName;
		public TextView shangpinPrice;
		public TextView shangpinTime;
		public Button editButton;
		public Button fabuButton;
		public ImageView deleteImageView;
	}

	/**
	 * Confirm dismisses the dialog and sends groupBuyDelete as what 3; cancel only dismisses.
	 */
	public void showAlertDialogDelete(Context context, String message) {
		CustomDialog.Builder builder = new CustomDialog.Builder(context);
		builder.setMessage(message);
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				try {
					JSONObject params = new JSONObject();
					params.put("groupBuyId", String.valueOf(currentId));
					request("groupBuyDelete", params, 3);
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

	/**
	 * Does no background work; it only defers the reset to onPostExecute on the main thread, which
	 * also ends the pull-to-refresh animation.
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
			// The refresh indicator stops as soon as the request is queued, not when the reply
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
			// Once the end has been reached, a pull-up only stops the indicator.
			if (!isBottom) {
				pageNo++;
				getInfo();
			}
			mPullRefreshListView.onRefreshComplete();
			super.onPostExecute(result);
		}
	}
}
