/*
 * Runs the code-check screens in Robolectric against the test server's seeded data and asserts
 * what the user would see. That covers the toast each typed or scanned code gets, the payment
 * screen a scanned order opens, and the check history lists with their paging, day filters and
 * header counts. Each test enters through the home screen of one shop kind ('canting', 'jiudian'
 * or 'qita') and acts through clicks, typed text and synthetic touch drags. Because replies come
 * later, it then waits on list row counts or toasts. The private helpers find views by id, lay the
 * window out at a fixed size and read row data straight from list adapters.
 */
package com.gallemex.yianyihuiseller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.example.qr_codescan.MipcaActivityCapture;
import com.gallemex.yianyihuiseller.activity.InputCodeActivity;
import com.gallemex.yianyihuiseller.activity.YanzhengHistoryActivity;
import com.gallemex.yianyihuiseller.activity.YanzhengHistoryHotelActivity;
import com.gallemex.yianyihuiseller.activity.YanzhengHistoryOtherActivity;
import com.gallemex.yianyihuiseller.activity.YanzhengTuangouActivity;
import com.gallemex.yianyihuiseller.activity.YanzhengTuangouDetailActivity;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class CodeCheckJobsTest extends ServerTestBase {

	@Test
	public void typedCodeIsCheckedAndShowsInTodaysHistory() throws Exception {
		Activity main = mainScreen("canting");
		click(main, R.id.shuma);
		InputCodeActivity input = next(main, InputCodeActivity.class);
		// The server has not yet taken 100100000001, so it is accepted, and the field must be
		// empty again afterwards.
		check(input, R.id.edittext_vcode, R.id.confirm_view, "100100000001", "验证成功");
		assertEquals("", text(input, R.id.edittext_vcode));

		click(main, R.id.yanzheng_history);
		YanzhengHistoryActivity history = next(main, YanzhengHistoryActivity.class);
		View all = tab(history, 0);
		// The history first lists all days, so the ten-row first page must be there before the
		// today filter is pressed.
		waitForRows(all, 10);
		click(all, R.id.btn_today);
		// Today's rows are compared as a set, so their order does not matter.
		assertEquals(new HashSet<>(Arrays.asList("70001", "70004", "70005")), new HashSet<>(rows(all, "dingdanHao")));
		// The header counts follow the filter: 3 checks and 2 group buys for today, against 12 and
		// 10 for all days.
		assertEquals("3", text(history, R.id.yanzhengnum_tv));
		assertEquals("2", text(history, R.id.tuangounum_tv));
	}

	@Test
	public void eachOrderRowKeepsItsOwnDishes() throws Exception {
		Activity main = mainScreen("canting");
		click(main, R.id.shuma);
		InputCodeActivity input = next(main, InputCodeActivity.class);
		check(input, R.id.edittext_vcode, R.id.confirm_view, "100100000002", "验证成功");
		click(main, R.id.yanzheng_history);
		YanzhengHistoryActivity history = next(main, YanzhengHistoryActivity.class);
		View all = tab(history, 0);
		waitForRows(all, 10);
		click(all, R.id.btn_today);
		// Pressing today swaps the list for a later reply, so the three rows are awaited again.
		waitForRows(all, 3);
		// today's two orders are drawn one after the other, then each shows its own dishes
		ListView list = list(all);
		// Each row is built fresh with a null convertView, and its dish list is stored under its
		// order number. A shared or recycled dish list would therefore show up as wrong dishes. A
		// later row with the same number overwrites the earlier entry.
		Map<String, ListView> dishes = new HashMap<>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			View row = list.getAdapter().getView(i, null, list);
			dishes.put(String.valueOf(((Map<?, ?>) list.getAdapter().getItem(i)).get("dingdanHao")), (ListView) row.findViewById(R.id.menu));
		}
		assertEquals(Arrays.asList("宫保鸡丁", "米饭"), dishNames(dishes.get("70002")));
		assertEquals(Arrays.asList("鱼香肉丝"), dishNames(dishes.get("70005")));
	}

	@Test
	public void scannedCodeIsChecked() throws Exception {
		MipcaActivityCapture scan = openFromHome("qita", R.id.saoma, MipcaActivityCapture.class);
		check(scan, R.id.capture_code, R.id.capture_confirm, "100300000001", "验证成功");
		// A scan screen closes itself once a code is accepted.
		assertTrue(scan.isFinishing());
	}

	@Test
	public void scanToPayOpensThePaymentWithTheOrdersAmount() throws Exception {
		MipcaActivityCapture scan = openFromHome("canting", R.id.saoma_zhifu, MipcaActivityCapture.class);
		// The payment scan screen exposes itself through this static field.
		assertSame(scan, MipcaActivityCapture.saomaActivity);
		type(scan, R.id.capture_code, "P202612010001");
		click(scan, R.id.capture_confirm);
		// peek is used for the wait so that the intent is still there for getNextStartedActivity
		// to take.
		waitFor(() -> shadowOf(scan).peekNextStartedActivity() != null);
		Intent pay = shadowOf(scan).getNextStartedActivity();
		assertEquals("com.gallemex.yianyihuiseller.activity.ZhifuActivity", pay.getComponent().getClassName());
		// The price extra is a double and is compared within 0.001.
		assertEquals(236.5, pay.getExtras().getDouble("price"), 0.001);
		assertEquals("P202612010001", pay.getStringExtra("tradeId"));
	}

	@Test
	public void refusedCodesAndOrders() throws Exception {
		Activity main = mainScreen("canting");
		click(main, R.id.shuma);
		InputCodeActivity input = next(main, InputCodeActivity.class);
		// With nothing typed, a dialog, not a toast, asks for a code.
		click(input, R.id.confirm_view);
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertEquals("请输入验证码", ((TextView) dialog.findViewById(R.id.dialog_message)).getText().toString());
		dialog.dismiss();
		// used already (seeded as checked today), unknown, and another shop's code
		check(input, R.id.edittext_vcode, R.id.confirm_view, "100100000011", "该验证码已使用");
		check(input, R.id.edittext_vcode, R.id.confirm_view, "100100009999", "验证码不存在");
		// A code that belongs to another shop gets the same answer as an unknown one.
		check(input, R.id.edittext_vcode, R.id.confirm_view, "100300000001", "验证码不存在");
		// a code is accepted once: scanned after it was typed, it is refused
		check(input, R.id.edittext_vcode, R.id.confirm_view, "100100000002", "验证成功");
		click(main, R.id.saoma);
		MipcaActivityCapture scan = next(main, MipcaActivityCapture.class);
		check(scan, R.id.capture_code, R.id.capture_confirm, "100100000002", "该验证码已使用");
		// A refused scan leaves the screen open for another try.
		assertFalse(scan.isFinishing());

		click(main, R.id.saoma_zhifu);
		MipcaActivityCapture pay = next(main, MipcaActivityCapture.class);
		check(pay, R.id.capture_code, R.id.capture_confirm, "P000", "订单不存在");
		// An unknown order starts no payment screen.
		assertNull(shadowOf(pay).getNextStartedActivity());
	}

	@Test
	public void restaurantSeesItsCheckHistory() throws Exception {
		YanzhengHistoryActivity history = openFromHome("canting", R.id.yanzheng_history, YanzhengHistoryActivity.class);
		View all = tab(history, 0);
		// all days at first, ten a page: pull up for more until none is left, pull down to start over
		waitForRows(all, 10);
		// Here the counts cover all days: 12 checks, 10 of them group buys.
		assertEquals("12", text(history, R.id.yanzhengnum_tv));
		assertEquals("10", text(history, R.id.tuangounum_tv));
		// A pull up asks for the next page: 10 + 2 = 12. The second pull up finds nothing and says
		// so by toast.
		pull(all, false);
		waitForRows(all, 12);
		pull(all, false);
		waitForToast("没有更多内容了");
		pull(all, true);
		// a scroll right after the pull down has emptied the list
		stepUntil(() -> list(all).getAdapter().getCount() == 0);
		// Whatever this scroll on the emptied list triggers, the list must end up with exactly the
		// first page's ten rows.
		list(all).scrollListBy(300);
		waitForRows(all, 10);

		// The day buttons filter the same list. Yesterday holds two orders, one of them a group
		// buy.
		click(all, R.id.btn_yesterday);
		assertEquals(new HashSet<>(Arrays.asList("70006", "70007")), new HashSet<>(rows(all, "dingdanHao")));
		assertEquals("2", text(history, R.id.yanzhengnum_tv));
		assertEquals("1", text(history, R.id.tuangounum_tv));
		click(all, R.id.btn_otherday);
		// The other-day button opens a popup calendar. pickDay clicks the day three days back, and
		// the button then shows that date.
		pickDay(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView(), 3);
		assertEquals(Arrays.asList("70009"), rows(all, "dingdanHao"));
		assertEquals(day(3, "yyyy-MM-dd"), text(all, R.id.btn_otherday));

		// the group-buy tab, one group buy's days, and its checks on a day
		View groupBuys = tab(history, 1);
		waitForRows(groupBuys, 2);
		ListView list = list(groupBuys);
		// A freshly built, unattached row is clicked, so the row view's own click listener must
		// open the group buy.
		list.getAdapter().getView(0, null, list).performClick();
		YanzhengTuangouActivity groupBuy = next(history, YanzhengTuangouActivity.class);
		assertEquals("双人午市套餐", text(groupBuy, R.id.shangpin_name));
		assertEquals("5", text(groupBuy, R.id.yanzheng_num));
		// Day 0 is today; its detail screen lists the one order, 70004, checked for this group
		// buy.
		pickDay(groupBuy.findViewById(R.id.calendar), 0);
		YanzhengTuangouDetailActivity detail = next(groupBuy, YanzhengTuangouDetailActivity.class);
		assertEquals(day(0, "yyyy-MM-dd"), text(detail, R.id.yanzheng_time));
		// The detail screen's content root is passed as the page, since list() only needs a
		// pull_refresh_list somewhere below it.
		waitForRows(detail.findViewById(android.R.id.content), 1);
		assertEquals(Arrays.asList("70004"), rows(detail.findViewById(android.R.id.content), "dingdanHao"));
	}

	@Test
	public void failedPullUpIsToldAndItsPageComesOnTheNextPull() throws Exception {
		YanzhengHistoryActivity history = openFromHome("canting", R.id.yanzheng_history, YanzhengHistoryActivity.class);
		View all = tab(history, 0);
		waitForRows(all, 10);
		View groupBuys = tab(history, 1);
		waitForRows(groupBuys, 2);
		// Both tabs have loaded their first page before the server goes down, so each pull up asks
		// for page two.
		serverDown();
		pull(groupBuys, false);
		waitForToast("网络连接出错");
		// Cleared so that the second toast has to come from the all tab's failed pull.
		ShadowToast.reset();
		// Switches the pager back to the all tab; the returned view is not needed because all is
		// kept from before.
		tab(history, 0);
		pull(all, false);
		waitForToast("网络连接出错");
		serverUp();
		// After a failure the next pull asks for the same page again, which brings rows 11 and 12.
		pull(all, false);
		waitForRows(all, 12);
	}

	@Test
	public void leavingTheGroupBuysBeforeTheirReply() throws Exception {
		Activity main = mainScreen("canting");
		click(main, R.id.yanzheng_history);
		ActivityController<YanzhengHistoryActivity> screen = Robolectric.buildActivity(YanzhengHistoryActivity.class,
				shadowOf(main).getNextStartedActivity()).setup();
		AtomicInteger finished = new AtomicInteger();
		// Counts every request the shared Volley queue finishes, so the test can tell when the
		// late reply has come back.
		MyApplication.queues.addRequestFinishedListener((RequestQueue.RequestFinishedListener<Object>) r -> finished.incrementAndGet());
		waitForRows(tab(screen.get(), 0), 10);
		View groupBuys = tab(screen.get(), 1);
		waitForRows(groupBuys, 2);
		// the next page is empty ("没有更多内容了"), but its reply comes after the screen is gone
		int done = finished.get();
		// done is read before the pull, so the wait below is for this pull's request.
		pull(groupBuys, false);
		// The screen is destroyed while that request is still out.
		screen.pause().stop().destroy();
		waitFor(() -> finished.get() > done);
		// Runs whatever the reply posted to the main thread after the screen was gone; the test
		// passes if that does not throw.
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void hotelSeesItsCheckHistory() throws Exception {
		Activity main = mainScreen("jiudian");
		click(main, R.id.yanzheng_history);
		YanzhengHistoryHotelActivity history = next(main, YanzhengHistoryHotelActivity.class);
		// The hotel history has no tabs; its list sits under yanzheng_content.
		View all = history.findViewById(R.id.yanzheng_content);
		// today at first
		waitForRows(all, 2);
		// Today's rows are shown first: 9018 and 9019, with one group buy among them.
		assertEquals(new HashSet<>(Arrays.asList("9018", "9019")), new HashSet<>(rows(all, "dingdanHao")));
		assertEquals("2", text(history, R.id.yanzhengnum_tv));
		assertEquals("1", text(history, R.id.tuangounum_tv));
		// a code checked meanwhile shows after a pull down
		click(main, R.id.shuma);
		InputCodeActivity input = next(main, InputCodeActivity.class);
		check(input, R.id.edittext_vcode, R.id.confirm_view, "100200000001", "验证成功");
		// A pull down reloads from the start, so the code just checked on the other screen now
		// counts: 2 becomes 3.
		pull(all, true);
		waitForRows(all, 3);
		assertEquals("3", text(history, R.id.yanzhengnum_tv));

		click(all, R.id.btn_yesterday);
		assertEquals(Arrays.asList("9020"), rows(all, "dingdanHao"));
		click(all, R.id.btn_otherday);
		// Four days back holds the single order 9021.
		pickDay(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView(), 4);
		assertEquals(Arrays.asList("9021"), rows(all, "dingdanHao"));
		// a failed pull up is told
		serverDown();
		// With the server down, the pull up fails and the failure is shown by toast.
		pull(all, false);
		waitForToast("网络连接出错");
	}

	@Test
	public void otherShopSeesItsCheckHistory() throws Exception {
		YanzhengHistoryOtherActivity history = openFromHome("qita", R.id.yanzheng_history, YanzhengHistoryOtherActivity.class);
		View all = tab(history, 0);
		// This shop's history opens on all days with three rows, all three counted as group buys.
		waitForRows(all, 3);
		assertEquals("3", text(history, R.id.tuangounum_tv));
		click(all, R.id.btn_today);
		assertEquals(Arrays.asList("70023"), rows(all, "dingdanHao"));

		View groupBuys = tab(history, 1);
		// It has one group buy; day 1 in that group buy's calendar holds the single order 70024.
		waitForRows(groupBuys, 1);
		ListView list = list(groupBuys);
		list.getAdapter().getView(0, null, list).performClick();
		YanzhengTuangouActivity groupBuy = next(history, YanzhengTuangouActivity.class);
		pickDay(groupBuy.findViewById(R.id.calendar), 1);
		YanzhengTuangouDetailActivity detail = next(groupBuy, YanzhengTuangouDetailActivity.class);
		waitForRows(detail.findViewById(android.R.id.content), 1);
		assertEquals(Arrays.asList("70024"), rows(detail.findViewById(android.R.id.content), "dingdanHao"));
	}

	/** Types the code, confirms and waits for the server's answer. */
	private static void check(Activity a, int field, int confirm, String code, String toast) {
		// Earlier toasts are cleared first, so an answer left by a previous check cannot satisfy
		// this wait.
		ShadowToast.reset();
		type(a, field, code);
		click(a, confirm);
		waitForToast(toast);
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	private static void click(View v, int id) {
		v.findViewById(id).performClick();
	}

	/** The page's view of the history screen's tab. */
	private static View tab(FragmentActivity history, int position) {
		// Selecting the page and laying the window out lets the pager create that page's fragment
		// before it is looked up.
		android.support.v4.view.ViewPager pager = (android.support.v4.view.ViewPager) history.findViewById(R.id.pager);
		pager.setCurrentItem(position);
		layout(history.getWindow().getDecorView());
		// FragmentPagerAdapter tags each page's fragment as android:switcher:<pager
		// id>:<position>. If that page was never made, the lookup returns null and getView throws.
		return history.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.pager + ":" + position).getView();
	}

	/**
	 * Reads the foodname of each item in one row's dish list, in adapter order.
	 */
	private static List<String> dishNames(ListView dishes) {
		List<String> names = new ArrayList<>();
		for (int i = 0; i < dishes.getAdapter().getCount(); i++) {
			names.add(String.valueOf(((Map<?, ?>) dishes.getAdapter().getItem(i)).get("foodname")));
		}
		return names;
	}

	private static ListView list(View page) {
		// A history page keeps its rows in the ListView inside the pull-to-refresh wrapper.
		return ((PullToRefreshListView) page.findViewById(R.id.pull_refresh_list)).getRefreshableView();
	}

	private static void waitForRows(View page, int count) {
		ListView list = list(page);
		// An exact count is awaited, so the wait goes on while rows are still to come and also
		// while there are more rows than expected.
		waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == count);
	}

	/** The rows' values under key, after each row has been drawn once. */
	@SuppressWarnings("unchecked")
	private static List<String> rows(View page, String key) {
		ListView list = list(page);
		// Waits only for a non-empty list, not a count, and reads whatever rows are there once the
		// first ones have arrived.
		waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
		ListAdapter adapter = list.getAdapter();
		List<String> values = new ArrayList<>();
		for (int i = 0; i < adapter.getCount(); i++) {
			// The row view is built and then dropped before its item is read.
			adapter.getView(i, null, list);
			values.add(String.valueOf(((Map<String, Object>) adapter.getItem(i)).get(key)));
		}
		return values;
	}

	private static void layout(View root) {
		// A fixed 480 x 800 window gives the pager and lists a size to lay out their pages and
		// rows.
		root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		root.layout(0, 0, 480, 800);
		// Then runs what is queued on the main looper, including work posted during the layout.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Drags the list past its top (down) or its last row (up) and lets go. */
	private static void pull(View page, boolean down) {
		PullToRefreshListView view = (PullToRefreshListView) page.findViewById(R.id.pull_refresh_list);
		ListView list = view.getRefreshableView();
		// The list is first moved so that its first row (down) or last row (up) is in view, where
		// the drag has to start.
		list.setSelection(down ? 0 : list.getCount() - 1);
		layout(page.getRootView());
		float y = 400;
		// For down, y goes 400, 430, 700 and lifts at 700; for up it goes 400, 370, 100 and lifts
		// at 100. x stays at 200.
		float end = down ? y + 300 : y - 300;
		long t = SystemClock.uptimeMillis();
		float[][] moves = { { MotionEvent.ACTION_DOWN, y }, { MotionEvent.ACTION_MOVE, down ? y + 30 : y - 30 },
				{ MotionEvent.ACTION_MOVE, end }, { MotionEvent.ACTION_UP, end } };
		for (float[] m : moves) {
			// All four events share t as both down time and event time.
			view.dispatchTouchEvent(MotionEvent.obtain(t, t, (int) m[0], 200, m[1], 0));
		}
	}

	/** yyyy-MM-dd of the day so many days before today. */
	private static String day(int daysAgo, String pattern) {
		Calendar c = Calendar.getInstance();
		// Calendar.add carries across month and year ends, so a few days back can fall in the
		// previous month.
		c.add(Calendar.DATE, -daysAgo);
		// Formats in the default time zone and locale, the same way the calendar's tags are
		// compared.
		return new SimpleDateFormat(pattern).format(c.getTime());
	}

	/** Clicks the day in the month grid, going back a month when it is not shown. */
	private static void pickDay(View calendar, int daysAgo) {
		String tag = day(daysAgo, "yyyy-MM-dd");
		// Day cells are found by their yyyy-MM-dd tag; a missing tag means the month shown does
		// not hold that day.
		if (calendar.findViewWithTag(tag) == null) {
			ArrayList<View> pre = new ArrayList<>();
			// Takes the first view whose text contains "<" and clicks it, going back only one
			// month. The day must therefore lie in the month shown or the one before it.
			calendar.findViewsWithText(pre, "<", View.FIND_VIEWS_WITH_TEXT);
			pre.get(0).performClick();
		}
		calendar.findViewWithTag(tag).performClick();
	}
}
