/*
 * Shows the details of one purchase order. On creation it reads the order id from the launching
 * intent, posts it as tradeId to the purchaseOrderInfo endpoint through the shared Volley queue,
 * and stores the JSON reply in a field. The response listener then sends the handler a message
 * with what set to 0. The handler turns the order lines into maps in data1, fills the summary text
 * views, reads the recipient from local preferences and attaches the adapter that renders data1.
 * The handler needs jsonObject to be set first, because it reads that field without a null check.
 */
package com.gallemex.yianyihuiseller.activity;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.gallemex.yianyihuiseller.MyApplication;
import com.gallemex.yianyihuiseller.R;
import com.gallemex.yianyihuiseller.base.BaseActivity;
import com.gallemex.yianyihuiseller.base.ImageSuffix;
import com.gallemex.yianyihuiseller.util.StringUtil;
import com.gallemex.yianyihuiseller.util.ViewSizeUtil;
import com.gallemex.yianyihuiseller.view.BitmapFun;
import com.gallemex.yianyihuiseller.view.MyListView;
import com.example.android.bitmapfun.util.ImageFetcher;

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
 * 我的 订单详情
 */
public class WodeDingdanDetailActivity extends BaseActivity implements
		View.OnClickListener {
	private MyListView dingdanListView;
	/**
	 * One map per order line, with keys name, imgurl, num, price, unit, guige and sumprice. The
	 * handler fills it and the adapter reads it by position.
	 */
	private List<Map<String, Object>> data1 = new ArrayList<Map<String, Object>>();
	private MyAdapter1 adapter1;

	private String id;

	private TextView dingdanState, dingdanNum, sumFee, yunfei, youhui,
			dingdanMoney, shouhuoName, shouhuoAddress, payType, xiadanTime,
			arriveTime;

	private JSONObject jsonObject;

	private ImageFetcher mImageFetcher;

	/**
	 * Always two decimals, so 37.5 is shown as "37.50".
	 */
	private DecimalFormat df = new DecimalFormat("0.00");
	private SimpleDateFormat sdf = new SimpleDateFormat(
			"yyyy-MM-dd HH:mm:ss");
	private SimpleDateFormat sdf1 = new SimpleDateFormat(
			"yyyy-MM-dd");

	/**
	 * Indexed by orderstatus minus one: status 1 shows the first entry and 5 shows the last.
	 */
	private String[] stateArr = { "等待配送", "配送中", "已送达（待支付）", "已取消", "已支付" };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before setContentView or the window feature request fails.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_wode_dingdandetail);
		initView();
		// initView must run first so that id is set before getInfo puts it in the request body.
		getInfo();
	}

	private void initView() {
		id = getIntent().getStringExtra("id");

		mImageFetcher = BitmapFun.getImageFetcher(this,
				getSupportFragmentManager());

		dingdanListView = (MyListView) findViewById(R.id.dingdan_list);
		dingdanState = (TextView) findViewById(R.id.dingdan_state);
		dingdanNum = (TextView) findViewById(R.id.dingdan_num);
		sumFee = (TextView) findViewById(R.id.sum_fee);
		yunfei = (TextView) findViewById(R.id.yunfei);
		youhui = (TextView) findViewById(R.id.youhui);
		dingdanMoney = (TextView) findViewById(R.id.dingdan_money);
		shouhuoName = (TextView) findViewById(R.id.shouhuo_name);
		shouhuoAddress = (TextView) findViewById(R.id.shouhuo_address);
		payType = (TextView) findViewById(R.id.pay_type);
		xiadanTime = (TextView) findViewById(R.id.xiadan_time);
		arriveTime = (TextView) findViewById(R.id.arrive_time);

		// A fixed label; the response never changes it.
		payType.setText("货到付款");
	}

	@Override
	public void onClick(View v) {
	}

	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 0) {
				try {
					JSONObject sJSONObject = jsonObject.getJSONObject("data");
					double goodsSumPrice = 0;
					JSONArray jsonArray = sJSONObject
							.getJSONArray("orderPurchases");
					int size = jsonArray.length();
					for (int i = 0; i < size; i++) {
						JSONObject object = jsonArray.getJSONObject(i);
						JSONObject object2 = object.getJSONObject("goodsMsg");
						JSONObject object3 = object2
								.getJSONObject("goodsSpec");
						Map<String, Object> map = new HashMap<String, Object>();
						map.put("name", object.getString("goodsname"));
						try {
							// Prefers mainImgs.imgurl. On any failure it falls back to the
							// top-level imgurl, where optString gives an empty string if that key
							// is absent, and the adapter then shows the not-found drawable.
							map.put("imgurl",object.getJSONObject("mainImgs").getString("imgurl"));
						} catch (Exception e) {
							map.put("imgurl",object.optString("imgurl"));
							e.printStackTrace();
						}
						int count = object.getInt("goodscount");
						Double price = object2.getDouble("goodsprize");
						// Worked example: a price of 12.5 and a count of 3 give 37.5, which is
						// stored as "37.50".
						Double sumPrice = price * count;
						map.put("num", "x" + count);
						map.put("price", price);
						map.put("unit", "/");
						map.put("guige", object3.getString("specname"));
						map.put("sumprice", df.format(sumPrice));
						// Adds up the unrounded line totals; only the final sum is formatted, for
						// sumFee.
						goodsSumPrice += sumPrice;

						data1.add(map);
					}
					int orderstatus = sJSONObject.getInt("orderstatus");
					double totalprice = sJSONObject.getDouble("totalprice");
					double totalfreight = sJSONObject.getDouble("totalfreight");
					double ticketamount = sJSONObject.getDouble("ticketamount");

					// Both timestamps are read as epoch milliseconds, as Date(long) expects.
					long createtime = sJSONObject.getLong("createtime");
					long deliverytime = sJSONObject.getLong("deliverydate");

					Date createdate = new Date(createtime);
					Date deliverydate = new Date(deliverytime);

					// orderstatus starts at 1
					if (orderstatus >= 1 && orderstatus <= stateArr.length) {
						dingdanState.setText(stateArr[orderstatus - 1]);
					}
					dingdanNum.setText(id + "");
					sumFee.setText(df.format(goodsSumPrice));
					// These use plain double concatenation rather than df, so a freight of 5 shows
					// "5.0".
					yunfei.setText(totalfreight + "");
					youhui.setText(ticketamount + "");
					dingdanMoney.setText(totalprice + "");
					xiadanTime.setText(sdf.format(createdate));
					arriveTime.setText(sdf1.format(deliverydate));
				} catch (JSONException e) {
					e.printStackTrace();
				}

				// The recipient comes from the "test" preferences, not from the response, and is
				// blank when a key is missing.
				SharedPreferences sp = getSharedPreferences("test",
						MODE_PRIVATE);
				shouhuoName.setText(sp.getString("linkman", ""));
				shouhuoAddress.setText(sp.getString("address", ""));

				// Built only after data1 is filled, so the list shows the parsed rows.
				adapter1 = new MyAdapter1(WodeDingdanDetailActivity.this);
				dingdanListView.setAdapter(adapter1);
			}
		}
	};

	public class MyAdapter1 extends BaseAdapter {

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
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder1 holder1;
			// A new row gets its views looked up once and cached in the tag; a recycled row reuses
			// that holder.
			if (convertView == null) {
				holder1 = new ViewHolder1();
				convertView = inflater.inflate(R.layout.item_dingdan_detail,
						null);
				holder1.name = (TextView) convertView.findViewById(R.id.name);
				holder1.num = (TextView) convertView.findViewById(R.id.num);
				holder1.price = (TextView) convertView.findViewById(R.id.price);
				holder1.unit = (TextView) convertView.findViewById(R.id.unit);
				holder1.guige = (TextView) convertView.findViewById(R.id.guige);
				holder1.sumprice = (TextView) convertView
						.findViewById(R.id.sum_price);
				holder1.img = (ImageView) convertView.findViewById(R.id.img);// img

				convertView.setTag(holder1);
			} else {
				holder1 = (ViewHolder1) convertView.getTag();
			}
			// Runs on every bind, for new rows and recycled ones alike.
			ViewSizeUtil.changeSize(holder1.img, 6);

			Map<String, Object> map = data1.get(position);
			holder1.name.setText(map.get("name").toString());
			holder1.num.setText(map.get("num").toString());
			// The price is the raw Double, so 12.5 shows "12.5" while sumprice shows two decimals.
			holder1.price.setText(map.get("price").toString());
			holder1.unit.setText(map.get("unit").toString());
			holder1.guige.setText(map.get("guige").toString());
			holder1.sumprice.setText(map.get("sumprice").toString());

			String imgurl = map.get("imgurl").toString();
			// An empty url shows a placeholder. A url that StringUtil.isQiniuImg accepts gets
			// ImageSuffix.peisongDetailImg appended. Any other url loads as it is.
			if (imgurl.equals("")) {
				holder1.img.setImageResource(R.drawable.ic_pic_notfound);
			} else if (StringUtil.isQiniuImg(imgurl)){
				mImageFetcher.loadImage(imgurl+ImageSuffix.peisongDetailImg,
						holder1.img);
			}else{
				mImageFetcher.loadImage(imgurl,
						holder1.img);
			}
			return convertView;
		}

	}

	public class ViewHolder1 {
		public TextView name, num, price, unit, guige, sumprice;
		public ImageView img;
	}

	private void getInfo() {
		JSONObject js = new JSONObject();
		try {
			js.put("tradeId", id);

			JsonObjectRequest jsonRequest = new JsonObjectRequest(
					Request.Method.POST,
					"https://www.shop.example/yayhservice/myMangerController/purchaseOrderInfo",
					js,
					new Response.Listener<JSONObject>() {

						@Override
						public void onResponse(JSONObject response) {
							// A null response is ignored, leaving the screen unfilled.
							if (response != null){
								// Stored before the message is sent so that the handler finds it.
								jsonObject = response;
								Message message = new Message();
								message.what = 0;
								// Hands the parsing and view updates to mHandler rather than doing
								// them in the listener.
								mHandler.sendMessage(message);
							}
						}
					}, new Response.ErrorListener() {

						@Override
						public void onErrorResponse(VolleyError error) {
						}
					}) {
			};
			// Goes on the queue held by MyApplication; the request starts asynchronously, so the
			// data appears later through the listener.
			MyApplication.queues.add(jsonRequest);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

}
