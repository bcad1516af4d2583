/*
 * Drives the seller app's group-buy screens under Robolectric against the test server inherited
 * from ServerTestBase, and checks the toasts, dialogs, list rows and stored records that result.
 * Each test starts from openManage, acts on rows of whichever tab is visible, and steps into the
 * publish, edit, detail, category and package screens. Child screens are taken with next and their
 * results handed back by returnTo, so a helper must return a child's result before the parent is
 * read. After a change, the tests pause and resume the list's controller before expecting the new
 * rows. groupBuy and fetch read the server's stored record and pictures directly over HTTP through
 * proxy, and one test calls CheckCaoGao.caogaoCheck on hand-built JSON.
 */
package com.gallemex.yianyihuiseller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.fentero.testdate.widget.WheelView;
import com.gallemex.yianyihuiseller.activity.AddFoodActivity;
import com.gallemex.yianyihuiseller.activity.FabuTuangouActivity;
import com.gallemex.yianyihuiseller.activity.FabuTuangouActivity2;
import com.gallemex.yianyihuiseller.activity.LeimuActivity;
import com.gallemex.yianyihuiseller.activity.ShangjiaFuwuActivity;
import com.gallemex.yianyihuiseller.activity.TaocanContentActivity;
import com.gallemex.yianyihuiseller.activity.TuangouDetailActivity;
import com.gallemex.yianyihuiseller.activity.TuangouManageActivity;
import com.gallemex.yianyihuiseller.activity.WenxinTishiActivity;
import com.gallemex.yianyihuiseller.base.RefreshFlag;
import com.gallemex.yianyihuiseller.util.CheckCaoGao;
import com.gallemex.yianyihuiseller.util.StoreString;
import com.gallemex.yianyihuiseller.view.ImageCycleView;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.squareup.timessquare.CalendarView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.URL;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Calendar;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Helpers such as click, type, next, waitFor, waitForToast, serverDown, serverUp, pull,
 * pullDownAndScroll and mainScreen, and the server field, are not defined here and come from
 * ServerTestBase.
 */
@RunWith(RobolectricTestRunner.class)
public class GroupBuyJobsTest extends ServerTestBase {

	/**
	 * The "qita" shop has exactly one online group buy, so names(manage, 1) both waits for it and
	 * reads its name.
	 */
	@Test
	public void otherShopTakesAGroupBuyOfflineAndEditsItBackOnline() throws Exception {
		TuangouManageActivity manage = openManage("qita").get();
		String name = names(manage, 1).get(0);
		clickInRow(manage, 0, R.id.shangpin_offline);
		confirm();
		waitForToast("下线成功");
		click(manage, R.id.offline);
		assertEquals(Arrays.asList(name), names(manage, 1));
		clickInRow(manage, 0, R.id.shangpin_online);
		// Tapping "online" on an offline row does not publish it; it opens the edit screen, whose
		// title loads from the server after start, hence the wait.
		FabuTuangouActivity2 edit = next(manage, FabuTuangouActivity2.class);
		waitFor(() -> text(edit, R.id.title).equals(name));
	}

