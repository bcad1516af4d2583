/*
 * Loads a shop's hotel amenity options in four groups (parking, wifi, environment, more), shows
 * each group as a tappable list, and posts back the ids the user has selected. onCreate binds the
 * views and calls getInfo, whose Volley response is stored in a field and handed to mHandler as
 * message 0; the handler parses the four arrays into data1 to data4 and gives each list a
 * MyAdapter2 over the same list object. Tapping a row flips that row map's "state" between 0 and 1
 * in place. The submit button reads those maps, posts the ids whose state is 1, and message 1
 * closes the screen when the reply's flag is "true".
 */
package com.gallemex.yianyihuiseller.activityhotel;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.gallemex.yianyihuiseller.MyApplication;
import com.gallemex.yianyihuiseller.R;
import com.gallemex.yianyihuiseller.base.BaseActivity;
import com.gallemex.yianyihuiseller.base.LoginUser;
import com.gallemex.yianyihuiseller.view.MyListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HotelMendianHuanjingActivity extends BaseActivity implements
		View.OnClickListener {
	private MyListView parkListView, wifiListView, huanjingListView,
			moreListView;
	/**
	 * jsonObject holds the info reply and jsonObject1 holds the submit reply; each is written in a
	 * Volley callback just before the matching handler message is sent, and the handler reads it
	 * from there.
	 */
	private JSONObject jsonObject, jsonObject1;
	/**
	 * Each loop in the handler overwrites these, so after parsing they hold only the last entry of
	 * their group; per-row values live in the maps of data1 to data4.
	 */
	private int zdIdforPark, zdIdforwifi, zdIdforenvir, zdIdformore, zdStatusforPark,
			zdStatusforwifi, zdStatusforenvir, zdStatusformore;
	private String zdNameforPark, zdNameforwifi, zdNameforenvir, zdNameformore;
	private Button submitButton;

	/**
	 * Each row map has keys "xiaofeifangshi" (display name), "state" (1 shows the select image, 0
	 * the unselect image) and "zdId". MyAdapter2 changes "state" in these same maps, and onClick
	 * reads them on submit.
	 */
	private List<Map<String, Object>> data1 = new ArrayList<Map<String, Object>>();
	private List<Map<String, Object>> data2 = new ArrayList<Map<String, Object>>();
	private List<Map<String, Object>> data3 = new ArrayList<Map<String, Object>>();
	private List<Map<String, Object>> data4 = new ArrayList<Map<String, Object>>();

	/**
	 * MyAdapter1 adds a row's select image here every time it draws a row, so a recycled view can
	 * appear more than once.
	 */
	private List<ImageView> imageViews = new ArrayList<ImageView>();
	/**
	 * Image last marked by MyAdapter1, so the next tap can reset it and keep a single row marked.
	 */
	private ImageView oldImageView = null;
	private String idString;
	/**
	 * 用于提交的id
	 */
	private List<String> idList = new ArrayList<String>();

	/**
	 * Message 0 means the info reply is in jsonObject, and message 1 means the submit reply is in
	 * jsonObject1. Parsing and adapter setup run here, on the thread that created the activity.
	 */
	private Handler mHandler = new Handler() {

		@SuppressWarnings("unused")
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 0) {
				try {
					// A missing key or a non-int value throws JSONException, which is caught
					// below. Groups parsed before the failure keep their adapters, and later lists
					// stay empty.
					JSONObject jsonObject0 = jsonObject.getJSONObject("data");
					JSONArray jsonArray1 = jsonObject0.getJSONArray("hotelPark");
					for (int j = 0; j < jsonArray1.length(); j++) {
						JSONObject zdObject = jsonArray1.getJSONObject(j);
						zdIdforPark = zdObject.getInt("zdId");
						zdNameforPark = zdObject.get("zdName").toString();
						zdStatusforPark = zdObject.getInt("zdStatus");
						Map<String, Object> map = new HashMap<String, Object>();
						map.put("xiaofeifangshi", zdNameforPark);
						map.put("state", zdStatusforPark);
						map.put("zdId", zdIdforPark);
						data1.add(map);
					}
					// The adapter wraps data1 itself, so toggles made in the list are what the
					// submit loop later reads.
					MyAdapter2 myAdapter2 = new MyAdapter2(HotelMendianHuanjingActivity.this, data1);
					parkListView.setAdapter(myAdapter2);
					
					JSONArray jsonArray2 = jsonObject0.getJSONArray("hotelWifi");
					for (int j = 0; j < jsonArray2.length(); j++) {
						JSONObject zdObject = jsonArray2.getJSONObject(j);
						zdIdforwifi = zdObject.getInt("zdId");
						zdNameforwifi = zdObject.get("zdName").toString();
						zdStatusforwifi = zdObject.getInt("zdStatus");
						Map<String, Object> map = new HashMap<String, Object>();
						map.put("xiaofeifangshi", zdNameforwifi);
						map.put("state", zdStatusforwifi);
						map.put("zdId", zdIdforwifi);
						data2.add(map);
					}
					MyAdapter2 myAdapter3 = new MyAdapter2(HotelMendianHuanjingActivity.this, data2);
					wifiListView.setAdapter(myAdapter3);
					
					JSONArray jsonArray3 = jsonObject0.getJSONArray("hotelEnvir");
					for (int j = 0; j < jsonArray3.length(); j++) {
						JSONObject zdObject = jsonArray3.getJSONObject(j);
						zdIdforenvir = zdObject.getInt("zdId");
						zdNameforenvir = zdObject.get("zdName").toString();
						zdStatusforenvir = zdObject.getInt("zdStatus");
						Map<String, Object> map = new HashMap<String, Object>();
						map.put("xiaofeifangshi", zdNameforenvir);
						map.put("state", zdStatusforenvir);
						map.put("zdId", zdIdforenvir);
						data3.add(map);
					}
					MyAdapter2 myAdapter4 = new MyAdapter2(HotelMendianHuanjingActivity.this, data3);
					huanjingListView.setAdapter(myAdapter4);
					
					JSONArray jsonArray4 = jsonObject0.getJSONArray("hotelMore");
					for (int j = 0; j < jsonArray4.length(); j++) {
						JSONObject zdObject = jsonArray4.getJSONObject(j);
						zdIdformore = zdObject.getInt("zdId");
						zdNameformore = zdObject.get("zdName").toString();
						zdStatusformore = zdObject.getInt("zdStatus");
						Map<String, Object> map = new HashMap<String, Object>();
						map.put("xiaofeifangshi", zdNameformore);
						map.put("state", zdStatusformore);
						map.put("zdId", zdIdformore);
						data4.add(map);
					}
					MyAdapter2 myAdapter5 = new MyAdapter2(HotelMendianHuanjingActivity.this, data4);
					moreListView.setAdapter(myAdapter5);

				} catch (JSONException e) {
					e.printStackTrace();
				}

			}else if (msg.what == 1) {
				try {
					// getString throws if "flag" is absent. Only the exact text "true" shows the
					// toast and finishes; any other value leaves the screen open with no message.
					String flag = jsonObject1.getString("flag");
					if (flag.equals("true")) {
						Toast.makeText(getApplicationContext(), "提交成功！", Toast.LENGTH_LONG).show();
						finish();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

		};
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must run before setContentView, or the window feature can no longer be requested.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);// 去除标题
		setContentView(R.layout.activity_mendian_huanjingsheshi);
		initView();
		// Runs after initView because the reply handler sets adapters on the list views found
		// there.
		getInfo();
	}

	private void initView() {
		parkListView = (MyListView) findViewById(R.id.park_list);
		wifiListView = (MyListView) findViewById(R.id.wifi_list);
		huanjingListView = (MyListView) findViewById(R.id.huanjing_list);
		moreListView = (MyListView) findViewById(R.id.more_list);
		submitButton = (Button) findViewById(R.id.btn_submit);
		submitButton.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_submit:
			// Nothing loaded (the info request failed or is still running): sending an empty
			// selection would clear every saved option.
			if (data1.isEmpty() && data2.isEmpty() && data3.isEmpty() && data4.isEmpty()) {
				break;
			}
			try {
				// Cleared first so a second submit, for example after a network error, does not
				// resend ids gathered by the first.
				idList.clear();
				// Ids are gathered in group order: parking, wifi, environment, then more.
				for (int i = 0; i < data1.size(); i++) {
					Map<String, Object> map = data1.get(i);
					// "state" holds an Integer, put there from getInt in the handler or autoboxed
					// by MyAdapter2's toggle.
					int state = (Integer) map.get("state");
					int zdId = (Integer) map.get("zdId");
					if (state == 1) {
						idList.add(String.valueOf(zdId));
					}
				}
				for (int i = 0; i < data2.size(); i++) {
					Map<String, Object> map = data2.get(i);
					int state = (Integer) map.get("state");
					int zdId = (Integer) map.get("zdId");
					if (state == 1) {
						idList.add(String.valueOf(zdId));
					}
				}
				for (int i = 0; i < data3.size(); i++) {
					Map<String, Object> map = data3.get(i);
					int state = (Integer) map.get("state");
					int zdId = (Integer) map.get("zdId");
					if (state == 1) {
						idList.add(String.valueOf(zdId));
					}
				}
				for (int i = 0; i < data4.size(); i++) {
					Map<String, Object> map = data4.get(i);
					int state = (Integer) map.get("state");
					int zdId = (Integer) map.get("zdId");
					if (state == 1) {
						idList.add(String.valueOf(zdId));
					}
				}
				
	            JSONObject jsonObject = new JSONObject();
	            jsonObject.put("shopsId", LoginUser.getUserId());
	            // List.toString with the brackets removed gives a comma-and-space list: [3, 7, 12]
	            // becomes "3, 7, 12". If rows are loaded but none is selected, the value is an
	            // empty string.
	            jsonObject.put("attrType", idList.toString().replace("[", "").replace("]", ""));
	            JsonObjectRequest jor = new JsonObjectRequest(Request.Method.POST, "https://api.example/yayhservice/hotelMangerController/dishMangerAttrSet", jsonObject,
	                    new Response.Listener<JSONObject>() {
	                        @Override
	                        public void onResponse(JSONObject response) {
	                            // A null reply is dropped without any message, so the screen
	                            // simply stays open.
	                            if (response != null) {
	                            	jsonObject1 = response;
	                            	Message message = new Message();
	                    			message.what = 1;
	                    			mHandler.sendMessage(message);
	                            }
	                        }
	                    }, new Response.ErrorListener() { 
	                        @Override
	                        public void onErrorResponse(VolleyError error) {
	                        	// Only a toast is shown; idList is rebuilt on the next press, so
	                        	// the user can simply submit again.
	                        	Toast.makeText(getApplicationContext(), "网络连接出错", Toast.LENGTH_SHORT).show();
	                        }
	                    }) {};
	                 //返回的是一个json对象  
	         MyApplication.queues.add(jor);
        
			} catch (JSONException e) {
				e.printStackTrace();
			}

			break;

		default:
			break;
		}
	}

	/**
	 * 获取信息
	 */
	private void getInfo() {
		try {
            // The info request body carries only the logged-in user's id as "shopsId".
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("shopsId", LoginUser.getUserId());
            JsonObjectRequest jor = new JsonObjectRequest(Request.Method.POST, "https://api.example/yayhservice/hotelMangerController/hotelMangerMsgInfo", jsonObject,
                    new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {
                            if (response != null) {
                            	// Qualified with the outer this because the local jsonObject above
                            	// shadows the field that the handler reads.
                            	HotelMendianHuanjingActivity.this.jsonObject = response;
                            	Message message = new Message();
                    			message.what = 0;
                    			mHandler.sendMessage(message);
                            }
                        }
                    }, new Response.ErrorListener() { 
                        @Override
                        public void onErrorResponse(VolleyError error) {
                        	Toast.makeText(getApplicationContext(), "网络连接出错", Toast.LENGTH_SHORT).show();
                        }
                    }) {};
                 //返回的是一个json对象  
         MyApplication.queues.add(jor);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 适配器
	 */
	public class MyAdapter1 extends BaseAdapter {

		private LayoutInflater inflater;

		/**
		 * Reads data1 directly rather than a passed list, and draws the same row layout as
		 * MyAdapter2.
		 */
		public MyAdapter1(Context context) {
			this.inflater = LayoutInflater.from(context);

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
			ViewHolder1 viewHolder = null;
			if (convertView == null) {
				viewHolder = new ViewHolder1();
				convertView = inflater.inflate(R.layout.item_xiaofeifangshi, null);
				viewHolder.xiaofeiTextView = (TextView) convertView.findViewById(R.id.xiaofeifangshi);
				viewHolder.selectImageView = (ImageView) convertView.findViewById(R.id.select_img);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder1) convertView.getTag();
			}
			imageViews.add(viewHolder.selectImageView);
			Map<String, Object> map = data1.get(position);
			viewHolder.xiaofeiTextView.setText(map.get("xiaofeifangshi").toString());
			final ViewHolder1 holder1 = viewHolder;
			convertView.setOnClickListener(new View.OnClickListener() {

				@SuppressWarnings("unused")
				@Override
				public void onClick(View v) {
					int type = (Integer) data1.get(position).get("state");
					// The first tap only marks the tapped row. Later taps reset the previously
					// marked image and then mark the new one, so one row is marked at a time. The
					// maps' "state" is never changed here.
					if (oldImageView == null) {
						oldImageView = holder1.selectImageView;
						oldImageView.setImageDrawable(MyApplication.resources.getDrawable(R.drawable.xiaofeifangshi_select));
					} else {
						oldImageView.setImageDrawable(MyApplication.resources.getDrawable(R.drawable.xiaofeifangshi_unselect));
						oldImageView = holder1.selectImageView;
						oldImageView.setImageDrawable(MyApplication.resources.getDrawable(R.drawable.xiaofeifangshi_select));
					}
				}
			});
			return convertView;
		}
	}

	/**
	 * Stored as the row view's tag so recycled rows skip the findViewById lookups.
	 */
	public class ViewHolder1 {
		public TextView xiaofeiTextView;
		public ImageView selectImageView;
	}
	/**
	 * 适配器
	 */
	public class MyAdapter2 extends BaseAdapter {

		private LayoutInflater inflater;
		/**
		 * The same list instance given by the handler, so toggles change the activity's data lists
		 * directly.
		 */
		private List<Map<String, Object>> data;

		public MyAdapter2(Context context,List<Map<String, Object>> data) {
			this.inflater = LayoutInflater.from(context);
			this.data = data;
		}

		@Override
		public int getCount() {
			return data.size();
		}

		@Override
		public Object getItem(int position) {
			return data.get(position);

		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder1 viewHolder = null;
			if (convertView == null) {
				viewHolder = new ViewHolder1();
				convertView = inflater.inflate(R.layout.item_xiaofeifangshi, null);
				viewHolder.xiaofeiTextView = (TextView) convertView.findViewById(R.id.xiaofeifangshi);
				viewHolder.selectImageView = (ImageView) convertView.findViewById(R.id.select_img);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder1) convertView.getTag();
			}
			Map<String, Object> map = data.get(position);
			viewHolder.xiaofeiTextView.setText(map.get("xiaofeifangshi").toString());
			int state = (Integer) map.get("state");
			// Any state other than 0 or 1 sets no image, leaving whatever image the recycled row
			// showed before.
			if (state == 1) {
				viewHolder.selectImageView.setImageResource(R.drawable.xiaofeifangshi_select);
			}
			if (state == 0) {
				viewHolder.selectImageView.setImageResource(R.drawable.xiaofeifangshi_unselect);
			}
			final ViewHolder1 holder1 = viewHolder;
			// A new listener is set on every getView, so a recycled row acts on its current
			// position and not on the one it was first inflated for.
			convertView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Map<String, Object> map = data.get(position);
					int state = (Integer) map.get("state");
					// Both checks test the local copy taken before the change. With state 0, the
					// row gets the select image and the map is set to 1; the second check still
					// sees 0 and is skipped, so one tap flips the value only once.
					if (state == 0) {
						holder1.selectImageView.setImageDrawable(MyApplication.resources.getDrawable(R.drawable.xiaofeifangshi_select));
						map.put("state", 1);
					}
					if (state == 1) {
						holder1.selectImageView.setImageDrawable(MyApplication.resources.getDrawable(R.drawable.xiaofeifangshi_unselect));
						map.put("state", 0);
					}
					
				}
			});
			return convertView;
		}
	}
	
	
	
}
