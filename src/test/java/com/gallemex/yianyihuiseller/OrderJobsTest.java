package com.gallemex.yianyihuiseller;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.Instrumentation;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.gallemex.yianyihuiseller.activity.DaibanDingdanActivity;
import com.gallemex.yianyihuiseller.activity.DingdanManageActivity;
import com.gallemex.yianyihuiseller.activity.JingyingShujuActivity;
import com.gallemex.yianyihuiseller.activity.PingjiaManageActivity;
import com.gallemex.yianyihuiseller.activity.PingjiaReplyActivity;
import com.gallemex.yianyihuiseller.activity.WodeDingdanActivity;
import com.gallemex.yianyihuiseller.activityhotel.DingdanManageHotelActivity;
import com.gallemex.yianyihuiseller.activityhotel.HotelJingyingShujuActivity;
import com.gallemex.yianyihuiseller.activityhotel.WodeDingdanHotelActivity;
import com.gallemex.yianyihuiseller.activityother.DingdanManageOtherActivity;
import com.gallemex.yianyihuiseller.activityother.OtherJingyingShujuActivity;
import com.gallemex.yianyihuiseller.activityother.WodeDingdanOtherActivity;
import com.gallemex.yianyihuiseller.base.BaseUrl;
import com.gallemex.yianyihuiseller.base.ImageSuffix;
import com.github.mikephil.charting.charts.PieChart;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.squareup.timessquare.CalendarView;

import java.time.LocalDate;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** The order, comment and figure jobs, each from the screen the shop's home or me tab opens after logging in from the start. */
@RunWith(RobolectricTestRunner.class)
public class OrderJobsTest extends ServerTestBase {

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	static ListView list(Activity a) {
		return ((PullToRefreshListView) a.findViewById(R.id.pull_refresh_list)).getRefreshableView();
	}

	/** Waits until the order list holds that many rows. */
	static ListView rows(Activity a, int count) {
		waitFor(() -> list(a) != null && list(a).getAdapter() != null && list(a).getAdapter().getCount() == count);
		return list(a);
	}

	static View row(ListView list, int position) {
		return list.getAdapter().getView(position, null, list);
	}

	static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	static PopupWindow popup() {
		return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
	}

	/** Opens the date header's calendar and picks the day that many days back (forward when negative). */
	static void pickDay(Activity a, int daysAgo) {
		click(a, R.id.time);
		CalendarView calendar = (CalendarView) popup().getContentView().findViewById(R.id.calendar);
		String tag = LocalDate.now().minusDays(daysAgo).toString();
		while (calendar.findViewWithTag(tag) == null) {
			((ViewGroup) calendar.getChildAt(0)).getChildAt(daysAgo < 0 ? 2 : 0).performClick();
		}
		calendar.findViewWithTag(tag).performClick();
	}

	/** Clicks the popup's row with that name. */
	static void choose(String name) {
		ListView choices = (ListView) popup().getContentView().findViewById(R.id.pop_dingdangl_listview);
		for (int i = 0; i < choices.getAdapter().getCount(); i++) {
			View choice = row(choices, i);
			if (text(choice, R.id.name).equals(name)) {
				choice.performClick();
				return;
			}
		}
		throw new AssertionError("no choice " + name);
	}

