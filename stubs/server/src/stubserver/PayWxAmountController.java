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
	 * Opens a payment of a purchase order with a billing service (prefix "WX" or "AL"): it is
	 * kept unpaid, since only the service's notice could mark it paid and none comes here.
	 */
	static Map<String, Object> prepay(Store store, Map<String, Object> req, String channel) {
		Map<String, Object> o = PayBalanceAmountController.payable(store, Route.text(req, "tradeId"));
		if (o == null) {
			return Route.fail("订单不存在或已支付");
		}
		try {
			if (new BigDecimal(Route.text(req, "payPrice")).compareTo(PurchaseMangerController.money(o.get("totalprice"))) != 0) {
				return Route.fail("支付金额有误");
			}
		} catch (NumberFormatException e) {
			return Route.fail("支付金额有误");
		}
		Map<String, Object> p = new LinkedHashMap<>();
		String id = channel + (store.list("payTrades").size() + 1) + o.get("tradeid");
		p.put("paytradeid", id);
		p.put("tradeid", o.get("tradeid"));
		p.put("money", o.get("totalprice"));
		p.put("paid", false);
		store.list("payTrades").add(p);
		Map<String, Object> r = Route.ok("下单成功");
		r.put("tradeid", id);
		if (channel.equals("WX")) {
			r.put("data", "<xml><appid>wx-stand-in</appid><noncestr>" + Long.toHexString(Store.now())
					+ "</noncestr><package>Sign=WXPay</package><partnerid>stand-in</partnerid><prepayid>" + id
					+ "</prepayid><timestamp>" + Store.now() / 1000 + "</timestamp><sign>unsigned</sign></xml>");
		} else {
			r.put("data", "partner=\"stand-in\"&out_trade_no=\"" + id + "\"&subject=\"采购订单\"&total_fee=\"" + o.get("totalprice") + "\"");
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
