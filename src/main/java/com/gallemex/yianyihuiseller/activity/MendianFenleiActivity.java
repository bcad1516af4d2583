/*
 * Shows the shop's dish categories as a list of on/off rows and posts the selected category ids
 * back to the server. getInfo's reply reaches mHandler as message 0, which builds data1 from the
 * returned categories and then attaches an adapter. Tapping a row flips its state between 0 and 1
 * and swaps the icon. Submit gathers the ids of rows in state 1 into one comma-separated string,
 * and a reply of "true" arrives as message 1 and closes the screen.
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

public class MendianFenleiActivity extends BaseActivity implements View.OnClickListener {

	private MyListView listView;
	/**
	 * Each row maps "xiaofeifangshi" to the name from zdName, "state" to zdStatus as an Integer (0
	 * or 1 after taps), and "zdId" to the category id.
	 */
	private List<Map<String,Object>> data1=new ArrayList<Map<String,Object>>();
	private Button submitButton;
	private JSONObject jsonObject;
	private JSONObject jsonObject1;
	/**
	 * Rebuilt from data1 at each submit; it holds the ids whose state is 1.
	 */
	private List<String> idList = new ArrayList<String>();
	
	private Handler mHandler=new Handler(){
		public void handleMessage(Message msg) {
			if (msg.what==0) {
				try {
					// If a JSONException stops the loop midway, the rows already added stay, and
					// the adapter is still attached below.
					JSONArray categoryJsonArray = jsonObject.getJSONObject("data").getJSONArray("dishCategory");
					for (int i = 0; i < categoryJsonArray.length(); i++) {
						JSONObject categoryJsonObject = categoryJsonArray.getJSONObject(i);
						Map<String,Object> map1=new HashMap<String,Object>();
						map1.put("xiaofeifangshi", categoryJsonObject.get("zdName").toString());
						map1.put("state", categoryJsonObject.getInt("zdStatus"));
						map1.put("zdId", categoryJsonObject.getInt("zdId"));
						data1.add(map1);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				
				// The list has no adapter until this load message arrives, and each load message
				// attaches a fresh adapter over the shared data1.
				MyAdapter1 adapter1=new MyAdapter1(MendianFenleiActivity.this);
				listView.setAdapter(adapter1);
			} else if (msg.what==1) {
				try {
					if (jsonObject1.getString("data").equals("true")) {
						Toast.makeText(getApplicationContext(), "提交成功！", Toast.LENGTH_SHORT).show();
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
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_mendian_fenlei);
		initView();
		getInfo();
	}

	private void initView() {
		listView=(MyListView) findViewById(R.id.xiaofeifangshi_list);
		submitButton=(Button) findViewById(R.id.btn_submit);
		submitButton.setOnClickListener(this);
	}

	@Override
	public void onClick(View arg0) {
		switch (arg0.getId()) {
		case R.id.btn_submit:
			try {
				idList.clear();
				for (int i = 0; i < data1.size(); i++) {
					// The cast works because state is always stored as an Integer, from getInt on
					// load or from the 0/1 put by the click handler.
					if ((Integer) data1.get(i).get("state") == 1) {
						idList.add(String.valueOf(data1.get(i).get("zdId")));
					}
				}
				JSONObject param = new JSONObject();
				param.put("shopsId", LoginUser.getUserId());
				// List.toString gives "[3, 7]" for ids 3 and 7, so this sends "3, 7", with a space
				// after the comma; with nothing selected it sends an empty string.
				param.put("categoryType", idList.toString().replace("[", "").replace("]", ""));
				String url = "https://www.seller-service.example/service/hotelMangerController/dishMangerAttrSet";
				JsonObjectRequest jsRequest = new JsonObjectRequest(Request.Method.POST, url, param, new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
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
				MyApplication.queues.add(jsRequest);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			break;
		default:
			break;
		}
	}
	
	private void getInfo() {
		try {
			JSONObject jsObject = new JSONObject();
			jsObject.put("shopsId", LoginUser.getUserId());
			String url = "https://www.seller-service.example/service/hotelMangerController/dishMangerMsgInfo";
			// A non-null reply is stored in jsonObject and handled as message 0; errors are
			// ignored and leave the list empty.
			JsonObjectRequest jsonsRequest = new JsonObjectRequest(Request.Method.POST, url, jsObject, new Response.Listener<JSONObject>() {
				@Override
				public void onResponse(JSONObject response) {
					if (response!=null) {
						jsonObject = response;
						Message message=new Message();
						message.what=0;
						mHandler.sendMessage(message);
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
			if (convertView == null) {
				holder = new ViewHolder1();
				convertView = inflater.inflate(R.layout.item_xiaofeifangshi, null);			
				
				holder.xiaofeiTextView=(TextView) convertView.findViewById(R.id.xiaofeifangshi);
				holder.selectImageView=(ImageView) convertView.findViewById(R.id.select_img);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder1) convertView.getTag();
			}		
			
			final Map<String, Object> map = data1.get(position);
			holder.xiaofeiTextView.setText(map.get("xiaofeifangshi").toString());
			// The icon follows the stored state each time the row is bound, so recycled views show
			// the right selection.
			holder.selectImageView.setImageResource((Integer) map.get("state") == 1 ? R.drawable.xiaofeifangshi_select : R.drawable.xiaofeifangshi_unselect);
			
			// A final copy lets the click listener update the icon of the view bound to this
			// position.
			final ViewHolder1 holder1=holder;
			
			convertView.setOnClickListener(new View.OnClickListener() {						
				@Override
				public void onClick(View v) {
					Map<String, Object> map = data1.get(position);
					// The state is read once; because both checks test this local, a 0 becomes 1
					// without the second check flipping it back, and a value other than 0 or 1
					// leaves the row unchanged.
					int state=(Integer) map.get("state");
					
					if (state==0) {
						holder1.selectImageView.setImageDrawable(MyApplication.resources.getDrawable(R.drawable.xiaofeifangshi_select));
						map.put("state", 1);
					}
					
					if (state==1) {
						holder1.selectImageView.setImageDrawable(MyApplication.resources.getDrawable(R.drawable.xiaofeifangshi_unselect));
						map.put("state", 0);
					}
				}
			});						
			
			return convertView;
		}

	}

	public class ViewHolder1 {
		public TextView xiaofeiTextView;
		public ImageView selectImageView;
	}

	
}
