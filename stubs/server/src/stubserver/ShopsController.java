// Part of the stand-in for the app's back-end server (not the real one): shopsController calls.
package stubserver;

import java.util.LinkedHashMap;
import java.util.Map;

final class ShopsController {
	private ShopsController() {
	}

	static void register(Map<String, Route> routes, Store store) {
		routes.put("shopsController/loginInfo", req -> login(store, req));
		routes.put("shopsController/getTimeLong", req -> time());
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

	/** The server's time in ms, which the mall's order cut-off reads. */
	private static Map<String, Object> time() {
		Map<String, Object> r = new LinkedHashMap<>();
		r.put("flag", "true");
		r.put("data", Store.now());
		return r;
	}
}
