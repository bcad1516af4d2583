/*
 * Android screen that loads a shop's facility options in four groups (parking, wifi, environment,
 * more), lets the user toggle each option, and posts the selected ones back. onCreate finds the
 * views and calls getInfo, which POSTs the shop id; the response is stored in jsonObject and a
 * what=0 message makes mHandler fill data1 to data4 and attach a MyAdapter2 to each list. The
 * adapters write each tap into the shared maps' "state" entry, and the submit click gathers every
 * zdId whose state is 1 and POSTs them. That reply goes through jsonObject1 and a what=1 message,
 * which shows a toast and closes the screen on success. A submit tapped before the load reply
 * arrives finds the lists empty.
 */
package com.gallemex.yianyihuiseller.activity;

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

/**
 * 店面环境设施
 */
public class MendianHuanjingActivity extends BaseActivity implements View.OnClickListener{

	private MyListView parkListView;
	private MyListView wifiListView;
	private MyListView huanjingListView;
	private MyListView moreListView;
	private Button submitButton;
	/**
	 * Last reply of the info request, written by the Volley listener just before the what=0
	 * message and read only by the handler.
	 */
	private JSONObject jsonObject;
	/**
	 * Reply of the submit request, set just before the what=1 message.
	 */
	private JSONObject jsonObject1;
	private String idString;
	/**
	 * Each list holds one map per option with "xiaofeifangshi" as display name, "state" as an
	 * Integer (1 selected, 0 not) and "zdId" as the option id.
	 */
	private List<Map<String,Object>> data1 = new ArrayList<Map<String,Object>>();
	private List<Map<String,Object>> data2 = new ArrayList<Map<String,Object>>();
	private List<Map<String,Object>> data3 = new ArrayList<Map<String,Object>>();
	private List<Map<String,Object>> data4 = new ArrayList<Map<String,Object>>();
	/**
	 * Filled only by MyAdapter1.getView, which appends on every call, recycled views included.
	 */
	private List<ImageView> imageViews = new ArrayList<ImageView>();
	/**
	 * Image currently shown as selected by MyAdapter1, so the next tap can reset it.
	 */
	private ImageView oldImageView = null;
	/**
	 * These per-group fields are overwritten on each parse loop iteration, so after parsing they
	 * hold only the last item of each group.
	 */
	private int zdIdforPark;
	private String zdNameforPark;
	private int zdStatusforPark;
	private int zdIdforwifi;
	private String zdNameforwifi;
	private int zdStatusforwifi;
	private int zdIdforenvir;
	private String zdNameforenvir;
	private int zdStatusforenvir;
	private int zdIdformore;
	private String zdNameformore;
	private int zdStatusformore;
	/**
	 * Rebuilt from scratch on each submit tap.
	 */
	private List<String> idList = new ArrayList<String>();
	
