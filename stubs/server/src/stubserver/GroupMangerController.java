// Part of the stand-in for the app's back-end server (not the real one): groupMangerController calls (group buys).
package stubserver;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class GroupMangerController {
	/** groupbuystatus values: offline, online, draft. */
	static final long OFFLINE = 0, ONLINE = 1, DRAFT = 2;
	/** shoptype of hotels, whose choices are the hotel ones. */
	static final long HOTEL = 782;
	/** Fields of a group buy that groupBuyAdd sets from the request. */
	static final String[] FIELDS = {"groupbuyname", "groupbuyprice", "origprice", "validtime", "usetime", "reminderday",
			"userlimitbuy", "warmreminder", "shopserver", "groupbuytype", "groupBuyImgs", "groupBuyCategory"};

	private GroupMangerController() {
	}

	static void register(Map<String, Route> routes, Store store) {
		routes.put("groupMangerController/groupPageInfo", req -> page(store, req));
		routes.put("groupMangerController/groupBuyAdd", req -> add(store, req));
		routes.put("groupMangerController/groupBuyDetailInfo", req -> detail(store, req));
		routes.put("groupMangerController/groupBuyStatusSet", req -> setStatus(store, req));
		routes.put("groupMangerController/groupBuyDelete", req -> delete(store, req));
		routes.put("groupMangerController/dietReminderdayInfo", req -> dicts(store));
		routes.put("groupMangerController/roomTypeInfo", req -> roomTypes(store, req));
	}

	/** One page of a shop's group buys in one status, newest first. */
	private static Map<String, Object> page(Store store, Map<String, Object> req) {
		String shopId = Route.text(req, "shopsId");
		long status;
		int size, no;
		try {
			status = Long.parseLong(Route.text(req, "groupStatus"));
			size = Integer.parseInt(Route.text(req, "pageSize"));
			no = Integer.parseInt(Route.text(req, "pageNo"));
		} catch (NumberFormatException e) {
			return Route.fail("参数错误");
		}
		if (store.shopById(shopId) == null || size <= 0 || no < 0) {
			return Route.fail("参数错误");
		}
		List<Map<String, Object>> all = new ArrayList<>();
		for (Map<String, Object> g : store.groupBuys()) {
			if (shopId.equals(String.valueOf(g.get("shopsid"))) && status == number(g.get("groupbuystatus"))) {
				all.add(g);
			}
		}
		all.sort((a, b) -> Long.compare(number(b.get("createtime")), number(a.get("createtime"))));
		List<Object> rows = new ArrayList<>();
		for (int i = no * size; i < Math.min(all.size(), (no + 1) * size); i++) {
			Map<String, Object> g = all.get(i);
			Map<String, Object> row = new LinkedHashMap<>();
			for (String k : new String[] {"groupbuyid", "groupbuyname", "groupbuyprice", "createtime", "groupBuySales"}) {
				row.put(k, g.containsKey(k) ? g.get(k) : "");
			}
			List<?> imgs = (List<?>) g.get("groupBuyImgs");
			if (imgs != null && !imgs.isEmpty()) {
				row.put("mainImg", imgs.get(0));
			}
			rows.add(row);
		}
		return data(rows);
	}

	/** Adds a group buy, or replaces the fields of the shop's one named by groupbuyid. */
	@SuppressWarnings("unchecked")
	private static Map<String, Object> add(Store store, Map<String, Object> req) {
		Object o = req.get("groupByMsg");
		if (!(o instanceof Map)) {
			return refuse("参数错误");
		}
		Map<String, Object> msg = (Map<String, Object>) o;
		String shopId = Route.text(msg, "shopsid");
		long status = number(msg.get("groupbuystatus"));
		if (store.shopById(shopId) == null || (status != ONLINE && status != DRAFT)) {
			return refuse("参数错误");
		}
		if (status == ONLINE && !complete(msg)) {
			return refuse("请填写完整信息");
		}
		Map<String, Object> g;
		if (msg.get("groupbuyid") != null) {
			g = store.groupBuy(Route.text(msg, "groupbuyid"));
			if (g == null || !shopId.equals(String.valueOf(g.get("shopsid")))) {
				return refuse("团购不存在");
			}
		} else {
			g = new LinkedHashMap<>();
			g.put("groupbuyid", store.nextGroupBuyId());
			g.put("shopsid", shopId);
			g.put("groupBuySales", 0L);
			store.groupBuys().add(g);
		}
		for (String k : FIELDS) {
			if (msg.containsKey(k)) {
				g.put(k, msg.get(k));
			} else {
				g.remove(k);
			}
		}
		g.put("groupbuystatus", status);
		g.put("createtime", System.currentTimeMillis());
		return data("true");
	}

	/** A group buy with all its fields, and the name of its purchase limit. */
	private static Map<String, Object> detail(Store store, Map<String, Object> req) {
		Map<String, Object> g = store.groupBuy(Route.text(req, "groupBuyId"));
		if (g == null) {
			return Route.fail("团购不存在");
		}
		Map<String, Object> d = new LinkedHashMap<>(g);
		Map<String, Object> shop = store.shopById(String.valueOf(g.get("shopsid")));
		String limits = shop != null && number(shop.get("shoptype")) == HOTEL ? "hotelUserlimitbuy" : "dietUserlimitbuy";
		for (Map<String, Object> dict : store.list(limits)) {
			if (g.containsKey("userlimitbuy") && Route.text(dict, "dictidvalue").equals(Route.text(g, "userlimitbuy"))) {
				d.put("userlimitbuyName", dict.get("dictname"));
			}
		}
		return data(d);
	}

	/** type "0" takes an online group buy offline; "1" puts an offline or complete draft one online. */
	private static Map<String, Object> setStatus(Store store, Map<String, Object> req) {
		Map<String, Object> g = store.groupBuy(Route.text(req, "groupBuyId"));
		String type = Route.text(req, "type");
		if (g == null) {
			return refuse("团购不存在");
		}
		long status = number(g.get("groupbuystatus"));
		if (type.equals("0") && status == ONLINE) {
			g.put("groupbuystatus", OFFLINE);
		} else if (type.equals("1") && status != ONLINE && complete(g)) {
			g.put("groupbuystatus", ONLINE);
			g.put("createtime", System.currentTimeMillis());
		} else {
			return refuse("状态不能修改");
		}
		return data("true");
	}

	/** Deletes an offline group buy or a draft. */
	private static Map<String, Object> delete(Store store, Map<String, Object> req) {
		Map<String, Object> g = store.groupBuy(Route.text(req, "groupBuyId"));
		if (g == null || number(g.get("groupbuystatus")) == ONLINE) {
			return refuse("不能删除");
		}
		store.groupBuys().remove(g);
		return data("true");
	}

	/** The choices for booking reminders and purchase limits, for restaurants and for hotels. */
	private static Map<String, Object> dicts(Store store) {
		Map<String, Object> d = new LinkedHashMap<>();
		d.put("dietRemindertday", store.list("dietReminderday"));
		d.put("dietUserlimitbuy", store.list("dietUserlimitbuy"));
		d.put("hotelRemindertday", store.list("hotelReminderday"));
		d.put("hotelUserlimitbuy", store.list("hotelUserlimitbuy"));
		return data(d);
	}

	/** A hotel's room types with their prices. */
	private static Map<String, Object> roomTypes(Store store, Map<String, Object> req) {
		String shopId = Route.text(req, "shopsId");
		if (store.shopById(shopId) == null) {
			return Route.fail("参数错误");
		}
		List<Object> rows = new ArrayList<>();
		for (Map<String, Object> t : store.list("roomTypes")) {
			if (shopId.equals(String.valueOf(t.get("shopsid")))) {
				rows.add(t);
			}
		}
		return data(rows);
	}

	/** What a group buy needs to go online: every field, one picture and one package item. */
	static boolean complete(Map<String, Object> g) {
		for (String k : new String[] {"groupbuyname", "usetime", "reminderday", "warmreminder", "shopserver"}) {
			if (Route.text(g, k).isEmpty()) {
				return false;
			}
		}
		for (String k : new String[] {"groupbuyprice", "origprice", "validtime", "userlimitbuy"}) {
			if (!(g.get(k) instanceof Number) || ((Number) g.get(k)).doubleValue() <= 0) {
				return false;
			}
		}
		if (!(g.get("groupBuyImgs") instanceof List) || ((List<?>) g.get("groupBuyImgs")).isEmpty()
				|| !(g.get("groupBuyCategory") instanceof List)) {
			return false;
		}
		for (Object c : (List<?>) g.get("groupBuyCategory")) {
			Object items = c instanceof Map ? ((Map<?, ?>) c).get("groupBuyContent") : null;
			if (items instanceof List && !((List<?>) items).isEmpty()) {
				return true;
			}
		}
		return false;
	}

	private static long number(Object v) {
		return v instanceof Number ? ((Number) v).longValue() : -1;
	}

	private static Map<String, Object> data(Object d) {
		Map<String, Object> m = new LinkedHashMap<>();
		m.put("flag", "true");
		m.put("data", d);
		return m;
	}

	/** The screens read "data" as "true" or "false". */
	private static Map<String, Object> refuse(String result) {
		Map<String, Object> m = Route.fail(result);
		m.put("data", "false");
		return m;
	}
}
