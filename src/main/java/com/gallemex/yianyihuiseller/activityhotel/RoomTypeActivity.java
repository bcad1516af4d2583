/*
 * Lists the shop's room types from the server and returns the picked one to the caller through
 * setResult. getInfo posts "shopsId"; the response goes into jsonObject and message 0 makes the
 * handler turn the "data" array into data1 rows and install a new MyAdapter1. Tapping a row
 * returns its name and price. The title-bar back and the hardware back key both return empty
 * strings, also with RESULT_OK, so callers must check for an empty "roomName" rather than the
 * result code.
 */
package com.gallemex.yianyihuiseller.activityhotel;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.gallemex.yianyihuiseller.MyApplication;
import com.gallemex.yianyihuiseller.R;
import com.gallemex.yianyihuiseller.base.BaseActivity;
import com.gallemex.yianyihuiseller.base.LoginUser;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 选择房型：点一行把"roomName"和"roomPrice"返回给套餐内容界面，返回键带回空的"roomName"
 */
public class RoomTypeActivity extends BaseActivity {

	private ListView listView;
	private JSONObject jsonObject;
	/**
	 * One map per room with "roomName" and "roomPrice" string values, shared by the handler and
	 * the adapter.
	 */
	private List<Map<String, Object>> data1 = new ArrayList<Map<String, Object>>();

	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 0) {
				try {
					// A missing key throws partway through the loop. Rows parsed before that stay
					// in data1, but the adapter is not set.
					JSONArray jsonArray = jsonObject.getJSONArray("data");
					for (int i = 0; i < jsonArray.length(); i++) {
						JSONObject object = jsonArray.getJSONObject(i);
						Map<String, Object> map = new HashMap<String, Object>();
						// getString coerces numbers, so a price of 288 is stored as "288".
						map.put("roomName", object.getString("roomName"));
						map.put("roomPrice", object.getString("roomPrice"));
						data1.add(map);
					}
					// Set only after every row is parsed, so the list appears all at once.
					listView.setAdapter(new MyAdapter1(RoomTypeActivity.this));
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_room_type);
		listView = (ListView) findViewById(R.id.room_type_list);
		getInfo();
	}

	private void getInfo() {
		try {
			JSONObject params = new JSONObject();
			params.put("shopsId", LoginUser.getUserId());
			JsonObjectRequest jsonRequest = new JsonObjectRequest(Request.Method.POST,
					"https://api.example/service/groupMangerController/roomTypeInfo",
					params, new Response.Listener<JSONObject>() {
						@Override
						public void onResponse(JSONObject response) {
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
			MyApplication.queues.add(jsonRequest);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Every exit from this screen goes through here, so the caller always receives both extras.
	 */
	private void backWith(String roomName, String roomPrice) {
		Intent intent = new Intent();
		intent.putExtra("roomName", roomName);
		intent.putExtra("roomPrice", roomPrice);
		setResult(RESULT_OK, intent);
		finish();
	}

	@Override
	public void back(View view) {
		backWith("", "");
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Returning true consumes the key, so the default finish, which would report
		// RESULT_CANCELED, does not run.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			backWith("", "");
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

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
			// View holder pattern: lookups happen only when a row is inflated, and recycled rows
			// reuse the cached TextViews.
			ViewHolder1 holder;
			if (convertView == null) {
				holder = new ViewHolder1();
				convertView = inflater.inflate(R.layout.item_room_type, null);
				holder.name = (TextView) convertView.findViewById(R.id.room_name);
				holder.price = (TextView) convertView.findViewById(R.id.room_price);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder1) convertView.getTag();
			}
			// Final so the click listener captures this row's map. The listener is reassigned on
			// every call because recycled views arrive carrying an earlier row's listener.
			final Map<String, Object> map = data1.get(position);
			holder.name.setText(map.get("roomName").toString());
			// Only the displayed text gets the unit: "288" shows as "288元", but the returned price
			// stays "288".
			holder.price.setText(map.get("roomPrice").toString() + "元");
			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					backWith(map.get("roomName").toString(), map.get("roomPrice").toString());
				}
			});
			return convertView;
		}
	}

	public class ViewHolder1 {
		public TextView name;
		public TextView price;
	}
}
