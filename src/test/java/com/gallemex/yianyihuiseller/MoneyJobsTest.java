package com.gallemex.yianyihuiseller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.ListView;
import android.widget.TextView;

import com.gallemex.yianyihuiseller.activity.BindCardActivity;
import com.gallemex.yianyihuiseller.activity.CaiwuManageActivity;
import com.gallemex.yianyihuiseller.activity.ShouyiDetailActivity;
import com.gallemex.yianyihuiseller.activity.TixianRecordActivity;
import com.gallemex.yianyihuiseller.activity.WodeWalletActivity;
import com.gallemex.yianyihuiseller.activity.WodeWalletChargeActivity;
import com.gallemex.yianyihuiseller.activity.WodeWalletDetailActivity;
import com.gallemex.yianyihuiseller.activity.WoyaoTixianActivity;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MoneyJobsTest extends ServerTestBase {

	/** Time of the withdrawal seeded for canting. */
	private static final long SEEDED_WITHDRAWAL = 1796090400000L;

	@Test
	public void financeFiguresIncomeDetailAndAWithdrawalInTheRecords() throws Exception {
		CaiwuManageActivity caiwu = openFromHome("canting", R.id.caiwu_manage, CaiwuManageActivity.class);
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
		CaiwuManageActivity caiwu = openFromHome("canting", R.id.caiwu_manage, CaiwuManageActivity.class);
		click(caiwu, R.id.woyaotixian_view);
		WoyaoTixianActivity tixian = next(caiwu, WoyaoTixianActivity.class);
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
		CaiwuManageActivity caiwu = openFromHome("canting", R.id.caiwu_manage, CaiwuManageActivity.class);
		click(caiwu, R.id.bind_card_view);
		BindCardActivity card = next(caiwu, BindCardActivity.class);
		waitForText(card, R.id.bank_name, "工商银行");
		assertEquals("张三", text(card, R.id.person_name));
		assertEquals("6222021001112223334", text(card, R.id.card_num));
		assertEquals("银行预留手机号：13800000001", text(card, R.id.bankcard_text));
	}

	@Test
	public void walletDetailAndATopUpThatStaysUnpaid() throws Exception {
		WodeWalletActivity wallet = openFromMe("canting", R.id.wode_wallet, WodeWalletActivity.class);
		waitForText(wallet, R.id.wallet_money, "500.0");
		click(wallet, R.id.detail_view);
		WodeWalletDetailActivity detail = next(wallet, WodeWalletDetailActivity.class);
		ListView list = waitForRows(detail, R.id.wallet_detail_list, 5);
		assertEquals("外卖订单收入 +156.50", row(list, 0));
		assertEquals("采购单余额支付 -88.00", row(list, 2));
		assertEquals("钱包充值 +200.00", row(list, 4));

		click(wallet, R.id.charge_view);
		WodeWalletChargeActivity charge = next(wallet, WodeWalletChargeActivity.class);
		type(charge, R.id.charge_money, "50");
		click(charge, R.id.btn_charge);
		assertEquals("请选择支付方式", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_message)).getText().toString());
		click(charge, R.id.zhifubao_view);
		click(charge, R.id.btn_charge);
		waitForToast("支付失败，请检查手机是否已安装支付宝");
		assertFalse(charge.isFinishing());
		WodeWalletActivity again = Robolectric.buildActivity(WodeWalletActivity.class).setup().get();
		waitForText(again, R.id.wallet_money, "500.0");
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
}
