// Part of the stand-in for the app's back-end server (not the real one): shopsController calls.
package stubserver;

import java.util.LinkedHashMap;
import java.util.Map;

final class ShopsController {
	private ShopsController() {
	}

	static void register(Map<String, Route> routes, Store store) {
		routes.put("shopsController/loginInfo", req -> login(store, req));
		routes.put("shopsController/registerSet", req -> register(store, req));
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

	/** Registers a new shop; it logs in by its link phone and is not a partner (usertype 0) until the platform agrees. */
	private static Map<String, Object> register(Store store, Map<String, Object> req) {
		String name = Route.text(req, "shopname");
		String type = Route.text(req, "shoptype");
		String phone = Route.text(req, "linkPhone");
		String notify = Route.text(req, "notifyphone");
		String pass = Route.text(req, "passWord");
		if (name.isEmpty() || phone.isEmpty() || notify.isEmpty() || pass.isEmpty()) {
			return Route.fail("请填写完整信息");
		}
		if (!type.equals("755") && !type.equals("782") && !type.equals("790")) {
			return Route.fail("请选择商家类型");
		}
		if (!phone.matches("1\\d{10}") || !notify.matches("1\\d{10}")) {
			return Route.fail("请输入正确的手机号");
		}
		synchronized (store) {
			if (store.shopByLoginName(phone) != null || store.shopByNotifyPhone(notify) != null) {
				return Route.fail("该手机号已注册");
			}
			int id = 0;
			for (Map<String, Object> s : store.shops) {
				id = Math.max(id, Integer.parseInt(String.valueOf(s.get("shopsid"))));
			}
			Map<String, Object> shop = new LinkedHashMap<>();
			shop.put("shopsid", String.valueOf(id + 1));
			shop.put("loginName", phone);
			shop.put("password", pass.toUpperCase());
			shop.put("shoptype", Integer.parseInt(type));
			shop.put("linkPhone", phone);
			shop.put("notifyphone", notify);
			shop.put("shopname", name);
			shop.put("shopIcon", "");
			shop.put("areaid", "");
			shop.put("usertype", 0);
			shop.put("shopsnickname", name);
			shop.put("linkman", "");
			shop.put("address", "");
			shop.put("balance", 0);
			store.shops.add(shop);
		}
		return Route.ok("注册成功");
	}

	/** The server's time in ms, which the mall's order cut-off reads. */
	private static Map<String, Object> time() {
		Map<String, Object> r = new LinkedHashMap<>();
		r.put("flag", "true");
		r.put("data", Store.now());
		return r;
	}
}
