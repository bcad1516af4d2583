/*
 * Lists wallet records for the signed-in shop. The two-argument constructor fixes the record type
 * and the title, which subclasses use to narrow the list; the no-argument constructor shows all
 * types. onCreate sets the title and calls getInfo, which posts the request. mHandler turns the
 * reply into display maps with a formatted time and a signed amount, then sets a fresh adapter.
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

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * @description 钱包明细页面（收入、提现、支付、充值）；收益明细和提现记录只列其中一类
 */
public class WodeWalletDetailActivity extends BaseActivity {

	/** 记录类型 1：收入 2：提现 3：支付 4：充值；""为全部 */
	private final String recordType;
	/**
	 * Text placed in title_text by onCreate.
	 */
	private final String title;

	private ListView listView;
	private JSONObject jsonObject;
	private List<Map<String, Object>> data = new ArrayList<Map<String, Object>>();
	private SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	private DecimalFormat df = new DecimalFormat("0.00");

	/**
	 * The no-argument constructor lets the system create this screen directly; subclasses provide
	 * their own no-argument constructors that call the protected one.
	 */
	public WodeWalletDetailActivity() {
		this("", "钱包明细");
	}

	protected WodeWalletDetailActivity(String recordType, String title) {
		this.recordType = recordType;
		this.title = title;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_wode_wallet_detail);
		((TextView) findViewById(R.id.title_text)).setText(title);
		listView = (ListView) findViewById(R.id.wallet_detail_list);
		getInfo();
	}

	// 获取明细（全部记录，或一类记录）
	private void getInfo() {
		try {
			JSONObject jsonObjectSend = new JSONObject();
			jsonObjectSend.put("shopsId", LoginUser.getUserId());
			// An empty type leaves out the "type" key instead of sending an empty value.
			if (!recordType.equals("")) {
				jsonObjectSend.put("type", recordType);
			}
			// Only the first page of 20 is requested, with an empty dateTime.
			jsonObjectSend.put("pageNo", "0");
			jsonObjectSend.put("pageSize", "20");
			jsonObjectSend.put("dateTime", "");
			JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(
					Request.Method.POST,
					"https://www.shop-service.example/yayhservice/financeMangerController/myAccountDetailInfo", jsonObjectSend,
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
			MyApplication.queues.add(jsonObjectRequest);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 0) {
				try {
					// Records are read from data.list; a missing key ends parsing through the
					// catch below.
					JSONArray array = jsonObject.getJSONObject("data").getJSONArray("list");
					for (int i = 0; i < array.length(); i++) {
						JSONObject object = array.getJSONObject(i);
						Map<String, Object> map = new HashMap<String, Object>();
						map.put("remark", object.getString("remark"));
						// createtime is used as milliseconds since the epoch and shown as
						// yyyy-MM-dd HH:mm:ss.
						map.put("time", sdf.format(new Date(object.getLong("createtime"))));
						// 记录类型 1：收入 2：提现 3：支付 4：充值
						String type = object.getString("type");
						// Income (1) and recharge (4) get "+", and every other type gets "-"; for
						// example type "2" with money 50 becomes "-50.00".
						String sign = type.equals("1") || type.equals("4") ? "+" : "-";
						map.put("money", sign + df.format(object.getDouble("money")));
						data.add(map);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				// The adapter is set even if parsing stopped partway, so records parsed before the
				// exception are still shown.
				listView.setAdapter(new MyAdapter(WodeWalletDetailActivity.this));
			}
		}
	};

	public class MyAdapter extends BaseAdapter {

		private LayoutInflater inflater;

		public MyAdapter(Context mContext) {
			inflater = LayoutInflater.from(mContext);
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
		public View getView(int position, View convertView, ViewGroup parent) {
			// Recycled rows are reused, and their three text views are looked up again on each
			// call.
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.item_account_record, null);
			}
			Map<String, Object> map = data.get(position);
			((TextView) convertView.findViewById(R.id.record_remark)).setText(map.get("remark").toString());
			((TextView) convertView.findViewById(R.id.record_time)).setText(map.get("time").toString());
			((TextView) convertView.findViewById(R.id.record_money)).setText(map.get("money").toString());
			return convertView;
		}
	}
}