	@Test
	public void listsTakesOfflineBackOnlineAndDeletes() throws Exception {
		// The controller is kept so the list can be paused and resumed after the edit screen
		// publishes.
		ActivityController<TuangouManageActivity> mc = openManage("canting");
		TuangouManageActivity manage = mc.get();
		// The seeded "canting" shop has two online, one draft and one offline group buy, and each
		// names call waits for that exact row count.
		assertEquals(Arrays.asList("四人套餐", "双人套餐"), names(manage, 2));
		click(manage, R.id.caogao);
		assertEquals(Arrays.asList("周末家庭餐"), names(manage, 1));
		click(manage, R.id.offline);
		assertEquals(Arrays.asList("单人午餐"), names(manage, 1));

		// take 双人套餐 offline; the offline tab then shows it
		click(manage, R.id.online);
		// Row 1 of the online tab is 双人套餐, as listed just above.
		clickInRow(manage, 1, R.id.shangpin_offline);
		confirm();
		waitForToast("下线成功");
		assertEquals(Arrays.asList("四人套餐"), names(manage, 1));
		click(manage, R.id.offline);
		// The newly offline entry is listed after the one that was already offline.
		assertEquals(Arrays.asList("单人午餐", "双人套餐"), names(manage, 2));

		// back online through the edit screen, unchanged
		clickInRow(manage, 1, R.id.shangpin_online);
		FabuTuangouActivity2 edit = next(manage, FabuTuangouActivity2.class);
		waitFor(() -> text(edit, R.id.title).equals("双人套餐"));
		click(edit, R.id.tuangou_fabu);
		waitForToast("发布成功");
		// Only after pause and resume is the republished entry gone from the offline tab and shown
		// first on the online tab.
		mc.pause().resume();
		assertEquals(Arrays.asList("单人午餐"), names(manage, 1));
		click(manage, R.id.online);
		assertEquals(Arrays.asList("双人套餐", "四人套餐"), names(manage, 2));

		// delete the offline one
		click(manage, R.id.offline);
		// After the republish, row 0 of the offline tab is 单人午餐, the tab's only row, so the count
		// afterwards must be zero.
		clickInRow(manage, 0, R.id.delete);
		confirm();
		waitForToast("删除成功");
		assertEquals(0, shownList(manage).getAdapter().getCount());
	}

	@Test
	public void aPullDownThenAScrollKeepsTheListAndAFailedLoadSaysSo() throws Exception {
		TuangouManageActivity manage = openManage("canting").get();
		names(manage, 2);
		pullDownAndScroll(shownList(manage));
		names(manage, 2);
		serverDown();
		pull(shownList(manage), false);
		waitForToast("网络连接出错");
		serverUp();

		for (int tab : new int[]{R.id.offline, R.id.caogao}) {
			click(manage, tab);
			names(manage, 1);
			pullDownAndScroll(shownList(manage));
			names(manage, 1);
			serverDown();
			// Clears the toast from the previous round so waitForToast can only be met by the
			// toast this pull raises.
			ShadowToast.reset();
			pull(shownList(manage), false);
			waitForToast("网络连接出错");
			serverUp();
		}
	}

	/**
	 * Publishes a full restaurant group buy, then checks it in the list, in the detail screen, and
	 * in the record the server kept.
	 */
	@Test
	public void publishesANewGroupBuy() throws Exception {
		ActivityController<TuangouManageActivity> mc = openManage("canting");
		TuangouManageActivity manage = mc.get();
		names(manage, 2);
		click(manage, R.id.btn_fabu);
		FabuTuangouActivity fabu = next(manage, FabuTuangouActivity.class);
		String date = fillAll(fabu, "三人套餐");
		// A second package is added so firstDishAfterSecondRow can show that binding row 1 leaves
		// row 0's first dish as 烤鱼.
		addPackage(fabu, "加餐", "可乐");
		assertEquals("烤鱼", firstDishAfterSecondRow(fabu));
		click(fabu, R.id.tuangou_fabu);
		waitForToast("发布成功");
		// A successful publish finishes the publish screen by itself.
		assertTrue(fabu.isFinishing());

		mc.pause().resume();
		assertEquals(Arrays.asList("三人套餐", "四人套餐", "双人套餐"), names(manage, 3));
		clickInRow(manage, 0, R.id.tuangoumg_detail);
		TuangouDetailActivity detail = next(manage, TuangouDetailActivity.class);
		waitFor(() -> text(detail, R.id.tuangou_name).equals("三人套餐"));
		// The price typed as "99" in fillAll comes back from the detail screen as "99.0元".
		assertEquals("99.0元", text(detail, R.id.tuangou_price));
		assertEquals("0", text(detail, R.id.tuangou_saled));
		ListView taocan = (ListView) detail.findViewById(R.id.taocan_content_list);
		assertEquals("三人餐", ((Map<?, ?>) taocan.getAdapter().getItem(0)).get("taocanName"));
		assertEquals("烤鱼", firstDishAfterSecondRow(detail));

		// what the server keeps: the entered fields, both dishes and both pictures, served back
		JSONObject d = groupBuy(detailOf(manage, 0));
		assertEquals("09:00-21:30", d.getString("usetime"));
		assertEquals("提前1天预约", d.getString("reminderday"));
		assertEquals("每人限用2张", d.getString("userlimitbuyName"));
		assertEquals("免费停车", d.getString("shopserver"));
		assertEquals("需提前预约", d.getString("warmreminder"));
		// validtime is stored as epoch milliseconds, and formatting it in the default time zone
		// must give the day pickDate chose.
		assertEquals(date, new SimpleDateFormat("yyyy-MM-dd").format(new java.util.Date(d.getLong("validtime"))));
		// The first package holds 烤鱼 and 米饭 from fillAll; the 可乐 package is a separate category.
		assertEquals(2, d.getJSONArray("groupBuyCategory").getJSONObject(0).getJSONArray("groupBuyContent").length());
		assertEquals(2, d.getJSONArray("groupBuyImgs").length());
		// The second picture URL must serve exactly the bytes written by pickPicture.
		assertTrue(Arrays.equals(png(), fetch(d.getJSONArray("groupBuyImgs").getJSONObject(1).getString("gimgurl"))));
	}

