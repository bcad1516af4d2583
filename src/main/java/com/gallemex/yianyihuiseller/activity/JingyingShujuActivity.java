/*
 * Fetches a shop's trading statistics from a server and shows them as a two-slice ring chart and a
 * set of text fields. onCreate runs initView, which caches the chart and TextViews, and then
 * getInfo, which POSTs the logged-in user's id with Volley. On success the listener stores the
 * reply in jsonObject and posts message 0 to mHandler. The handler reads the "data" object from
 * that reply, builds the chart through getPieData and showChart, and writes counts and amounts
 * into the cached views, so initView must run before any reply arrives. A failed request only
 * shows a toast.
 */
package com.gallemex.yianyihuiseller.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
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
import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class JingyingShujuActivity extends BaseActivity implements
		View.OnClickListener {

	private PieChart zhuanhuaRateChart;
	private TextView zuoriScanTextView, zuoriMoneyTextView, scanHuanbiTextView,
			moneyHuanbiTextView, dingzuoUser, maidanUser, tuangouUser,
			waimaiUser, dingzuoMoney, maidanMoney, tuangouMoney, waimaiMoney,
			zhuanhuaTextView;
	private JSONObject jsonObject;
	/**
	 * The no-argument Handler binds to the looper of the thread that builds the activity, the main
	 * thread, so the view updates below run on the UI thread.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			if (msg.what == 0) {
				try {
					// If "data" or any later key is missing or of the wrong type, a JSONException
					// skips every remaining setText, so the screen can be left partly filled.
					JSONObject dataJsonObject = jsonObject.getJSONObject("data");
					// 转化
					double buyRate = dataJsonObject.getDouble("buyrate");
					// buyRate is taken as a percentage, so 35.5 gives slices of 35.5 and 64.5 and
					// a centre label of "35.5%".
					PieData pieData = getPieData(2, buyRate);
					showChart(zhuanhuaRateChart, pieData, buyRate);

					int seatnum = dataJsonObject.getInt("seatnum");
					int checknum = dataJsonObject.getInt("checknum");
					int grouponnum = dataJsonObject.getInt("grouponnum");
					int browsenum = dataJsonObject.getInt("browsenum");
					int takeoutnum = dataJsonObject.getInt("takeoutnum");

					double saleamount = dataJsonObject
							.getDouble("saleamount");
					double browserrate = dataJsonObject.getDouble("browserrate");
					double salerate = dataJsonObject.getDouble("salerate");

					zuoriScanTextView.setText(String.valueOf(browsenum));
					// String.valueOf on a double always prints a decimal point, so 1234.5 shows as
					// "1234.5元" and 80 shows as "80.0元".
					zuoriMoneyTextView.setText(String.valueOf(saleamount)
							+ "元");

					scanHuanbiTextView.setText("+"
							+ String.valueOf(browserrate) + "%");
					moneyHuanbiTextView.setText("+" + String.valueOf(salerate)
							+ "%");

					dingzuoUser.setText(String.valueOf(seatnum));
					maidanUser.setText(String.valueOf(checknum));
					tuangouUser.setText(String.valueOf(grouponnum));
					waimaiUser.setText(String.valueOf(takeoutnum));

					double seatamount = dataJsonObject
							.getDouble("seatamount");
					double checkamount = dataJsonObject
							.getDouble("checkamount");
					double grouponamount = dataJsonObject
							.getDouble("grouponamount");
					double takeoutamount = dataJsonObject
							.getDouble("takeoutamount");

					dingzuoMoney.setText(String.valueOf(seatamount) + "元");
					maidanMoney.setText(String.valueOf(checkamount) + "元");
					tuangouMoney.setText(String.valueOf(grouponamount) + "元");
					waimaiMoney.setText(String.valueOf(takeoutamount) + "元");

					// Builds the formula behind the rate as text. For example, seat 3, check 5,
					// groupon 2 and browse 100 give "(3订座用户数+5买单用户数+2团购用户数)/100浏览用户数". The takeout
					// count is not part of it.
					String zhuanhuaString = "(" + seatnum + "订座用户数+"
							+ checknum + "买单用户数+" + grouponnum + "团购用户数)" + "/"
							+ browsenum + "浏览用户数";
					zhuanhuaTextView.setText(zhuanhuaString);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		};
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature must come before setContentView, otherwise the platform throws.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.setContentView(R.layout.activity_jingyingshuju);
		initView();
		getInfo();
	}

	private void initView() {

		zhuanhuaRateChart = (PieChart) this.findViewById(R.id.zhuanhualv);
		// This text stays on screen until showChart calls setData after a reply arrives.
		zhuanhuaRateChart.setNoDataText("加载中...");
		zhuanhuaRateChart.invalidate();

		zuoriScanTextView = (TextView) this.findViewById(R.id.scan_user_num);
		zuoriMoneyTextView = (TextView) this.findViewById(R.id.zuori_money);
		scanHuanbiTextView = (TextView) this.findViewById(R.id.scan_huanbi);
		moneyHuanbiTextView = (TextView) this.findViewById(R.id.money_huanbi);

		dingzuoUser = (TextView) this.findViewById(R.id.zuori_dingzuo);
		maidanUser = (TextView) this.findViewById(R.id.zuori_maidan);
		tuangouUser = (TextView) this.findViewById(R.id.zuori_tuangou);
		waimaiUser = (TextView) this.findViewById(R.id.zuori_waimai);

		dingzuoMoney = (TextView) this.findViewById(R.id.zuori_dingzuo_money);
		maidanMoney = (TextView) this.findViewById(R.id.zuori_maidan_money);
		tuangouMoney = (TextView) this.findViewById(R.id.zuori_tuangou_money);
		waimaiMoney = (TextView) this.findViewById(R.id.zuori_waimai_money);

		zhuanhuaTextView = (TextView) this.findViewById(R.id.zhuanhua_string);
	}

	@Override
	public void onClick(View view) {

	}

	private void getInfo() {
		try {
			JSONObject request = new JSONObject();
			// The request body is {"shopsId": <user id>}.
			request.put("shopsId", LoginUser.getUserId());
			JsonObjectRequest jsonRequest = new JsonObjectRequest(
					Method.POST,
					"https://service.example/yayhservice/tradeMsgController/goodsTradeMsgInfo",
					request,
					new Response.Listener<JSONObject>() {

						public void onResponse(JSONObject response) {
							// A null reply is dropped, so the chart keeps its loading text.
							if (response != null) {
								// Hands the reply to the handler through the field. The handler
								// reads whatever was stored last, not a copy sent with the
								// message.
								jsonObject = response;
								Message msg = new Message();
								msg.what = 0;
								mHandler.sendMessage(msg);
							}
						}
					}, new Response.ErrorListener() {
						public void onErrorResponse(VolleyError error) {
							Toast.makeText(JingyingShujuActivity.this, "网络连接出错", Toast.LENGTH_SHORT).show();
						}
					}) {
			};

			// Adding the request to the shared Volley queue starts it; Volley calls the listeners
			// on the main thread.
			MyApplication.queues.add(jsonRequest);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Turns the chart into a ring: a hole of 80 percent of the radius, no transparent circle, and
	 * no rotation by touch. The rate is written in the centre. The legend is turned off, so the
	 * position and spacing set after it have no visible effect.
	 */
	private void showChart(PieChart pieChart, PieData pieData, double rate) {
		pieChart.setTransparentCircleRadius(0);// 透明圈空心圈大小
		pieChart.setHoleRadius(80);
		pieChart.setDescription("");
		pieChart.setDrawCenterText(true);
		pieChart.setDrawHoleEnabled(true);
		pieChart.setRotationAngle(90);
		pieChart.setRotationEnabled(false);

		pieChart.setUsePercentValues(true);

		pieChart.setCenterText(String.valueOf(rate) + "%");
		pieChart.setCenterTextSize(16f);
		pieChart.setData(pieData);
		Legend mLegend = pieChart.getLegend(); // 设置比例图
		mLegend.setEnabled(false);
		mLegend.setPosition(Legend.LegendPosition.RIGHT_OF_CHART);
		mLegend.setXEntrySpace(17f);
		mLegend.setYEntrySpace(15f);
		pieChart.animateXY(1000, 1000); // 设置动画
	}

	/**
	 * Builds two entries with x indexes 0 and 1 and empty labels. The first is the rate, coloured
	 * light_blue, and the second is the remainder up to 100, coloured appbgcolor. A rate above 100
	 * makes the second value negative.
	 */
	private PieData getPieData(int count, double buyRate) {
		/** xVals用来表示每个饼块上的内容 **/
		ArrayList<String> xValues = new ArrayList<String>();

		/** yVals用来表示封装每个饼块的实际数据 **/
		ArrayList<Entry> yValues = new ArrayList<Entry>();

		// 饼图的颜色
		ArrayList<Integer> colors = new ArrayList<Integer>();
		xValues.add("");
		yValues.add(new Entry((float) buyRate, 0));

		xValues.add("");
		yValues.add(new Entry((float) (100.0 - buyRate), 1));

		// y轴的集合
		PieDataSet pieDataSet = new PieDataSet(yValues, "");
		pieDataSet.setSliceSpace(0f); // 设置个饼状图之间的距离

		// 饼图颜色

		colors.add(getResources().getColor(R.color.light_blue));
		colors.add(getResources().getColor(R.color.appbgcolor));
		pieDataSet.setColors(colors);
		// 选中态多出的长度
		float px = 5 * (getResources().getDisplayMetrics().densityDpi / 160f);
		pieDataSet.setSelectionShift(px);

		PieData pieData = new PieData(xValues, pieDataSet);
		pieData.setValueTextSize(12f);
		// Values are hidden, so setUsePercentValues and the text size affect no label on screen.
		pieData.setDrawValues(false);// 不显示具体数据
		return pieData;
	}

}
