/*
 * Drives the restaurant account canting through the purchase mall's screens under Robolectric:
 * browsing, searching, cart, orders, coupons, payment and the video player. Each test opens
 * screens by clicking, then builds the screen a click started from the Intent the shadows
 * recorded, and waits on the main looper until the server's answers show in lists, dialogs or
 * toasts. The default time zone is shared JVM-wide state: each test starts at local noon through
 * clockAt and gets the saved zone back afterwards. The cart badge is read from static views on
 * MainActivity, so it reflects whichever main screen set it last.
 */
package com.gallemex.yianyihuiseller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.example.qr_codescan.MipcaActivityCapture;
import com.gallemex.yianyihuiseller.activity.ConfirmDingdanActivity;
import com.gallemex.yianyihuiseller.activity.ShangpinDetailActivity;
import com.gallemex.yianyihuiseller.activity.ShangpinSearchActivity;
import com.gallemex.yianyihuiseller.activity.VideoFullScreenActivity;
import com.gallemex.yianyihuiseller.activity.WodeCaigoudanActivity;
import com.gallemex.yianyihuiseller.activity.WodeDingdanActivity;
import com.gallemex.yianyihuiseller.activity.WodeDingdanDetailActivity;
import com.gallemex.yianyihuiseller.activity.WodeDingdanListActivity;
import com.gallemex.yianyihuiseller.activity.WodeYouhuiquanActivity;
import com.gallemex.yianyihuiseller.activity.ZhifuActivity;
import com.gallemex.yianyihuiseller.wxapi.WXPayEntryActivity;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.time.Instant;
import java.time.ZoneOffset;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

