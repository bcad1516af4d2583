// Part of the stand-in for the app's back-end server (not the real one): tradeMsgController calls (yesterday's business figures).
package stubserver;

import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

final class TradeMsgController {
	private TradeMsgController() {
	}

	static void register(Map<String, Route> routes, Store store) {
		routes.put("tradeMsgController/goodsTradeMsgInfo", req -> figures(store, req, false));
		routes.put("tradeMsgController/hotelTradeMsgInfo", req -> figures(store, req, true));
	}

	/**
	 * Yesterday's buyers and takings of each order kind, the visitors, the change against the day
	 * before in percent, and the conversion rate: buyers of seat booking (rooms for a hotel), pay-the-bill
	 * and group buy over visitors, in percent.
	 */
	private static Map<String, Object> figures(Store store, Map<String, Object> req, boolean hotel) {
		String shopId = Route.text(req, "shopsId");
		if (shopId.isEmpty() || store.shopById(shopId) == null) {
			return Route.fail("参数错误");
		}
		String yesterday = java.time.LocalDate.now().minusDays(1).toString();
		String before = java.time.LocalDate.now().minusDays(2).toString();
		Map<String, Object> d = new LinkedHashMap<>();
		String[][] kinds = hotel
				? new String[][] {{"6", "room"}, {"4", "check"}, {"3", "groupon"}}
				: new String[][] {{"2", "seat"}, {"4", "check"}, {"3", "groupon"}, {"1", "takeout"}};
		int buyers = 0;
		for (String[] k : kinds) {
			Set<Object> users = new HashSet<>();
			double amount = 0;
			for (Map<String, Object> o : sold(store, shopId, k[0], yesterday)) {
				users.add(o.get("userid"));
				amount += paid(o);
			}
			d.put(k[1] + "num", users.size());
			d.put(k[1] + "amount", round(amount));
			buyers += k[0].equals("1") ? 0 : users.size();
		}
		double sale = takings(store, shopId, yesterday);
		double saleBefore = takings(store, shopId, before);
		int browse = visitors(store, shopId, yesterday);
		int browseBefore = visitors(store, shopId, before);
		d.put("browsenum", browse);
		d.put("saleamount", round(sale));
		d.put("browserrate", browseBefore == 0 ? 0.0 : round((browse - browseBefore) * 100.0 / browseBefore));
		d.put("salerate", saleBefore == 0 ? 0.0 : round((sale - saleBefore) * 100.0 / saleBefore));
		d.put("buyrate", browse == 0 ? 0.0 : round(buyers * 100.0 / browse));
		Map<String, Object> r = Route.ok("");
		r.put("data", d);
		return r;
	}

	/** The shop's orders of one kind made that day, refused ones left out. */
	private static List<Map<String, Object>> sold(Store store, String shopId, String type, String day) {
		List<Map<String, Object>> found = new java.util.ArrayList<>();
		for (Map<String, Object> o : store.orders()) {
			if (shopId.equals(String.valueOf(o.get("shopsid"))) && type.equals(String.valueOf(o.get("orderType")))
					&& Store.state(o) != MyMangerController.REFUSED && day.equals(Store.day((Long) o.get("createtime")))) {
				found.add(o);
			}
		}
		return found;
	}

	private static double paid(Map<String, Object> o) {
		Object v = o.containsKey("payamount") ? o.get("payamount") : o.get("totalcashprice");
		return v instanceof Number ? ((Number) v).doubleValue() : 0;
	}

	/** All the shop's takings that day, purchase orders ("5") left out. */
	private static double takings(Store store, String shopId, String day) {
		double sum = 0;
		for (String type : MyMangerController.ORDER_LISTS.keySet()) {
			for (Map<String, Object> o : sold(store, shopId, type, day)) {
				sum += paid(o);
			}
		}
		return sum;
	}

	/** Distinct visitors of the shop that day, from the seed's "visits" ({shopsid, day, userids}). */
	private static int visitors(Store store, String shopId, String day) {
		Set<Object> users = new HashSet<>();
		for (Map<String, Object> v : store.list("visits")) {
			if (shopId.equals(String.valueOf(v.get("shopsid"))) && day.equals(Store.day(Store.stamp(v)))) {
				users.addAll((List<?>) v.get("userids"));
			}
		}
		return users.size();
	}

	private static double round(double v) {
		return Math.round(v * 10) / 10.0;
	}
}
