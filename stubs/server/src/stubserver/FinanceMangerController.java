// Part of the stand-in for the app's back-end server (not the real one): financeMangerController calls.
package stubserver;

import java.math.BigDecimal;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class FinanceMangerController {
	/** Record types in "accountRecords": income, withdrawal, payment from the balance, top-up. */
	static final String INCOME = "1";
	static final String WITHDRAWAL = "2";
	static final String PAYMENT = "3";
	static final String TOPUP = "4";

	private FinanceMangerController() {
	}

	static void register(Map<String, Route> routes, Store store) {
		routes.put("financeMangerController/myAccountDetailInfo", req -> accountDetail(store, req));
		routes.put("financeMangerController/withdrawCashSet", req -> withdraw(store, req));
		routes.put("financeMangerController/accountChargeInfo", req -> charge(store, req));
	}

	/**
	 * The shop's balance, today's income, the time of its last withdrawal (0 when none) and one page
	 * of its records, newest first; "type" (optional) keeps one kind of record.
	 */
	private static Map<String, Object> accountDetail(Store store, Map<String, Object> req) {
		String shopId = Route.text(req, "shopsId");
		Map<String, Object> shop = store.shopById(shopId);
		if (shop == null) {
			return Route.fail("商家不存在");
		}
		int pageNo = number(Route.text(req, "pageNo"), 0);
		int pageSize = number(Route.text(req, "pageSize"), 20);
		String type = Route.text(req, "type");
		long dayStart = LocalDate.now().atStartOfDay(ZoneId.systemDefault()).toInstant().toEpochMilli();
		BigDecimal today = BigDecimal.ZERO;
		long lastTime = 0;
		List<Map<String, Object>> mine = new ArrayList<>();
		for (Map<String, Object> r : store.accountRecords(shopId)) {
			long time = ((Number) r.get("createtime")).longValue();
			String t = String.valueOf(r.get("type"));
			if (t.equals(INCOME) && time >= dayStart) {
				today = today.add(new BigDecimal(String.valueOf(r.get("money"))));
			}
			if (t.equals(WITHDRAWAL) && time > lastTime) {
				lastTime = time;
			}
			if (type.isEmpty() || type.equals(t)) {
				mine.add(r);
			}
		}
		mine.sort((a, b) -> Long.compare(((Number) b.get("createtime")).longValue(),
				((Number) a.get("createtime")).longValue()));
		int from = Math.min(pageNo * pageSize, mine.size());
		Map<String, Object> d = new LinkedHashMap<>();
		d.put("todaySy", today.doubleValue());
		d.put("balance", Store.balance(shop).doubleValue());
		d.put("lastTime", lastTime);
		d.put("list", new ArrayList<>(mine.subList(from, Math.min(from + pageSize, mine.size()))));
		Map<String, Object> r = Route.ok("");
		r.put("data", d);
		return r;
	}

	/** Takes money from the balance to the bound bank card; never more than the balance. */
	private static Map<String, Object> withdraw(Store store, Map<String, Object> req) {
		String shopId = Route.text(req, "shopsId");
		Map<String, Object> shop = store.shopById(shopId);
		if (shop == null) {
			return Route.fail("商家不存在");
		}
		BigDecimal money = money(Route.text(req, "money"));
		if (money == null) {
			return Route.fail("请输入正确的提现金额");
		}
		Map<String, Object> card = store.bankCard(shopId);
		if (card == null) {
			return Route.fail("请先绑定银行卡");
		}
		BigDecimal balance = Store.balance(shop);
		if (money.compareTo(balance) > 0) {
			return Route.fail("提现金额不能大于账户余额");
		}
		shop.put("balance", balance.subtract(money).doubleValue());
		String num = String.valueOf(card.get("bankNum"));
		store.addAccountRecord(shopId, WITHDRAWAL, money, "提现到尾号" + num.substring(Math.max(0, num.length() - 4)) + "的银行卡");
		return Route.ok("提现申请已提交");
	}

	/**
	 * Opens a top-up of the wallet and answers what the payment app needs: an Alipay order text
	 * (payType 0) or a WeChat prepay reply (payType 1). The balance grows only when the payment is
	 * made, which the stand-ins never report, so the top-up stays unpaid.
	 */
	private static Map<String, Object> charge(Store store, Map<String, Object> req) {
		String shopId = Route.text(req, "shopsId");
		if (store.shopById(shopId) == null) {
			return Route.fail("商家不存在");
		}
		BigDecimal money = money(Route.text(req, "account"));
		if (money == null) {
			return Route.fail("请输入正确的充值金额");
		}
		String payType = Route.text(req, "payType");
		if (!payType.equals("0") && !payType.equals("1")) {
			return Route.fail("请选择支付方式");
		}
		String tradeId = store.addCharge(shopId, money, payType);
		String fee = money.setScale(2).toPlainString();
		Map<String, Object> r = Route.ok("");
		if (payType.equals("0")) {
			r.put("data", "out_trade_no=\"" + tradeId + "\"&subject=\"钱包充值\"&total_fee=\"" + fee + "\"");
		} else {
			long now = Store.now() / 1000;
			r.put("data", "<xml><appid>stub-wx-app</appid><noncestr>" + tradeId + "</noncestr>"
					+ "<package>Sign=WXPay</package><partnerid>stub-partner</partnerid><prepayid>wx" + tradeId
					+ "</prepayid><timestamp>" + now + "</timestamp><sign>" + Store.md5(tradeId + fee) + "</sign></xml>");
			r.put("tradeid", tradeId);
		}
		return r;
	}

	private static int number(String s, int dflt) {
		try {
			return Integer.parseInt(s);
		} catch (NumberFormatException e) {
			return dflt;
		}
	}

	/** A positive amount with at most two decimals, or null. */
	private static BigDecimal money(String s) {
		try {
			BigDecimal m = new BigDecimal(s);
			return m.signum() > 0 && m.scale() <= 2 ? m : null;
		} catch (NumberFormatException e) {
			return null;
		}
	}
}
