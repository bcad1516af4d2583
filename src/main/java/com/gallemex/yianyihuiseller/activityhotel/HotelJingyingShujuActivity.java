/*
 * Loads a shop's trading statistics with one Volley POST keyed by the logged-in user id and fills
 * a summary screen from the reply. The response listener stores the JSON in a field and posts
 * message 0 to mHandler, which reads the "data" object on the main thread. From it the handler
 * sets a two-slice conversion-rate pie chart, counts, amounts, ratio texts and a text spelling out
 * the conversion formula. getInfo runs once, from onCreate, after initView has bound the views the
 * handler writes to.
 */
package com.gallemex.yianyihuiseller.activityhotel;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.gallemex.yianyihuiseller.MyApplication;
import com.gallemex.yianyihuiseller.R;
import com.gallemex.yianyihuiseller.base.BaseActivity;
import com.gallemex.yianyihuiseller.base.LoginUser;
import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class HotelJingyingShujuActivity extends BaseActivity implements View.OnClickListener {
	private PieChart zhuanhuaRateChart;
	private TextView scanHuanbiTextView, moneyHuanbiTextView, zuoriScanTextView, zuoriMoneyTextView,
		dingzuoUser, dingzuoMoney, tuangouUser, tuangouMoney, zhuanhuaTextView;
	private JSONObject jsonObject;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_hoteljingyingshuju);
		initView();
		getInfo();
	}
	
	private void initView() {
		zhuanhuaRateChart = (PieChart) findViewById(R.id.zhuanhualv);
		// This placeholder stays visible until a successful response sets chart data. The error
		// listener does nothing, so a failed request leaves it in place.
		zhuanhuaRateChart.setNoDataText("加载中...");
		zhuanhuaRateChart.invalidate();
		zuoriScanTextView = (TextView) findViewById(R.id.scan_user_num);
		zuoriMoneyTextView = (TextView) findViewById(R.id.zuori_money);
		
		scanHuanbiTextView = (TextView) findViewById(R.id.scan_huanbi);
		moneyHuanbiTextView = (TextView) findViewById(R.id.money_huanbi);
		
		dingzuoUser = (TextView) findViewById(R.id.zuori_dingzuo);
		tuangouUser = (TextView) findViewById(R.id.zuori_tuangou);
		
		dingzuoMoney = (TextView) findViewById(R.id.zuori_dingzuo_money);
		tuangouMoney = (TextView) findViewById(R.id.zuori_tuangou_money);
		
		zhuanhuaTextView = (TextView) findViewById(R.id.zhuanhua_string);
	}

	@Override
	public void onClick(View v) {
		
	}	
	
	/**
	 * Message 0 means jsonObject holds a fresh response. It is the only case handled.
	 */
	private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				try {
					// Any missing key throws JSONException, which is caught and printed. Views set
					// before the failing key keep their new values and the rest keep their old
					// ones, because the chart is drawn before any text is set.
					JSONObject dataJsonObject = jsonObject.getJSONObject("data");
					double zhuanhuaRate = dataJsonObject.getDouble("buyrate");
					// "buyrate" is taken as a percentage from 0 to 100. getPieData pairs it with
					// its complement, and showChart prints it in the hole.
					PieData pieData = getPieData(2, zhuanhuaRate);
					showChart(zhuanhuaRateChart, pieData, zhuanhuaRate);
					
					int dingzuo = dataJsonObject.getInt("roomnum");
					int maidan = dataJsonObject.getInt("checknum");
					int tuangou = dataJsonObject.getInt("grouponnum");
					int scanUser = dataJsonObject.getInt("browsenum");
					double zuorimoney = dataJsonObject.getDouble("saleamount");
					double scanHuanbi = dataJsonObject.getDouble("browserrate");
					double moneyHuanbi = dataJsonObject.getDouble("salerate");
					
					zuoriScanTextView.setText(String.valueOf(scanUser));
					zuoriMoneyTextView.setText(String.valueOf(zuorimoney) + "元");
					
					scanHuanbiTextView.setText("+" + String.valueOf(scanHuanbi) + "%");
					moneyHuanbiTextView.setText("+" + String.valueOf(moneyHuanbi) + "%");
					
					dingzuoUser.setText(String.valueOf(dingzuo));
					tuangouUser.setText(String.valueOf(tuangou));
					
					double dingzuomoney = dataJsonObject.getDouble("roomamount");
					double tuangoumoney = dataJsonObject.getDouble("grouponamount");
					dingzuoMoney.setText(String.valueOf(dingzuomoney) + "元");
					tuangouMoney.setText(String.valueOf(tuangoumoney) + "元");
					// Shows the conversion-rate formula with the day's numbers filled in. For
					// example roomnum 2, checknum 1, grouponnum 3 and browsenum 60 give
					// "(2…+1…+3…)/60…", with the Chinese labels between the numbers.
					String zhuanhuaString = "(" + dingzuo + "订座用户数+" + maidan + "买单用户数+" + tuangou+ "团购用户数" + ")" + "/" + scanUser + "浏览用户数";
					zhuanhuaTextView.setText(zhuanhuaString);
					
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;

			default:
				break;
			}
		}
		
	};
	
	/**
	 * The JSON body holds only "shopsId". The request is sent through the shared queue in
	 * MyApplication, and the result arrives later through the listener.
	 */
	private void getInfo() {
		try {
			JSONObject object = new JSONObject();
			object.put("shopsId", LoginUser.getUserId());
			JsonObjectRequest jsonRequest = new JsonObjectRequest(Request.Method.POST, "https://www.shop.example/yayhservice/tradeMsgController/hotelTradeMsgInfo", object, new Response.Listener<JSONObject>() {

				@Override
				public void onResponse(JSONObject response) {
					// A null response is ignored, so mHandler only ever runs with a non-null
					// jsonObject.
					if(response != null) {
						jsonObject = response;
						Message message = new Message();
						message.what = 0;
						mHandler.sendMessage(message);
					}
				}
			}, new Response.ErrorListener() {

				// Failures are silently dropped: no retry and no message to the user.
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
	
	/**
	 * Sets up the chart as a thin ring. The 80% hole leaves a band for the two slices, no
	 * transparent halo is drawn, rotation is fixed at 90 degrees and touch rotation is disabled.
	 * Slice values are not drawn; the rate shows only as centre text, for example 35.5 becomes
	 * "35.5%". The legend is turned off. animateXY then animates both axes over 1000 ms.
	 */
	private void showChart(PieChart pieChart, PieData pieData, double rate) {
		//设置饼图的半径
		pieChart.setTransparentCircleRadius(0f);
		pieChart.setHoleRadius(80f);
		pieChart.setDescription("");
		pieChart.setDrawCenterText(true);
		pieChart.setDrawHoleEnabled(true);
		pieChart.setRotationAngle(90);
		pieChart.setRotationEnabled(false);
		pieChart.setUsePercentValues(true);
		pieChart.setCenterText(String.valueOf(rate) + "%");
		pieChart.setCenterTextSize(16);
		pieChart.setData(pieData);
		Legend mLegend = pieChart.getLegend();
		mLegend.setEnabled(false);
		mLegend.setPosition(Legend.LegendPosition.RIGHT_OF_CHART);
		mLegend.setXEntrySpace(17f);
		mLegend.setYEntrySpace(15f);
		pieChart.animateXY(1000, 1000);
		
	}
	
	/**
	 * Builds two slices with empty labels: rate at index 0 in light_blue and 100 − rate at index 1
	 * in the background colour. For rate 35.5 the slices are 35.5 and 64.5, which add up to a full
	 * ring. A rate above 100 makes the second slice negative.
	 */
	private PieData getPieData(int count, double rate) {
		ArrayList<String> xValues = new ArrayList<String>();
		ArrayList<Entry> yValues = new ArrayList<Entry>();
		ArrayList<Integer> colors = new ArrayList<Integer>();
		xValues.add("");
		yValues.add(new Entry((float) rate, 0));
		xValues.add("");
		yValues.add(new Entry((float)(100 - rate), 1));
		PieDataSet pieDataSet = new PieDataSet(yValues, "");
		pieDataSet.setSliceSpace(0f);
		colors.add(getResources().getColor(R.color.light_blue));
		colors.add(getResources().getColor(R.color.appbgcolor));
		
		pieDataSet.setColors(colors);
		// Converts 5 dp to pixels, since 160 dpi is the baseline density. At 480 dpi this gives 5
		// × 3 = 15 px of outward shift for a selected slice.
		float mShiftPix = 5 * (getResources().getDisplayMetrics().densityDpi / 160f); //选中分块“分开偏移量”
		pieDataSet.setSelectionShift(mShiftPix);//设置选中的偏移量
		PieData pieData = new PieData(xValues, pieDataSet);
		pieData.setValueTextSize(12);
		pieData.setDrawValues(false);
		return pieData;
	}
}
