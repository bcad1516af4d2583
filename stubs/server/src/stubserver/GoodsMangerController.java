// Part of the stand-in for the app's back-end server (not the real one): goodsMangerController calls.
package stubserver;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class GoodsMangerController {
	/** Fields of a goods row as the goods lists read them. */
	private static final String[] ROW_FIELDS = {"dishesid", "dishesname", "disherdesc", "dishesprice", "dishessale",
			"dishesimg", "menuid", "meunname", "updatetime"};

	private GoodsMangerController() {
	}

	static void register(Map<String, Route> routes, Store store) {
		routes.put("goodsMangerController/goodsPageInfo", req -> pageInfo(store, req));
		routes.put("goodsMangerController/goodsOnOffLineSet", req -> onOffLine(store, req));
		routes.put("goodsMangerController/goodsMsgSet", req -> msgSet(store, req));
	}

	/** One page of a shop's goods on sale (groupStatus 1) or off sale (0), latest change first. */
	private static Map<String, Object> pageInfo(Store store, Map<String, Object> req) {
		String shopId = Route.text(req, "shopsId");
		String status = Route.text(req, "groupStatus");
		int pageNo;
		int pageSize;
		try {
			pageNo = Integer.parseInt(Route.text(req, "pageNo"));
			pageSize = Integer.parseInt(Route.text(req, "pageSize"));
		} catch (NumberFormatException e) {
			return Route.fail("分页参数错误");
		}
		if (store.shopById(shopId) == null || !(status.equals("0") || status.equals("1")) || pageNo < 0 || pageSize <= 0) {
			return Route.fail("参数错误");
		}
		List<Map<String, Object>> matching = new ArrayList<>();
		for (Map<String, Object> g : store.goods()) {
			if (shopId.equals(String.valueOf(g.get("shopsid"))) && status.equals(String.valueOf(g.get("status")))) {
				matching.add(g);
			}
		}
		matching.sort(Comparator.comparingLong((Map<String, Object> g) -> ((Number) g.get("updatetime")).longValue()).reversed()
				.thenComparingLong(g -> ((Number) g.get("dishesid")).longValue()));
		List<Object> page = new ArrayList<>();
		for (int k = pageNo * pageSize; k < Math.min(matching.size(), (pageNo + 1) * pageSize); k++) {
			Map<String, Object> row = new LinkedHashMap<>();
			for (String f : ROW_FIELDS) {
				row.put(f, matching.get(k).get(f));
			}
			page.add(row);
		}
		Map<String, Object> r = Route.ok("查询成功");
		r.put("data", page);
		return r;
	}

	/** Puts goods on sale (goodsStatus 1) or takes it off sale (0). */
	private static Map<String, Object> onOffLine(Store store, Map<String, Object> req) {
		Map<String, Object> g = store.goodsById(Route.text(req, "goodsId"));
		String status = Route.text(req, "goodsStatus");
		if (g == null || !(status.equals("0") || status.equals("1"))) {
			return withData(Route.fail("商品不存在或状态错误"), "false");
		}
		g.put("status", Long.parseLong(status));
		g.put("updatetime", System.currentTimeMillis());
		return withData(Route.ok(status.equals("1") ? "上线成功" : "下线成功"), "true");
	}

	/** Saves a shop's edit of its goods' name, price and description. */
	private static Map<String, Object> msgSet(Store store, Map<String, Object> req) {
		Map<String, Object> g = store.goodsById(Route.text(req, "goodsId"));
		String name = Route.text(req, "goodsName");
		BigDecimal price;
		try {
			price = new BigDecimal(Route.text(req, "goodsPrice"));
		} catch (NumberFormatException e) {
			return withData(Route.fail("价格格式不正确"), "false");
		}
		if (g == null || !Route.text(req, "shopsId").equals(String.valueOf(g.get("shopsid")))) {
			return withData(Route.fail("商品不存在"), "false");
		}
		if (name.isEmpty() || price.signum() < 0) {
			return withData(Route.fail("请填写完整信息"), "false");
		}
		g.put("dishesname", name);
		g.put("dishesprice", price.stripTrailingZeros().scale() <= 0 ? (Object) price.longValue() : (Object) price.doubleValue());
		g.put("disherdesc", Route.text(req, "goodsDesc"));
		g.put("updatetime", System.currentTimeMillis());
		return withData(Route.ok("修改成功"), "true");
	}

	private static Map<String, Object> withData(Map<String, Object> reply, String data) {
		reply.put("data", data);
		return reply;
	}
}
