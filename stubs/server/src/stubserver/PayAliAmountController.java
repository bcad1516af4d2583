// Part of the stand-in for the app's back-end server (not the real one): payAliAmountController calls (Alipay for purchase orders).
package stubserver;

import java.util.Map;

final class PayAliAmountController {
	private PayAliAmountController() {
	}

	static void register(Map<String, Route> routes, Store store) {
		routes.put("payAliAmountController/paypurchasePaySumitInfo", req -> PayWxAmountController.prepay(store, req, "AL"));
	}
}
