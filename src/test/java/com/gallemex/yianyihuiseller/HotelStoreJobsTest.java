/*
 * Runs the hotel ("jiudian") shop's store and room screens under Robolectric against the shared
 * test server: store info and hours, facilities, ways to pay, brand story, rooms by floor and
 * per-room booked days. Most screen steps reuse static helpers from StoreSettingsJobsTest, such as
 * openManage, openList, openText, submit, row and selected. Before each test a listener on
 * MyApplication.queues counts finished Volley requests in finished; the floor and booking tests
 * record the count, act, then wait for it to rise, so a server answer has been handled before they
 * assert. Each feature is also run with the server down, and the test expects the network error
 * toast and the saved state to stay as it was.
 */
package com.gallemex.yianyihuiseller;

import static com.gallemex.yianyihuiseller.StoreSettingsJobsTest.SAVED;
import static com.gallemex.yianyihuiseller.StoreSettingsJobsTest.openList;
import static com.gallemex.yianyihuiseller.StoreSettingsJobsTest.openManage;
import static com.gallemex.yianyihuiseller.StoreSettingsJobsTest.openText;
import static com.gallemex.yianyihuiseller.StoreSettingsJobsTest.open;
import static com.gallemex.yianyihuiseller.StoreSettingsJobsTest.row;
import static com.gallemex.yianyihuiseller.StoreSettingsJobsTest.selected;
import static com.gallemex.yianyihuiseller.StoreSettingsJobsTest.setHours;
import static com.gallemex.yianyihuiseller.StoreSettingsJobsTest.submit;
import static com.gallemex.yianyihuiseller.StoreSettingsJobsTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.gallemex.yianyihuiseller.activityhotel.HotelManageActivity;
import com.gallemex.yianyihuiseller.activityhotel.HotelMendianHuanjingActivity;
import com.gallemex.yianyihuiseller.activityhotel.HotelMendianInfoActivity;
import com.gallemex.yianyihuiseller.activityhotel.HotelMendianPinpaigushiActivity;
import com.gallemex.yianyihuiseller.activityhotel.HotelMendianXiaofeiActivity;
import com.gallemex.yianyihuiseller.activityhotel.HotelRoomManageActivity;
import com.gallemex.yianyihuiseller.activityhotel.HotelYudingSetActivity;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.squareup.timessquare.CalendarView;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class HotelStoreJobsTest extends ServerTestBase {

	/**
	 * Each test gets a new counter, and only differences between readings taken within the test
	 * are compared.
	 */
	private final AtomicInteger finished = new AtomicInteger();

	@Before
	public void countFinishedCalls() {
		// Every request that finishes on this queue increments the counter, whether it succeeds or
		// fails; the cast gives the lambda the listener's generic type.
		MyApplication.queues.addRequestFinishedListener((RequestQueue.RequestFinishedListener<Object>) r -> finished.incrementAndGet());
	}

	@Test
	public void hotelSeesItsStoreAndSetsItsInfo() throws Exception {
		HotelManageActivity manage = openManage("jiudian", HotelManageActivity.class);
		assertEquals("安心酒店", text(manage, R.id.mendian_name));
		assertEquals("金融街街道/金融街", text(manage, R.id.mendian_address));
		assertEquals("00:00-23:30", text(manage, R.id.mendian_yingyetime));
		assertEquals("营业中", text(manage, R.id.yingye_state));
		// setHours sets 08:00 to 22:00; the change is checked at the end on a newly opened manage
		// screen.
		setHours(manage, 8, 0, 22, 0);
		waitForToast("修改成功！");

		HotelMendianInfoActivity info = openInfo(manage);
		assertEquals("酒店基本信息", text(info, R.id.mendian_title));
		assertEquals("北京市  北京市  西城区", text(info, R.id.mendian_address));
		type(info, R.id.telephone, "13800000022");
		submit(info, SAVED);
		// Reopening the info screen loads it again, so the new telephone number is the one the
		// server kept.
		assertEquals("13800000022", text(openInfo(manage), R.id.telephone));
		assertEquals("08:00-22:00", text(open(HotelManageActivity.class, R.id.mendian_yingyetime), R.id.mendian_yingyetime));
	}

	@Test
	public void hotelSetsItsFacilities() throws Exception {
		HotelManageActivity manage = openManage("jiudian", HotelManageActivity.class);
		HotelMendianHuanjingActivity huanjing = openList(manage, R.id.mendian_huanjing_view, HotelMendianHuanjingActivity.class, R.id.more_list);
		ListView wifi = huanjing.findViewById(R.id.wifi_list);
		// In the seeded data, Wi-Fi row 1 is selected and row 0 is not; tapping a row toggles it.
		assertFalse(selected(wifi, 0));
		assertTrue(selected(wifi, 1));
		row(wifi, 0).performClick();
		row(huanjing.findViewById(R.id.huanjing_list), 0).performClick();
		submit(huanjing, SAVED);

		huanjing = openList(manage, R.id.mendian_huanjing_view, HotelMendianHuanjingActivity.class, R.id.more_list);
		assertTrue(selected(huanjing.findViewById(R.id.wifi_list), 0));
		assertTrue(selected(huanjing.findViewById(R.id.wifi_list), 1));
		// After saving, both Wi-Fi rows are selected, the first environment row is cleared, and
		// the untouched parking row 0 stays selected.
		assertFalse(selected(huanjing.findViewById(R.id.huanjing_list), 0));
		assertTrue(selected(huanjing.findViewById(R.id.park_list), 0));
	}

	/** Facilities and ways to pay that fail to load say so, and a submit then sends nothing (no cleared options, no crash). */
	@Test
	public void hotelSettingsThatFailToLoadSaySoAndASubmitSendsNothing() throws Exception {
		HotelManageActivity manage = openManage("jiudian", HotelManageActivity.class);
		// Both screens open while the server is down, so their options never load.
		serverDown();
		click(manage, R.id.mendian_huanjing_view);
		HotelMendianHuanjingActivity huanjing = next(manage, HotelMendianHuanjingActivity.class);
		waitForToast("网络连接出错");
		ShadowToast.reset();
		click(manage, R.id.mendian_xiaofei_view);
		HotelMendianXiaofeiActivity pay = next(manage, HotelMendianXiaofeiActivity.class);
		waitForToast("网络连接出错");
		// Submitting the unloaded ways-to-pay screen happens while the server is still down; the
		// facilities submit happens after it is back up.
		click(pay, R.id.btn_submit);
		serverUp();
		click(huanjing, R.id.btn_submit);
		shadowOf(Looper.getMainLooper()).idle();

		huanjing = openList(manage, R.id.mendian_huanjing_view, HotelMendianHuanjingActivity.class, R.id.more_list);
		// Wi-Fi row 1 is still selected, so the submit from the unloaded screen did not send empty
		// options over the saved ones.
		assertTrue(selected(huanjing.findViewById(R.id.wifi_list), 1));
	}

	@Test
	public void hotelSetsItsBrandStory() throws Exception {
		HotelManageActivity manage = openManage("jiudian", HotelManageActivity.class);
		HotelMendianPinpaigushiActivity story = openText(manage, R.id.mendian_pinpai_view, HotelMendianPinpaigushiActivity.class);
		assertEquals("安心酒店", text(story, R.id.mendianname));
		// A long story is used; the same text must come back from the server on reopening.
		String text = "安心酒店全新装修完成，所有客房更换了新床垫和隔音窗，早餐增加了现做的面条和豆浆，"
				+ "前台二十四小时为您服务，欢迎入住。";
		type(story, R.id.input_string, text);
		submit(story, SAVED);

		story = openText(manage, R.id.mendian_pinpai_view, HotelMendianPinpaigushiActivity.class);
		assertEquals(text, text(story, R.id.input_string));
	}

	@Test
	public void hotelSetsItsWaysToPay() throws Exception {
		HotelManageActivity manage = openManage("jiudian", HotelManageActivity.class);
		HotelMendianXiaofeiActivity pay = openList(manage, R.id.mendian_xiaofei_view, HotelMendianXiaofeiActivity.class, R.id.xiaofeifangshi_list);
		ListView list = pay.findViewById(R.id.xiaofeifangshi_list);
		// Row 0 of the ways-to-pay list is labelled 是否可订房; rows 0 and 1 start selected and
		// unselected, and both are flipped.
		assertEquals("是否可订房", ((TextView) row(list, 0).findViewById(R.id.xiaofeifangshi)).getText().toString());
		assertTrue(selected(list, 0));
		assertFalse(selected(list, 1));
		row(list, 0).performClick();
		row(list, 1).performClick();
		submit(pay, SAVED);

		pay = openList(manage, R.id.mendian_xiaofei_view, HotelMendianXiaofeiActivity.class, R.id.xiaofeifangshi_list);
		list = pay.findViewById(R.id.xiaofeifangshi_list);
		assertFalse(selected(list, 0));
		assertTrue(selected(list, 1));
	}

	/** Each store setting's submit that meets a lost network says so and keeps the screen open. */
	@Test
	public void hotelSettingsThatFailToSaveSaySo() throws Exception {
		HotelManageActivity manage = openManage("jiudian", HotelManageActivity.class);
		Activity[] screens = {openInfo(manage),
				openList(manage, R.id.mendian_huanjing_view, HotelMendianHuanjingActivity.class, R.id.more_list),
				openList(manage, R.id.mendian_xiaofei_view, HotelMendianXiaofeiActivity.class, R.id.xiaofeifangshi_list),
				openText(manage, R.id.mendian_pinpai_view, HotelMendianPinpaigushiActivity.class)};
		// The story screen is given text first so its submit reaches the network like the others.
		type(screens[3], R.id.input_string, "安心酒店新开了二十四小时的自助洗衣房，还在每层楼增加了饮水机和免费的水果，客房里的电视也都换成了新的，欢迎再来。");
		serverDown();
		for (Activity screen : screens) {
			// Each screen's submit must raise its own toast, so the last one is cleared before
			// each.
			ShadowToast.reset();
			click(screen, R.id.btn_submit);
			waitForToast("网络连接出错");
			assertFalse(screen.isFinishing());
		}
	}

	@Test
	public void hotelListsItsRoomsByFloor() throws Exception {
		HotelRoomManageActivity rooms = openRooms();
		// The floor list's first child holds one button per floor, three in the seed; the rooms of
		// the first floor are listed at start.
		ViewGroup floors = (ViewGroup) ((ViewGroup) rooms.findViewById(R.id.hotel_floor_list)).getChildAt(0);
		assertEquals(3, floors.getChildCount());
		assertEquals("二楼", ((TextView) floors.getChildAt(1).findViewById(R.id.btn_floor)).getText().toString());
		ListView list = roomList(rooms);
		assertEquals(3, list.getAdapter().getCount());
		assertEquals("标准单人间", roomText(list, 0, R.id.room_name));
		assertEquals("101", roomText(list, 0, R.id.fanghao));

		// Tapping the second floor loads its two rooms in place of the first floor's three.
		floors.getChildAt(1).findViewById(R.id.btn_floor).performClick();
		waitFor(() -> list.getAdapter().getCount() == 2);
		assertEquals("豪华大床房", roomText(list, 0, R.id.room_name));
		assertEquals("201", roomText(list, 0, R.id.fanghao));
		assertEquals("288.0", roomText(list, 0, R.id.price));
	}

	@Test
	public void hotelRoomsOfTheLastFloorTappedAloneAreListed() throws Exception {
		HotelRoomManageActivity rooms = openRooms();
		ViewGroup floors = (ViewGroup) ((ViewGroup) rooms.findViewById(R.id.hotel_floor_list)).getChildAt(0);
		// Two floors are tapped back to back, so two answers are in flight at once.
		int calls = finished.get();
		floors.getChildAt(1).findViewById(R.id.btn_floor).performClick();
		floors.getChildAt(2).findViewById(R.id.btn_floor).performClick();
		ListView list = roomList(rooms);
		// Waits until both requests have finished and rows exist, then runs the remaining
		// main-thread work, so the single row left must be the third floor's room 301.
		waitFor(() -> finished.get() >= calls + 2 && list.getAdapter().getCount() > 0);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, list.getAdapter().getCount());
		assertEquals("301", roomText(list, 0, R.id.fanghao));
	}

	@Test
	public void hotelRoomsPageThatFailsToLoadSaysSo() throws Exception {
		HotelRoomManageActivity rooms = openRooms();
		serverDown();
		// false pulls up at the bottom of the list, the footer.
		pull(rooms, false);
		waitForToast("网络连接出错");
	}

	@Test
	public void hotelSetsARoomsBookedDaysAndSeesThemInTheList() throws Exception {
		HotelRoomManageActivity rooms = openRooms();
		// A day three days ahead is used for booking; it is not in the seeded booked days.
		Calendar day = Calendar.getInstance();
		day.add(Calendar.DAY_OF_MONTH, 3);
		String date = new SimpleDateFormat("yyyy-MM-dd").format(day.getTime());

		HotelYudingSetActivity booking = openBooking(rooms);
		assertEquals("标准单人间", text(booking, R.id.room_name));
		// The seeded booked day marks that the calendar has loaded from the server.
		assertTrue(booked(booking).contains("2027-01-08"));
		assertFalse(booked(booking).contains(date));
		// Tapping a free day asks to book it, and tapping a booked day asks to cancel.
		confirmDay(booking, date, "您确定要预定该日期？");

		booking = openBooking(rooms);
		assertTrue(booked(booking).contains(date));
		confirmDay(booking, date, "您确定要取消预定该日期？");
		assertFalse(booked(openBooking(rooms)).contains(date));
	}

	@Test
	public void hotelBookingOrCancellingThatFailsSaysSoAndPutsTheDayBack() throws Exception {
		HotelRoomManageActivity rooms = openRooms();
		Calendar day = Calendar.getInstance();
		day.add(Calendar.DAY_OF_MONTH, 3);
		String date = new SimpleDateFormat("yyyy-MM-dd").format(day.getTime());

		HotelYudingSetActivity booking = openBooking(rooms);
		serverDown();
		// The booking fails with the server down, and the day must not be left marked.
		confirmDay(booking, date, "您确定要预定该日期？");
		waitForToast("网络连接出错");
		assertFalse(booked(booking).contains(date));

		serverUp();
		// Books the day for real on a fresh screen so the cancel below has a booked day to fail
		// on.
		confirmDay(openBooking(rooms), date, "您确定要预定该日期？");
		booking = openBooking(rooms);
		serverDown();
		ShadowToast.reset();
		confirmDay(booking, date, "您确定要取消预定该日期？");
		waitForToast("网络连接出错");
		// The failed cancel must leave the day marked as booked.
		assertTrue(booked(booking).contains(date));
	}

	// ---- helpers

	private HotelMendianInfoActivity openInfo(Activity manage) throws Exception {
		click(manage, R.id.mendian_info_view);
		HotelMendianInfoActivity info = next(manage, HotelMendianInfoActivity.class);
		// A non-empty telephone field means the info has loaded from the server.
		waitFor(() -> text(info, R.id.telephone).length() > 0);
		return info;
	}

	private HotelRoomManageActivity openRooms() throws Exception {
		HotelRoomManageActivity rooms = openFromHome("jiudian", R.id.shangpin_manage, HotelRoomManageActivity.class);
		// The adapter is set only once the first room page has loaded.
		waitFor(() -> roomList(rooms).getAdapter() != null);
		return rooms;
	}

	private static ListView roomList(Activity rooms) {
		return ((PullToRefreshListView) rooms.findViewById(R.id.pull_refresh_list)).getRefreshableView();
	}

	private static String roomText(ListView list, int position, int id) {
		return ((TextView) row(list, position).findViewById(id)).getText().toString();
	}

	/** A finger pull down at the top (header) or up at the bottom (footer) of the room list. */
	private static void pull(Activity a, boolean down) {
		pull(roomList(a), down);
	}

	/** Taps "set" on the first room and waits until its booked days are on the calendar. */
	private HotelYudingSetActivity openBooking(HotelRoomManageActivity rooms) throws Exception {
		// Always acts on row 0, the first room of the floor shown.
		row(roomList(rooms), 0).findViewById(R.id.btn_set).performClick();
		HotelYudingSetActivity booking = next(rooms, HotelYudingSetActivity.class);
		// Returns only after the seeded booked day shows, so the calendar holds the server's days
		// before any tap.
		waitFor(() -> booked(booking).contains("2027-01-08"));
		return booking;
	}

	private static String booked(Activity booking) {
		SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd");
		StringBuilder b = new StringBuilder();
		// Selected days are joined as yyyy-MM-dd with a trailing space each, so contains can test
		// for one day.
		for (Calendar c : ((CalendarView) booking.findViewById(R.id.calendar)).getSelectedCals()) {
			b.append(f.format(c.getTime())).append(' ');
		}
		return b.toString();
	}

	/** Taps the day (turning to the next month if needed), confirms the dialog and waits for the server. */
	private void confirmDay(Activity booking, String date, String question) {
		CalendarView calendar = booking.findViewById(R.id.calendar);
		// Day cells are found by a yyyy-MM-dd tag; if the day is not in the month shown, child 2
		// of the calendar's first row is tapped once before looking again.
		if (calendar.findViewWithTag(date) == null) {
			((ViewGroup) calendar.getChildAt(0)).getChildAt(2).performClick();
		}
		calendar.findViewWithTag(date).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertEquals(question, ((TextView) dialog.findViewById(R.id.dialog_message)).getText().toString());
		// The count is taken before confirming, so the wait ends only when the request started by
		// this confirmation, or a later one, has finished, success or failure.
		int calls = finished.get();
		dialog.findViewById(R.id.dialog_positive).performClick();
		waitFor(() -> finished.get() > calls);
		// Runs the response's main-thread work so the calendar reflects the result when this
		// returns.
		shadowOf(Looper.getMainLooper()).idle();
	}
}