	/**
	 * Created during activity construction, so messages are handled on the main thread where the
	 * lists can be given adapters.
	 */
	private Handler mHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 0) {
				try {
					// A missing key throws JSONException, which skips every later group, so those
					// lists get no adapter.
					JSONObject dataObject = jsonObject.getJSONObject("data");
					// Converting to text and re-parsing accepts the value whether it arrives as a
					// JSON array or as a string holding array text.
					String dishPark = dataObject.get("dishPark").toString();
					JSONArray dishParkJSONArray = new JSONArray(dishPark);
					for (int i = 0; i < dishParkJSONArray.length(); i++) {
						JSONObject parkJsonObject = dishParkJSONArray.getJSONObject(i);
						zdIdforPark = parkJsonObject.getInt("zdId");
						zdNameforPark = parkJsonObject.get("zdName").toString();
						zdStatusforPark = parkJsonObject.getInt("zdStatus");
						Map<String, Object> map1 = new HashMap<String, Object>();
						map1.put("xiaofeifangshi", zdNameforPark);
						// Stored as an Integer; the casts in onClick and in the adapters depend on
						// this type.
						map1.put("state", zdStatusforPark);
						map1.put("zdId", zdIdforPark);
						data1.add(map1);
					}
					// The adapter keeps this same list rather than a copy, so its toggles are what
					// submit later reads.
					MyAdapter2 adapter2 = new MyAdapter2(MendianHuanjingActivity.this,data1);
					parkListView.setAdapter(adapter2);
					
					
					String dishWifi = dataObject.get("dishWifi").toString();
					JSONArray dishWifiJsonArray = new JSONArray(dishWifi);
					for (int j = 0; j < dishWifiJsonArray.length(); j++) {
						JSONObject wifiJsonObject = dishWifiJsonArray.getJSONObject(j);
						zdIdforwifi = wifiJsonObject.getInt("zdId");
						zdNameforwifi = wifiJsonObject.get("zdName").toString();
						zdStatusforwifi = wifiJsonObject.getInt("zdStatus");
						Map<String, Object> map2 = new HashMap<String, Object>();
						map2.put("xiaofeifangshi", zdNameforwifi);
						map2.put("state", zdStatusforwifi);
						map2.put("zdId", zdIdforwifi);
						data2.add(map2);
					}
					MyAdapter2 adapter22 = new MyAdapter2(MendianHuanjingActivity.this,data2);
					wifiListView.setAdapter(adapter22);
					
					String dishEnvir = dataObject.get("dishEnvir").toString();
					JSONArray dishEnvirJsonArray = new JSONArray(dishEnvir);
					for (int k = 0; k < dishEnvirJsonArray.length(); k++) {
						JSONObject envirJsonObject = dishEnvirJsonArray.getJSONObject(k);
						zdIdforenvir = envirJsonObject.getInt("zdId");
						zdNameforenvir = envirJsonObject.get("zdName").toString();
						zdStatusforenvir = envirJsonObject.getInt("zdStatus");
						Map<String, Object> map3 = new HashMap<String, Object>();
						map3.put("xiaofeifangshi", zdNameforenvir);
						map3.put("state", zdStatusforenvir);
						map3.put("zdId", zdIdforenvir);
						data3.add(map3);
					}
					MyAdapter2 adapter23 = new MyAdapter2(MendianHuanjingActivity.this,data3);
					huanjingListView.setAdapter(adapter23);
					
					String dishMore = dataObject.get("dishMore").toString();
					JSONArray dishMoreJsonArray = new JSONArray(dishMore);
					for (int l = 0; l < dishMoreJsonArray.length(); l++) {
						JSONObject moreJsonObject = dishMoreJsonArray.getJSONObject(l);
						zdIdformore = moreJsonObject.getInt("zdId");
						zdNameformore = moreJsonObject.get("zdName").toString();
						zdStatusformore = moreJsonObject.getInt("zdStatus");
						Map<String, Object> map4 = new HashMap<String, Object>();
						map4.put("xiaofeifangshi", zdNameformore);
						map4.put("state", zdStatusformore);
						map4.put("zdId", zdIdformore);
						data4.add(map4);
					}
					MyAdapter2 adapter24 = new MyAdapter2(MendianHuanjingActivity.this,data4);
					moreListView.setAdapter(adapter24);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				
			}else
				if (msg.what == 1) {
				try {
					// getString turns a JSON boolean true into "true", so both a boolean and a
					// string "true" pass; any other value leaves the screen open with no message.
					String data = jsonObject1.getString("data");
					if (data.equals("true")) {
						Toast.makeText(getApplicationContext(), "提交成功！", Toast.LENGTH_LONG).show();
						finish();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 设置无标题
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		// Comes after the no-title request, which Android requires before content is set.
		setContentView(R.layout.activity_mendian_huanjingsheshi);
		// Views must be looked up before getInfo, because its reply handler sets adapters on them.
		initView();
		getInfo();
	}
	
	private void initView(){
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
			try {
				// Without clearing, each further tap would send ids from earlier taps again.
				idList.clear();
				// Same scan over all four groups: only entries with state exactly 1 add their
				// zdId.
				for (int i = 0; i < data1.size(); i++) {
					Map<String, Object> map = data1.get(i);
					int state = (Integer) map.get("state");
					int zdId = (Integer) map.get("zdId");
					if (state == 1) {
						String id = String.valueOf(zdId);
						idList.add(id);
					}					
				}
				
				for (int i = 0; i < data2.size(); i++) {
					Map<String, Object> map = data2.get(i);
					int state = (Integer) map.get("state");
					int zdId = (Integer) map.get("zdId");
					if (state == 1) {
						String id = String.valueOf(zdId);
						idList.add(id);
					}
				}
				
				for (int i = 0; i < data3.size(); i++) {
					Map<String, Object> map = data3.get(i);
					int state = (Integer) map.get("state");
					int zdId = (Integer) map.get("zdId");
					if (state == 1) {
						String id = String.valueOf(zdId);
						idList.add(id);
					}
				}
				
				for (int i = 0; i < data4.size(); i++) {
					Map<String, Object> map = data4.get(i);
					int state = (Integer) map.get("state");
					int zdId = (Integer) map.get("zdId");
					if (state == 1) {
						String id = String.valueOf(zdId);
						idList.add(id);
					}
				}
				
				JSONObject param = new JSONObject();
				param.put("shopsId", LoginUser.getUserId());
				// Example: ids 3, 7 and 12 give "[3, 7, 12]" from toString, then "3, 7, 12" after
				// the brackets are removed; no selections give "".
				param.put("attrType", idList.toString().replace("[", "").replace("]", ""));				
				String url = "https://www.seller-service.example/service/hotelMangerController/dishMangerAttrSet";
				JsonObjectRequest jsRequest = new JsonObjectRequest(Request.Method.POST, url, param, new Response.Listener<JSONObject>() {

					@Override
					public void onResponse(JSONObject response) {
						// A null reply sends no message; the error listener is empty, so a failed
						// request shows nothing and the user may tap again.
						if (response!=null) {
							jsonObject1 = response;
							Message msg = new Message();
							msg.what = 1;
							mHandler.sendMessage(msg);
						}						
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						
					}
				}){};
				// Volley runs the request off the main thread and calls the listener when the
				// reply arrives.
				MyApplication.queues.add(jsRequest);
			} catch (JSONException e) {
				e.printStackTrace();
			}			
			
			break;

		default:
			break;
		}		
	}
	
	/**
	 * 初始化数据
	 */
	private void getInfo(){
		try {
			// Request body is {"shopsId": <logged-in user id>}.
			JSONObject jsObject = new JSONObject();
			jsObject.put("shopsId", LoginUser.getUserId());			
			String url = "https://www.seller-service.example/service/hotelMangerController/dishMangerMsgInfo";
			JsonObjectRequest jsonsRequest =new JsonObjectRequest(Request.Method.POST, url, jsObject, new Response.Listener<JSONObject>() {
				@Override
				public void onResponse(JSONObject response) {
					if (response!=null) {
						jsonObject = response;
						Message msg = new Message();
						msg.what = 0;
						mHandler.sendMessage(msg);
					}
				}
			}, new Response.ErrorListener() {
				@Override
				public void onErrorResponse(VolleyError error) {
					
				}
			}){};
			MyApplication.queues.add(jsonsRequest);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Single-selection adapter bound directly to data1: a tap only moves the highlight image and
	 * does not change any "state" value.
	 */
	public class MyAdapter1 extends BaseAdapter{

		private LayoutInflater inflater;
		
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
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			final ViewHolder1 holder1;
			// First use inflates the row and caches its views in a holder; a recycled row reuses
			// the holder from its tag.
			if(convertView == null){
				holder1 = new ViewHolder1();
				convertView = inflater.inflate(R.layout.item_xiaofeifangshi, null);
				holder1.xiaofeiTextView = (TextView) convertView.findViewById(R.id.xiaofeifangshi);
				holder1.selectImageView = (ImageView) convertView.findViewById(R.id.select_img);
				convertView.setTag(holder1);
			}else{
				holder1 = (ViewHolder1) convertView.getTag();
			}
			imageViews.add(holder1.selectImageView);
			Map<String, Object> map = data1.get(position);
			String name = map.get("xiaofeifangshi").toString();
			holder1.xiaofeiTextView.setText(name);
			
			convertView.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {					
					int state = (Integer) data1.get(position).get("state");
					// only one item is shown as selected at a time
					if (oldImageView == null) {
						// On the first tap there is no earlier image to reset.
						oldImageView = holder1.selectImageView;
						oldImageView.setImageDrawable(MyApplication.resources.getDrawable(R.drawable.xiaofeifangshi_select));
					}else{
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
	 * Multi-select adapter over the list it is given: each row shows its saved state and a tap
	 * flips that state in the shared map.
	 */
	public class MyAdapter2 extends BaseAdapter{
		
		private LayoutInflater inflater;
		private List<Map<String,Object>> data;
		
		/**
		 * The list is kept by reference, so updates made here show up in the activity's data
		 * lists.
		 */
		public MyAdapter2(Context context,List<Map<String,Object>> data) {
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
			final ViewHolder1 holder1;
			if(convertView == null){
				holder1 = new ViewHolder1();
				convertView = inflater.inflate(R.layout.item_xiaofeifangshi, null);
				holder1.xiaofeiTextView = (TextView) convertView.findViewById(R.id.xiaofeifangshi);
				holder1.selectImageView = (ImageView) convertView.findViewById(R.id.select_img);
				convertView.setTag(holder1);
			}else{
				holder1 = (ViewHolder1) convertView.getTag();
			}
			// Rows are rebound from the map on every call, so a recycled view shows the state of
			// its new position.
			Map<String, Object> map = data.get(position);
			String name = map.get("xiaofeifangshi").toString();
			holder1.xiaofeiTextView.setText(name);
			int state = (Integer) map.get("state");
			// Only 0 and 1 set an image; any other value keeps whatever image the recycled view
			// already had.
			if (state == 1) {
				holder1.selectImageView.setImageResource(R.drawable.xiaofeifangshi_select);
			}
			if(state == 0){
				holder1.selectImageView.setImageResource(R.drawable.xiaofeifangshi_unselect);
			}
			// toggle the item's state on click
			convertView.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// The map is read again at tap time, so earlier toggles of this row are taken
					// into account.
					Map<String, Object> map = data.get(position);
					int state = (Integer) map.get("state");
					if (state == 0) {
						holder1.selectImageView.setImageDrawable(MyApplication.resources.getDrawable(R.drawable.xiaofeifangshi_select));
						// Writing into the shared map is what makes the choice reach the submit
						// request.
						map.put("state", 1);
					}
					// Compares the value read before the first branch, so a 0 just changed to 1
					// above is not flipped back in the same tap.
					if (state == 1) {
						holder1.selectImageView.setImageDrawable(MyApplication.resources.getDrawable(R.drawable.xiaofeifangshi_unselect));
						map.put("state", 0);
					}
				}
			});
			return convertView;
		}
	}

	/**
	 * Holds a row's two child views, stored in the row's tag so recycled rows skip findViewById.
	 */
	public class ViewHolder1 {
		public TextView xiaofeiTextView;
		public ImageView selectImageView;
	}
}