	/** The restaurant's four order kinds: today by default, with the dishes; then yesterday and a day picked further back. */
	@Test
	public void todaysOrdersOfEachKindByDayWithDishesAndPopupFilter() throws Exception {
		Activity home = mainScreen("canting");
		click(home, R.id.today_waimai);
		DingdanManageActivity takeaway = next(home, DingdanManageActivity.class);
		assertEquals(LocalDate.now().toString(), text(takeaway, R.id.dingdan_time));
		View first = row(rows(takeaway, 5), 0);
		assertEquals("110001", text(first, R.id.dingdan_hao));
		assertEquals("已付款接单", text(first, R.id.dingdan_type));
		assertEquals("￥56.0", text(first, R.id.dingdan_price));
		assertEquals("2", text(first, R.id.waimai_num));
		row(list(takeaway), 3); // another row bound later: row 0 keeps its own dishes
		View dish = row((ListView) first.findViewById(R.id.menu), 1);
		assertEquals("米饭", text(dish, R.id.food_name));
		assertEquals("2", text(dish, R.id.food_num));

		pickDay(takeaway, 1);
		assertEquals("110007", text(row(rows(takeaway, 2), 0), R.id.dingdan_hao));
		pickDay(takeaway, 5);
		assertEquals("110008", text(row(rows(takeaway, 1), 0), R.id.dingdan_hao));

		// the popup filters: order type, then straight away the states the server names
		pickDay(takeaway, 0);
		rows(takeaway, 5);
		click(takeaway, R.id.type);
		choose("外卖");
		assertEquals("外卖", text(takeaway, R.id.dingdan_type));
		assertEquals(false, popup().isShowing());
		click(takeaway, R.id.state);
		choose("配送中");
		assertEquals("110003", text(row(rows(takeaway, 1), 0), R.id.dingdan_hao));

		click(home, R.id.today_dingcan);
		DingdanManageActivity seats = next(home, DingdanManageActivity.class);
		View seat = row(rows(seats, 2), 0);
		assertEquals("A01", text(seat, R.id.dingdan_zuoweihao));
		assertEquals(3, ((ListView) seat.findViewById(R.id.menu)).getAdapter().getCount());
		click(home, R.id.today_tuangou);
		DingdanManageActivity groupBuys = next(home, DingdanManageActivity.class);
		assertEquals("购买价：  ￥38.0", text(row(rows(groupBuys, 2), 0), R.id.tuangou_price));
		click(home, R.id.today_maidan);
		DingdanManageActivity bills = next(home, DingdanManageActivity.class);
		View bill = row(rows(bills, 1), 0);
		assertEquals("13900000010", text(bill, R.id.phone));
		assertEquals("88.0", text(bill, R.id.dingdan_price));
	}

	/** The takeaway list emptied by a day picked or a search while its rows are shown: a scroll right then finds no old rows. */
	@Test
	public void takeawayListEmptiedByADayOrASearchWhileRowsAreShown() throws Exception {
		DingdanManageActivity takeaway = openFromHome("canting", R.id.today_waimai, DingdanManageActivity.class);
		ListView list = rows(takeaway, 5);
		pickDay(takeaway, 1);
		list.scrollListBy(300);
		rows(takeaway, 2);
		type(takeaway, R.id.dingdanhao, "999");
		click(takeaway, R.id.btn_search);
		list.scrollListBy(300);
		waitForToast("没有更多内容了");
		assertEquals(0, list.getCount());
	}

	/** The hotel's room orders of every day, and the other shop's group-buy and pay-the-bill orders of today. */
	@Test
	public void hotelRoomOrdersAndOtherShopsGroupBuyAndBillOrders() throws Exception {
		DingdanManageHotelActivity rooms = openFromHome("jiudian", R.id.today_dingfang, DingdanManageHotelActivity.class);
		View room = row(rows(rooms, 6), 0);
		assertEquals("260001", text(room, R.id.dingdan_hao));
		assertEquals("已预订", text(room, R.id.dingdan_state));
		assertEquals("豪华大床房", text(room, R.id.title));
		assertEquals("陈先生", text(room, R.id.name));
		assertEquals("2", text(room, R.id.days));
		assertEquals("398.0", text(room, R.id.price));
		pickDay(rooms, 1);
		assertEquals("260004", text(row(rows(rooms, 2), 0), R.id.dingdan_hao));

		Activity other = mainScreen("qita");
		click(other, R.id.today_tuangou);
		DingdanManageOtherActivity groupBuys = next(other, DingdanManageOtherActivity.class);
		assertEquals("团购订单", text(groupBuys, R.id.title));
		View groupBuy = row(rows(groupBuys, 2), 0);
		assertEquals("洗车套餐", text(groupBuy, R.id.tuangou_name));
		assertEquals("已付款", text(groupBuy, R.id.dingdan_type));
		// the other shop's home has no bill shortcut: its bills are under the me tab's "my orders"
		tab(other, R.id.wode);
		click(other, R.id.wode_dingdan);
		WodeDingdanOtherActivity mine = next(other, WodeDingdanOtherActivity.class);
		click(mine, R.id.maidan_view);
		DingdanManageOtherActivity bills = next(mine, DingdanManageOtherActivity.class);
		View bill = row(rows(bills, 1), 0);
		assertEquals("13600000005", text(bill, R.id.phone));
		assertEquals("45.0", text(bill, R.id.dingdan_price));
		pickDay(bills, 2);
		assertEquals("30.0", text(row(rows(bills, 1), 0), R.id.dingdan_price));
	}

