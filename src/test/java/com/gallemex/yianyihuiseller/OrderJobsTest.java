package com.gallemex.yianyihuiseller;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.widget.TextView;

import com.gallemex.yianyihuiseller.activity.JingyingShujuActivity;
import com.gallemex.yianyihuiseller.activityhotel.HotelJingyingShujuActivity;
import com.gallemex.yianyihuiseller.activityother.OtherJingyingShujuActivity;
import com.github.mikephil.charting.charts.PieChart;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The order, comment and figure jobs, each from the screen the shop's home opens (the homes come later). */
@RunWith(RobolectricTestRunner.class)
public class OrderJobsTest extends ServerTestBase {

	static void loginAs(String name) throws Exception {
		login(openLogin(), name, "123456", "登录成功！");
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** Yesterday's figures, computed by the server from its orders and visits, with the conversion ring. */
	@Test
	public void businessFiguresAndConversionChartForEachShopType() throws Exception {
		loginAs("canting");
		Activity food = Robolectric.buildActivity(JingyingShujuActivity.class).setup().get();
		waitFor(() -> !text(food, R.id.zhuanhua_string).isEmpty());
		assertEquals("20", text(food, R.id.scan_user_num));
		assertEquals("415.5元", text(food, R.id.zuori_money));
		assertEquals("+38.5%", text(food, R.id.money_huanbi));
		assertEquals("2", text(food, R.id.zuori_dingzuo));
		assertEquals("214.5元", text(food, R.id.zuori_dingzuo_money));
		assertEquals("83.0元", text(food, R.id.zuori_waimai_money));
		assertEquals("(2订座用户数+2买单用户数+1团购用户数)/20浏览用户数", text(food, R.id.zhuanhua_string));
		PieChart chart = (PieChart) food.findViewById(R.id.zhuanhualv);
		assertEquals("25.0%", chart.getCenterText());
		assertEquals(75f, chart.getData().getDataSet().getYVals().get(1).getVal(), 0.01f);

		loginAs("jiudian");
		Activity hotel = Robolectric.buildActivity(HotelJingyingShujuActivity.class).setup().get();
		waitFor(() -> !text(hotel, R.id.zhuanhua_string).isEmpty());
		assertEquals("(2订座用户数+1买单用户数+1团购用户数)/12浏览用户数", text(hotel, R.id.zhuanhua_string));
		assertEquals("777.0元", text(hotel, R.id.zuori_dingzuo_money));
		assertEquals("33.3%", ((PieChart) hotel.findViewById(R.id.zhuanhualv)).getCenterText());

		loginAs("qita");
		Activity other = Robolectric.buildActivity(OtherJingyingShujuActivity.class).setup().get();
		waitFor(() -> !text(other, R.id.zhuanhua_string).isEmpty());
		assertEquals("1", text(other, R.id.zuori_tuangou));
		assertEquals("+60.0%", text(other, R.id.scan_huanbi));
		assertEquals("25.0%", ((PieChart) other.findViewById(R.id.zhuanhualv)).getCenterText());
	}
}
