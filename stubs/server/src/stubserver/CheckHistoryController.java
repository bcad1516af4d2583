// Part of the stand-in for the app's back-end server (not the real one): checkHistoryController calls.
package stubserver;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class CheckHistoryController {
	private static final long DAY_MS = 24 * 60 * 60 * 1000L;

	private CheckHistoryController() {
	}

	static void register(Map<String, Route> routes, Store store) {
		placeSeedDays(store);
		routes.put("checkHistoryController/shopVcodeInfo", req -> history(store, req));
		routes.put("checkHistoryController/shopHotelVcodeInfo", req -> history(store, req));
		routes.put("checkHistoryController/groupBuyVcodeInfo", req -> groupBuys(store, req));
		routes.put("checkHistoryController/groupBuyVcodeTimeDetailInfo", req -> groupBuyDay(store, req));
		routes.put("checkHistoryController/checkVcodeSet", req -> check(store, req));
		routes.put("checkHistoryController/purchaseOrderPayInfo", req -> purchaseOrder(store, req));
	}

	@SuppressWarnings("unchecked")
	private static List<Map<String, Object>> list(Store store, String name) {
		return (List<Map<String, Object>>) (List<?>) store.data.getOrDefault(name, new ArrayList<>());
	}

	/** Seeded checks name a day before today ("usedDaysAgo") and a time ("usedAt"); they become "usetime" ms. */
	private static void placeSeedDays(Store store) {
		long today = dayStart(System.currentTimeMillis());
		for (Map<String, Object> v : list(store, "vcodes")) {
			Object days = v.remove("usedDaysAgo");
			Object at = v.remove("usedAt");
			if (days != null) {
				String[] hm = String.valueOf(at).split(":");
				Calendar c = Calendar.getInstance();
				c.setTimeInMillis(today);
				c.add(Calendar.DATE, -((Number) days).intValue());
				c.set(Calendar.HOUR_OF_DAY, Integer.parseInt(hm[0]));
				c.set(Calendar.MINUTE, Integer.parseInt(hm[1]));
				v.put("usetime", c.getTimeInMillis());
			}
		}
	}

	private static long dayStart(long ms) {
		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(ms);
		c.set(Calendar.HOUR_OF_DAY, 0);
		c.set(Calendar.MINUTE, 0);
		c.set(Calendar.SECOND, 0);
		c.set(Calendar.MILLISECOND, 0);
		return c.getTimeInMillis();
	}

	/** Start of the day named "yyyy-MM-dd" (trailing space allowed) or "yyyyMMdd"; -1 for none, -2 for bad text. */
	private static long day(String text) {
		if (text.isEmpty()) {
			return -1;
		}
		try {
			String pattern = text.contains("-") ? "yyyy-MM-dd" : "yyyyMMdd";
			SimpleDateFormat f = new SimpleDateFormat(pattern);
			f.setLenient(false);
			return f.parse(text).getTime();
		} catch (ParseException e) {
			return -2;
		}
	}

	/** The shop's used codes on the day (all days when day is -1), newest first. */
	private static List<Map<String, Object>> checks(Store store, String shopId, long day) {
		List<Map<String, Object>> out = new ArrayList<>();
		for (Map<String, Object> v : list(store, "vcodes")) {
			Object t = v.get("usetime");
			if (t == null || !shopId.equals(v.get("shopsid"))) {
				continue;
			}
			long ms = ((Number) t).longValue();
			if (day == -1 || (ms >= day && ms < day + DAY_MS)) {
				out.add(v);
			}
		}
		out.sort(Comparator.comparingLong((Map<String, Object> v) -> ((Number) v.get("usetime")).longValue()).reversed());
		return out;
	}

	private static <T> List<T> page(List<T> all, Map<String, Object> req) {
		int size;
		int no;
		try {
			size = Integer.parseInt(Route.text(req, "pageSize"));
			no = Integer.parseInt(Route.text(req, "pageNo"));
		} catch (NumberFormatException e) {
			return null;
		}
		if (size <= 0 || no < 0) {
			return null;
		}
		int from = Math.min(all.size(), no * size);
		return new ArrayList<>(all.subList(from, Math.min(all.size(), from + size)));
	}

	private static Map<String, Object> reply(Object data) {
		Map<String, Object> r = new LinkedHashMap<>();
		r.put("flag", "true");
		r.put("data", data);
		return r;
	}

	/** A shop's checks of a day (or all days), paged, with the day's totals. */
	private static Map<String, Object> history(Store store, Map<String, Object> req) {
		String shopId = Route.text(req, "shopsId");
		long day = day(Route.text(req, "dateTime"));
		if (store.shopById(shopId) == null || day == -2) {
			return Route.fail("参数错误");
		}
		List<Map<String, Object>> all = checks(store, shopId, day);
		List<Map<String, Object>> rows = page(all, req);
		if (rows == null) {
			return Route.fail("参数错误");
		}
		int groupBuys = 0;
		for (Map<String, Object> v : all) {
			if (((Number) v.get("signaltype")).intValue() == 3) {
				groupBuys++;
			}
		}
		Map<String, Object> d = new LinkedHashMap<>();
		d.put("checkNum", all.size());
		d.put("groupBuyNum", groupBuys);
		d.put("vcodeMsg", rows);
		return reply(d);
	}

	/** The shop's group buys with the number of their codes checked up to the end of the day, paged. */
	@SuppressWarnings("unchecked")
	private static Map<String, Object> groupBuys(Store store, Map<String, Object> req) {
		String shopId = Route.text(req, "shopsId");
		long day = day(Route.text(req, "dateTime"));
		if (store.shopById(shopId) == null || day == -2) {
			return Route.fail("参数错误");
		}
		long end = day == -1 ? Long.MAX_VALUE : day + DAY_MS;
		Map<String, Map<String, Object>> byId = new LinkedHashMap<>();
		for (Map<String, Object> v : list(store, "vcodes")) {
			Map<String, Object> g = (Map<String, Object>) v.get("groupbuy");
			if (g == null || !shopId.equals(v.get("shopsid"))) {
				continue;
			}
			Map<String, Object> row = byId.computeIfAbsent(String.valueOf(g.get("groupbuyid")), k -> {
				Map<String, Object> m = new LinkedHashMap<>();
				m.put("groupbuyid", g.get("groupbuyid"));
				m.put("groupbuyname", g.get("grouponname"));
				m.put("mainImg", Map.of("gimgurl", g.get("gimgurl")));
				m.put("origprice", g.get("origprice"));
				m.put("createtime", g.get("createtime"));
				m.put("checkGroupBuyNum", 0);
				return m;
			});
			Object t = v.get("usetime");
			if (t != null && ((Number) t).longValue() < end) {
				row.put("checkGroupBuyNum", (Integer) row.get("checkGroupBuyNum") + 1);
			}
		}
		List<Map<String, Object>> rows = page(new ArrayList<>(byId.values()), req);
		return rows == null ? Route.fail("参数错误") : reply(rows);
	}

	/** One group buy's checks on one day ("yyyyMMdd"), paged. */
	private static Map<String, Object> groupBuyDay(Store store, Map<String, Object> req) {
		String groupBuyId = Route.text(req, "groupBuyId");
		long day = day(Route.text(req, "dateTime"));
		if (groupBuyId.isEmpty() || day < 0) {
			return Route.fail("参数错误");
		}
		List<Map<String, Object>> all = new ArrayList<>();
		for (Map<String, Object> v : list(store, "vcodes")) {
			@SuppressWarnings("unchecked")
			Map<String, Object> g = (Map<String, Object>) v.get("groupbuy");
			Object t = v.get("usetime");
			if (g == null || t == null || !groupBuyId.equals(String.valueOf(g.get("groupbuyid")))) {
				continue;
			}
			long ms = ((Number) t).longValue();
			if (ms >= day && ms < day + DAY_MS) {
				Map<String, Object> row = new LinkedHashMap<>();
				row.put("tradeid", v.get("tradeid"));
				row.put("usetime", t);
				row.put("groupbuys", g);
				all.add(row);
			}
		}
		all.sort(Comparator.comparingLong((Map<String, Object> v) -> ((Number) v.get("usetime")).longValue()).reversed());
		List<Map<String, Object>> rows = page(all, req);
		return rows == null ? Route.fail("参数错误") : reply(rows);
	}

	/** Checks a customer's code for the shop: an unused code of the shop is marked used now. */
	private static Map<String, Object> check(Store store, Map<String, Object> req) {
		String shopId = Route.text(req, "shopsId");
		String code = Route.text(req, "vcode");
		if (code.isEmpty()) {
			return Route.fail("请输入验证码");
		}
		for (Map<String, Object> v : list(store, "vcodes")) {
			if (code.equals(v.get("vcode")) && shopId.equals(v.get("shopsid"))) {
				if (v.get("usetime") != null) {
					return Route.fail("该验证码已使用");
				}
				v.put("usetime", System.currentTimeMillis());
				Map<String, Object> r = Route.ok("验证成功");
				r.put("data", v);
				return r;
			}
		}
		return Route.fail("验证码不存在");
	}

	/** The shop's purchase order (orderType "5") by trade id, for paying it after a scan. */
	private static Map<String, Object> purchaseOrder(Store store, Map<String, Object> req) {
		String shopId = Route.text(req, "shopsId");
		String tradeId = Route.text(req, "tradeId");
		for (Map<String, Object> o : list(store, "orders")) {
			if (tradeId.equals(String.valueOf(o.get("tradeid"))) && shopId.equals(String.valueOf(o.get("shopsid")))
					&& "5".equals(String.valueOf(o.get("orderType")))) {
				int status = ((Number) o.get("orderstatus")).intValue();
				if (status == 4) {
					return Route.fail("该订单已取消");
				}
				if (status == 5) {
					return Route.fail("该订单已支付");
				}
				Map<String, Object> d = new LinkedHashMap<>();
				d.put("tradeid", o.get("tradeid"));
				d.put("totalprice", o.get("totalprice"));
				d.put("orderstatus", status);
				return reply(d);
			}
		}
		return Route.fail("订单不存在");
	}
}