	/** A pull down on the hotel's room orders empties the list at once, then brings the orders back. */
	@Test
	public void hotelRoomOrdersPulledDownAreListedAgain() throws Exception {
		DingdanManageHotelActivity rooms = openFromHome("jiudian", R.id.today_dingfang, DingdanManageHotelActivity.class);
		ListView list = rows(rooms, 6);
		pull(list(rooms), true);
		stepUntil(() -> list.getAdapter().getCount() == 0);
		list.scrollListBy(300);
		rows(rooms, 6);
	}

	/** Pending takeaway orders from the restaurant's home: one accepted, one refused; the refused one leaves the list and the home's count. */
	@Test
	public void pendingOrdersAcceptedOrRefusedLeaveListAndHomeCount() throws Exception {
		Activity home = mainScreen("canting");
		waitFor(() -> "4".equals(text(home, R.id.daiban_num)));
		click(home, R.id.daiban);
		DaibanDingdanActivity pending = next(home, DaibanDingdanActivity.class);
		View first = row(rows(pending, 4), 0);
		assertEquals("赵先生", text(first, R.id.dingdan_name));
		row(list(pending), 3);
		assertEquals("宫保鸡丁", text(row((ListView) first.findViewById(R.id.menu), 0), R.id.food_name));
		first.findViewById(R.id.btn_jiedan).performClick();
		waitForToast("接单成功");
		assertEquals(View.VISIBLE, row(list(pending), 0).findViewById(R.id.btn_peisong).getVisibility());
		assertEquals("4", text(home, R.id.daiban_num));

		row(list(pending), 3).findViewById(R.id.btn_judan).performClick();
		Dialog confirm = ShadowDialog.getLatestDialog();
		assertEquals("您是否确认拒单？", text(confirm.getWindow().getDecorView(), R.id.dialog_message));
		confirm.findViewById(R.id.dialog_positive).performClick();
		waitForToast("已拒单");
		assertEquals(3, list(pending).getAdapter().getCount());
		assertEquals("3", text(home, R.id.daiban_num));

		// opened again, the screen lists the three still pending once, and again after a pull down
		click(home, R.id.daiban);
		DaibanDingdanActivity again = next(home, DaibanDingdanActivity.class);
		ListView againList = rows(again, 3);
		pull(list(again), true);
		stepUntil(() -> againList.getAdapter().getCount() == 0);
		againList.scrollListBy(300);
		rows(again, 3);
		// the refused order (yesterday's) leaves yesterday's figures
		click(home, R.id.jingying_manage);
		Activity figures = next(home, JingyingShujuActivity.class);
		waitFor(() -> !text(figures, R.id.zhuanhua_string).isEmpty());
		assertEquals("1", text(figures, R.id.zuori_waimai));
		assertEquals("45.0元", text(figures, R.id.zuori_waimai_money));
	}

	/** The "my orders" screens of the three shop types open the lists of their kinds. */
	@Test
	public void myOrdersScreensOpenTheRightLists() throws Exception {
		WodeDingdanActivity mine = openFromMe("canting", R.id.wode_dingdan, WodeDingdanActivity.class);
		click(mine, R.id.waimai_view);
		DingdanManageActivity takeaway = next(mine, DingdanManageActivity.class);
		assertEquals("外卖订单", text(takeaway, R.id.title));
		rows(takeaway, 5);
		click(mine, R.id.maidan_view);
		rows(next(mine, DingdanManageActivity.class), 1);

		WodeDingdanHotelActivity hotel = openFromMe("jiudian", R.id.wode_dingdan, WodeDingdanHotelActivity.class);
		click(hotel, R.id.dingfang_view);
		rows(next(hotel, DingdanManageHotelActivity.class), 6);
		click(hotel, R.id.tuangou_view);
		rows(next(hotel, DingdanManageActivity.class), 1);

		WodeDingdanOtherActivity other = openFromMe("qita", R.id.wode_dingdan, WodeDingdanOtherActivity.class);
		click(other, R.id.tuangou_view);
		assertEquals("团购订单", text(next(other, DingdanManageOtherActivity.class), R.id.title));
		click(other, R.id.maidan_view);
		DingdanManageOtherActivity bills = next(other, DingdanManageOtherActivity.class);
		assertEquals("13600000005", text(row(rows(bills, 1), 0), R.id.phone));
	}