	@Test
	public void publishScreenGivesItsOwnMessages() throws Exception {
		TuangouManageActivity manage = openManage("canting").get();
		click(manage, R.id.btn_fabu);
		FabuTuangouActivity fabu = next(manage, FabuTuangouActivity.class);
		// Saving with every field empty raises the "not filled in" dialog; dialogMessage dismisses
		// it so the next check needs a new dialog.
		click(fabu, R.id.tuangou_save);
		assertEquals("您尚未填写信息", dialogMessage());
		type(fabu, R.id.title, "三人套餐");
		type(fabu, R.id.price, "99");
		type(fabu, R.id.oldprice, "139");
		// Title and prices alone are not enough to publish, and the screen stays open.
		click(fabu, R.id.tuangou_fabu);
		assertEquals("请填写完整信息", dialogMessage());
		assertFalse(fabu.isFinishing());

		// the category picker hands back the third-level name
		click(fabu, R.id.class_view);
		LeimuActivity leimu = next(fabu, LeimuActivity.class);
		ListView third = (ListView) leimu.findViewById(R.id.list3);
		// A fresh row view from getView at position 2 carries the click handling the adapter gives
		// that row, so clicking it picks the third item of the third list.
		third.getAdapter().getView(2, null, third).performClick();
		returnTo(fabu, leimu);
		assertEquals("类目三2", text(fabu, R.id.tuangou_class));

		click(fabu, R.id.addcontent);
		TaocanContentActivity taocan = next(fabu, TaocanContentActivity.class);
		// An empty package and, below, a dish with no name both raise the shared msg_input_allinfo
		// dialog.
		click(taocan, R.id.btn_finish);
		assertEquals(taocan.getString(R.string.msg_input_allinfo), dialogMessage());
		click(taocan, R.id.add_food);
		AddFoodActivity food = next(taocan, AddFoodActivity.class);
		type(food, R.id.addfood_price, "10");
		type(food, R.id.addfood_num, "1");
		click(food, R.id.btn_finish);
		assertEquals(food.getString(R.string.msg_input_allinfo), dialogMessage());
		assertFalse(food.isFinishing());
	}

