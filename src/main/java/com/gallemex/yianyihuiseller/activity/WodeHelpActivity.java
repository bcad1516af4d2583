/*
 * Shows the help center as a list of question groups, each with its own nested list of questions.
 * getInfo posts an empty JSON body to the help endpoint, and the Volley callback saves the reply
 * and signals mHandler. mHandler fills data1 with one map per group, holding its title and a list
 * of question/answer maps, then attaches MyAdapter1. For each group row, MyAdapter1 binds a fresh
 * MyAdapter2 to the row's child list. Tapping a question opens WodeHelpDetailActivity with that
 * question and its answer.
 */
package com.gallemex.yianyihuiseller.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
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
import com.gallemex.yianyihuiseller.view.MyListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WodeHelpActivity extends BaseActivity implements View.OnClickListener {
	private JSONObject jsonObject;

	/**
	 * One map per help group: "questionTitle" and "data", where "data" is the group's list of maps
	 * with "question" and "answer".
	 */
	private List<Map<String, Object>> data1 = new ArrayList<Map<String, Object>>();
	/**
	 * Holds whichever group's question list MyAdapter1 bound last. Each MyAdapter2 keeps its own
	 * reference.
	 */
	private List<Map<String, Object>> data2 = new ArrayList<Map<String, Object>>();
	private MyListView parentListView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_NO_TITLE);

		setContentView(R.layout.activity_wode_help);

		initView();
		// The list stays empty until the reply arrives. onErrorResponse does nothing, so a failed
		// request leaves it empty.
		getInfo();
	}

	private void initView() {
		parentListView = (MyListView) findViewById(R.id.help_list);
	}

	private Handler mHandler = new Handler() {
		// Runs on the main thread, so data1 and the list view change only here.
		public void handleMessage(Message msg) {
			if (msg.what == 0) {

				try {
					JSONArray array = jsonObject.getJSONArray("data");
					for (int i = 0; i < array.length(); i++) {
						JSONObject object = array.getJSONObject(i);
						Map<String, Object> map = new HashMap<String, Object>();
						map.put("questionTitle", object.getString("helptitle"));
						List<Map<String, Object>> data = new ArrayList<Map<String, Object>>();
						JSONArray detailArray = object.getJSONArray("detailMsg");
						// Each detailMsg entry reuses the helptitle key for the question text and
						// uses content for the answer.
						for (int j = 0; j < detailArray.length(); j++) {
							JSONObject detailObject = detailArray.getJSONObject(j);
							Map<String, Object> smap = new HashMap<String, Object>();
							smap.put("question", detailObject.getString("helptitle"));
							smap.put("answer", detailObject.getString("content"));
							data.add(smap);
						}
						map.put("data", data);
						data1.add(map);
					}

				} catch (JSONException e) {
					e.printStackTrace();
				}
				// Attached after the catch, so if parsing stops partway, the groups already added
				// are still shown.
				MyAdapter1 adapter1 = new MyAdapter1(WodeHelpActivity.this);
				parentListView.setAdapter(adapter1);
			}
		}
	};

	@Override
	public void onClick(View v) {

	}

	private void getInfo() {

		try {
			JSONObject object = new JSONObject();

			// The body is an empty object, so the endpoint is called with no parameters.
			JsonObjectRequest jsonRequest = new JsonObjectRequest(Request.Method.POST, "https://www.shop.example/service/myMangerController/helpCenterInfo", object,
					new Response.Listener<JSONObject>() {

						@Override
						public void onResponse(JSONObject response) {
							if (response != null) {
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
					}) {

			};

			MyApplication.queues.add(jsonRequest);

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public class MyAdapter1 extends BaseAdapter {

		private LayoutInflater inflater;

		public MyAdapter1(Context mContext) {
			inflater = LayoutInflater.from(mContext);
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
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder1 mHolder1;
			// A row is inflated, and its title and child list are cached in a ViewHolder1 tag,
			// only when convertView is null. Recycled rows reuse them.
			if (convertView == null) {

				convertView = inflater.inflate(R.layout.item_help, null);

				mHolder1 = new ViewHolder1();
				mHolder1.textView1 = (TextView) convertView.findViewById(R.id.question_title);
				mHolder1.childListView = (ListView) convertView.findViewById(R.id.help_detail_list);

				convertView.setTag(mHolder1);

			} else {

				mHolder1 = (ViewHolder1) convertView.getTag();

			}
			Map<String, Object> map = data1.get(position);
			String questionTitle = map.get("questionTitle").toString();
			mHolder1.textView1.setText(questionTitle);
			data2 = (List<Map<String, Object>>) map.get("data");
			// A new MyAdapter2 is bound on every call, so a recycled row's child list shows the
			// current group's questions, not the previous group's.
			MyAdapter2 adapter2 = new MyAdapter2(WodeHelpActivity.this, data2);
			mHolder1.childListView.setAdapter(adapter2);

			return convertView;
		}
	}

	public class MyAdapter2 extends BaseAdapter {

		private LayoutInflater inflater;
		private List<Map<String, Object>> data;

		public MyAdapter2(Context mContext, List<Map<String, Object>> data) {
			inflater = LayoutInflater.from(mContext);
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
			ViewHolder2 mHolder2;
			if (convertView == null) {

				convertView = inflater.inflate(R.layout.item_help_detail, null);

				mHolder2 = new ViewHolder2();
				mHolder2.textView1 = (TextView) convertView.findViewById(R.id.question);

				convertView.setTag(mHolder2);

			} else {

				mHolder2 = (ViewHolder2) convertView.getTag();

			}
			Map<String, Object> map = data.get(position);
			mHolder2.textView1.setText(map.get("question").toString());

			// position is final, so the listener looks up the question of its own row. The answer
			// text travels in the intent rather than being fetched again.
			convertView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Map<String, Object> map = data.get(position);
					Intent intent = new Intent(getApplicationContext(), WodeHelpDetailActivity.class);
					intent.putExtra("question", map.get("question").toString());
					intent.putExtra("answer", map.get("answer").toString());
					startActivity(intent);
				}
			});

			return convertView;
		}
	}

	public class ViewHolder1 {
		public TextView textView1;
		public ListView childListView;
	}

	public class ViewHolder2 {
		public TextView textView1;
	}
}