	/** Comments with their figures; a picture opens full size; a reply is sent and then shows under the comment. */
	@Test
	public void readCommentsOpenPictureAndReply() throws Exception {
		PingjiaManageActivity comments = openFromHome("canting", R.id.pingjia_manage, PingjiaManageActivity.class);
		// pauses and resumes the list as the reply screen covers and uncovers it
		Instrumentation lifecycle = new Instrumentation();
		View first = row(rows(comments, 4), 0);
		shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50));
		assertEquals("3.5", text(comments, R.id.total_score));
		assertEquals("未回复3", text(comments, R.id.btn_noreply));
		assertEquals("2条", text(comments, R.id.bad_comment));
		assertEquals("菜很好吃，送得也快。", text(first, R.id.comment_content));
		assertEquals(View.VISIBLE, first.findViewById(R.id.star5).getVisibility());

		GridView pictures = (GridView) first.findViewById(R.id.img_gridview);
		assertEquals(2, pictures.getAdapter().getCount());
		pictures.getAdapter().getView(0, null, pictures).findViewById(R.id.image).performClick();
		PicturePreviewActivity preview = next(comments, PicturePreviewActivity.class);
		assertEquals(BaseUrl.IMG_URL + "comment/c5001-1.png" + ImageSuffix.pingjiaImgBig, preview.getIntent().getStringExtra("url"));

		lifecycle.callActivityOnPause(comments);
		first.findViewById(R.id.btn_reply).performClick();
		PingjiaReplyActivity reply = next(comments, PingjiaReplyActivity.class);
		assertEquals("赵先生", text(reply, R.id.username));
		type(reply, R.id.reply_content, "感谢您的好评！");
		click(reply, R.id.btn_submit);
		waitForToast("回复成功");
		assertEquals(true, reply.isFinishing());

		lifecycle.callActivityOnResume(comments);
		// the rows are cleared for the reload; a scroll right then reads no row past the end
		list(comments).scrollListBy(300);
		waitFor(() -> text(comments, R.id.btn_noreply).equals("未回复2"));
		first = row(rows(comments, 4), 0);
		assertEquals("感谢您的好评！", text(first, R.id.shangjia_reply));
		assertEquals(View.VISIBLE, first.findViewById(R.id.reply_view).getVisibility());
		assertEquals(View.GONE, first.findViewById(R.id.btn_reply).getVisibility());
	}

	/** A failed pull-down says so, and the same pull brings the comments once the network is back. */
	@Test
	public void commentsSayWhenAPullDownFails() throws Exception {
		PingjiaManageActivity comments = openFromHome("canting", R.id.pingjia_manage, PingjiaManageActivity.class);
		ListView list = rows(comments, 4);
		serverDown();
		pull(list(comments), true);
		waitFor(() -> list.getAdapter().getCount() == 0);
		waitForToast("网络连接出错");
		serverUp();
		pull(list(comments), true);
		rows(comments, 4);
	}

	/** Yesterday's figures, computed by the server from its orders and visits, with the conversion ring. */
	@Test
	public void businessFiguresAndConversionChartForEachShopType() throws Exception {
		Activity food = openFromHome("canting", R.id.jingying_manage, JingyingShujuActivity.class);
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

		Activity hotel = openFromHome("jiudian", R.id.jingying_manage, HotelJingyingShujuActivity.class);
		waitFor(() -> !text(hotel, R.id.zhuanhua_string).isEmpty());
		assertEquals("(2订座用户数+1买单用户数+1团购用户数)/12浏览用户数", text(hotel, R.id.zhuanhua_string));
		assertEquals("777.0元", text(hotel, R.id.zuori_dingzuo_money));
		assertEquals("33.3%", ((PieChart) hotel.findViewById(R.id.zhuanhualv)).getCenterText());

		Activity other = openFromHome("qita", R.id.jingying_manage, OtherJingyingShujuActivity.class);
		waitFor(() -> !text(other, R.id.zhuanhua_string).isEmpty());
		assertEquals("1", text(other, R.id.zuori_tuangou));
		assertEquals("+60.0%", text(other, R.id.scan_huanbi));
		assertEquals("25.0%", ((PieChart) other.findViewById(R.id.zhuanhualv)).getCenterText());
	}

	/** With the network lost, the restaurant's figures screen says so. */
	@Test
	public void figuresSayWhenTheNetworkIsLost() throws Exception {
		Activity home = mainScreen("canting");
		serverDown();
		click(home, R.id.jingying_manage);
		next(home, JingyingShujuActivity.class);
		waitForToast("网络连接出错");
	}
}