	@Test
	public void savesADraftAndFinishesItLater() throws Exception {
		ActivityController<TuangouManageActivity> mc = openManage("canting");
		TuangouManageActivity manage = mc.get();
		click(manage, R.id.caogao);
		names(manage, 1);
		click(manage, R.id.btn_fabu);
		FabuTuangouActivity fabu = next(manage, FabuTuangouActivity.class);
		type(fabu, R.id.title, "三人套餐");
		// A draft can be saved with only the title filled in.
		click(fabu, R.id.tuangou_save);
		waitForToast("保存成功");
		mc.pause().resume();
		// The new draft is listed before the seeded draft.
		assertEquals(Arrays.asList("三人套餐", "周末家庭餐"), names(manage, 2));

		// an unfinished draft is not published from the list
		ShadowToast.reset();
		// The list's publish button on a draft still missing fields raises a toast instead of
		// publishing.
		clickInRow(manage, 0, R.id.tuangou_fabu);
		waitForToast("草稿信息不完整，请编辑后发布");

		clickInRow(manage, 0, R.id.tuangou_edit);
		FabuTuangouActivity2 edit = next(manage, FabuTuangouActivity2.class);
		waitFor(() -> text(edit, R.id.title).equals("三人套餐"));
		// The edit screen takes the same fillAll steps as the publish screen, including the
		// picture picks and the package screens.
		fillAll(edit, "三人套餐");
		addPackage(edit, "加餐", "可乐");
		assertEquals("烤鱼", firstDishAfterSecondRow(edit));
		click(edit, R.id.tuangou_fabu);
		waitForToast("发布成功");
		mc.pause().resume();
		// Once published, the draft leaves the draft tab and heads the online tab.
		assertEquals(Arrays.asList("周末家庭餐"), names(manage, 1));
		click(manage, R.id.online);
		assertEquals(Arrays.asList("三人套餐", "四人套餐", "双人套餐"), names(manage, 3));
	}

	@Test
	public void editsAPublishedGroupBuy() throws Exception {
		ActivityController<TuangouManageActivity> mc = openManage("canting");
		TuangouManageActivity manage = mc.get();
		click(manage, R.id.offline);
		names(manage, 1);
		clickInRow(manage, 0, R.id.shangpin_online);
		FabuTuangouActivity2 edit = next(manage, FabuTuangouActivity2.class);
		waitFor(() -> text(edit, R.id.title).equals("单人午餐"));
		// Renames 单人午餐 and changes its price from the edit screen reached through the offline row.
		type(edit, R.id.title, "单人套餐");
		type(edit, R.id.price, "22");
		click(edit, R.id.tuangou_fabu);
		waitForToast("发布成功");
		mc.pause().resume();
		click(manage, R.id.online);
		assertEquals(Arrays.asList("单人套餐", "四人套餐", "双人套餐"), names(manage, 3));
		// The list adapter keeps price as the string "22", not a number.
		assertEquals("22", ((Map<?, ?>) shownList(manage).getAdapter().getItem(0)).get("price"));
	}

	@Test
	public void showsAGroupBuysDetails() throws Exception {
		TuangouManageActivity manage = openManage("canting").get();
		names(manage, 2);
		clickInRow(manage, 1, R.id.tuangoumg_detail);
		TuangouDetailActivity detail = next(manage, TuangouDetailActivity.class);
		// Row 1 is 双人套餐, whose seeded details are a price of 88, 35 sold, one package of three
		// dishes and one picture.
		waitFor(() -> text(detail, R.id.tuangou_name).equals("双人套餐"));
		assertEquals("88.0元", text(detail, R.id.tuangou_price));
		assertEquals("35", text(detail, R.id.tuangou_saled));
		ListView taocan = (ListView) detail.findViewById(R.id.taocan_content_list);
		assertEquals(1, taocan.getAdapter().getCount());
		assertEquals(3, ((List<?>) ((Map<?, ?>) taocan.getAdapter().getItem(0)).get("taocanData")).size());
		ImageCycleView pictures = (ImageCycleView) detail.findViewById(R.id.ad_view);
		// Child 1 of the ImageCycleView is the page label, "current/total", so "1/1" means one
		// picture.
		assertEquals("1/1", ((TextView) pictures.getChildAt(1)).getText().toString());
	}

