package com.gallemex.yianyihuiseller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.gallemex.yianyihuiseller.activity.BindCardActivity;
import com.gallemex.yianyihuiseller.activity.CaiwuManageActivity;
import com.gallemex.yianyihuiseller.activity.ShouyiDetailActivity;
import com.gallemex.yianyihuiseller.activity.TixianRecordActivity;
import com.gallemex.yianyihuiseller.activity.WodeAdviceActivity;
import com.gallemex.yianyihuiseller.activity.WodeTongzhiActivity;
import com.gallemex.yianyihuiseller.activity.WoyaoTixianActivity;

import java.io.FileInputStream;
import java.security.KeyStore;
import java.text.SimpleDateFormat;
import java.util.Date;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MoneyJobsTest extends ServerTestBase {

	/**
	 * The JVM keeps the first trust store it read, and each test's server makes a new key: trust
	 * this test's server for the https calls.
	 */
	@Before
	public void trustThisServer() throws Exception {
		KeyStore ks = KeyStore.getInstance("PKCS12");
		try (FileInputStream in = new FileInputStream(server.trustStorePath())) {
			ks.load(in, server.trustStorePassword().toCharArray());
		}
		TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
		tmf.init(ks);
		SSLContext ctx = SSLContext.getInstance("TLS");
		ctx.init(null, tmf.getTrustManagers(), null);
		HttpsURLConnection.setDefaultSSLSocketFactory(ctx.getSocketFactory());
	}

	/** Time of the withdrawal seeded for canting. */
	private static final long SEEDED_WITHDRAWAL = 1796090400000L;

	@Test
	public void financeFiguresIncomeDetailAndAWithdrawalInTheRecords() throws Exception {
		CaiwuManageActivity caiwu = loggedIn(CaiwuManageActivity.class);
		waitForText(caiwu, R.id.account_money, "500元");
		assertEquals("0元", text(caiwu, R.id.today_money));
		assertEquals(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(SEEDED_WITHDRAWAL)),
				text(caiwu, R.id.tixian_lasttime));

		click(caiwu, R.id.todaymoney_view);
		ShouyiDetailActivity shouyi = next(caiwu, ShouyiDetailActivity.class);
		ListView income = waitForRows(shouyi, R.id.shouyi_list, 2);
		assertEquals("外卖订单收入 +156.50", row(income, 0));
		assertEquals("团购订单收入 +268.00", row(income, 1));

		click(caiwu, R.id.woyaotixian_view);
		WoyaoTixianActivity tixian = next(caiwu, WoyaoTixianActivity.class);
		waitForText(tixian, R.id.account_money, "500.0");
		type(tixian, R.id.tixian_money, "100");
		click(tixian, R.id.btn_tixian);
		waitForToast("提现申请已提交");
		assertTrue(tixian.isFinishing());

		click(caiwu, R.id.tixian_record_view);
		TixianRecordActivity records = next(caiwu, TixianRecordActivity.class);
		ListView list = waitForRows(records, R.id.tixian_list, 2);
		assertEquals("提现到尾号3334的银行卡 -100.00", row(list, 0));
		assertEquals("提现到尾号3334的银行卡 -500.00", row(list, 1));
		CaiwuManageActivity again = Robolectric.buildActivity(CaiwuManageActivity.class).setup().get();
		waitForText(again, R.id.account_money, "400元");
	}

	@Test
	public void withdrawalNeedsAnAmountAndNeverExceedsTheBalance() throws Exception {
		WoyaoTixianActivity tixian = loggedIn(WoyaoTixianActivity.class);
		waitForText(tixian, R.id.account_money, "500.0");
		click(tixian, R.id.btn_tixian);
		assertEquals("请输入提现金额", ShadowToast.getTextOfLatestToast());
		type(tixian, R.id.tixian_money, "500.01");
		click(tixian, R.id.btn_tixian);
		waitForToast("提现金额不能大于账户余额");
		assertFalse(tixian.isFinishing());
		type(tixian, R.id.tixian_money, "500");
		click(tixian, R.id.btn_tixian);
		waitForToast("提现申请已提交");
		WoyaoTixianActivity again = Robolectric.buildActivity(WoyaoTixianActivity.class).setup().get();
		waitForText(again, R.id.account_money, "0.0");
	}

	@Test
	public void bankCardBoundToTheShop() throws Exception {
		CaiwuManageActivity caiwu = loggedIn(CaiwuManageActivity.class);
		click(caiwu, R.id.bind_card_view);
		BindCardActivity card = next(caiwu, BindCardActivity.class);
		waitForText(card, R.id.bank_name, "工商银行");
		assertEquals("张三", text(card, R.id.person_name));
		assertEquals("6222021001112223334", text(card, R.id.card_num));
		assertEquals("银行预留手机号：13800000001", text(card, R.id.bankcard_text));
	}

	@Test
	public void eachNoticeTurnsOffAndOnAndIsKept() throws Exception {
		WodeTongzhiActivity tongzhi = loggedIn(WodeTongzhiActivity.class);
		int[] ids = {R.id.tuisong_img, R.id.yuyin_img, R.id.miandarao_img};
		// seeded: push on, voice on, do-not-disturb off
		boolean[] on = {true, true, false};
		for (int round = 0; round < 2; round++) {
			waitForSwitches(tongzhi, ids, on);
			for (int k = 0; k < ids.length; k++) {
				click(tongzhi, ids[k]);
				on[k] = !on[k];
				waitForSwitches(tongzhi, new int[] {ids[k]}, new boolean[] {on[k]});
			}
			tongzhi = Robolectric.buildActivity(WodeTongzhiActivity.class).setup().get();
		}
		waitForSwitches(tongzhi, ids, new boolean[] {true, true, false});
	}

	@Test
	public void feedbackIsSent() throws Exception {
		WodeAdviceActivity advice = openAdvice();
		type(advice, R.id.input_string, "希望提现到账的时间能够再快一些，谢谢。");
		click(advice, R.id.btn_submit);
		waitForToast("提交成功，感谢您的反馈");
		assertTrue(advice.isFinishing());
	}

	@Test
	public void feedbackShorterThanFifteenCharactersIsNotSent() throws Exception {
		WodeAdviceActivity advice = openAdvice();
		TextView input = (TextView) advice.findViewById(R.id.input_string);
		assertEquals(advice.getString(R.string.advice_hint) + "400-000-0000。字数不能少于15字。", input.getHint().toString());
		click(advice, R.id.btn_submit);
		type(advice, R.id.input_string, "十四个字的意见还不够长不能提交");
		assertEquals("15/300", text(advice, R.id.caipin_text_limit));
		type(advice, R.id.input_string, "十四个字的意见还不够长不能提交".substring(1));
		click(advice, R.id.btn_submit);
		shadowOf(android.os.Looper.getMainLooper()).idle();
		Thread.sleep(300);
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertEquals(null, ShadowToast.getTextOfLatestToast());
		assertTrue(advice.findViewById(R.id.btn_submit).isEnabled());
		assertFalse(advice.isFinishing());
	}

	private static WodeAdviceActivity openAdvice() throws Exception {
		loggedIn(null);
		Intent intent = new Intent(org.robolectric.RuntimeEnvironment.getApplication(), WodeAdviceActivity.class);
		intent.putExtra("phone", "400-000-0000");
		return Robolectric.buildActivity(WodeAdviceActivity.class, intent).setup().get();
	}

	/** Logs canting in, then opens the screen directly (the main screens come with another issue). */
	static <T extends Activity> T loggedIn(Class<T> screen) throws Exception {
		login(openLogin(), "canting", "123456", "登录成功！");
		ShadowToast.reset();
		return screen == null ? null : Robolectric.buildActivity(screen).setup().get();
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	static void waitForText(Activity a, int id, String expected) {
		waitFor(() -> expected.equals(text(a, id)));
	}

	static ListView waitForRows(Activity a, int id, int rows) {
		ListView list = (ListView) a.findViewById(id);
		waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == rows);
		return list;
	}

	/** A record row as "remark money". */
	static String row(ListView list, int position) {
		android.view.View v = list.getAdapter().getView(position, null, list);
		return ((TextView) v.findViewById(R.id.record_remark)).getText() + " "
				+ ((TextView) v.findViewById(R.id.record_money)).getText();
	}

	private static void waitForSwitches(Activity a, int[] ids, boolean[] on) {
		waitFor(() -> {
			for (int k = 0; k < ids.length; k++) {
				ImageView img = (ImageView) a.findViewById(ids[k]);
				int res = shadowOf(img.getDrawable()).getCreatedFromResId();
				if (res != (on[k] ? R.drawable.yingyezhong : R.drawable.weiyingye)) {
					return false;
				}
			}
			return true;
		});
	}
}