/** The purchase mall's jobs, logged in as the restaurant, against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class MallJobsTest extends ServerTestBase {

	/**
	 * Expected sign-in message, handed to login together with the canting account and its
	 * password.
	 */
	private static final String LOGIN_OK = "登录成功！";
	/**
	 * Zone found before the test, held so restoreZone can undo every clockAt call.
	 */
	private TimeZone zone;

	@Before
	public void inShopHours() {
		zone = TimeZone.getDefault();
		// Local hour 12 lies inside the hours the mall takes orders; pastTheCutOff uses hour 3 as
		// the contrast.
		clockAt(12);
	}

	@After
	public void restoreZone() {
		// TimeZone.setDefault is process-wide, so without this, later tests would read the shifted
		// zone.
		TimeZone.setDefault(zone);
	}

	@Test
	public void goodsAreBrowsedPagedSearchedAndShownWithTheirVideo() throws Exception {
		MainActivity mall = openMall();
		ListView goods = goodsList(mall);
		// The first page holds ten goods.
		waitFor(() -> count(goods) == 10);
		// A false pull is the pull up that appends the next page, bringing the first category to
		// 11.
		pull(((PullToRefreshListView) mall.findViewById(R.id.pull_refresh_list)).getRefreshableView(), false);
		waitFor(() -> count(goods) == 11);
		row((ListView) mall.findViewById(R.id.type_list), 2).performClick();
		// Waiting on the first name as well as the count makes sure the list shown is the third
		// category's, not an old one of six.
		waitFor(() -> count(goods) == 6 && "土豆".equals(text(row(goods, 0), R.id.shangpin_name)));

		ShangpinSearchActivity search = openSearch(mall, "萝卜");
		ListView found = ((PullToRefreshListView) search.findViewById(R.id.pull_refresh_list)).getRefreshableView();
		waitFor(() -> count(found) == 2);
		ShangpinSearchActivity again = openSearch(mall, "菠菜");
		// The history shows the earlier term first.
		assertEquals("萝卜", text(row((AdapterView<?>) again.findViewById(R.id.search_history_list), 0), R.id.search_text));
		ListView spinach = ((PullToRefreshListView) again.findViewById(R.id.pull_refresh_list)).getRefreshableView();
		waitFor(() -> count(spinach) == 1);

		row(spinach, 0).performClick();
		ShangpinDetailActivity detail = next(again, ShangpinDetailActivity.class);
		assertEquals("菠菜", text(detail, R.id.shangpin_name));
		click(detail, R.id.fullscreen_view);
		VideoFullScreenActivity video = next(detail, VideoFullScreenActivity.class);
		assertTrue(video.getIntent().getStringExtra("videoUrl").endsWith("video/bocai.mp4"));
		// 0 because nothing has played on the detail screen yet.
		assertEquals(0, video.getIntent().getIntExtra("currentPosition", -1));
	}

	@Test
	public void goodsKeepTheirRowsOnAPullDownAndAFailedLoadSaysSoThenBringsThatPage() throws Exception {
		MainActivity mall = openMall();
		ListView goods = goodsList(mall);
		waitFor(() -> count(goods) == 10);
		PullToRefreshListView pull = (PullToRefreshListView) goods.getParent();
		// A true pull is the pull down: it empties the list before the first page comes back,
		// which stepUntil catches.
		pull(pull.getRefreshableView(), true);
		stepUntil(() -> count(goods) == 0);
		goods.scrollListBy(300);
		// Despite the scroll on an empty list, the list ends with the first page's ten rows only.
		waitFor(() -> count(goods) == 10);

		serverDown();
		pull(pull.getRefreshableView(), false);
		waitForToast("网络连接出错");
		serverUp();
		pull(pull.getRefreshableView(), false);
		// The retried pull up brings the page that failed, so the count is 11, not a later page's
		// total.
		waitFor(() -> count(goods) == 11);
	}

	@Test
	public void theMallsPagesComeBackWhenTheTabOrTheSystemMakesThemAnew() throws Exception {
		ActivityController<MainActivity> c = mainController();
		tab(c.get(), R.id.shangcheng);
		waitFor(() -> count(goodsList(c.get())) == 10);

		// the tab's view made anew asks for the categories again, and keeps a page for each
		int pages = ((ViewPager) c.get().findViewById(R.id.pager)).getAdapter().getCount();
		// Detaching and then attaching the same fragment destroys and rebuilds its view, so the
		// pager is filled again from a fresh category reply.
		FragmentManager fm = c.get().getSupportFragmentManager();
		Fragment mallTab = fm.findFragmentById(R.id.fragment_container);
		fm.beginTransaction().detach(mallTab).commit();
		fm.executePendingTransactions();
		fm.beginTransaction().attach(mallTab).commit();
		fm.executePendingTransactions();
		// Read from the rebuilt view; the old pager belonged to the destroyed one.
		ViewPager pager = (ViewPager) mallTab.getView().findViewById(R.id.pager);
		waitFor(() -> pager.getAdapter() != null);
		// settle lets a late second category reply land before the count is compared.
		settle();
		// Same page count as before: the rebuilt pager holds one page per category, with none
		// added twice.
		assertEquals(pages, pager.getAdapter().getCount());

		// recreate runs the full destroy and create path, as on a configuration change, and the
		// new instance has to load its goods again.
		MainActivity again = c.recreate().get();
		waitFor(() -> count(goodsList(again)) == 10);
	}

	@Test
	public void aSearchIsPulledAgainFindsNothingOrFailsAndSaysSo() throws Exception {
		ShangpinSearchActivity search = openSearch(openMall(), "菜");
		PullToRefreshListView pull = (PullToRefreshListView) search.findViewById(R.id.pull_refresh_list);
		ListView found = pull.getRefreshableView();
		// The term 菜 matches six goods.
		waitFor(() -> count(found) == 6);
		// a scroll right after the pull down emptied the list, before the first page is back
		pull(pull.getRefreshableView(), true);
		stepUntil(() -> count(found) == 0);
		found.scrollListBy(300);
		waitFor(() -> count(found) == 6);

		type(search, R.id.input_search, "西瓜");
		click(search, R.id.search_view);
		waitFor(() -> search.findViewById(R.id.noresult_img).getVisibility() == View.VISIBLE);
		// A term with no goods shows both no-result views.
		assertEquals(View.VISIBLE, search.findViewById(R.id.noresult_view).getVisibility());

		serverDown();
		click(search, R.id.search_view);
		waitForToast("网络连接出错");
	}

	@Test
	public void aFailingVideoIsNotStartedAgainAndEachPlayerGoesWhenReplacedOrClosed() throws Exception {
		List<ShadowMediaPlayer> players = new ArrayList<>();
		// Records each shadow player as the app creates one, so players.size() counts every player
		// made.
		ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
		ShangpinSearchActivity search = openSearch(openMall(), "菠菜");
		ListView found = ((PullToRefreshListView) search.findViewById(R.id.pull_refresh_list)).getRefreshableView();
		waitFor(() -> count(found) == 1);
		row(found, 0).performClick();
		Intent intent = shadowOf(search).getNextStartedActivity();
		// A 60000 ms clip with no prepare delay; the error comes 1000 ms into playback.
		ShadowMediaPlayer.MediaInfo failing = new ShadowMediaPlayer.MediaInfo(60000, 0);
		failing.scheduleErrorAtOffset(1000, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
		// Registered under the detail intent's videourl address so the detail's player gets this
		// clip.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(intent.getStringExtra("videourl")), failing);
		// Built from the captured Intent and kept as a controller so it can be paused, stopped and
		// destroyed at the end.
		ActivityController<ShangpinDetailActivity> detail = Robolectric.buildActivity(ShangpinDetailActivity.class, intent).setup();

		// the detail's video fails a second in: that player is released and no other is started
		click(detail.get(), R.id.video_view);
		// Five seconds run well past the one-second error.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
		assertEquals(1, players.size());

		click(detail.get(), R.id.video_view);
		// 100 ms is short of the error, so this second player is still playing when the full
		// screen opens.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		click(detail.get(), R.id.fullscreen_view);
		ActivityController<VideoFullScreenActivity> full = Robolectric.buildActivity(VideoFullScreenActivity.class,
				shadowOf(detail.get()).getNextStartedActivity()).setup();
		click(full.get(), R.id.video_img);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		// left and come back to: the stopped player gives way to one from the same place
		surfaceAgain(full.get());
		shadowOf(Looper.getMainLooper()).idle();
		// The first click, the second click, the full screen's click and the new surface each make
		// one player: 1 + 1 + 1 + 1 = 4.
		assertEquals(4, players.size());
		full.pause().stop().destroy();
		detail.pause().stop().destroy();
		// Each recorded player, failed, replaced or closed, ends in END, meaning it was released.
		for (ShadowMediaPlayer player : players) {
			assertEquals(ShadowMediaPlayer.State.END, player.getState());
		}
	}

	@Test
	public void goodsGoIntoTheCartFromListDetailsAndOftenBoughtAndTheCountFollows() throws Exception {
		MainActivity mall = openMall();
		ListView goods = goodsList(mall);
		waitFor(() -> count(goods) == 10);
		row(goods, 0).findViewById(R.id.jia_img).performClick();
		// The badge is a static view on MainActivity, the same one whichever screen adds.
		waitFor(() -> "1".equals(MainActivity.gouwucheTextView.getText().toString()));
		assertEquals(View.VISIBLE, MainActivity.gouwucheNumView.getVisibility());

		row(goods, 1).performClick();
		ShangpinDetailActivity detail = next(mall, ShangpinDetailActivity.class);
		click(detail, R.id.add);
		waitFor(() -> "2".equals(MainActivity.gouwucheTextView.getText().toString()));
		click(detail, R.id.add);
		// The second add of the same good raises the detail's own quantity; this wait does not
		// check the badge.
		waitFor(() -> "2".equals(text(detail, R.id.shangpin_num1)));

		WodeCaigoudanActivity often = openOftenBought(mall);
		ListView oftenList = ((PullToRefreshListView) often.findViewById(R.id.pull_refresh_list)).getRefreshableView();
		// The often-bought list holds three goods.
		waitFor(() -> count(oftenList) == 3);
		// the screen's own cart count shows once its cart load (which resets the count) is in
		waitFor(() -> "2".equals(text(often, R.id.shangpin_num)));
		row(oftenList, 0).findViewById(R.id.jia_img).performClick();
		waitFor(() -> "3".equals(MainActivity.gouwucheTextView.getText().toString()));

		// one out again in the tab's cart: the spinach
		tab(mall, R.id.shangcheng);
		tab(mall, R.id.shopping_cart);
		ListView cart = (ListView) mall.findViewById(R.id.gouwuche_list);
		// Three rows match the badge of 3 after the often-bought add, so the badge counts goods,
		// not pieces.
		waitFor(() -> count(cart) == 3);
		row(cart, 0).findViewById(R.id.delete_img).performClick();
		// Confirmed, so the row is removed.
		assertEquals("确定要移除该商品？", dialogMessage(true));
		waitFor(() -> "2".equals(MainActivity.gouwucheTextView.getText().toString()));
		click(mall, R.id.selectall_view);
		click(mall, R.id.jiesuan_view);
		ConfirmDingdanActivity confirm = next(mall, ConfirmDingdanActivity.class);
		// The remaining goods, all chosen, total 180.0.
		waitFor(() -> "180.0".equals(text(confirm, R.id.sum_fee)));
	}

	/**
	 * On the often-bought screen, a second row's plus before the first row's answer does not take
	 * that answer for itself; a pull down while the rows are shown.
	 */
	@Test
	public void oftenBoughtPlusOnTwoRowsBeforeTheFirstAnswerAndAPullDown() throws Exception {
		MainActivity mall = openMall();
		ListView goods = goodsList(mall);
		// goodsList already waits for both pages' adapters, so row 0 exists here.
		row(goods, 0).findViewById(R.id.jia_img).performClick();
		waitFor(() -> "1".equals(MainActivity.gouwucheTextView.getText().toString()));
		WodeCaigoudanActivity often = openOftenBought(mall);
		ListView oftenList = ((PullToRefreshListView) often.findViewById(R.id.pull_refresh_list)).getRefreshableView();
		// Waiting for the screen's count as well keeps the clicks after its own cart load.
		waitFor(() -> count(oftenList) == 3 && "1".equals(text(often, R.id.shangpin_num)));
		row(oftenList, 0).findViewById(R.id.jia_img).performClick();
		// The two clicks come back to back with no idling, so both requests are out before the
		// first answer.
		row(oftenList, 1).findViewById(R.id.jia_img).performClick();
		waitFor(() -> "2".equals(MainActivity.gouwucheTextView.getText().toString()));
		assertEquals("1", text(row(oftenList, 0), R.id.num));
		// After both answers the badge reads 2, the first row shows 1 and the second row's number
		// stays hidden.
		assertEquals(View.GONE, row(oftenList, 1).findViewById(R.id.num).getVisibility());

		pull(((PullToRefreshListView) often.findViewById(R.id.pull_refresh_list)).getRefreshableView(), true);
		stepUntil(() -> count(oftenList) == 0);
		oftenList.scrollListBy(300);
		waitFor(() -> count(oftenList) == 3);
	}

	@Test
	public void anOrderWithADeliveryDayAndACouponShowsInThePurchaseOrders() throws Exception {
		MainActivity mall = openMall();
		// Only waits for the mall to have loaded before leaving for the search.
		waitFor(() -> count(goodsList(mall)) > 0);
		ShangpinSearchActivity search = openSearch(mall, "整鸡");
		ListView found = ((PullToRefreshListView) search.findViewById(R.id.pull_refresh_list)).getRefreshableView();
		waitFor(() -> count(found) == 1);
		row(found, 0).performClick();
		ShangpinDetailActivity detail = next(search, ShangpinDetailActivity.class);

		// a pre-ordered good asks for its delivery day first
		click(detail, R.id.add);
		// Confirming the pre-order question opens the calendar popup.
		assertEquals("该产品为预定产品，最早送达时间为2天后，是否继续订购？", dialogMessage(true));
		// Three days ahead (259,200,000 ms) is past the two-day earliest the dialog names; the
		// formatter uses the default zone clockAt set, so this is the local day.
		String day = new SimpleDateFormat("yyyy-MM-dd").format(new Date(System.currentTimeMillis() + 3 * 24 * 3600 * 1000L));
		View calendar = latestPopup().getContentView().findViewById(R.id.calendar);
		// When no cell has that day's tag, the third child of the calendar's first child is
		// clicked and the lookup is repeated; that second lookup has to find the cell.
		if (calendar.findViewWithTag(day) == null) {
			((ViewGroup) ((ViewGroup) calendar).getChildAt(0)).getChildAt(2).performClick();
		}
		calendar.findViewWithTag(day).performClick();
		waitFor(() -> "1".equals(text(detail, R.id.shangpin_num1)));
		click(detail, R.id.add);
		waitFor(() -> "2".equals(text(detail, R.id.shangpin_num1)));

		click(detail, R.id.goto_shoppingcart);
		ConfirmDingdanActivity confirm = next(detail, ConfirmDingdanActivity.class);
		// The confirmation carries the day chosen in the calendar.
		waitFor(() -> day.equals(text(confirm, R.id.peisong_time)));
		assertEquals("1", text(confirm, R.id.youhuiquan_num));
		click(confirm, R.id.youhuiquan_view);
		// The coupon screen is started for a result; the test builds it from that Intent and hands
		// its result back to confirm by hand.
		ShadowActivity.IntentForResult asked = shadowOf(confirm).getNextStartedActivityForResult();
		WodeYouhuiquanActivity coupons = Robolectric.buildActivity(WodeYouhuiquanActivity.class, asked.intent).setup().get();
		ListView couponList = (ListView) coupons.findViewById(R.id.youhuiquan_list);
		waitFor(() -> count(couponList) == 1);
		row(couponList, 0).performClick();
		shadowOf(confirm).receiveResult(asked.intent, shadowOf(coupons).getResultCode(), shadowOf(coupons).getResultIntent());
		// 170.0 is the total after the 10.0 off that the order's detail shows later.
		assertEquals("170.0", text(confirm, R.id.sum_money));

		click(confirm, R.id.commit_dingdan_view);
		// The confirm dialog may appear only after a server reply, so the test waits for it.
		waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
		assertEquals("订单提交后无法修改及取消，确认提交？", dialogMessage(true));
		waitForToast("提交成功");
		// After the order is submitted the badge is hidden.
		assertEquals(View.GONE, MainActivity.gouwucheNumView.getVisibility());
		// The order list is started through the application context, not from confirm.
		WodeDingdanListActivity orders = nextFromApp(WodeDingdanListActivity.class);
		ListView orderList = ((PullToRefreshListView) orders.findViewById(R.id.pull_refresh_list)).getRefreshableView();
		// The new order is the list's first row.
		waitFor(() -> count(orderList) > 0 && "170.0".equals(text(row(orderList, 0), R.id.price)));
		assertEquals("等待配送", text(row(orderList, 0), R.id.state));

		row(orderList, 0).performClick();
		WodeDingdanDetailActivity order = nextFromApp(WodeDingdanDetailActivity.class);
		waitFor(() -> "170.0".equals(text(order, R.id.dingdan_money)));
		assertEquals("10.0", text(order, R.id.youhui));
		assertEquals(day, text(order, R.id.arrive_time));
	}

	/**
	 * The purchase orders, ten a page: a page that failed to load comes with the next pull up; a
	 * pull down while rows are shown; a row's pictures are its own order's; money in yuan and fen.
	 */
	@Test
	public void purchaseOrdersPageAgainAfterAFailureAndShowTheirOwnPicturesAndMoney() throws Exception {
		WodeDingdanActivity mine = openFromMe("canting", R.id.wode_dingdan, WodeDingdanActivity.class);
		click(mine, R.id.peisong_view);
		WodeDingdanListActivity orders = nextFromApp(WodeDingdanListActivity.class);
		PullToRefreshListView pull = (PullToRefreshListView) orders.findViewById(R.id.pull_refresh_list);
		ListView list = pull.getRefreshableView();
		// Ten orders to a page.
		waitFor(() -> count(list) == 10);
		serverDown();
		pull(pull.getRefreshableView(), false);
		waitForToast("网络连接出错");
		serverUp();
		pull(pull.getRefreshableView(), false);
		// The page that failed comes with the next pull up: 10 + 1 = 11.
		waitFor(() -> count(list) == 11);

		pull(pull.getRefreshableView(), true);
		stepUntil(() -> count(list) == 0);
		list.scrollListBy(300);
		// After the pull down, only the first page's ten rows come back.
		waitFor(() -> count(list) == 10);

		// an order without pictures, shown in the row an order with one had
		View recycled = row(list, 3);
		assertEquals(1, ((ViewGroup) recycled.findViewById(R.id.test1)).getChildCount());
		list.getAdapter().getView(4, recycled, list);
		// Giving row 3's view, which holds one picture, to position 4 must leave it with none, so
		// a recycled row holds no picture from its earlier order.
		assertEquals(0, ((ViewGroup) recycled.findViewById(R.id.test1)).getChildCount());

		row(list, 2).performClick();
		WodeDingdanDetailActivity order = nextFromApp(WodeDingdanDetailActivity.class);
		// Order money here has two decimals, yuan and fen.
		waitFor(() -> "236.50".equals(text(order, R.id.sum_fee)));
		ListView lines = (ListView) order.findViewById(R.id.dingdan_list);
		assertEquals("59.70", text(row(lines, 1), R.id.sum_price));

		row(list, 4).performClick();
		ListView bare = (ListView) nextFromApp(WodeDingdanDetailActivity.class).findViewById(R.id.dingdan_list);
		// Row 4 is the order without pictures; its detail holds a single line.
		waitFor(() -> bare.getAdapter() != null && bare.getAdapter().getCount() == 1);
	}

	@Test
	public void aPurchaseOrderIsPaidFromTheBalanceWhileWeChatAndAlipayAnswerUnpaid() throws Exception {
		ActivityController<ZhifuActivity> pay = scanToPay(openMall(), "P202612050001");
		ZhifuActivity zhifu = pay.get();
		// Balance 500.0 against an order of 160.0.
		waitFor(() -> "500.0".equals(text(zhifu, R.id.account_money)));
		assertEquals("160.0", text(zhifu, R.id.total_money));

		click(zhifu, R.id.zhifubao_view);
		click(zhifu, R.id.btn_charge);
		// The Alipay choice answers with the install message as a toast.
		waitForToast("支付失败，请检查手机是否已安装支付宝");
		click(zhifu, R.id.weixin_view);
		click(zhifu, R.id.btn_charge);
		// WeChat answers on the app's pay-result screen, which closes; back on top, the pay screen asks the server
		waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
		// Pausing first makes the later resume a return to the pay screen, as when WeChat's result
		// screen closes.
		pay.pause();
		// The pay-result screen finishes itself once set up.
		assertTrue(nextFromApp(WXPayEntryActivity.class).isFinishing());
		// Earlier toasts are cleared before the resume, so only a toast shown after it counts.
		ShadowToast.reset();
		pay.resume();
		waitForToast("订单未支付");

		click(zhifu, R.id.weixin_view);
		click(zhifu, R.id.yuezhifu_view);
		// Paid from the balance this time.
		click(zhifu, R.id.btn_charge);
		waitForToast("支付成功");
		assertTrue(zhifu.isFinishing());
		// The order detail is opened straight from the trade id to read the new state.
		WodeDingdanDetailActivity order = Robolectric.buildActivity(WodeDingdanDetailActivity.class,
				new Intent().putExtra("id", "P202612050001")).setup().get();
		waitFor(() -> "已支付".equals(text(order, R.id.dingdan_state)));
		// A second pay screen is opened only to read the balance again: 500.0 − 160.0 = 340.0.
		ZhifuActivity after = Robolectric.buildActivity(ZhifuActivity.class,
				new Intent().putExtra("price", 0.0).putExtra("tradeId", "")).setup().get();
		waitFor(() -> "340.0".equals(text(after, R.id.account_money)));
	}

	@Test
	public void pastTheCutOffNothingIsAddedOrOrdered() throws Exception {
		MainActivity mall = openMall();
		ListView goods = goodsList(mall);
		waitFor(() -> count(goods) == 10);
		// Local hour 3 is outside the ordering hours.
		clockAt(3);
		row(goods, 0).findViewById(R.id.jia_img).performClick();
		// The cut-off notice is closed, not confirmed, and nothing is added.
		assertEquals(mall.getString(R.string.caigoutime_tishi), dialogMessage(false));

		clockAt(12);
		row(goods, 2).findViewById(R.id.jia_img).performClick();
		waitFor(() -> "1".equals(MainActivity.gouwucheTextView.getText().toString()));
		row(goods, 2).findViewById(R.id.jia_img).performClick();
		// Read from a fresh row, since rows made earlier do not change.
		waitFor(() -> "2".equals(text(row(goods, 2), R.id.num)));
		ConfirmDingdanActivity confirm = checkOut(mall, 1);
		// Two pieces of the one good come to 120.0.
		waitFor(() -> "120.0".equals(text(confirm, R.id.sum_fee)));
		clockAt(3);
		click(confirm, R.id.commit_dingdan_view);
		// The cut-off is checked again at submit, so an order confirmed in time still can't be
		// sent late.
		assertEquals(confirm.getString(R.string.caigoutime_tishi), dialogMessage(false));
	}

	@Test
	public void onlyCouponsTheOrderReachesAreOffered() throws Exception {
		// Signed in so the coupon screen can load the account's coupons.
		login(openLogin(), "canting", "123456", LOGIN_OK);
		// At 299.0 only 满100减10 is offered, and at 300.0 two are, so the second coupon becomes
		// reachable between these prices.
		ListView at299 = coupons(299.0);
		waitFor(() -> count(at299) == 1);
		assertEquals("满100减10", text(row(at299, 0), R.id.name));
		ListView at300 = coupons(300.0);
		waitFor(() -> count(at300) == 2);
		WodeYouhuiquanActivity below = Robolectric.buildActivity(WodeYouhuiquanActivity.class,
				new Intent().putExtra("flag", "1").putExtra("price", 99.0)).setup().get();
		// At 99.0 no coupon is reached, and the no-content text shows.
		waitFor(() -> below.findViewById(R.id.nocontent_text).getVisibility() == View.VISIBLE);
		// backing out chooses nothing
		assertEquals(0, shadowOf(below).getResultIntent().getIntExtra("money", -1));
	}

	@Test
	public void aBalanceBelowThePriceDoesNotPay() throws Exception {
		ZhifuActivity zhifu = scanToPay(openMall(), "P202612050002").get();
		waitFor(() -> "500.0".equals(text(zhifu, R.id.account_money)));
		click(zhifu, R.id.yuezhifu_view);
		click(zhifu, R.id.btn_charge);
		// The 500.0 balance is short of the order's price; the notice is closed and the pay screen
		// stays open.
		assertEquals("钱包余额不足", dialogMessage(false));
		assertFalse(zhifu.isFinishing());
		// with WeChat, the wallet's 500 goes first and WeChat is asked for the remaining 100 only
		click(zhifu, R.id.weixin_view);
		click(zhifu, R.id.btn_charge);
		// Waits until the server has logged a WeChat pay request.
		waitFor(() -> server.log().stream().anyMatch(line -> line.startsWith("pay WX")));
		// The line holds the WX-prefixed trade number ending in the order id, then 100.00; with
		// the 500 wallet that makes an order of 600.
		assertTrue(server.log().stream().anyMatch(line -> line.matches("pay WX\\d+P202612050002 100\\.00")));
	}

	// ---- helpers

	/** Sets the default time zone so that the local time now is hour:mm (the cut-off reads local time). */
	private static void clockAt(int hour) {
		// Example: hour 12 while UTC shows 20 gives floorMod(12 − 20 + 12, 24) − 12 = 4 − 12 = −8,
		// and UTC−8 reads 20 − 8 = 12.
		int utcHour = Instant.now().atZone(ZoneOffset.UTC).getHour();
		// floorMod keeps the offset between −12 and +11 when the difference is negative: hour 3 at
		// UTC 20 gives −5, then 19, then +7, and 20 + 7 = 27, which is 3 the next day. Whole-hour
		// offsets leave the minutes as they are in UTC.
		TimeZone.setDefault(TimeZone.getTimeZone(ZoneOffset.ofHours(Math.floorMod(hour - utcHour + 12, 24) - 12)));
	}

	/** Logs the restaurant in and opens the main screen's 商城 tab. */
	private static MainActivity openMall() throws Exception {
		// Cast because the tests read MainActivity's static cart views and its tabs.
		MainActivity main = (MainActivity) mainScreen("canting");
		tab(main, R.id.shangcheng);
		return main;
	}

	/** Logs the restaurant in and builds its main screen, kept to recreate or leave it. */
	private static ActivityController<MainActivity> mainController() throws Exception {
		LoginActivity login = openLogin();
		login(login, "canting", "123456", LOGIN_OK);
		// The main screen is built from the Intent the login screen started, kept as a controller
		// for recreate.
		return Robolectric.buildActivity(MainActivity.class, shadowOf(login).getNextStartedActivity()).setup();
	}

	/** Lets late server replies arrive and be handled. */
	private static void settle() throws InterruptedException {
		// Thirty rounds of idling with 10 ms sleeps, at least 300 ms, give replies from other
		// threads time to be posted and run.
		for (int k = 0; k < 30; k++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
	}

	/** The me tab's often-bought entry. */
	private static WodeCaigoudanActivity openOftenBought(MainActivity main) throws Exception {
		tab(main, R.id.wode);
		click(main, R.id.wode_caigoudan);
		// Built from the Intent the click started.
		return next(main, WodeCaigoudanActivity.class);
	}

	/** The 商城 tab's cart, all chosen, to the order's confirmation. */
	private static ConfirmDingdanActivity checkOut(MainActivity main, int lines) throws Exception {
		tab(main, R.id.shangcheng);
		tab(main, R.id.shopping_cart);
		ListView cart = (ListView) main.findViewById(R.id.gouwuche_list);
		// lines is the number of distinct goods expected; the wait holds only when the cart shows
		// exactly that many rows.
		waitFor(() -> count(cart) == lines);
		click(main, R.id.selectall_view);
		click(main, R.id.jiesuan_view);
		return next(main, ConfirmDingdanActivity.class);
	}

	/**
	 * The goods list of the mall's first category tab, once the pager's two tabs have loaded (each
	 * load also sets the cart count).
	 */
	private static ListView goodsList(Activity mall) {
		ViewGroup pager = (ViewGroup) mall.findViewById(R.id.pager);
		// Both pages' adapters must be set, so a later cart check does not race the second page's
		// load.
		waitFor(() -> pager.getChildCount() == 2 && pageList(pager, 0).getAdapter() != null && pageList(pager, 1).getAdapter() != null);
		return pageList(pager, 0);
	}

	private static ListView pageList(ViewGroup pager, int page) {
		// Reads the list inside the pager child at that index.
		return ((PullToRefreshListView) pager.getChildAt(page).findViewById(R.id.pull_refresh_list)).getRefreshableView();
	}

	private static ShangpinSearchActivity openSearch(Activity mall, String name) throws Exception {
		// Returns as soon as the search is sent; callers wait for the results themselves.
		click(mall, R.id.search_view);
		ShangpinSearchActivity search = next(mall, ShangpinSearchActivity.class);
		type(search, R.id.input_search, name);
		click(search, R.id.search_view);
		return search;
	}

	/** Scans the order's code from the mall's scan icon; the pay screen it opens. */
	private static ActivityController<ZhifuActivity> scanToPay(Activity mall, String tradeId) throws Exception {
		click(mall, R.id.saomazhifu_img);
		MipcaActivityCapture scan = next(mall, MipcaActivityCapture.class);
		// The trade id is typed into the capture screen's code field instead of scanning a camera
		// image.
		type(scan, R.id.capture_code, tradeId);
		click(scan, R.id.capture_confirm);
		// peek waits for the start without taking the Intent off the queue.
		waitFor(() -> shadowOf(scan).peekNextStartedActivity() != null);
		return Robolectric.buildActivity(ZhifuActivity.class, shadowOf(scan).getNextStartedActivity()).setup();
	}

	private static ListView coupons(double price) {
		// Each call builds and sets up a new coupon screen for an order of that price, with flag
		// 1.
		return (ListView) Robolectric.buildActivity(WodeYouhuiquanActivity.class,
				new Intent().putExtra("flag", "1").putExtra("price", price)).setup().get().findViewById(R.id.youhuiquan_list);
	}

	/** Starts the screen last started through the application context. */
	@SuppressWarnings("unchecked")
	private static <T extends Activity> T nextFromApp(Class<T> expected) {
		// getNextStartedActivity takes the Intent off the application's queue, so each call uses
		// up one start.
		Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		// Fails at once if the app started a different screen.
		assertEquals(expected.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(expected, intent).setup().get();
	}

	/** The screen's video surface destroyed and created again, as on leaving the screen and coming back. */
	private static void surfaceAgain(Activity a) {
		ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf((SurfaceView) a.findViewById(R.id.sv)).getFakeSurfaceHolder();
		for (SurfaceHolder.Callback c : holder.getCallbacks()) {
			// Destroyed and then created for each callback in turn, the order the system uses on
			// leaving and coming back.
			c.surfaceDestroyed(holder);
			c.surfaceCreated(holder);
		}
	}

	private static int count(AdapterView<?> list) {
		// A missing adapter counts as 0, so a wait for zero also holds before the first load.
		return list.getAdapter() == null ? 0 : list.getAdapter().getCount();
	}

	/** A row as the list's adapter makes it, with its listeners. */
	private static View row(AdapterView<?> list, int position) {
		// A null convertView makes a new row each call, so a row read after a change must be
		// fetched again.
		return list.getAdapter().getView(position, null, list);
	}

	private static String text(View parent, int id) {
		return ((TextView) parent.findViewById(id)).getText().toString();
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static PopupWindow latestPopup() {
		// The popup window last shown in the application, here the calendar.
		return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
	}

	/** The shown dialog's message; confirms it (positive button) or closes it. */
	private static String dialogMessage(boolean confirm) {
		Dialog dialog = ShadowDialog.getLatestDialog();
		// Fails if the latest dialog is already closed, so the message read belongs to a dialog
		// still on screen.
		assertTrue(dialog.isShowing());
		String text = ((TextView) dialog.findViewById(R.id.dialog_message)).getText().toString();
		if (confirm) {
			// Clicks the dialog's positive button so its confirm path runs.
			dialog.findViewById(R.id.dialog_positive).performClick();
		} else {
			dialog.dismiss();
		}
		return text;
	}
}