	@Test
	public void aDraftIsCompleteOnlyWithEveryField() throws Exception {
		JSONObject data = new JSONObject("{\"groupbuyname\":\"a\",\"groupbuyprice\":9,\"origprice\":12,"
				+ "\"validtime\":1830000000000,\"usetime\":\"10:00-22:00\",\"reminderday\":\"无需预约\","
				+ "\"userlimitbuyName\":\"每人限用1张\",\"userlimitbuy\":1,\"warmreminder\":\"w\",\"shopserver\":\"s\","
				+ "\"groupBuyCategory\":[{\"categoryname\":\"c\",\"groupBuyContent\":[{\"detailname\":\"d\"}]}],"
				+ "\"groupBuyImgs\":[{\"gimgurl\":\"u\"}]}");
		// caogaoCheck reads the draft under the "data" key; a full record passes and an object
		// without "data" fails.
		assertTrue(CheckCaoGao.caogaoCheck(new JSONObject().put("data", data)));
		assertFalse(CheckCaoGao.caogaoCheck(new JSONObject()));
		// Removing any one of these five keys is enough to fail the check.
		for (String key : new String[] {"usetime", "validtime", "userlimitbuy", "groupBuyImgs", "userlimitbuyName"}) {
			JSONObject less = new JSONObject(data.toString());
			less.remove(key);
			assertFalse(key, CheckCaoGao.caogaoCheck(new JSONObject().put("data", less)));
		}
		// one package with no dishes counts as none
		JSONObject empty = new JSONObject(data.toString());
		// A category whose groupBuyContent array is empty fails as if there were no package.
		empty.getJSONArray("groupBuyCategory").getJSONObject(0).put("groupBuyContent", new org.json.JSONArray());
		assertFalse(CheckCaoGao.caogaoCheck(new JSONObject().put("data", empty)));
	}

	// ---- helpers

