/*
 * Robolectric tests of the rules under the order and comment screens: search by order number,
 * refusing a day later than today, an empty day, state filters, comment filters and the reply's
 * empty check. They reuse OrderJobsTest's static rows, row, text, pickDay and choose, and open
 * each screen from the home tab of the "canting", "jiudian" or "qita" shop. Each step waits for
 * the list to hold an exact row count before reading its rows.
 */
package com.gallemex.yianyihuiseller;

import static com.gallemex.yianyihuiseller.OrderJobsTest.choose;
import static com.gallemex.yianyihuiseller.OrderJobsTest.pickDay;
import static com.gallemex.yianyihuiseller.OrderJobsTest.row;
import static com.gallemex.yianyihuiseller.OrderJobsTest.rows;
import static com.gallemex.yianyihuiseller.OrderJobsTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.view.View;

import com.gallemex.yianyihuiseller.activity.DingdanManageActivity;
import com.gallemex.yianyihuiseller.activity.PingjiaManageActivity;
import com.gallemex.yianyihuiseller.activity.PingjiaReplyActivity;
import com.gallemex.yianyihuiseller.activityhotel.DingdanManageHotelActivity;

import java.time.LocalDate;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The rules the order and comment jobs rest on: search, days, states, filters, the reply's check. */
@RunWith(RobolectricTestRunner.class)
public class OrderRulesTest extends ServerTestBase {

	@Test
	public void orderListsSearchByNumberRefuseLaterDaysAndFilterByState() throws Exception {
		DingdanManageActivity takeaway = openFromHome("canting", R.id.today_waimai, DingdanManageActivity.class);
		rows(takeaway, 5);
		type(takeaway, R.id.dingdanhao, "   ");
		// Whitespace alone counts as no order number, so the search button stays hidden.
		assertEquals(View.GONE, takeaway.findViewById(R.id.btn_search).getVisibility());
		type(takeaway, R.id.dingdanhao, "110004");
		assertEquals(View.VISIBLE, takeaway.findViewById(R.id.btn_search).getVisibility());
		click(takeaway, R.id.btn_search);
		// The search narrows the five orders to the one numbered 110004.
		assertEquals("已送达待评价", text(row(rows(takeaway, 1), 0), R.id.dingdan_type));

		// A negative count picks tomorrow, which is refused with a toast while the header keeps
		// today's date.
		pickDay(takeaway, -1);
		waitForToast(takeaway.getString(R.string.date_laterthan_today));
		assertEquals(LocalDate.now().toString(), text(takeaway, R.id.dingdan_time));
		// Clearing the earlier toast lets the next wait see only the toast caused by the next
		// pick.
		ShadowToast.reset();
		// Ten days back holds no orders, so the list is left with zero rows.
		pickDay(takeaway, 10);
		waitForToast("没有更多内容了");
		assertEquals(0, OrderJobsTest.list(takeaway).getAdapter().getCount());

		// the hotel's states come from the server, after its own "全部"
		DingdanManageHotelActivity rooms = openFromHome("jiudian", R.id.today_dingfang, DingdanManageHotelActivity.class);
		rows(rooms, 6);
		click(rooms, R.id.state);
		// Of the hotel's six room orders, only 260002 has this state.
		choose("已入住");
		assertEquals("260002", text(row(rows(rooms, 1), 0), R.id.dingdan_hao));
		click(rooms, R.id.state);
		choose("全部");
		// Choosing "全部" again restores all six rows.
		rows(rooms, 6);
	}

	@Test
	public void commentFiltersAndAnEmptyReplyIsNotSent() throws Exception {
		PingjiaManageActivity comments = openFromHome("qita", R.id.pingjia_manage, PingjiaManageActivity.class);
		rows(comments, 2);
		// The "qita" shop has two comments averaging 4.5.
		assertEquals("全部2", text(comments, R.id.btn_allcomment));
		assertEquals("4.5", text(comments, R.id.total_score));

		comments = openFromHome("canting", R.id.pingjia_manage, PingjiaManageActivity.class);
		rows(comments, 4);
		click(comments, R.id.btn_noreply);
		// The unreplied filter leaves three of the four comments; the third is read here.
		assertEquals("郑先生", text(row(rows(comments, 3), 2), R.id.username));
		click(comments, R.id.btn_badcomment);
		View bad = row(rows(comments, 2), 0);
		assertEquals("吴女士", text(bad, R.id.username));
		// A hidden fifth... fourth star means this bad comment rated fewer than four stars.
		assertEquals(View.GONE, bad.findViewById(R.id.star4).getVisibility());

		bad.findViewById(R.id.btn_reply).performClick();
		PingjiaReplyActivity reply = next(comments, PingjiaReplyActivity.class);
		assertEquals("味道一般，分量有点少。", text(reply, R.id.comment_content));
		assertEquals(View.VISIBLE, reply.findViewById(R.id.star3).getVisibility());
		// The reply screen repeats the rating: the third star shows and the fourth is hidden, so
		// three stars.
		assertEquals(View.GONE, reply.findViewById(R.id.star4).getVisibility());
		// A reply of only spaces gets the input toast at once, and the screen stays open.
		type(reply, R.id.reply_content, "  ");
		click(reply, R.id.btn_submit);
		assertEquals("请输入回复内容", ShadowToast.getTextOfLatestToast());
		assertFalse(reply.isFinishing());
	}
}
