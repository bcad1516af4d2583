/*
 * Loads a shop's send fee, box fee and list of price-reduction rows from the server, lets the user
 * edit them, and posts the result back. getInfo's reply reaches mHandler as message 0, which fills
 * both fee fields and appends rows to data1 for MyAdapter1 to show. Edits in the row fields are
 * written into the data1 maps when a field loses focus, and deletePosition tells a focus loss
 * caused by a delete apart from a plain edit. On submit, data1 and the two fields are turned into
 * JSON and posted. A reply of "true" arrives as message 1 and closes the screen.
 */
package com.gallemex.yianyihuiseller.activity;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.gallemex.yianyihuiseller.MyApplication;
import com.gallemex.yianyihuiseller.R;
import com.gallemex.yianyihuiseller.base.BaseActivity;
import com.gallemex.yianyihuiseller.base.LoginUser;
import com.gallemex.yianyihuiseller.util.KeyBoardUtil;
import com.gallemex.yianyihuiseller.view.EdittextUtil;
import com.gallemex.yianyihuiseller.view.MyListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 费用设置
 * 
 */
public class MendianFeiyongActivity extends BaseActivity implements View.OnClickListener {

	private View addView;
	private MyListView listView;
	/**
	 * Each row is a map holding "man" (filled from achieveprize) and "minus" (filled from
	 * reduceprize); loaded rows hold Doubles, added rows start as empty strings, and both the
	 * adapter and submit read them through toString.
	 */
	private List<Map<String,Object>> data1=new ArrayList<Map<String,Object>>();	
	private MyAdapter1 adapter1;
	private EditText sendEditText,boxEditText;
	private Button saveButton;
	/**
	 * Is 1 only while both fee fields are non-empty, as the two text watchers set it; submit does
	 * nothing while it is 0.
	 */
	private int buttonFlag=0;
	/**
	 * jsonObject holds the latest load reply and jsonObject1 the latest save reply; each is set in
	 * a Volley callback just before the matching message is sent, and mHandler reads it.
	 */
	private JSONObject jsonObject,jsonObject1;
	/**
	 * Index of the row removed by the last delete tap, or -1; the next focus loss in any row field
	 * reads it and then resets it to -1.
	 */
	private int deletePosition=-1;
	/**
	 * Temporaries for the discount currently being parsed in the load handler; after the loop they
	 * hold the last row's values.
	 */
	Double achieveprize,reduceprize;
	
