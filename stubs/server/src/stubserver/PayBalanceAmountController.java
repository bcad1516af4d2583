// Part of the stand-in for the app's back-end server (not the real one): payBalanceAmountController calls (paying from the shop's balance).
package stubserver;

import java.math.BigDecimal;
import java.util.LinkedHashMap;
import java.util.Map;

final class PayBalanceAmountController {
	private PayBalanceAmountController() {
	}

	static void register(Map<String, Route> routes, Store store) {
		routes.put("payBalanceAmountController/payBalanceInfo", req -> pay(store, req));
	}

	/** The purchase order with that trade id if it can still be paid, else null. */
	static Map<String, Object> payable(Store store, String tradeId) {
		Map<String, Object> o = store.find("orders", "tradeid", tradeId);
		if (o == null || !"5".equals(String.valueOf(o.get("orderType")))) {
			return null;
		}
		String state = String.valueOf(o.get("orderstatus"));
		return state.equals("4") || state.equals("5") ? null : o;
	}

	/** Pays a purchase order from its shop's balance: the balance goes down, the order is paid and the account keeps a record. */
	private static Map<String, Object> pay(Store store, Map<String, Object> req) {
		String tradeId = Route.text(req, "tradeId");
		Map<String, Object> o = payable(store, tradeId);
		if (o == null) {
			return Route.fail("订单不存在或已支付");
		}
		Map<String, Object> shop = store.shopById(String.valueOf(o.get("shopsid")));
		BigDecimal price = PurchaseMangerController.money(o.get("totalprice"));
		BigDecimal balance = PurchaseMangerController.money(shop.getOrDefault("balance", 0));
		if (balance.compareTo(price) < 0) {
			return Route.fail("钱包余额不足");
		}
		shop.put("balance", balance.subtract(price).doubleValue());
		o.put("orderstatus", 5);
		o.put("paytype", "余额支付");
		Map<String, Object> r = new LinkedHashMap<>();
		r.put("shopsid", shop.get("shopsid"));
		r.put("type", "3");
		r.put("money", price.doubleValue());
		r.put("remark", "采购订单" + tradeId + "余额支付");
		r.put("createtime", Store.now());
		store.list("accountRecords").add(r);
		return Route.ok("支付成功");
	}
}
