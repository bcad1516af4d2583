/*
 * Shows and edits three on/off consumption options for a shop: ordering, takeout and group buying.
 * getInfo posts the user id, and mHandler's code 0 branch copies the three flags and dietid into
 * fields, builds one row map per flag in data1 and attaches MyAdapter1. Tapping a row flips that
 * map's state between 0 and 1. Submit reads data1 back by position and posts the flags with
 * dietid, and code 1 closes the screen when the reply's data is "true".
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

import com.android.volley.Request.Method;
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

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 门店-消费方式页面
 */
public class MendianXiaofeiActivity extends BaseActivity implements View.OnClickListener{
	/**
	 * Each row map has "xiaofeifangshi" for the label and "state" for an Integer 0 or 1; the
	 * adapter writes it, and onClick reads order, takeout and group buy from indexes 0, 1 and 2.
	 */
	private List<Map<String,Object>> data1=new ArrayList<Map<String,Object>>();
	private MyListView listView;
	private JSONObject jsonObject;//用于存储json数据
	private JSONObject jsonObject1;//用于存储json数据
	private Button submitButton;
	/**
	 * These start at 0 and keep their earlier value when parsing stops, since rows are built even
	 * after a JSONException.
	 */
	int hasorder;
	int hastakeout;
	int hasgroupbuy;
	private Long dietId;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_mendian_xiaofeifangshi);
		initView();
		getInfo();
	}
	
	/**
	 * 初始化控件
	 */
	private void initView(){
		listView=(MyListView) findViewById(R.id.xiaofeifangshi_list);
		submitButton=(Button) findViewById(R.id.btn_submit);
		submitButton.setOnClickListener(this);
	}
	
	/**
	 * 显示门店的消费方式，处理提交结果
	 */
	private Handler mHandler=new Handler(){
		@Override
		public void handleMessage(Message msg) {
			if(msg.what==0){
				try {
					// Expects data to hold integer hasorder, hastakeout and hasgroupbuy plus
					// dietid; a missing key stops parsing there and leaves the later fields as
					// they were.
					JSONObject dataJsonObject=jsonObject.getJSONObject("data");
					hasorder=dataJsonObject.getInt("hasorder");
					hastakeout=dataJsonObject.getInt("hastakeout");
					hasgroupbuy=dataJsonObject.getInt("hasgroupbuy");
					dietId=dataJsonObject.getLong("dietid");
				} catch (JSONException e) {
					e.printStackTrace();
				}
				
				// Each code 0 message appends three rows; getInfo runs once per onCreate, so one
				// load gives three rows.
				Map<String, Object> item=new HashMap<String, Object>();
				item.put("xiaofeifangshi", "是否可点菜");
				item.put("state", hasorder);
				data1.add(item);
				
				Map<String, Object> item1=new HashMap<String, Object>();
				item1.put("xiaofeifangshi", "是否可外卖");
				item1.put("state", hastakeout);
				data1.add(item1);
				
				Map<String, Object> item2=new HashMap<String, Object>();
				item2.put("xiaofeifangshi", "是否有团购");
				item2.put("state", hasgroupbuy);
				data1.add(item2);
				
				// Toggles change the maps in place and set the image directly, so the list needs
				// no refresh after a tap.
				MyAdapter1 adapter=new MyAdapter1(MendianXiaofeiActivity.this);
				listView.setAdapter(adapter);
			}else if(msg.what==1){
				try {
					String dataString=jsonObject1.getString("data");
					System.out.println("jsonObject1----->"+jsonObject1);
					if(dataString.equals("true")){
						Toast.makeText(getApplicationContext(), "提交成功！", Toast.LENGTH_SHORT).show();
						MendianXiaofeiActivity.this.finish();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
	};
	
	/**
	 * 自定义适配器
	 */
	public class MyAdapter1 extends BaseAdapter{
		private LayoutInflater inflater;
		
		public MyAdapter1(Context context){
			inflater=LayoutInflater.from(context);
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
			// Views are found once per inflated row and cached in the tag, so a recycled row skips
			// findViewById.
			final ViewHolder1 holder;
			if (convertView == null) {
				holder = new ViewHolder1();
				convertView = inflater.inflate(R.layout.item_xiaofeifangshi, null);
				holder.xiaofeiTextView = (TextView) convertView.findViewById(R.id.xiaofeifangshi);
				holder.selectImageView=(ImageView) convertView.findViewById(R.id.select_img);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder1) convertView.getTag();
			}
			
			final Map<String, Object> data=data1.get(position);
			
			// The image is drawn from the map rather than the holder, so a recycled row shows the
			// state of its new position.
			int state=(Integer) data.get("state");
			if(state==1){
				holder.selectImageView.setImageResource(R.drawable.xiaofeifangshi_select);
			}else if(state==0){
				holder.selectImageView.setImageResource(R.drawable.xiaofeifangshi_unselect);
			}
			holder.xiaofeiTextView.setText(data.get("xiaofeifangshi").toString());
			
			// The listener is set again on every bind, so it always refers to the current position
			// and holder.
			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Map<String, Object> data=data1.get(position);
					// State is read once before either check, so a row at 0 becomes 1, and the
					// second test, still seeing 0, does not flip it back.
					int state=(Integer) data.get("state");
					if(state==0){
						holder.selectImageView.setImageDrawable((MyApplication.resources.getDrawable(R.drawable.xiaofeifangshi_select)));
						data.put("state", 1);
					}
					if(state==1){
						holder.selectImageView.setImageDrawable((MyApplication.resources.getDrawable(R.drawable.xiaofeifangshi_unselect)));
						data.put("state", 0);
					}
				}
			});
			
			return convertView;
		}
	}

	public class ViewHolder1{//自定义ViewHolder_
		public TextView xiaofeiTextView;//消费方式
		public ImageView selectImageView;//选择
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.btn_submit:
				// Until code 0 has built the rows, data1 is empty and get(0) to get(2) would
				// throw, so submit does nothing.
				if (data1.isEmpty()) break;//消费方式尚未加载
				try {
					JSONObject params=new JSONObject();//通过json类组织好http请求参数
					params.put("shopsid", LoginUser.getUserId());
					// Values come from the maps, so they include any taps made since loading; a
					// row toggled from 0 sends 1.
					params.put("hasorder",((Integer) data1.get(0).get("state")).intValue());
					params.put("hastakeout",((Integer) data1.get(1).get("state")).intValue());
					params.put("hasgroupbuy",((Integer) data1.get(2).get("state")).intValue());
					// dietId is null when the info reply lacked it, and JSONObject.put then leaves
					// the key out.
					params.put("dietid",dietId);
					JsonObjectRequest request_new=new JsonObjectRequest(Method.POST, "https://www.shop-backend.example/yayhservice/hotelMangerController/dishMangerMsgSet", params, new Response.Listener<JSONObject>() {

						@Override
						public void onResponse(JSONObject response) {
							if(null!=response){
								jsonObject1=response;
								Message message1=new Message();
								message1.what=1;
								mHandler.sendMessage(message1);
							}
						}
					}, new Response.ErrorListener() {

						// Errors are ignored, so the screen stays open with no message.
						@Override
						public void onErrorResponse(VolleyError error) {
						}
						
					}){};
					MyApplication.queues.add(request_new);
					
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;
	} 
}
	/**
	 * Sends the user id under "shopsId", while the save uses "shopsid"; only a non-null reply
	 * reaches mHandler as code 0.
	 */
	private void getInfo(){
		try {
			JSONObject params=new JSONObject();
			params.put("shopsId", LoginUser.getUserId());
			JsonObjectRequest request=new JsonObjectRequest(Method.POST, "https://www.shop-backend.example/yayhservice/hotelMangerController/dishMangerMsgInfo", params, new Response.Listener<JSONObject>() {

				@Override
				public void onResponse(JSONObject response) {
					if(null!=response){
						jsonObject=response;
						Message message=new Message();
						message.what=0;
						mHandler.sendMessage(message);
					}
				}
				
			}, new Response.ErrorListener() {
				
				@Override
				public void onErrorResponse(VolleyError volleyError) {
					
				}
			}){};
			MyApplication.queues.add(request);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
}
