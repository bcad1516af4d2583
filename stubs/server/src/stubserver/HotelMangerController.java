// Part of the stand-in for the app's back-end server (not the real one): hotelMangerController calls
// (store settings of the restaurant, hotel and other shops).
package stubserver;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class HotelMangerController {
	static final int STORY_MAX = 300;
	static final String[] DISH_ATTRS = {"dishPark", "dishWifi", "dishEnvir", "dishMore", "dishCategory"};
	static final String[] HOTEL_ATTRS = {"hotelPark", "hotelWifi", "hotelEnvir", "hotelMore"};

	private HotelMangerController() {
	}

	static void register(Map<String, Route> routes, Store store) {
		routes.put("hotelMangerController/dishMangerMsgInfo", req -> msgInfo(store, req, "dietid", DISH_ATTRS,
				"brandstory", "recommendfood", "hasorder", "hastakeout", "hasgroupbuy"));
		routes.put("hotelMangerController/hotelMangerMsgInfo", req -> msgInfo(store, req, "shophotelid", HOTEL_ATTRS,
				"brandstory", "isregister", "hasGroupBuy"));
		routes.put("hotelMangerController/otherMangerMsgInfo", req -> msgInfo(store, req, null, new String[0]));
		routes.put("hotelMangerController/dishMangerMsgSet", req -> msgSet(store, req, "dietid",
				new String[] {"brandstory", "recommendfood"}, new String[] {"hasorder", "hastakeout", "hasgroupbuy"}));
		routes.put("hotelMangerController/hotelMangerMsgSet", req -> msgSet(store, req, "shophotelid",
				new String[] {"brandstory"}, new String[] {"isregister", "hasGroupBuy"}));
		routes.put("hotelMangerController/dishMangerAttrSet", req -> attrSet(store, req));
		routes.put("hotelMangerController/getCostListInfo", req -> costInfo(store, req));
		routes.put("hotelMangerController/costSetInfo", req -> costSet(store, req));
	}

	static Map<String, Object> reply(boolean ok, Object data, String result) {
		Map<String, Object> m = new LinkedHashMap<>();
		m.put("flag", String.valueOf(ok));
		m.put("data", data);
		m.put("result", result);
		return m;
	}

	static Map<String, Object> fail(String result) {
		return reply(false, "false", result);
	}

	/** The seeded settings of the shop whose id the request names under key, or null. */
	@SuppressWarnings("unchecked")
	static Map<String, Object> settings(Store store, Map<String, Object> req, String key) {
		String id = Route.text(req, key);
		for (Object o : (List<Object>) store.data.getOrDefault("storeSettings", new ArrayList<>())) {
			Map<String, Object> s = (Map<String, Object>) o;
			if (id.equals(String.valueOf(s.get("shopsid")))) {
				return s;
			}
		}
		return null;
	}

	/** shopsMsg, each attribute group with its rows marked, and the named settings fields. */
	@SuppressWarnings("unchecked")
	private static Map<String, Object> msgInfo(Store store, Map<String, Object> req, String idKey, String[] groups,
			String... fields) {
		Map<String, Object> s = settings(store, req, "shopsId");
		if (s == null || (idKey != null && !s.containsKey(idKey))) {
			return fail("没有该店铺的信息");
		}
		Map<String, Object> shop = store.shopById(String.valueOf(s.get("shopsid")));
		Map<String, Object> msg = new LinkedHashMap<>();
		msg.put("shopsname", shop.get("shopname"));
		msg.put("shopsicon", shop.get("shopIcon"));
		msg.put("address", shop.get("address"));
		msg.put("linkphone", shop.get("linkPhone"));
		msg.put("notifyphone", shop.get("notifyphone"));
		msg.put("shopscore", store.score(String.valueOf(s.get("shopsid"))));
		for (String k : new String[] {"provinceName", "cityName", "areaName", "streetName", "tradeareaName",
				"categoryName", "opentime", "salestate"}) {
			msg.put(k, s.get(k));
		}
		Map<String, Object> data = new LinkedHashMap<>();
		data.put("shopsMsg", msg);
		Map<String, Object> dict = (Map<String, Object>) store.data.get("storeAttrs");
		List<Object> chosen = (List<Object>) s.get("attrs");
		for (String g : groups) {
			List<Object> rows = new ArrayList<>();
			for (Object o : (List<Object>) dict.get(g)) {
				Map<String, Object> row = new LinkedHashMap<>((Map<String, Object>) o);
				row.put("zdStatus", chosen.contains(row.get("zdId")) ? 1 : 0);
				rows.add(row);
			}
			data.put(g, rows);
		}
		if (idKey != null) {
			data.put(idKey, s.get(idKey));
		}
		for (String f : fields) {
			data.put(f, s.get(f));
		}
		return reply(true, data, "");
	}

	/** Sets the texts (at most STORY_MAX characters) and the 0/1 switches the request carries. */
	private static Map<String, Object> msgSet(Store store, Map<String, Object> req, String idKey, String[] texts,
			String[] switches) {
		Map<String, Object> s = settings(store, req, "shopsid");
		if (s == null || !Route.text(req, idKey).equals(String.valueOf(s.get(idKey)))) {
			return fail("店铺信息不符");
		}
		Map<String, Object> changes = new LinkedHashMap<>();
		for (String t : texts) {
			if (req.containsKey(t)) {
				String v = Route.text(req, t);
				if (v.isEmpty() || v.length() > STORY_MAX) {
					return fail("内容不能为空且不能超过" + STORY_MAX + "字");
				}
				changes.put(t, v);
			}
		}
		for (String w : switches) {
			if (req.containsKey(w)) {
				String v = Route.text(req, w);
				if (!v.equals("0") && !v.equals("1")) {
					return fail("参数错误");
				}
				changes.put(w, Long.parseLong(v));
			}
		}
		if (changes.isEmpty()) {
			return fail("没有要修改的内容");
		}
		s.putAll(changes);
		return reply(true, "true", "修改成功");
	}

	/** Sets the business state, opening hours, the two phones, the chosen attribute ids or the chosen categories. */
	@SuppressWarnings("unchecked")
	private static Map<String, Object> attrSet(Store store, Map<String, Object> req) {
		Map<String, Object> s = settings(store, req, "shopsId");
		if (s == null) {
			return fail("没有该店铺的信息");
		}
		Map<String, Object> shop = store.shopById(String.valueOf(s.get("shopsid")));
		if (req.containsKey("salestate")) {
			String v = Route.text(req, "salestate");
			if (!v.equals("0") && !v.equals("1")) {
				return fail("参数错误");
			}
			s.put("salestate", Long.parseLong(v));
		} else if (req.containsKey("opentime")) {
			String v = Route.text(req, "opentime");
			if (!v.matches("([01]\\d|2[0-3]):[0-5]\\d-([01]\\d|2[0-3]):[0-5]\\d") || v.substring(0, 5).compareTo(v.substring(6)) >= 0) {
				return fail("营业时间格式错误");
			}
			s.put("opentime", v);
		} else if (req.containsKey("lianxiphone") || req.containsKey("tongzhiphone")) {
			String link = Route.text(req, "lianxiphone");
			String notify = Route.text(req, "tongzhiphone");
			if (!link.matches("[0-9-]{1,20}") || !notify.matches("[0-9-]{1,20}")) {
				return fail("请填写正确的电话");
			}
			shop.put("linkPhone", link);
			shop.put("notifyphone", notify);
		} else if (req.containsKey("attrType") || req.containsKey("categoryType")) {
			boolean category = req.containsKey("categoryType");
			Map<String, Object> dict = (Map<String, Object>) store.data.get("storeAttrs");
			Map<Object, Object> known = new LinkedHashMap<>();
			List<Object> kept = new ArrayList<>((List<Object>) s.get("attrs"));
			for (Map.Entry<String, Object> group : dict.entrySet()) {
				for (Object o : (List<Object>) group.getValue()) {
					if (group.getKey().equals("dishCategory") == category) {
						known.put(((Map<String, Object>) o).get("zdId"), ((Map<String, Object>) o).get("zdName"));
					}
				}
			}
			kept.removeAll(known.keySet());
			List<Object> ids = new ArrayList<>();
			for (String part : Route.text(req, category ? "categoryType" : "attrType").split(",")) {
				if (part.trim().isEmpty()) {
					continue;
				}
				Long id;
				try {
					id = Long.parseLong(part.trim());
				} catch (NumberFormatException e) {
					return fail("参数错误");
				}
				if (!known.containsKey(id)) {
					return fail(category ? "没有该分类" : "没有该设施");
				}
				ids.add(id);
			}
			if (category) {
				if (ids.isEmpty()) {
					return fail("请选择门店分类");
				}
				List<String> names = new ArrayList<>();
				for (Object id : ids) {
					names.add(String.valueOf(known.get(id)));
				}
				s.put("categoryName", String.join("、", names));
			}
			ids.addAll(kept);
			s.put("attrs", ids);
		} else {
			return fail("没有要修改的内容");
		}
		return reply(true, "true", "修改成功");
	}

	private static Map<String, Object> costInfo(Store store, Map<String, Object> req) {
		Map<String, Object> s = settings(store, req, "shopsId");
		if (s == null || !s.containsKey("sendamount")) {
			return fail("没有该店铺的费用信息");
		}
		Map<String, Object> data = new LinkedHashMap<>();
		data.put("sendamount", s.get("sendamount"));
		data.put("mealamount", s.get("mealamount"));
		data.put("takeOutDis", s.get("takeOutDis"));
		return reply(true, data, "");
	}

	/** Delivery and box fees (amounts of yuan) and the "spend X, take Y off" rows, Y below X. */
	@SuppressWarnings("unchecked")
	private static Map<String, Object> costSet(Store store, Map<String, Object> req) {
		Map<String, Object> s = settings(store, req, "shopsId");
		if (s == null || !s.containsKey("sendamount")) {
			return fail("没有该店铺的费用信息");
		}
		String send = Route.text(req, "sendamount");
		String meal = Route.text(req, "mealamount");
		if (!send.matches("\\d+(\\.\\d{1,2})?") || !meal.matches("\\d+(\\.\\d{1,2})?")) {
			return fail("请填写正确的费用");
		}
		List<Object> rows = new ArrayList<>();
		Object list = req.get("takeOutDis");
		if (list instanceof List) {
			for (Object o : (List<Object>) list) {
				Map<String, Object> r = o instanceof Map ? (Map<String, Object>) o : Map.of();
				if (!(r.get("achieveprize") instanceof Number) || !(r.get("reduceprize") instanceof Number)) {
					return fail("请填写正确的优惠金额");
				}
				double achieve = ((Number) r.get("achieveprize")).doubleValue();
				double reduce = ((Number) r.get("reduceprize")).doubleValue();
				if (reduce < 0 || reduce >= achieve) {
					return fail("优惠金额必须小于满减金额");
				}
				Map<String, Object> row = new LinkedHashMap<>();
				row.put("achieveprize", achieve);
				row.put("reduceprize", reduce);
				rows.add(row);
			}
		}
		s.put("sendamount", send);
		s.put("mealamount", meal);
		s.put("takeOutDis", rows);
		return reply(true, "true", "保存成功");
	}
}
