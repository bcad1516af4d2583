/*
 * Robolectric tests of the store settings screens for a restaurant and an other-type shop. Each
 * test opens the store manage screen from the shop's home. It then opens a settings screen,
 * changes it, submits and waits for the saved toast, and reopens the screen to check that the
 * server kept the change. A Volley finished-request counter, hooked up before each test, tells
 * whether a request was sent or has finished. That lets some tests prove that bad input or a
 * failed load sends nothing. Helpers wait for each screen's server data before the test touches
 * it.
 */
package com.gallemex.yianyihuiseller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.fentero.testdate.widget.WheelView;
import com.gallemex.yianyihuiseller.activity.MendianFeiyongActivity;
import com.gallemex.yianyihuiseller.activity.MendianFenleiActivity;
import com.gallemex.yianyihuiseller.activity.MendianHuanjingActivity;
import com.gallemex.yianyihuiseller.activity.MendianInfoActivity;
import com.gallemex.yianyihuiseller.activity.MendianManageActivity;
import com.gallemex.yianyihuiseller.activity.MendianPinpaigushiActivity;
import com.gallemex.yianyihuiseller.activity.MendianTuijianCaiActivity;
import com.gallemex.yianyihuiseller.activity.MendianXiaofeiActivity;
import com.gallemex.yianyihuiseller.activityother.OtherMendianManageActivity;

