/*
 * Lists entries fetched for the logged-in shop as two-line rows: the first line is each entry's
 * "title", and the second comes from secondLine. The no-argument constructor sets the finance-plan
 * call and title. Subclasses pass their own call, which becomes the last part of the request path,
 * and their own title, and may override secondLine. onCreate sends the request at once, and
 * mHandler fills data and sets the adapter when the response arrives.
 */
package com.gallemex.yianyihuiseller.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Window;
import android.widget.ListView;
import android.widget.SimpleAdapter;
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
 * 金融方案：平台为商家提供的融资方案（名称和说明）；商家论坛以同样的列表列出帖子
 */
public class JinrongFanganActivity extends BaseActivity {
	/**
	 * Last path segment of the request URL, set by the constructor.
	 */
	private final String call;
	private final String title;
	private JSONObject jsonObject;

	private List<Map<String, Object>> data = new ArrayList<Map<String, Object>>();
	private ListView listView;

	public JinrongFanganActivity() {
		this("financePlanInfo", "金融方案");
	}

	/**
	 * Protected so subclasses can pick the call and title; Android creates activities through the
	 * public no-argument constructor.
	 */
	protected JinrongFanganActivity(String call, String title) {
		this.call = call;
		this.title = title;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_jinrong_fangan);
		((TextView) findViewById(R.id.title_text)).setText(title);
		listView = (ListView) findViewById(R.id.fangan_list);
		getInfo();
	}

	/** 每行的第二行字：方案的说明 */
	protected String secondLine(JSONObject object) throws JSONException {
		return object.getString("content");
	}

	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			if (msg.what == 0) {
				try {
					// Rows are built only when "flag" is "true"; otherwise the list stays empty.
					if (jsonObject.getString("flag").equals("true")) {
						JSONArray array = jsonObject.getJSONArray("data");
						for (int i = 0; i < array.length(); i++) {
							JSONObject object = array.getJSONObject(i);
							Map<String, Object> map = new HashMap<String, Object>();
							map.put("title", object.getString("title"));
							map.put("content", secondLine(object));
							data.add(map);
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				// Runs after the try even if parsing failed, so a failed parse shows the rows
				// built so far or an empty list.
				listView.setAdapter(new SimpleAdapter(JinrongFanganActivity.this, data, android.R.layout.simple_list_item_2,
						new String[] {"title", "content"}, new int[] {android.R.id.text1, android.R.id.text2}));
			}
		}
	};

	/**
	 * Posts {shopsId} to the path ending in call; with a network error or a null body no adapter
	 * is ever set.
	 */
	private void getInfo() {
		try {
			JSONObject object = new JSONObject();
			object.put("shopsId", LoginUser.getUserId());
			JsonObjectRequest jsonRequest = new JsonObjectRequest(Request.Method.POST, "https://www.shop.example/service/myMangerController/" + call, object,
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
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
}
