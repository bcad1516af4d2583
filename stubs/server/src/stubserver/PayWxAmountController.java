// Part of the stand-in for the app's back-end server (not the real one): payWxAmountController calls (WeChat pay for purchase orders).
package stubserver;

import java.math.BigDecimal;
import java.util.LinkedHashMap;
import java.util.Map;

final class PayWxAmountController {
	private PayWxAmountController() {
	}

	static void register(Map<String, Route> routes, Store store) {
		routes.put("payWxAmountController/paypurchasePaySumitInfo", req -> prepay(store, req, "WX"));
		routes.put("payWxAmountController/checkPayStatus", req -> status(store, req));
	}

	/**
	 * Opens a payment of a purchase order with a billing service (prefix "WX" or "AL"): the whole
	 * price, or what is left of it after the shop's balance (the balance's part then being taken
	 * when the service reports the payment). It is kept unpaid, since only the service's notice
	 * could mark it paid and none comes here; what the service is asked to charge goes to the log.
	 */
	static Map<String, Object> prepay(Store store, Map<String, Object> req, String channel) {
		Map<String, Object> o = PayBalanceAmountController.payable(store, Route.text(req, "tradeId"));
		if (o == null) {
			return Route.fail("订单不存在或已支付");
		}
		BigDecimal price = PurchaseMangerController.money(o.get("totalprice"));
		BigDecimal fromBalance;
		try {
			fromBalance = price.subtract(new BigDecimal(Route.text(req, "payPrice")));
		} catch (NumberFormatException e) {
			return Route.fail("支付金额有误");
		}
		Map<String, Object> shop = store.shopById(String.valueOf(o.get("shopsid")));
		if (fromBalance.signum() < 0 || fromBalance.compareTo(price) >= 0
				|| (fromBalance.signum() > 0 && fromBalance.compareTo(Store.balance(shop)) != 0)) {
			return Route.fail("支付金额有误");
		}
		Map<String, Object> p = new LinkedHashMap<>();
		String id = channel + (store.list("payTrades").size() + 1) + o.get("tradeid");
		BigDecimal money = price.subtract(fromBalance).setScale(2, java.math.RoundingMode.HALF_UP);
		p.put("paytradeid", id);
		p.put("tradeid", o.get("tradeid"));
		p.put("money", money.doubleValue());
		p.put("balance", fromBalance.doubleValue());
		p.put("paid", false);
		store.list("payTrades").add(p);
		store.log("pay " + id + " " + money.toPlainString());
		Map<String, Object> r = Route.ok("下单成功");
		r.put("tradeid", id);
		if (channel.equals("WX")) {
			r.put("data", "<xml><appid>wx-stand-in</appid><noncestr>" + Long.toHexString(Store.now())
					+ "</noncestr><package>Sign=WXPay</package><partnerid>stand-in</partnerid><prepayid>" + id
					+ "</prepayid><timestamp>" + Store.now() / 1000 + "</timestamp><sign>unsigned</sign></xml>");
		} else {
			r.put("data", "partner=\"stand-in\"&out_trade_no=\"" + id + "\"&subject=\"采购订单\"&total_fee=\"" + money.toPlainString() + "\"");
		}
		return r;
	}

	private static Map<String, Object> status(Store store, Map<String, Object> req) {
		Map<String, Object> p = store.find("payTrades", "paytradeid", Route.text(req, "tradeId"));
		if (p == null) {
			return Route.fail("支付记录不存在");
		}
		return Boolean.TRUE.equals(p.get("paid")) ? Route.ok("支付成功") : Route.fail("订单未支付");
	}
}