import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class StoreSettingsJobsTest extends ServerTestBase {

	static final String SAVED = "提交成功！";
	/**
	 * Long enough for the length tests: its first 49 characters fall short of the story's
	 * 50-character minimum, and five copies run past the 300-character cap.
	 */
	static final String STORY = "好味餐厅换了新厨师长，他在老店学艺二十年，拿手的是地道的家常味道，"
			+ "我们保留了老菜单，也加了几道应季的新菜，欢迎老朋友们常回来坐坐。";

	/**
	 * Counts every request the app's Volley queue has finished. It is an AtomicInteger so the
	 * listener can bump it and waitFor lambdas can read it as a final field.
	 */
	private final AtomicInteger finished = new AtomicInteger();

	@Before
	public void countFinishedCalls() {
		// Volley calls this listener for each request that finishes, whether it succeeded, failed
		// or was cancelled; the counter rises both on a successful load and on a failed one.
		MyApplication.queues.addRequestFinishedListener((RequestQueue.RequestFinishedListener<Object>) r -> finished.incrementAndGet());
	}

	@Test
	public void restaurantSeesItsStoreAndSetsItsHoursOnTheWheel() throws Exception {
		MendianManageActivity manage = openManage("canting", MendianManageActivity.class);
		assertEquals("好味餐厅", text(manage, R.id.mendian_name));
		assertEquals("好味", text(manage, R.id.mendian_name1));
		assertEquals("东城区", text(manage, R.id.mendian_address));
		assertEquals("中餐", text(manage, R.id.mendian_type));
		assertEquals("10:00-22:00", text(manage, R.id.mendian_yingyetime));
		assertEquals("营业中", text(manage, R.id.yingye_state));

		// Minute index 1 is :30, so the wheels' 9,0 and 21,1 become "09:00-21:30".
		setHours(manage, 9, 0, 21, 1);
		waitForToast("修改成功！");
		assertEquals("09:00-21:30", text(manage, R.id.mendian_yingyetime));
		click(manage, R.id.yingye_switch);
		waitFor(() -> text(manage, R.id.yingye_state).equals("未营业"));

		// Builds a fresh manage screen without an intent and waits for its hours, so the values
		// shown come back from the server rather than from the old screen.
		MendianManageActivity again = open(MendianManageActivity.class, R.id.mendian_yingyetime);
		assertEquals("09:00-21:30", text(again, R.id.mendian_yingyetime));
		assertEquals("未营业", text(again, R.id.yingye_state));
	}

	@Test
	public void restaurantSetsItsFacilities() throws Exception {
		MendianManageActivity manage = openManage("canting", MendianManageActivity.class);
		MendianHuanjingActivity huanjing = openList(manage, R.id.mendian_huanjing_view, MendianHuanjingActivity.class, R.id.more_list);
		ListView park = huanjing.findViewById(R.id.park_list);
		ListView more = huanjing.findViewById(R.id.more_list);
		// The parking list has 3 rows, and row 0 is selected in the seed data.
		assertEquals(3, park.getAdapter().getCount());
		assertTrue(selected(park, 0));
		assertFalse(selected(park, 1));

		// Tapping parking rows 0 and 1 moves the choice to row 1; more-list row 2 is added while
		// row 0 stays selected, as the reopened screen shows.
		row(park, 0).performClick();
		row(park, 1).performClick();
		row(more, 2).performClick();
		submit(huanjing, SAVED);

		huanjing = openList(manage, R.id.mendian_huanjing_view, MendianHuanjingActivity.class, R.id.more_list);
		park = huanjing.findViewById(R.id.park_list);
		more = huanjing.findViewById(R.id.more_list);
		assertFalse(selected(park, 0));
		assertTrue(selected(park, 1));
		assertTrue(selected(more, 0));
		assertTrue(selected(more, 2));
		assertTrue(selected(huanjing.findViewById(R.id.wifi_list), 0));
	}

	@Test
	public void restaurantSetsItsBrandStory() throws Exception {
		MendianManageActivity manage = openManage("canting", MendianManageActivity.class);
		MendianPinpaigushiActivity story = openText(manage, R.id.mendian_pinpai_view, MendianPinpaigushiActivity.class);
		assertEquals("好味餐厅", text(story, R.id.mendianname));
		type(story, R.id.input_string, STORY);
		submit(story, SAVED);

		// The manage screen is still open underneath, because submit finished only the story
		// screen, so it can open the story again.
		story = openText(manage, R.id.mendian_pinpai_view, MendianPinpaigushiActivity.class);
		assertEquals(STORY, text(story, R.id.input_string));
	}

	@Test
	public void restaurantSetsItsRecommendedDishes() throws Exception {
		MendianManageActivity manage = openManage("canting", MendianManageActivity.class);
		MendianTuijianCaiActivity dishes = openText(manage, R.id.mendian_tuijiancai_view, MendianTuijianCaiActivity.class);
		assertEquals("好味餐厅", text(dishes, R.id.mendianname));
		String text = "本周推荐：酸菜鱼、小炒黄牛肉、干锅花菜、蒜蓉粉丝蒸扇贝、桂花糯米藕。";
		type(dishes, R.id.input_string, text);
		submit(dishes, SAVED);

		dishes = openText(manage, R.id.mendian_tuijiancai_view, MendianTuijianCaiActivity.class);
		assertEquals(text, text(dishes, R.id.input_string));
	}

	@Test
	public void restaurantSetsItsWaysToPay() throws Exception {
		MendianManageActivity manage = openManage("canting", MendianManageActivity.class);
		MendianXiaofeiActivity pay = openList(manage, R.id.mendian_xiaofei_view, MendianXiaofeiActivity.class, R.id.xiaofeifangshi_list);
		ListView list = pay.findViewById(R.id.xiaofeifangshi_list);
		assertEquals("是否可外卖", ((TextView) row(list, 1).findViewById(R.id.xiaofeifangshi)).getText().toString());
		assertTrue(selected(list, 1));
		assertFalse(selected(list, 2));
		// Tapping row 1 deselects it and tapping row 2 selects it; row 0 is untouched and is still
		// selected afterwards.
		row(list, 1).performClick();
		row(list, 2).performClick();
		submit(pay, SAVED);

		pay = openList(manage, R.id.mendian_xiaofei_view, MendianXiaofeiActivity.class, R.id.xiaofeifangshi_list);
		list = pay.findViewById(R.id.xiaofeifangshi_list);
		assertTrue(selected(list, 0));
		assertFalse(selected(list, 1));
		assertTrue(selected(list, 2));
	}

	@Test
	public void waysToPayAreNotSentBeforeTheyLoad() throws Exception {
		MendianManageActivity manage = openManage("canting", MendianManageActivity.class);
		// The server goes down after the manage screen has loaded, so only the pay screen's own
		// load fails.
		serverDown();
		int calls = finished.get();
		click(manage, R.id.mendian_xiaofei_view);
		MendianXiaofeiActivity pay = next(manage, MendianXiaofeiActivity.class);
		// the load failed, so there is nothing to send
		waitFor(() -> finished.get() > calls);
		click(pay, R.id.btn_submit);
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(pay.isFinishing());
	}

	@Test
	public void restaurantSetsItsFees() throws Exception {
		MendianManageActivity manage = openManage("canting", MendianManageActivity.class);
		click(manage, R.id.mendian_feiyong_view);
		MendianFeiyongActivity fees = next(manage, MendianFeiyongActivity.class);
		ListView list = fees.findViewById(R.id.youhui_list);
		waitFor(() -> list.getAdapter().getCount() == 2);
		// Seed fees: delivery "5.00", and the first discount row has a threshold of "50.0".
		assertEquals("5.00", text(fees, R.id.send_fee));
		assertEquals("50.0", fee(list, 0, R.id.man_fee));

		type(fees, R.id.send_fee, "6.5");
		type(fees, R.id.box_fee, "2");
		// The added row is position 2, after the two seeded rows.
		click(fees, R.id.add);
		View added = row(list, 2);
		editFee(added, R.id.man_fee, "30");
		editFee(added, R.id.minus_fee, "3");
		// Deleting row 0 drops the 50.0 row; after saving, the old 100.0 row becomes row 0 and the
		// added row becomes row 1.
		row(list, 0).findViewById(R.id.delete).performClick();
		submit(fees, "保存成功！");

		click(manage, R.id.mendian_feiyong_view);
		MendianFeiyongActivity again = next(manage, MendianFeiyongActivity.class);
		ListView list2 = again.findViewById(R.id.youhui_list);
		waitFor(() -> list2.getAdapter().getCount() == 2);
		// The fees come back as typed ("6.5", "2"), while discount amounts come back with one
		// decimal, so "30" reads "30.0".
		assertEquals("6.5", text(again, R.id.send_fee));
		assertEquals("2", text(again, R.id.box_fee));
		assertEquals("100.0", fee(list2, 0, R.id.man_fee));
		assertEquals("30.0", fee(list2, 1, R.id.man_fee));
		assertEquals("3.0", fee(list2, 1, R.id.minus_fee));
	}

	@Test
	public void restaurantSavesTheFeeStillBeingTypedAndIsAskedToFillAnEmptyRow() throws Exception {
		MendianManageActivity manage = openManage("canting", MendianManageActivity.class);
		click(manage, R.id.mendian_feiyong_view);
		MendianFeiyongActivity fees = next(manage, MendianFeiyongActivity.class);
		ListView list = fees.findViewById(R.id.youhui_list);
		waitFor(() -> list.getAdapter().getCount() == 2);
		click(fees, R.id.add);
		shadowOf(Looper.getMainLooper()).idle();
		ShadowToast.reset();
		click(fees, R.id.btn_submit);
		// An empty added row is caught locally, so the toast is read at once and the screen stays
		// open.
		assertEquals(fees.getString(R.string.msg_input_allinfo), ShadowToast.getTextOfLatestToast());
		assertFalse(fees.isFinishing());

		// the new row is typed into and deleted while its field has the focus
		EditText added = list.getChildAt(2).findViewById(R.id.man_fee);
		added.requestFocus();
		added.setText("30");
		list.getChildAt(2).findViewById(R.id.delete).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// Deleting the focused new row leaves the two seeded rows and no empty row behind.
		assertEquals(2, list.getAdapter().getCount());

		// the first row's field still has the focus when save is tapped
		EditText first = list.getChildAt(0).findViewById(R.id.man_fee);
		first.requestFocus();
		shadowOf(fees).setCurrentFocus(first); // Robolectric's activity does not track the window's focus
		// The value is set while the field keeps focus, so it reaches the save only if saving
		// takes the focused field's text; the reopened screen must show "60.0".
		first.setText("60");
		submit(fees, "保存成功！");
		click(manage, R.id.mendian_feiyong_view);
		MendianFeiyongActivity again = next(manage, MendianFeiyongActivity.class);
		ListView list2 = again.findViewById(R.id.youhui_list);
		waitFor(() -> list2.getAdapter().getCount() == 2);
		assertEquals("60.0", fee(list2, 0, R.id.man_fee));
	}

	@Test
	public void restaurantSetsItsCategory() throws Exception {
		MendianManageActivity manage = openManage("canting", MendianManageActivity.class);
		MendianFenleiActivity fenlei = openList(manage, R.id.mendian_fenlei_view, MendianFenleiActivity.class, R.id.xiaofeifangshi_list);
		ListView list = fenlei.findViewById(R.id.xiaofeifangshi_list);
		assertEquals("中餐", ((TextView) row(list, 0).findViewById(R.id.xiaofeifangshi)).getText().toString());
		assertTrue(selected(list, 0));
		assertFalse(selected(list, 2));
		// Tapping row 0 deselects 中餐 and tapping row 2 selects the other category; the reloaded
		// manage screen then shows 火锅 as its type.
		row(list, 0).performClick();
		row(list, 2).performClick();
		submit(fenlei, SAVED);

		fenlei = openList(manage, R.id.mendian_fenlei_view, MendianFenleiActivity.class, R.id.xiaofeifangshi_list);
		list = fenlei.findViewById(R.id.xiaofeifangshi_list);
		assertFalse(selected(list, 0));
		assertTrue(selected(list, 2));
		assertEquals("火锅", text(open(MendianManageActivity.class, R.id.mendian_yingyetime), R.id.mendian_type));
	}

	@Test
	public void otherShopSeesItsStoreAndSetsItsInfo() throws Exception {
		OtherMendianManageActivity manage = openManage("qita", OtherMendianManageActivity.class);
		assertEquals("便民商店", text(manage, R.id.mendian_name));
		assertEquals("建外街道/国贸", text(manage, R.id.mendian_address));
		assertEquals("07:00-23:00", text(manage, R.id.mendian_yingyetime));
		assertEquals("营业中", text(manage, R.id.yingye_state));

		MendianInfoActivity info = openInfo(manage);
		assertEquals("店铺基本信息", text(info, R.id.mendian_title));
		// The address screen shows province, city and district joined by two spaces.
		assertEquals("北京市  北京市  朝阳区", text(info, R.id.mendian_address));
		type(info, R.id.phone, "010-65550003");
		submit(info, SAVED);
		assertEquals("010-65550003", text(openInfo(manage), R.id.phone));

		MendianPinpaigushiActivity story = openText(manage, R.id.mendian_pinpai_view, MendianPinpaigushiActivity.class);
		// The other shop's seeded story begins with its own name.
		assertTrue(text(story, R.id.input_string).startsWith("便民商店"));
		assertEquals("便民商店", text(story, R.id.mendianname));
	}

	@Test
	public void screensGiveTheirOwnMessagesForWrongInput() throws Exception {
		MendianManageActivity manage = openManage("canting", MendianManageActivity.class);
		// Start 22:00 after end 10:00 is refused. Then 10:30 against 10:30 is refused as equal.
		// Both toasts are read at once because the check is local.
		setHours(manage, 22, 0, 10, 0);
		assertEquals("开始时间不能大于结束时间", ShadowToast.getTextOfLatestToast());
		setHours(manage, 10, 1, 10, 1);
		assertEquals("开始时间不能等于结束时间", ShadowToast.getTextOfLatestToast());

		MendianInfoActivity info = openInfo(manage);
		// A telephone of only spaces counts as empty and gets the fill-in-everything dialog.
		type(info, R.id.telephone, "  ");
		click(info, R.id.btn_submit);
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertEquals(info.getString(R.string.msg_input_allinfo), ((TextView) dialog.findViewById(R.id.dialog_message)).getText().toString());
		assertFalse(info.isFinishing());

		// under 50 characters the brand story is not sent; over 300 it is cut to 300
		MendianPinpaigushiActivity story = openText(manage, R.id.mendian_pinpai_view, MendianPinpaigushiActivity.class);
		type(story, R.id.input_string, STORY.substring(0, 49));
		// The counter before and after an idle must match, which shows the 49-character story
		// produced no request at all.
		int calls = finished.get();
		click(story, R.id.btn_submit);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(calls, finished.get());
		assertFalse(story.isFinishing());
		String tooLong = STORY + STORY + STORY + STORY + STORY;
		type(story, R.id.input_string, tooLong);
		// The counter reads "300/300": the field keeps only 300 characters of the longer text, and
		// the saved story is those same 300.
		assertEquals("300/300", text(story, R.id.caipin_text_limit));
		submit(story, SAVED);
		assertEquals(tooLong.substring(0, 300),
				text(openText(manage, R.id.mendian_pinpai_view, MendianPinpaigushiActivity.class), R.id.input_string));
		// Both refused hour changes sent nothing, so the server still holds the seed hours.
		MendianManageActivity again = open(MendianManageActivity.class, R.id.mendian_yingyetime);
		assertEquals("10:00-22:00", text(again, R.id.mendian_yingyetime));
	}

	// ---- helpers

	static String text(Activity a, int id) {
		// Throws ClassCastException for a view that is not a TextView, and NullPointerException
		// for an id absent from the layout.
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** Logs in as the shop, taps the store shortcut on its home and waits until the server's answer is shown. */
	static <T extends Activity> T openManage(String shop, Class<T> screen) throws Exception {
		// A non-empty hours field marks the manage screen's server reply as handled; an empty
		// stored value would time out after 15 seconds.
		T a = openFromHome(shop, R.id.mendian_manage, screen);
		waitFor(() -> text(a, R.id.mendian_yingyetime).length() > 0);
		return a;
	}

	static <T extends Activity> T open(Class<T> screen, int filled) {
		// Started without an intent, so the screen loads for the shop already logged in; it waits
		// until the given field is non-empty.
		T a = Robolectric.buildActivity(screen).setup().get();
		waitFor(() -> text(a, filled).length() > 0);
		return a;
	}

	static <T extends Activity> T openList(Activity from, int entry, Class<T> screen, int list) throws Exception {
		click(from, entry);
		T a = next(from, screen);
		// The list adapter is set only when the server's reply is handled, so a null adapter means
		// the data has not arrived.
		waitFor(() -> ((ListView) a.findViewById(list)).getAdapter() != null);
		return a;
	}

	static <T extends Activity> T openText(Activity from, int entry, Class<T> screen) throws Exception {
		click(from, entry);
		T a = next(from, screen);
		// Waits for stored text in input_string, so the screen must have a non-empty story or list
		// saved, or the wait times out.
		waitFor(() -> text(a, R.id.input_string).length() > 0);
		return a;
	}

	static MendianInfoActivity openInfo(Activity manage) throws Exception {
		click(manage, R.id.mendian_info_view);
		MendianInfoActivity info = next(manage, MendianInfoActivity.class);
		// Waits for the telephone field, which is filled from the server's reply.
		waitFor(() -> text(info, R.id.telephone).length() > 0);
		return info;
	}

	/** Picks the hours on the opening-hours wheels (minute index 0 is :00, 1 is :30) and taps set. */
	static void setHours(Activity manage, int startHour, int startMin, int endHour, int endMin) {
		click(manage, R.id.yingye_time_view);
		// The wheels live in the latest popup window, which the application's shadow tracks; each
		// hour wheel index equals the hour, so index 9 is 09.
		View pick = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		((WheelView) pick.findViewById(R.id.start_hour)).setCurrentItem(startHour);
		((WheelView) pick.findViewById(R.id.start_mins)).setCurrentItem(startMin);
		((WheelView) pick.findViewById(R.id.end_hour)).setCurrentItem(endHour);
		((WheelView) pick.findViewById(R.id.end_mins)).setCurrentItem(endMin);
		// Cleared before set is tapped, so a validation toast read afterwards can only come from
		// this tap.
		ShadowToast.reset();
		pick.findViewById(R.id.set).performClick();
	}

	static void submit(Activity a, String toast) {
		// Clears earlier toasts so an identical earlier toast cannot end the wait. After the toast
		// the screen must be finishing.
		ShadowToast.reset();
		click(a, R.id.btn_submit);
		waitForToast(toast);
		assertTrue(a.isFinishing());
	}

	static View row(ListView list, int position) {
		// Builds a fresh row view with no recycled view, so clicks go to the listeners that view
		// was given and reads reflect the adapter's current data.
		return list.getAdapter().getView(position, null, list);
	}

	static boolean selected(ListView list, int position) {
		ImageView img = row(list, position).findViewById(R.id.select_img);
		// Selection is judged by the resource the row's image was created from, so any other
		// drawable counts as not selected.
		return shadowOf(img.getDrawable()).getCreatedFromResId() == R.drawable.xiaofeifangshi_select;
	}

	static String fee(ListView list, int position, int id) {
		// Reads a discount field of a freshly built row, so it shows the adapter's stored value.
		return ((EditText) row(list, position).findViewById(id)).getText().toString();
	}

	/** Types into a discount field and leaves it, which is when the row keeps the value. */
	static void editFee(View row, int id, String value) {
		EditText field = row.findViewById(id);
		field.setText(value);
		// Calls the field's own focus listener directly with false; setText alone is not kept. A
		// field without such a listener would throw NullPointerException.
		field.getOnFocusChangeListener().onFocusChange(field, false);
	}
}
