/*
 * Publishes and edits a 'jiudian' group buy through its screens, reusing the navigation helpers of
 * GroupBuyJobsTest. It then checks the result in the manage list and on the details screen. The
 * package is built on its own screen by picking one of the hotel's room types and adding services,
 * each on a screen the test opens, fills and finishes. items() reads the package back from the
 * details screen's first list item.
 */
package com.gallemex.yianyihuiseller;

import static com.gallemex.yianyihuiseller.GroupBuyJobsTest.choose;
import static com.gallemex.yianyihuiseller.GroupBuyJobsTest.clickInRow;
import static com.gallemex.yianyihuiseller.GroupBuyJobsTest.names;
import static com.gallemex.yianyihuiseller.GroupBuyJobsTest.openManage;
import static com.gallemex.yianyihuiseller.GroupBuyJobsTest.pickDate;
import static com.gallemex.yianyihuiseller.GroupBuyJobsTest.pickPicture;
import static com.gallemex.yianyihuiseller.GroupBuyJobsTest.pickUseTime;
import static com.gallemex.yianyihuiseller.GroupBuyJobsTest.returnTo;
import static com.gallemex.yianyihuiseller.GroupBuyJobsTest.text;
import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.widget.ListView;

import com.gallemex.yianyihuiseller.activity.ShangjiaFuwuActivity;
import com.gallemex.yianyihuiseller.activity.TuangouDetailActivity;
import com.gallemex.yianyihuiseller.activity.TuangouManageActivity;
import com.gallemex.yianyihuiseller.activity.WenxinTishiActivity;
import com.gallemex.yianyihuiseller.activityhotel.AddServiceActivity;
import com.gallemex.yianyihuiseller.activityhotel.HotelFabuTuangouActivity;
import com.gallemex.yianyihuiseller.activityhotel.HotelFabuTuangouActivity2;
import com.gallemex.yianyihuiseller.activityhotel.HotelTaocanContentActivity;
import com.gallemex.yianyihuiseller.activityhotel.RoomTypeActivity;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class GroupBuyHotelJobsTest extends ServerTestBase {

	@Test
	public void hotelPublishesWithARoomTypeAndServices() throws Exception {
		// The controller is kept so the manage screen can be paused and resumed later.
		ActivityController<TuangouManageActivity> mc = openManage("jiudian");
		TuangouManageActivity manage = mc.get();
		names(manage, 1);
		click(manage, R.id.btn_fabu);
		HotelFabuTuangouActivity fabu = next(manage, HotelFabuTuangouActivity.class);
		type(fabu, R.id.title, "家庭套房一晚");
		type(fabu, R.id.price, "399");
		type(fabu, R.id.oldprice, "458");
		pickDate(fabu);
		pickUseTime(fabu);
		choose(fabu, R.id.yuyue_tixing_view, 1);
		choose(fabu, R.id.use_limit_view, 0);
		pickPicture(fabu, R.id.add_pic11, 1);

		click(fabu, R.id.addcontent);
		HotelTaocanContentActivity taocan = next(fabu, HotelTaocanContentActivity.class);
		// Row 2 of the three room types is 家庭套房.
		pickRoom(taocan, 2);
		assertEquals("家庭套房", text(taocan, R.id.room_name));
		addService(taocan, "双人早餐", "20", "2");
		assertEquals("498.0", text(taocan, R.id.sum_price));
		click(taocan, R.id.btn_finish);
		returnTo(fabu, taocan);
		// The tips and service texts are filled in before publishing.
		fillTexts(fabu);
		click(fabu, R.id.tuangou_fabu);
		waitForToast("发布成功");

		// A pause and resume of the manage screen brings the new group buy into its list, ahead of
		// the one listed before.
		mc.pause().resume();
		assertEquals(Arrays.asList("家庭套房一晚", "豪华大床房一晚"), names(manage, 2));
		clickInRow(manage, 0, R.id.tuangoumg_detail);
		TuangouDetailActivity detail = next(manage, TuangouDetailActivity.class);
		waitFor(() -> text(detail, R.id.tuangou_name).equals("家庭套房一晚"));
		// The package reads back as the chosen room followed by the added service.
		assertEquals(Arrays.asList("家庭套房", "双人早餐"), items(detail));
	}

	@Test
	public void hotelEditsAGroupBuysRoomType() throws Exception {
		ActivityController<TuangouManageActivity> mc = openManage("jiudian");
		TuangouManageActivity manage = mc.get();
		// The group buy to edit is the one off sale.
		click(manage, R.id.offline);
		names(manage, 1);
		// On the off-sale tab this button opens that group buy in the edit screen
		// HotelFabuTuangouActivity2.
		clickInRow(manage, 0, R.id.shangpin_online);
		HotelFabuTuangouActivity2 edit = next(manage, HotelFabuTuangouActivity2.class);
		waitFor(() -> text(edit, R.id.title).equals("标准间一晚"));

		click(edit, R.id.addcontent);
		HotelTaocanContentActivity taocan = next(edit, HotelTaocanContentActivity.class);
		assertEquals("标准间", text(taocan, R.id.room_name));
		// Room row 0, 豪华大床房, replaces the 标准间 the package had.
		pickRoom(taocan, 0);
		addService(taocan, "接机", "50", "1");
		click(taocan, R.id.btn_finish);
		returnTo(edit, taocan);
		click(edit, R.id.tuangou_fabu);
		waitForToast("发布成功");

		mc.pause().resume();
		click(manage, R.id.online);
		// Once published again, the group buy is listed on sale and comes first.
		assertEquals(Arrays.asList("标准间一晚", "豪华大床房一晚"), names(manage, 2));
		clickInRow(manage, 0, R.id.tuangoumg_detail);
		TuangouDetailActivity detail = next(manage, TuangouDetailActivity.class);
		waitFor(() -> text(detail, R.id.tuangou_name).equals("标准间一晚"));
		assertEquals(Arrays.asList("豪华大床房", "接机"), items(detail));
	}

	/** Picks the room type in that row of the hotel's room types. */
	static void pickRoom(HotelTaocanContentActivity taocan, int row) throws Exception {
		click(taocan, R.id.room_view);
		RoomTypeActivity rooms = next(taocan, RoomTypeActivity.class);
		ListView list = (ListView) rooms.findViewById(R.id.room_type_list);
		// The hotel has three room types, and the wait ends only when all three are listed.
		waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 3);
		// A fresh row view is clicked, so the row's own click listener has to make the choice.
		list.getAdapter().getView(row, null, list).performClick();
		returnTo(taocan, rooms);
	}

	/**
	 * Adds one service on its own screen from the name, unit price and quantity as typed.
	 */
	static void addService(HotelTaocanContentActivity taocan, String name, String price, String num) throws Exception {
		click(taocan, R.id.add_service);
		AddServiceActivity service = next(taocan, AddServiceActivity.class);
		type(service, R.id.addfood_name, name);
		type(service, R.id.addfood_price, price);
		type(service, R.id.addfood_num, num);
		click(service, R.id.btn_finish);
		returnTo(taocan, service);
	}

	static void fillTexts(Activity fabu) throws Exception {
		click(fabu, R.id.tishi_view);
		WenxinTishiActivity tishi = next(fabu, WenxinTishiActivity.class);
		type(tishi, R.id.tishi_content, "入住需出示身份证");
		click(tishi, R.id.btn_finish);
		returnTo(fabu, tishi);
		click(fabu, R.id.service_view);
		ShangjiaFuwuActivity fuwu = next(fabu, ShangjiaFuwuActivity.class);
		type(fuwu, R.id.service_content, "免费早餐");
		click(fuwu, R.id.btn_finish);
		returnTo(fabu, fuwu);
	}

	/** The package items of the details screen. */
	static List<Object> items(TuangouDetailActivity detail) {
		ListView taocan = (ListView) detail.findViewById(R.id.taocan_content_list);
		List<Object> names = new java.util.ArrayList<>();
		// The first list item holds the whole package under taocanData, a list of maps that each
		// carry a name.
		for (Object item : (List<?>) ((Map<?, ?>) taocan.getAdapter().getItem(0)).get("taocanData")) {
			names.add(((Map<?, ?>) item).get("name"));
		}
		return names;
	}
}
