// Part of the stand-in for the app's back-end server (not the real one): shopsController calls.
package stubserver;

import java.util.LinkedHashMap;
import java.util.Map;

final class ShopsController {
	private ShopsController() {
	}

	static void register(Map<String, Route> routes, Store store) {
		routes.put("shopsController/loginInfo", req -> login(store, req));
		routes.put("shopsController/getBankCard", req -> bankCard(store, req));
	}

	/** Login by loginName or linkPhone with the MD5 password. */
	private static Map<String, Object> login(Store store, Map<String, Object> req) {
		String name = Route.text(req, "loginName");
		String pass = Route.text(req, "passWord");
		Map<String, Object> shop = name.isEmpty() ? null : store.shopByLoginName(name);
		if (shop == null || pass.isEmpty() || !pass.equalsIgnoreCase(String.valueOf(shop.get("password")))) {
			return Route.fail("账号或密码错误");
		}
		Map<String, Object> d = new LinkedHashMap<>();
		for (String k : new String[] {"linkPhone", "notifyphone", "shopname", "shopIcon", "areaid", "usertype",
				"shopsnickname", "linkman", "address", "shopsid", "shoptype"}) {
			d.put(k, shop.get(k));
		}
		Map<String, Object> r = new LinkedHashMap<>();
		r.put("flag", "true");
		r.put("data", d);
		return r;
	}

	/** The bank card bound to the shop: bank (index of the app's bank list), holder, number, phone. */
	private static Map<String, Object> bankCard(Store store, Map<String, Object> req) {
		String shopId = Route.text(req, "shopId");
		Map<String, Object> card = store.bankCard(shopId);
		if (store.shopById(shopId) == null || card == null) {
			return Route.fail("尚未绑定银行卡");
		}
		Map<String, Object> d = new LinkedHashMap<>();
		for (String k : new String[] {"bankName", "name", "bankNum", "phone"}) {
			d.put(k, card.get(k));
		}
		Map<String, Object> r = Route.ok("");
		r.put("data", d);
		return r;
	}
}
