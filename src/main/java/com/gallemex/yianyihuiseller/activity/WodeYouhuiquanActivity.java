/*
 * Lists the signed-in shop's coupons from one POST. With flag "1" it sends the order price, marks
 * the coupon whose id equals the isdid extra as already chosen, and a tap returns that coupon's
 * money and id. In any other mode, tapping a row does nothing. onCreate sets a default result with
 * money 0, so leaving without a choice still returns RESULT_OK.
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
import android.widget.Toast;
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
 * 我的优惠券：flag 为 "1" 时从确认订单进入，列出订单金额 price 可用的优惠券，点选一张后
 * 把 money 和 id 带回（未选时 money 为 0）
 */
public class WodeYouhuiquanActivity extends BaseActivity {

	private ListView youhuiquanListView;
	private TextView nocontentTextView;
	private List<Map<String, Object>> data1 = new ArrayList<Map<String, Object>>();
	private MyAdapter1 adapter1;
	private JSONObject jsonObject;
	private String flag;
	/**
	 * Sent only when flag is "1"; defaults to 0.
	 */
	private double price;
	/**
	 * -1 when the extra is missing; each row's id is compared with it to add the chosen marker.
	 */
	private long isdid;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_wode_youhuiquan);
		flag = getIntent().getStringExtra("flag");
		price = getIntent().getDoubleExtra("price", 0);
		isdid = getIntent().getLongExtra("isdid", -1);
		Intent intent = new Intent();
		// This int 0 result stays in place unless a row click replaces it with a chosen coupon.
		intent.putExtra("money", 0);
		setResult(RESULT_OK, intent);
		youhuiquanListView = (ListView) findViewById(R.id.youhuiquan_list);
		nocontentTextView = (TextView) findViewById(R.id.nocontent_text);
		adapter1 = new MyAdapter1(this);
		// The adapter is attached while data1 is empty; the handler later fills data1 and calls
		// notifyDataSetChanged.
		youhuiquanListView.setAdapter(adapter1);
		getInfo();
	}

	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 0) {
				try {
					// A false flag only shows the result text, and the list and empty view stay
					// unchanged.
					if (jsonObject.getString("flag").equals("true")) {
						JSONArray jsonArray = jsonObject.getJSONArray("data");
						for (int i = 0; i < jsonArray.length(); i++) {
							JSONObject object = jsonArray.getJSONObject(i);
							Map<String, Object> map = new HashMap<String, Object>();
							map.put("id", object.getLong("isdid"));
							// money is read as an int, so a row shows, for example, "￥5".
							map.put("money", object.getInt("money"));
							map.put("name", object.getString("name"));
							map.put("endtime", object.getString("endtime"));
							data1.add(map);
						}
						adapter1.notifyDataSetChanged();
						// The empty text appears only after a successful reply with no coupons.
						nocontentTextView.setVisibility(data1.size() == 0 ? View.VISIBLE : View.GONE);
					} else {
						Toast.makeText(WodeYouhuiquanActivity.this, jsonObject.getString("result"), Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
	};

	private void getInfo() {
		try {
			JSONObject object = new JSONObject();
			object.put("shopsId", LoginUser.getUserId());
			if ("1".equals(flag)) {
				// The price is sent as a string, for example 88.5 as "88.5".
				object.put("price", String.valueOf(price));
			}
			JsonObjectRequest jsonRequest = new JsonObjectRequest(Request.Method.POST,
					"https://www.shop-service.example/yayhservice/myMangerController/myCouponInfo", object,
					new Response.Listener<JSONObject>() {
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
				convertView = inflater.inflate(R.layout.item_youhuiquan, null);
				holder.money = (TextView) convertView.findViewById(R.id.money);
				holder.name = (TextView) convertView.findViewById(R.id.name);
				holder.endtime = (TextView) convertView.findViewById(R.id.endtime);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder1) convertView.getTag();
			}
			final Map<String, Object> map = data1.get(position);
			holder.money.setText("￥" + map.get("money"));
			// The cast unboxes the Long, so the ids are compared by value against the long isdid.
			holder.name.setText(map.get("name") + ((Long) map.get("id") == isdid ? "（已选）" : ""));
			holder.endtime.setText("有效期至" + map.get("endtime"));
			// The listener is set again on every call, so a recycled row returns the coupon it
			// currently shows.
			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if ("1".equals(flag)) {
						Intent intent = new Intent();
						// money is returned as an int extra and id as a long extra, replacing the
						// default result from onCreate.
						intent.putExtra("money", (Integer) map.get("money"));
						intent.putExtra("id", (Long) map.get("id"));
						setResult(RESULT_OK, intent);
						finish();
					}
				}
			});
			return convertView;
		}
	}

	public class ViewHolder1 {
		public TextView money;
		public TextView name;
		public TextView endtime;
	}
}