	/** Logs in as the shop from the start and opens the group buy list from its home (kept to pause and resume it). */
	static ActivityController<TuangouManageActivity> openManage(String shop) throws Exception {
		// the app's static hand-overs outlive a test in the same sandbox
		RefreshFlag.setTuangouOnline(0);
		RefreshFlag.setTuangouOffline(0);
		RefreshFlag.setTuangouCaogao(0);
		StoreString.setWenxintishi("");
		StoreString.setShangjiafuwu("");
		// mainScreen gives the home screen after logging in as the given shop.
		Activity main = mainScreen(shop);
		click(main, R.id.tuangou_manage);
		// The click on the home screen only records the intent; building the list from that same
		// intent keeps whatever extras the home screen put on it.
		Intent intent = shadowOf(main).getNextStartedActivity();
		assertEquals(TuangouManageActivity.class.getName(), intent.getComponent().getClassName());
		// setup takes the activity through create, start and resume, so its first load has been
		// asked for when this returns.
		return Robolectric.buildActivity(TuangouManageActivity.class, intent).setup();
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** The list of the tab that is shown. */
	static ListView shownList(Activity manage) {
		// Runs pending main-thread work first so a tab switch or fragment change from the last
		// click is in place before the container is read.
		shadowOf(Looper.getMainLooper()).idle();
		ViewGroup container = (ViewGroup) manage.findViewById(R.id.fragment_container);
		// Searches from the last child down and takes the first visible one; tabs that are hidden
		// but still present are skipped.
		for (int i = container.getChildCount() - 1; i >= 0; i--) {
			View v = container.getChildAt(i);
			if (v.getVisibility() == View.VISIBLE) {
				// getRefreshableView gives the inner ListView that holds the adapter.
				return ((PullToRefreshListView) v.findViewById(R.id.pull_refresh_list)).getRefreshableView();
			}
		}
		throw new AssertionError("no tab shown");
	}

	/** Waits until the shown tab has count rows and gives their names. */
	static List<String> names(Activity manage, int count) {
		// shownList is called again on every poll because a tab's list may be replaced while
		// loading; the wait only ends on the exact count, so a list that stays too short or grows
		// too long times out.
		waitFor(() -> shownList(manage).getAdapter() != null && shownList(manage).getAdapter().getCount() == count);
		Adapter adapter = shownList(manage).getAdapter();
		List<String> names = new ArrayList<>();
		for (int i = 0; i < adapter.getCount(); i++) {
			// Each row is a map; a row with no "name" entry gives the string "null".
			names.add(String.valueOf(((Map<?, ?>) adapter.getItem(i)).get("name")));
		}
		return names;
	}

	static void clickInRow(Activity manage, int row, int id) {
		ListView list = shownList(manage);
		// With a null convertView the adapter builds an unattached row for that position, and
		// clicking a child runs the handlers the adapter set on it there.
		list.getAdapter().getView(row, null, list).findViewById(id).performClick();
	}

	static long detailOf(Activity manage, int row) {
		// The row map must hold "id" as a Long, or the cast fails.
		return (Long) ((Map<?, ?>) shownList(manage).getAdapter().getItem(row)).get("id");
	}

	static void confirm() {
		// Acts on the most recently shown dialog, so it must follow the action that raised the
		// confirm dialog.
		ShadowDialog.getLatestDialog().findViewById(R.id.dialog_positive).performClick();
	}

	static String dialogMessage() {
		Dialog dialog = ShadowDialog.getLatestDialog();
		// The dialog must still be showing; dismissing it afterwards makes a later call fail
		// unless a new dialog has appeared.
		assertTrue(dialog.isShowing());
		String text = ((TextView) dialog.findViewById(R.id.dialog_message)).getText().toString();
		dialog.dismiss();
		return text;
	}

	static PopupWindow popup() {
		return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
	}

	/** Hands the child's result back to the screen that started it. */
	static void returnTo(Activity parent, Activity child) {
		// The child must already be finishing, so its result code and result intent are set.
		assertTrue(child.isFinishing());
		// Robolectric matches the child's starting intent against the parent's pending
		// started-for-result requests to supply the request code to onActivityResult.
		shadowOf(parent).receiveResult(child.getIntent(), shadowOf(child).getResultCode(),
				shadowOf(child).getResultIntent());
	}

	/** Picks the row of the publish screen's choice pop-up. */
	static void choose(Activity a, int viewId, int row) {
		click(a, viewId);
		ListView list = (ListView) popup().getContentView().findViewById(R.id.register_pop_list);
		// The pop-up list may fill after it opens, so the wait lasts until the row exists.
		waitFor(() -> list.getAdapter().getCount() > row);
		list.getAdapter().getView(row, null, list).performClick();
	}

	/** A small PNG, as a gallery file holds it. */
	static byte[] png() {
		// These bytes serve as the gallery file and the crop output, and are compared with what
		// the server serves back.
		return Base64.getDecoder().decode(
				"iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mNk+M9QDwADhgGAWjR9awAAAABJRU5ErkJggg==");
	}

	/** Picks a picture as the gallery hands it (a file: URI), then crops it as the crop screen would. */
	static void pickPicture(Activity a, int id, int count) throws Exception {
		click(a, id);
		// The picture button must start a pick for result first; the crop request follows only
		// after the pick result is delivered.
		Intent pick = shadowOf(a).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		File picked = File.createTempFile("picked", ".png");
		Files.write(picked.toPath(), png());
		// The picked picture is delivered as a file: URI pointing at a temp file holding png().
		shadowOf(a).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
		Intent crop = shadowOf(a).getNextStartedActivityForResult().intent;
		assertEquals(Uri.fromFile(picked), crop.getData());
		// The screen chooses where the crop writes, so the test writes png() to that EXTRA_OUTPUT
		// path itself, creating its folders first.
		Uri out = crop.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		new File(out.getPath()).getParentFile().mkdirs();
		try (FileOutputStream o = new FileOutputStream(out.getPath())) {
			o.write(png());
		}
		// The crop result carries an empty intent; the screen has to read the picture from the
		// output file.
		shadowOf(a).receiveResult(crop, Activity.RESULT_OK, new Intent());
		TextView page = (TextView) ((ImageCycleView) a.findViewById(R.id.ad_view)).getChildAt(1);
		// Waits for the page label to end in "/count", for example "/2" after the second pick in
		// fillAll.
		waitFor(() -> page.getText().toString().endsWith("/" + count));
	}

	/** Picks the 15th of next month in the calendar pop-up; gives it as yyyy-MM-dd. */
	static String pickDate(Activity a) {
		click(a, R.id.valid_time_view);
		CalendarView cal = (CalendarView) popup().getContentView().findViewById(R.id.calendar);
		((LinearLayout) cal.getChildAt(0)).getChildAt(2).performClick();
		// Taps child 2 of the calendar's first row, then scans the day grid at child 2 and clicks
		// the first cell reading "15".
		LinearLayout grid = (LinearLayout) cal.getChildAt(2);
		for (int r = 0; r < grid.getChildCount(); r++) {
			LinearLayout row = (LinearLayout) grid.getChildAt(r);
			for (int c = 0; c < row.getChildCount(); c++) {
				TextView day = (TextView) row.getChildAt(c);
				if (day.getText().toString().equals("15")) {
					day.performClick();
					// The returned string is computed independently of the calendar: the day of
					// the month is set to 1 before adding a month, then set to 15, which gives the
					// 15th of the following month.
					Calendar next = Calendar.getInstance();
					next.set(Calendar.DAY_OF_MONTH, 1);
					next.add(Calendar.MONTH, 1);
					next.set(Calendar.DAY_OF_MONTH, 15);
					return new SimpleDateFormat("yyyy-MM-dd").format(next.getTime());
				}
			}
		}
		throw new AssertionError("no 15th");
	}

	/** Sets the use time 09:00-21:30 on the wheels. */
	static void pickUseTime(Activity a) {
		click(a, R.id.use_time_view);
		// The wheels are set by index; start hour 9, start minute index 0, end hour 21 and end
		// minute index 1 must show as 09:00-21:30, so index 1 of the end-minute wheel is 30
		// minutes.
		View pick = popup().getContentView();
		((WheelView) pick.findViewById(R.id.start_hour)).setCurrentItem(9);
		((WheelView) pick.findViewById(R.id.start_mins)).setCurrentItem(0);
		((WheelView) pick.findViewById(R.id.end_hour)).setCurrentItem(21);
		((WheelView) pick.findViewById(R.id.end_mins)).setCurrentItem(1);
		// Only the set button copies the wheel values to the screen.
		pick.findViewById(R.id.set).performClick();
		assertEquals("09:00-21:30", text(a, R.id.use_time));
	}

	/** Adds a dish on the package screen. */
	static void addDish(TaocanContentActivity taocan, String name, String price, String num) throws Exception {
		click(taocan, R.id.add_food);
		AddFoodActivity food = next(taocan, AddFoodActivity.class);
		type(food, R.id.addfood_name, name);
		type(food, R.id.addfood_price, price);
		// Name, price and count are all typed; leaving out the name raises the dialog seen in
		// publishScreenGivesItsOwnMessages.
		type(food, R.id.addfood_num, num);
		click(food, R.id.btn_finish);
		returnTo(taocan, food);
	}

	/** Adds a package of one dish on the publish or edit screen. */
	static void addPackage(Activity fabu, String name, String dish) throws Exception {
		click(fabu, R.id.addcontent);
		TaocanContentActivity taocan = next(fabu, TaocanContentActivity.class);
		type(taocan, R.id.taocan_name, name);
		// Each package made here holds one dish priced 5 with count 1.
		addDish(taocan, dish, "5", "1");
		click(taocan, R.id.btn_finish);
		returnTo(fabu, taocan);
	}

	/** The first dish of the first package, read after the second package's row is bound. */
	static Object firstDishAfterSecondRow(Activity a) {
		ListView packages = (ListView) a.findViewById(R.id.taocan_content_list);
		// Binds row 0 with a fresh view and then row 1, and reads row 0's first dish after that,
		// so binding row 1 must not change what row 0's dish list shows.
		View first = packages.getAdapter().getView(0, null, packages);
		packages.getAdapter().getView(1, null, packages);
		ListView dishes = (ListView) first.findViewById(R.id.taocan_food_list1);
		return ((Map<?, ?>) dishes.getAdapter().getItem(0)).get("name");
	}

	/** Fills in the whole publish form (restaurant); gives the valid date picked. */
	static String fillAll(Activity fabu, String name) throws Exception {
		type(fabu, R.id.title, name);
		type(fabu, R.id.price, "99");
		type(fabu, R.id.oldprice, "139");
		String date = pickDate(fabu);
		assertEquals(date, text(fabu, R.id.valid_time));
		pickUseTime(fabu);
		// Row 1 of each choice pop-up is what the server later returns as 提前1天预约 and 每人限用2张.
		choose(fabu, R.id.yuyue_tixing_view, 1);
		choose(fabu, R.id.use_limit_view, 1);
		// The second argument is the picture count the page label must then show, 1 then 2.
		pickPicture(fabu, R.id.add_pic11, 1);
		pickPicture(fabu, R.id.add_pic2, 2);

		click(fabu, R.id.addcontent);
		TaocanContentActivity taocan = next(fabu, TaocanContentActivity.class);
		type(taocan, R.id.taocan_name, "三人餐");
		addDish(taocan, "烤鱼", "68", "1");
		addDish(taocan, "米饭", "2", "3");
		// The package total is 68 × 1 + 2 × 3 = 74, shown as "74.0".
		assertEquals("74.0", text(taocan, R.id.sum_price));
		click(taocan, R.id.btn_finish);
		returnTo(fabu, taocan);

		// The warm reminder and shop service texts are entered on their own screens and returned
		// by returnTo.
		click(fabu, R.id.tishi_view);
		WenxinTishiActivity tishi = next(fabu, WenxinTishiActivity.class);
		type(tishi, R.id.tishi_content, "需提前预约");
		click(tishi, R.id.btn_finish);
		returnTo(fabu, tishi);
		click(fabu, R.id.service_view);
		ShangjiaFuwuActivity fuwu = next(fabu, ShangjiaFuwuActivity.class);
		type(fuwu, R.id.service_content, "免费停车");
		click(fuwu, R.id.btn_finish);
		returnTo(fabu, fuwu);
		assertEquals("免费停车", text(fabu, R.id.service));
		return date;
	}

	/** The server's group buy, as the detail call answers it. */
	JSONObject groupBuy(long id) throws Exception {
		// The request goes through proxy(), so it reaches the local test server whatever host the
		// URL names.
		HttpURLConnection c = (HttpURLConnection) new URL(
				"https://www.shop-service.example/service/groupMangerController/groupBuyDetailInfo").openConnection(proxy());
		// Writing a body makes HttpURLConnection send a POST; the id goes as a JSON string value.
		c.setDoOutput(true);
		c.getOutputStream().write(("{\"groupBuyId\":\"" + id + "\"}").getBytes("UTF-8"));
		try (InputStream in = c.getInputStream()) {
			// The group buy itself sits under the reply's "data" key.
			return new JSONObject(new String(in.readAllBytes(), "UTF-8")).getJSONObject("data");
		}
	}

	byte[] fetch(String url) throws Exception {
		try (InputStream in = new URL(url).openConnection(proxy()).getInputStream()) {
			return in.readAllBytes();
		}
	}

	Proxy proxy() {
		return new Proxy(Proxy.Type.HTTP, new InetSocketAddress("127.0.0.1", server.port()));
	}
}
