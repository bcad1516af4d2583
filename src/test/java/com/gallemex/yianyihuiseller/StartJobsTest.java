/*
 * Robolectric tests of what a shop sees first, run against the server that ServerTestBase starts.
 * They cover the launcher screen, registering, refused logins, and landing on the main screen that
 * fits the shop type. They also check the home figures and shortcuts, the tab switching and the me
 * tab's entries. Most checks click a view and use opens() to confirm which screen was asked for
 * and with which extras, then start that screen. Figures and images arrive from the server
 * asynchronously, so the tests wait for them with waitFor before asserting.
 */
package com.gallemex.yianyihuiseller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.gallemex.yianyihuiseller.activity.CaiwuManageActivity;
import com.gallemex.yianyihuiseller.activity.DaibanDingdanActivity;
import com.gallemex.yianyihuiseller.activity.DingdanManageActivity;
import com.gallemex.yianyihuiseller.activity.InputCodeActivity;
import com.gallemex.yianyihuiseller.activity.JingyingShujuActivity;
import com.gallemex.yianyihuiseller.activity.JinrongFanganActivity;
import com.gallemex.yianyihuiseller.activity.MendianManageActivity;
import com.gallemex.yianyihuiseller.activity.PingjiaManageActivity;
import com.gallemex.yianyihuiseller.activity.ShangjiaLuntanActivity;
import com.gallemex.yianyihuiseller.activity.ShangpinManageActivity;
import com.gallemex.yianyihuiseller.activity.TuangouManageActivity;
import com.gallemex.yianyihuiseller.activity.WodeAdviceActivity;
import com.gallemex.yianyihuiseller.activity.WodeCaigoudanActivity;
import com.gallemex.yianyihuiseller.activity.WodeChangePwdActivity;
import com.gallemex.yianyihuiseller.activity.WodeDingdanActivity;
import com.gallemex.yianyihuiseller.activity.WodeHelpActivity;
import com.gallemex.yianyihuiseller.activity.WodeTongzhiActivity;
import com.gallemex.yianyihuiseller.activity.WodeTuijianActivity;
import com.gallemex.yianyihuiseller.activity.WodeWalletActivity;
import com.gallemex.yianyihuiseller.activity.YanzhengHistoryActivity;
import com.gallemex.yianyihuiseller.activity.YanzhengHistoryHotelActivity;
import com.gallemex.yianyihuiseller.activity.YanzhengHistoryOtherActivity;
import com.gallemex.yianyihuiseller.activityhotel.DingdanManageHotelActivity;
import com.gallemex.yianyihuiseller.activityhotel.HotelJingyingShujuActivity;
import com.gallemex.yianyihuiseller.activityhotel.HotelMainActivity;
import com.gallemex.yianyihuiseller.activityhotel.HotelManageActivity;
import com.gallemex.yianyihuiseller.activityhotel.HotelRoomManageActivity;
import com.gallemex.yianyihuiseller.activityhotel.WodeDingdanHotelActivity;
import com.gallemex.yianyihuiseller.activityother.DingdanManageOtherActivity;
import com.gallemex.yianyihuiseller.activityother.OtherJingyingShujuActivity;
import com.gallemex.yianyihuiseller.activityother.OtherMainActivity;
import com.gallemex.yianyihuiseller.activityother.OtherMendianManageActivity;
import com.gallemex.yianyihuiseller.activityother.WodeDingdanOtherActivity;
import com.example.qr_codescan.MipcaActivityCapture;
import com.igexin.sdk.PushManager;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class StartJobsTest extends ServerTestBase {

	@Test
	public void newShopRegistersThenLogsIn() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		// Starts the screen the manifest names as launcher; the cast to IndexActivity fails if
		// that entry points anywhere else.
		Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		IndexActivity index = (IndexActivity) Robolectric.buildActivity(
				Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup().get();
		assertEquals("登录", text(index, R.id.login_view));
		assertEquals("注册", text(index, R.id.register_view));
		click(index, R.id.register_view);
		RegisterActivity register = next(index, RegisterActivity.class);
		fillRegister(register, "新开小馆", "13900000009", "13900000019", "abc123", "abc123");
		// Registers as a hotel, which is why the login below goes through MainActivity and is
		// handed on to HotelMainActivity.
		click(register, R.id.shoptype_hotel);
		click(register, R.id.confirm_view);
		waitForToast("注册成功");
		assertTrue(register.isFinishing());

		// the new shop is no partner yet: its home's shortcuts give the alert and open nothing
		LoginActivity login = openLogin();
		login(login, "13900000009", "abc123", "登录成功！");
		HotelMainActivity home = next(next(login, MainActivity.class), HotelMainActivity.class);
		// A shortcut on a shop that is not a partner only shows the dialog; getNextStartedActivity
		// being null proves nothing was started.
		click(home, R.id.shuma);
		assertEquals("您不是合作商家，不能使用此功能", dialogMessage());
		assertNull(shadowOf(home).getNextStartedActivity());
	}

	@Test
	public void loginRefusesAWrongPasswordAndAnEmptyField() throws Exception {
		LoginActivity login = openLogin();
		login(login, "canting", "654321", "登录失败，请检测账号或密码是否正确！");
		// a blank password leaves the button grey, and a tap sends nothing
		ShadowToast.reset();
		type(login, R.id.password, "   ");
		click(login, R.id.login_view);
		// Idling two seconds of fake time gives any reply the chance to be handled, so a null
		// toast means no request was answered.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertNull(ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(login).getNextStartedActivity());
	}

	@Test
	public void registerFormGivesItsOwnMessages() throws Exception {
		LoginActivity login = openLogin();
		// The register form is reached here through the login screen's own button, while
		// newShopRegistersThenLogsIn reaches it from the start screen.
		click(login, R.id.btn_register);
		RegisterActivity register = next(login, RegisterActivity.class);
		click(register, R.id.confirm_view);
		assertEquals(register.getString(R.string.msg_input_allinfo), dialogMessage());
		fillRegister(register, "新开小馆", "13900000009", "13900000019", "abc123", "abc124");
		click(register, R.id.confirm_view);
		assertEquals("两次密码输入不一致", dialogMessage());
		fillRegister(register, "新开小馆", "13900000009", "13900000019", "abc", "abc");
		click(register, R.id.confirm_view);
		assertEquals("密码长度不能少于6位", dialogMessage());
		// a phone that a seeded shop already logs in with
		fillRegister(register, "新开小馆", "13800000001", "13900000019", "abc123", "abc123");
		click(register, R.id.confirm_view);
		waitForToast("该手机号已注册");
		// A duplicate phone is refused by the server, so the form stays open for correction.
		assertFalse(register.isFinishing());
	}

	@Test
	public void restaurantLandsOnItsHomeWithItsFiguresAndOpensEachShortcut() throws Exception {
		MainActivity main = (MainActivity) mainScreen("canting");
		// The rating is the first figure awaited; the counts after it are checked without further
		// waiting, so they must already be filled when the rating shows.
		waitFor(() -> text(main, R.id.my_pingfen).equals("3.5"));
		// Each seeded shop binds its own push alias on login: canting 1001, jiudian 1002, qita
		// 1003.
		assertEquals("1001", pushAlias());
		assertEquals("5", text(main, R.id.today_waimai_text));
		assertEquals("2", text(main, R.id.today_dingcan_text));
		assertEquals("2", text(main, R.id.today_tuangou_text));
		assertEquals("1", text(main, R.id.today_maidan_text));
		assertEquals("4", text(main, R.id.daiban_num));
		// With 4 pending items the badge view is visible.
		assertEquals(View.VISIBLE, main.findViewById(R.id.daiban_num_view).getVisibility());
		waitFor(() -> ((ImageView) main.findViewById(R.id.banner_img)).getDrawable() instanceof BitmapDrawable);

		opens(main, R.id.shuma, InputCodeActivity.class);
		// Both scan shortcuts open the same capture screen and differ only by the int extra
		// "flag", 0 or 1; a missing extra would read as -1 and fail.
		assertEquals(0, opens(main, R.id.saoma, MipcaActivityCapture.class).getIntExtra("flag", -1));
		assertEquals(1, opens(main, R.id.saoma_zhifu, MipcaActivityCapture.class).getIntExtra("flag", -1));
		opens(main, R.id.daiban, DaibanDingdanActivity.class);
		// Each row pairs an order list's "type" label with its "orderType" extra; the four today
		// figures open DingdanManageActivity with orderType 1 to 4 in turn.
		String[][] today = {{"外卖订单", "1"}, {"订座订单", "2"}, {"团购订单", "3"}, {"买单订单", "4"}};
		int[] todayIds = {R.id.today_waimai, R.id.today_dingcan, R.id.today_tuangou, R.id.today_maidan};
		for (int i = 0; i < todayIds.length; i++) {
			Intent intent = opens(main, todayIds[i], DingdanManageActivity.class);
			assertEquals(today[i][0], intent.getStringExtra("type"));
			assertEquals(today[i][1], intent.getStringExtra("orderType"));
		}
		opens(main, R.id.shangpin_manage, ShangpinManageActivity.class);
		opens(main, R.id.tuangou_manage, TuangouManageActivity.class);
		opens(main, R.id.pingjia_manage, PingjiaManageActivity.class);
		opens(main, R.id.caiwu_manage, CaiwuManageActivity.class);
		opens(main, R.id.jingying_manage, JingyingShujuActivity.class);
		opens(main, R.id.mendian_manage, MendianManageActivity.class);
		opens(main, R.id.yanzheng_history, YanzhengHistoryActivity.class);
		opens(main, R.id.jinrong_fangan, JinrongFanganActivity.class);
		opens(main, R.id.shangjia_luntan, ShangjiaLuntanActivity.class);
	}

	@Test
	public void hotelAndOtherShopLandOnTheirOwnHomesAndOpenEachShortcut() throws Exception {
		HotelMainActivity hotel = (HotelMainActivity) mainScreen("jiudian");
		waitFor(() -> text(hotel, R.id.my_pingfen).equals("4.0"));
		assertEquals("1002", pushAlias());
		waitFor(() -> text(hotel, R.id.today_dingfang_text).equals("2"));
		assertEquals("1", text(hotel, R.id.today_tuangou_text));
		// The hotel's room orders use their own list screen with orderType "6", while its
		// group-buy figure reuses the restaurant's list with "3".
		Intent rooms = opens(hotel, R.id.today_dingfang, DingdanManageHotelActivity.class);
		assertEquals("6", rooms.getStringExtra("orderType"));
		assertEquals("3", opens(hotel, R.id.today_tuangou, DingdanManageActivity.class).getStringExtra("orderType"));
		opens(hotel, R.id.shuma, InputCodeActivity.class);
		opens(hotel, R.id.shangpin_manage, HotelRoomManageActivity.class);
		opens(hotel, R.id.jingying_manage, HotelJingyingShujuActivity.class);
		opens(hotel, R.id.mendian_manage, HotelManageActivity.class);
		opens(hotel, R.id.yanzheng_history, YanzhengHistoryHotelActivity.class);
		opens(hotel, R.id.jinrong_fangan, JinrongFanganActivity.class);

		OtherMainActivity other = (OtherMainActivity) mainScreen("qita");
		// The banner is awaited before the alias is read, because the other shop's figures also
		// come back asynchronously.
		waitFor(() -> ((ImageView) other.findViewById(R.id.banner_img)).getDrawable() instanceof BitmapDrawable);
		assertEquals("1003", pushAlias());
		waitFor(() -> text(other, R.id.my_pingfen).equals("4.5"));
		assertEquals("2", text(other, R.id.today_tuangou_text));
		assertEquals("团购订单", opens(other, R.id.today_tuangou, DingdanManageOtherActivity.class).getStringExtra("type"));
		opens(other, R.id.tuangou_manage, TuangouManageActivity.class);
		opens(other, R.id.jingying_manage, OtherJingyingShujuActivity.class);
		opens(other, R.id.mendian_manage, OtherMendianManageActivity.class);
		opens(other, R.id.yanzheng_history, YanzhengHistoryOtherActivity.class);
		opens(other, R.id.shangjia_luntan, ShangjiaLuntanActivity.class);
	}

	@Test
	public void financePlansAndForumPostsAreListed() throws Exception {
		JinrongFanganActivity plans = openFromHome("canting", R.id.jinrong_fangan, JinrongFanganActivity.class);
		ListView planList = (ListView) plans.findViewById(R.id.fangan_list);
		// The adapter is set only once the reply arrives, so the wait checks for null before
		// counting the 2 plans.
		waitFor(() -> planList.getAdapter() != null && planList.getAdapter().getCount() == 2);
		assertEquals("商户经营贷", ((Map<?, ?>) planList.getAdapter().getItem(0)).get("title"));
		ShangjiaLuntanActivity forum = openFromHome("qita", R.id.shangjia_luntan, ShangjiaLuntanActivity.class);
		// The forum screen reuses the fangan_list id, and each row's map carries a "content" entry
		// that starts with the posting shop's name.
		ListView posts = (ListView) forum.findViewById(R.id.fangan_list);
		waitFor(() -> posts.getAdapter() != null && posts.getAdapter().getCount() == 2);
		assertEquals("好味餐厅  2026-12-15", ((Map<?, ?>) posts.getAdapter().getItem(0)).get("content"));
		assertEquals("商家论坛", text(forum, R.id.title_text));
	}

	@Test
	public void eachMainScreenSwitchesItsTabs() throws Exception {
		String[] shops = {"canting", "jiudian", "qita"};
		Class<?>[] homes = {MainActivity.class, HotelMainActivity.class, OtherMainActivity.class};
		String[] names = {"好味餐厅", "安心酒店", "便民商店"};
		// The three arrays run in parallel: shop login, expected main-screen class and shop name
		// for the me tab.
		for (int i = 0; i < shops.length; i++) {
			Activity main = mainScreen(shops[i]);
			assertEquals(homes[i], main.getClass());
			// tab() clicks and then idles the looper, so the fragment transaction has run before
			// visibility is checked.
			tab(main, R.id.shangcheng);
			assertEquals(View.VISIBLE, main.findViewById(R.id.all_shangpin).getVisibility());
			assertTrue(main.findViewById(R.id.pager).isShown());
			tab(main, R.id.shopping_cart);
			// the cart sets the count on this main screen's own tab (the seeded carts are empty)
			Activity shown = main;
			waitFor(() -> text(shown, R.id.shangpin_num).equals("0"));
			assertTrue(main.findViewById(R.id.empty_view).isShown());
			assertFalse(main.findViewById(R.id.pager).isShown());
			// an empty cart's "go shopping" goes back to the mall's goods
			tab(main, R.id.go_shopping);
			assertTrue(main.findViewById(R.id.pager).isShown());
			tab(main, R.id.wode);
			// The mall's all-goods view is only visible on the mall tab.
			assertEquals(View.GONE, main.findViewById(R.id.all_shangpin).getVisibility());
			assertEquals(names[i], text(main, R.id.shop_name));
			tab(main, R.id.shouye);
			assertTrue(main.findViewById(R.id.my_pingfen).isShown());
			assertFalse(main.findViewById(R.id.shop_name).isShown());
		}
	}

	@Test
	public void meTabOpensEachEntry() throws Exception {
		MainActivity main = (MainActivity) mainScreen("canting");
		tab(main, R.id.wode);
		assertEquals("13800000001", text(main, R.id.shop_phone));
		ImageView icon = (ImageView) main.findViewById(R.id.shop_icon);
		// The placeholder is also a BitmapDrawable, so the wait also requires it not to be created
		// from ic_pic_notfound, which means the downloaded icon has replaced it.
		waitFor(() -> icon.getDrawable() instanceof BitmapDrawable
				&& shadowOf(icon.getDrawable()).getCreatedFromResId() != R.drawable.ic_pic_notfound);
		// The downloaded bitmap's top-left pixel must equal the fixed colour value the server's
		// icon is expected to carry.
		assertEquals(0xFFD9483B, ((BitmapDrawable) icon.getDrawable()).getBitmap().getPixel(0, 0));
		opens(main, R.id.wode_dingdan, WodeDingdanActivity.class);
		opens(main, R.id.wode_caigoudan, WodeCaigoudanActivity.class);
		opens(main, R.id.wode_wallet, WodeWalletActivity.class);
		opens(main, R.id.wode_tongzhi, WodeTongzhiActivity.class);
		opens(main, R.id.wode_help, WodeHelpActivity.class);
		// The advice screen is handed the shop's login phone in its "phone" extra.
		assertEquals("13800000001", opens(main, R.id.wode_advice, WodeAdviceActivity.class).getStringExtra("phone"));
		opens(main, R.id.wode_tuijian, WodeTuijianActivity.class);
		opens(main, R.id.wode_changepwd, WodeChangePwdActivity.class);

		// "my orders" follows the shop type
		HotelMainActivity hotel = (HotelMainActivity) mainScreen("jiudian");
		tab(hotel, R.id.wode);
		opens(hotel, R.id.wode_dingdan, WodeDingdanHotelActivity.class);
		OtherMainActivity other = (OtherMainActivity) mainScreen("qita");
		tab(other, R.id.wode);
		opens(other, R.id.wode_dingdan, WodeDingdanOtherActivity.class);
	}

	/** Clicks a shortcut, checks the screen it starts, starts it, and hands back its intent. */
	private static Intent opens(Activity from, int id, Class<? extends Activity> expected) throws Exception {
		// The order matters: peekNextStartedActivity leaves the intent queued so that next() can
		// pop it, check its class and build the screen. The peeked intent is returned for its
		// extras.
		click(from, id);
		Intent intent = shadowOf(from).peekNextStartedActivity();
		next(from, expected);
		return intent;
	}

	/** The alias the push service was last bound to (the stand-in keeps it and pushes nothing). */
	private static String pushAlias() throws Exception {
		// getDeclaredField finds the field whatever its access, and setAccessible lets it be read.
		// A field without that name throws NoSuchFieldException.
		Field alias = PushManager.class.getDeclaredField("alias");
		alias.setAccessible(true);
		return (String) alias.get(PushManager.getInstance());
	}

	private static String text(Activity a, int id) {
		// Throws ClassCastException if the view is not a TextView, and NullPointerException if the
		// id is not in the activity's layout.
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/**
	 * Fills the five text fields of the register form; the shop type is chosen separately by
	 * clicking its view.
	 */
	private static void fillRegister(RegisterActivity a, String name, String phone, String notify, String pwd, String confirm) {
		type(a, R.id.edittext_shopname, name);
		type(a, R.id.edittext_linkphone, phone);
		type(a, R.id.edittext_notifyphone, notify);
		type(a, R.id.edittext_newpwd, pwd);
		type(a, R.id.edittext_confirmpwd, confirm);
	}

	/**
	 * Same as PasswordJobsTest's helper: it reads the latest dialog's message, fails if that
	 * dialog is not showing, and dismisses it so every later check needs a new dialog.
	 */
	private static String dialogMessage() {
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		String text = ((TextView) dialog.findViewById(R.id.dialog_message)).getText().toString();
		dialog.dismiss();
		return text;
	}
}