	/**
	 * Rows are appended to data1 without clearing it, so each load message adds its discounts
	 * after any rows already present.
	 */
	private Handler mHandler=new Handler(){
		public void handleMessage(Message msg) {
			if (msg.what==0) {
				try {
					JSONObject object1=jsonObject.getJSONObject("data");
					String mealamount=object1.getString("mealamount");
					String sendamount=object1.getString("sendamount");
					
					// Setting the text fires the watchers, so a reply with both fees filled turns
					// the save button red and enables submit.
					sendEditText.setText(sendamount);
					boxEditText.setText(mealamount);
					
					JSONArray disArray=object1.getJSONArray("takeOutDis");					
					for (int i = 0; i < disArray.length(); i++) {
						JSONObject object3=disArray.getJSONObject(i);						
						achieveprize=object3.getDouble("achieveprize");
						reduceprize=object3.getDouble("reduceprize");
						
						Map<String,Object> map1=new HashMap<String,Object>();
						map1.put("man", achieveprize);
						map1.put("minus", reduceprize);
						
						data1.add(map1);
					}
					
					adapter1.notifyDataSetChanged();
					
				} catch (JSONException e) {					
					e.printStackTrace();
				}
			}			
			
			if (msg.what==1) {
				try {
					// Only a data value of exactly "true" shows the toast and closes the screen;
					// any other reply leaves the form open with no message.
					if (jsonObject1.getString("data").equals("true")) {
						Toast.makeText(getApplicationContext(), "保存成功！", Toast.LENGTH_LONG).show();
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
		setContentView(R.layout.activity_mendian_feiyongset);
		// initView must run before getInfo, because the load handler writes into the fields and
		// adapter that initView creates.
		initView();
		getInfo();
	}

	private void initView() {
		addView = findViewById(R.id.add);
		addView.setOnClickListener(this);
		
		saveButton=(Button) findViewById(R.id.btn_submit);
		saveButton.setOnClickListener(this);
		
		listView=(MyListView) findViewById(R.id.youhui_list);
		sendEditText=(EditText) findViewById(R.id.send_fee);
		boxEditText=(EditText) findViewById(R.id.box_fee);
		
		EdittextUtil.priceFormat(sendEditText);
		EdittextUtil.priceFormat(boxEditText);
		
		EdittextUtil.enterHidden(this, sendEditText);
		EdittextUtil.enterHidden(this, boxEditText);
		
		adapter1=new MyAdapter1(this);
		listView.setAdapter(adapter1);
		
		sendEditText.addTextChangedListener(new TextWatcher() {					
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {}					
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}					
			@Override
			public void afterTextChanged(Editable s) {
				// Both watchers apply the same test, each from its own side, so the flag stays
				// correct whichever field changed; for example, clearing the box fee turns the
				// button grey even with a send fee entered.
				if (!s.toString().equals("") &&  !boxEditText.getText().toString().equals("")) {
					buttonFlag=1;
					saveButton.setBackgroundResource(R.drawable.btn_background_red);
				}else{
					buttonFlag=0;
					saveButton.setBackgroundResource(R.drawable.btn_background_grey);
				}
			}
		});
		
		boxEditText.addTextChangedListener(new TextWatcher() {					
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {}					
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}					
			@Override
			public void afterTextChanged(Editable s) {
				if (!s.toString().equals("") &&  !sendEditText.getText().toString().equals("")) {
					buttonFlag=1;
					saveButton.setBackgroundResource(R.drawable.btn_background_red);
				}else{
					buttonFlag=0;
					saveButton.setBackgroundResource(R.drawable.btn_background_grey);
				}
			}
		});
		
	}

	@Override
	public void onClick(View arg0) {
		switch (arg0.getId()) {
		case R.id.add:
			// A row left blank makes Double.parseDouble fail at submit, so the
			// NumberFormatException branch shows the fill-in message and nothing is sent.
			Map<String, Object> map1 = new HashMap<String, Object>();
			map1.put("man", "");
			map1.put("minus", "");
			data1.add(map1);
			adapter1.notifyDataSetChanged();
			break;

		case R.id.btn_submit:
			if (buttonFlag==1) {
				// 保存正在编辑的输入框，其值在失去焦点时写入
				if (getCurrentFocus() != null) getCurrentFocus().clearFocus();
				try {
					JSONObject rootJsonObject = new JSONObject();
					rootJsonObject.put("shopsId", LoginUser.getUserId());
					rootJsonObject.put("sendamount", sendEditText.getText().toString());
					rootJsonObject.put("mealamount", boxEditText.getText().toString());
					
					JSONArray array=new JSONArray();
					
					for (int i = 0; i < data1.size(); i++) {
						JSONObject object1=new JSONObject();
						Map<String, Object> map = data1.get(i);
						// Values are parsed back to numbers, so a loaded 20.0 shown as "20.0" is
						// sent as 20.0; a blank or non-numeric cell anywhere aborts the whole
						// request.
						object1.put("achieveprize", Double.parseDouble(map.get("man").toString()));
						object1.put("reduceprize", Double.parseDouble(map.get("minus").toString()));
						array.put(object1);
					}
					
					rootJsonObject.put("takeOutDis", array);
					
					JsonObjectRequest myRequest = new JsonObjectRequest(
							Request.Method.POST,
							"https://www.service.example/yayhservice/hotelMangerController/costSetInfo",
							rootJsonObject, new Response.Listener<JSONObject>() {
								@Override
								public void onResponse(JSONObject response) {
									if (response != null) {
										jsonObject1=response;
										Message message = new Message();
										message.what = 1;
										mHandler.sendMessage(message);
									}
								}
							}, new Response.ErrorListener() {
								// Errors are ignored, so a failed save leaves the screen as it was
								// with no message.
								@Override
								public void onErrorResponse(VolleyError error) {}
							}) {
					};
					MyApplication.queues.add(myRequest);
				} catch (JSONException e) {					
					e.printStackTrace();
				} catch (NumberFormatException e) {
					Toast.makeText(getApplicationContext(), getResources().getString(R.string.msg_input_allinfo), Toast.LENGTH_SHORT).show();
				}
			}
			break;
		}
	}

	/**
	 * Posts the shop id and passes a non-null reply to mHandler as message 0, which supplies the
	 * loaded fees and discount rows.
	 */
	private void getInfo() {
		try {
			JSONObject rootJsonObject = new JSONObject();
			rootJsonObject.put("shopsId", LoginUser.getUserId());
			
			JsonObjectRequest myRequest = new JsonObjectRequest(
					Request.Method.POST,
					"https://www.service.example/yayhservice/hotelMangerController/getCostListInfo",
					rootJsonObject, new Response.Listener<JSONObject>() {
						@Override
						public void onResponse(JSONObject response) {
							if (response != null) {
								jsonObject=response;
								Message message = new Message();
								message.what = 0;
								mHandler.sendMessage(message);
							}
						}
					}, new Response.ErrorListener() {
						@Override
						public void onErrorResponse(VolleyError error) {}
					}) {
			};
			MyApplication.queues.add(myRequest);
		} catch (JSONException e) {					
			e.printStackTrace();
		}
	}
	
	/**
	 * On each touch-down the soft keyboard is hidden when KeyBoardUtil decides the touch left the
	 * focused view, and the event is then dispatched normally.
	 */
	public boolean dispatchTouchEvent(MotionEvent ev) {
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			View v = getCurrentFocus();
			if (KeyBoardUtil.isShouldHideInput(v, ev)) {

				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				if (imm != null) {
					imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
				}
			}
			return super.dispatchTouchEvent(ev);
		}
		// 必不可少，否则所有的组件都不会有TouchEvent了
		if (getWindow().superDispatchTouchEvent(ev)) {
			return true;
		}
		return onTouchEvent(ev);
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
			// The id is the position, so ids of later rows shift after a delete.
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder1 holder;
			if (convertView == null) {
				holder = new ViewHolder1();
				convertView = inflater.inflate(R.layout.item_feiyongset, null);			
				
				holder.manEditText=(EditText) convertView.findViewById(R.id.man_fee);
				holder.minusEditText=(EditText) convertView.findViewById(R.id.minus_fee);
				holder.deleteImageView=(ImageView) convertView.findViewById(R.id.delete);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder1) convertView.getTag();
			}
			
			EdittextUtil.priceFormat(holder.manEditText);
			EdittextUtil.priceFormat(holder.minusEditText);
			
			EdittextUtil.enterHidden(MendianFeiyongActivity.this, holder.manEditText);
			EdittextUtil.enterHidden(MendianFeiyongActivity.this, holder.minusEditText);
			
			// The map is captured when the row is bound, and each field's focus listener writes
			// the field's text into that map when focus changes.
			final Map<String, Object> map = data1.get(position);
			holder.manEditText.setText(map.get("man").toString());
			holder.minusEditText.setText(map.get("minus").toString());
			
			//失去焦点保存b编辑后的值
			holder.manEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {				
				@Override
				public void onFocusChange(View v, boolean hasFocus) {
					
					// After a delete, only rows at or before the deleted index keep their text;
					// for example, with deletePosition 1 a field in row 0 writes (1>=0) while row
					// 2 skips (1>=2 is false).
					if (deletePosition==-1) {
						map.put("man",((EditText)v).getText().toString());
					}else if (deletePosition>=position) {
						map.put("man",((EditText)v).getText().toString());					
					}
					
					deletePosition=-1;
				}
			});
					
			holder.minusEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {				
				@Override
				public void onFocusChange(View v, boolean hasFocus) {
					
					if (deletePosition==-1) {
						map.put("minus",((EditText)v).getText().toString());
					}else if (deletePosition>=position) {
						map.put("minus",((EditText)v).getText().toString());					
					}
					
					deletePosition=-1;
				}
			});
			
			holder.deleteImageView.setOnClickListener(new View.OnClickListener() {							
				@Override
				public void onClick(View v) {
					
					// The index is recorded before removal so the focus change that follows can
					// tell a delete from an edit; removing shifts each later row down, for example
					// old row 2 of three becomes row 1.
					deletePosition=position;
					data1.remove(position);
					adapter1.notifyDataSetChanged();
				}
			});			
			
			return convertView;
		}

	}

	public class ViewHolder1 {
		public EditText manEditText,minusEditText;
		public ImageView deleteImageView;
	}
}
