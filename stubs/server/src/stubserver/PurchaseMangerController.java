// Part of the stand-in for the app's back-end server (not the real one): purchaseMangerController calls (the purchase mall).
package stubserver;

import java.math.BigDecimal;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class PurchaseMangerController {
	private PurchaseMangerController() {
	}

	static void register(Map<String, Route> routes, Store store) {
		routes.put("purchaseMangerController/cateGoryInfo", req -> data(store.list("mallCategories")));
		routes.put("purchaseMangerController/goodsPageInfo", req -> goodsPage(store, req));
		routes.put("purchaseMangerController/addPurchaseCardSet", req -> setCount(store, req));
		routes.put("purchaseMangerController/findPurchaseCardInfo", req -> cart(store, req, ""));
		routes.put("purchaseMangerController/purchaseChooseOrderSet", req -> cart(store, req, Route.text(req, "chooseIds")));
		routes.put("purchaseMangerController/deletePurchaseCardInfo", req -> deleteLine(store, req));
		routes.put("purchaseMangerController/deleteCart", req -> deleteCart(store, req));
		routes.put("purchaseMangerController/purchaseOrderSet", req -> order(store, req));
	}

	static Map<String, Object> data(Object data) {
		Map<String, Object> r = new LinkedHashMap<>();
		r.put("flag", "true");
		r.put("data", data);
		return r;
	}

	/** A yes/no answer in "data" as the mall's screens read it. */
	static Map<String, Object> answer(boolean ok, String result) {
		Map<String, Object> r = ok ? Route.ok(result) : Route.fail(result);
		r.put("data", String.valueOf(ok));
		return r;
	}

	static BigDecimal money(Object v) {
		return new BigDecimal(String.valueOf(v));
	}

	static int number(Map<String, Object> req, String key, int otherwise) {
		try {
			return Integer.parseInt(Route.text(req, key));
		} catch (NumberFormatException e) {
			return otherwise;
		}
	}

	/** A goods row with the shop's amount in the cart, in the fields the list screens read. */
	static Map<String, Object> goodsView(Store store, Map<String, Object> g, String shopsId) {
		Map<String, Object> v = new LinkedHashMap<>();
		for (String k : new String[] {"goodsid", "goodsname", "goodsdesc", "goodsunitprize", "goodsunit", "goodsprize",
				"orgprize", "isdiscount", "sendtype", "sendday", "salesnum"}) {
			v.put(k, g.get(k));
		}
		List<Map<String, Object>> main = images(g.get("mainImgs"));
		v.put("goodsimg", main.isEmpty() ? "" : main.get(0).get("imgurl"));
		v.put("mainImgs", main);
		v.put("goodsImgs", images(g.get("goodsImgs")));
		Map<String, Object> spec = new LinkedHashMap<>();
		spec.put("specname", g.get("specname"));
		v.put("goodsSpec", spec);
		String video = String.valueOf(g.getOrDefault("goodsvedio", ""));
		v.put("goodsvedio", video.isEmpty() ? "" : Store.IMG_URL + video);
		Map<String, Object> line = line(store, shopsId, g.get("goodsid"));
		v.put("chooseNum", line == null ? 0 : line.get("scount"));
		return v;
	}

	private static List<Map<String, Object>> images(Object keys) {
		List<Map<String, Object>> out = new ArrayList<>();
		if (keys instanceof List) {
			for (Object k : (List<?>) keys) {
				Map<String, Object> m = new LinkedHashMap<>();
				m.put("imgurl", Store.IMG_URL + k);
				out.add(m);
			}
		}
		return out;
	}

	static Map<String, Object> line(Store store, String shopsId, Object goodsId) {
		for (Map<String, Object> l : store.list("purchaseCarts")) {
			if (shopsId.equals(String.valueOf(l.get("shopsid"))) && String.valueOf(goodsId).equals(String.valueOf(l.get("goodsid")))) {
				return l;
			}
		}
		return null;
	}

	/** The category id whose sub-categories hold cateId. */
	private static String parentOf(Store store, Object cateId) {
		for (Map<String, Object> c : store.list("mallCategories")) {
			for (Object o : (List<?>) c.get("categorys")) {
				if (String.valueOf(((Map<?, ?>) o).get("ipcid")).equals(String.valueOf(cateId))) {
					return String.valueOf(c.get("ipcid"));
				}
			}
		}
		return "";
	}

	/** Goods by name, by a category's promotions (cuxiaoId) or by sub-category (cateId), one page. */
	private static Map<String, Object> goodsPage(Store store, Map<String, Object> req) {
		String shopsId = Route.text(req, "shopsId");
		String name = Route.text(req, "goodsName");
		String cuxiao = Route.text(req, "cuxiaoId");
		String cate = Route.text(req, "cateId");
		List<Map<String, Object>> found = new ArrayList<>();
		for (Map<String, Object> g : store.list("mallGoods")) {
			boolean in;
			if (!name.isEmpty()) {
				in = String.valueOf(g.get("goodsname")).contains(name);
			} else if (!cuxiao.isEmpty()) {
				in = cuxiao.equals(parentOf(store, g.get("cateid"))) && "1".equals(String.valueOf(g.get("isdiscount")));
			} else {
				in = cate.equals(String.valueOf(g.get("cateid")));
			}
			if (in) {
				found.add(goodsView(store, g, shopsId));
			}
		}
		int size = Math.max(1, number(req, "pageSize", 10));
		int from = Math.min(found.size(), Math.max(0, number(req, "pageNo", 0)) * size);
		Map<String, Object> d = new LinkedHashMap<>();
		d.put("cartNum", lines(store, shopsId, "").size());
		d.put("column", new ArrayList<>(found.subList(from, Math.min(found.size(), from + size))));
		return data(d);
	}

	/** Sets the amount of one goods in the shop's cart; 0 takes it out. */
	private static Map<String, Object> setCount(Store store, Map<String, Object> req) {
		String shopsId = Route.text(req, "generalid");
		Map<String, Object> g = store.find("mallGoods", "goodsid", Route.text(req, "goodsid"));
		int scount = number(req, "scount", -1);
		if (store.shopById(shopsId) == null || g == null || scount < 0) {
			return answer(false, "操作失败");
		}
		Map<String, Object> l = line(store, shopsId, g.get("goodsid"));
		if (scount == 0) {
			if (l != null) {
				store.list("purchaseCarts").remove(l);
			}
			return answer(true, "操作成功");
		}
		if (l == null) {
			String day = Route.text(req, "sendTimeFormat");
			if ("1".equals(String.valueOf(g.get("sendtype"))) && !day.matches("\\d{4}-\\d{2}-\\d{2}")) {
				return answer(false, "请选择送达日期");
			}
			l = new LinkedHashMap<>();
			long id = 1;
			for (Map<String, Object> o : store.list("purchaseCarts")) {
				id = Math.max(id, ((Number) o.get("cartid")).longValue() + 1);
			}
			l.put("cartid", id);
			l.put("shopsid", shopsId);
			l.put("goodsid", g.get("goodsid"));
			l.put("sendTimeFormat", day);
			store.list("purchaseCarts").add(l);
		}
		l.put("scount", scount);
		return answer(true, "操作成功");
	}

	/** The shop's cart lines; chooseIds (goods ids, comma separated) narrows them when not empty. */
	static List<Map<String, Object>> lines(Store store, String shopsId, String chooseIds) {
		List<String> ids = Arrays.asList(chooseIds.split(","));
		List<Map<String, Object>> out = new ArrayList<>();
		for (Map<String, Object> l : store.list("purchaseCarts")) {
			if (shopsId.equals(String.valueOf(l.get("shopsid"))) && (chooseIds.isEmpty() || ids.contains(String.valueOf(l.get("goodsid"))))) {
				out.add(l);
			}
		}
		return out;
	}

	static BigDecimal total(Store store, List<Map<String, Object>> lines) {
		BigDecimal sum = BigDecimal.ZERO;
		for (Map<String, Object> l : lines) {
			Map<String, Object> g = store.find("mallGoods", "goodsid", l.get("goodsid"));
			sum = sum.add(money(g.get("goodsprize")).multiply(money(l.get("scount"))));
		}
		return sum;
	}

	/** Delivery day: the latest day a pre-ordered line asks for, else tomorrow; "" for no lines. */
	static String deliveryDay(List<Map<String, Object>> lines) {
		if (lines.isEmpty()) {
			return "";
		}
		String day = new SimpleDateFormat("yyyy-MM-dd").format(new Date(Store.now() + 24 * 3600 * 1000L));
		for (Map<String, Object> l : lines) {
			String d = String.valueOf(l.get("sendTimeFormat"));
			if (d.compareTo(day) > 0) {
				day = d;
			}
		}
		return day;
	}

	/** The shop's coupons not used yet whose threshold the price reaches. */
	static List<Map<String, Object>> coupons(Store store, String shopsId, BigDecimal price) {
		List<Map<String, Object>> out = new ArrayList<>();
		String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date(Store.now()));
		for (Map<String, Object> c : store.list("mallCoupons")) {
			if (shopsId.equals(String.valueOf(c.get("shopsid"))) && !Boolean.TRUE.equals(c.get("used"))
					&& String.valueOf(c.get("endtime")).compareTo(today) >= 0
					&& (price == null || money(c.get("fullprice")).compareTo(price) <= 0)) {
				out.add(c);
			}
		}
		return out;
	}

	private static Map<String, Object> cart(Store store, Map<String, Object> req, String chooseIds) {
		String shopsId = Route.text(req, "shopsId");
		List<Map<String, Object>> lines = lines(store, shopsId, chooseIds);
		List<Map<String, Object>> column = new ArrayList<>();
		for (Map<String, Object> l : lines) {
			Map<String, Object> g = store.find("mallGoods", "goodsid", l.get("goodsid"));
			Map<String, Object> row = new LinkedHashMap<>();
			row.put("cartid", l.get("cartid"));
			row.put("scount", l.get("scount"));
			row.put("xiaoji", money(g.get("goodsprize")).multiply(money(l.get("scount"))).doubleValue());
			row.put("sendTimeFormat", l.get("sendTimeFormat"));
			row.put("goodsMsg", goodsView(store, g, shopsId));
			column.add(row);
		}
		BigDecimal total = total(store, lines);
		Map<String, Object> d = new LinkedHashMap<>();
		d.put("totalPrice", total.doubleValue());
		d.put("sendPrice", store.data.getOrDefault("mallSendPrice", 0));
		d.put("peisongTime", deliveryDay(lines));
		d.put("useCouponNum", coupons(store, shopsId, total).size());
		d.put("column", column);
		return data(d);
	}

	private static Map<String, Object> deleteLine(Store store, Map<String, Object> req) {
		Map<String, Object> l = store.find("purchaseCarts", "cartid", Route.text(req, "cartId"));
		if (l == null) {
			return answer(false, "删除失败");
		}
		store.list("purchaseCarts").remove(l);
		return answer(true, "删除成功");
	}

	private static Map<String, Object> deleteCart(Store store, Map<String, Object> req) {
		String shopsId = Route.text(req, "shopsId");
		if (store.shopById(shopsId) == null) {
			return Route.fail("清空失败");
		}
		store.list("purchaseCarts").removeAll(lines(store, shopsId, ""));
		return Route.ok("清空成功");
	}

	/** Turns the chosen cart lines into a purchase order (orderType "5"), with a coupon when one is given. */
	private static Map<String, Object> order(Store store, Map<String, Object> req) {
		String shopsId = Route.text(req, "shopsId");
		List<Map<String, Object>> lines = lines(store, shopsId, Route.text(req, "chooseId"));
		if (store.shopById(shopsId) == null || lines.isEmpty()) {
			return answer(false, "采购车中暂无商品");
		}
		BigDecimal total = total(store, lines);
		if (total.compareTo(money(store.data.getOrDefault("mallSendPrice", 0))) < 0) {
			return answer(false, "未达到起送金额");
		}
		BigDecimal ticket = BigDecimal.ZERO;
		Map<String, Object> coupon = null;
		String isdid = Route.text(req, "isdid");
		if (!isdid.isEmpty()) {
			coupon = store.find("mallCoupons", "isdid", isdid);
			if (coupon == null || !coupons(store, shopsId, total).contains(coupon)) {
				return answer(false, "优惠券不可用");
			}
			ticket = money(coupon.get("money"));
		}
		BigDecimal pay = total.subtract(ticket).max(BigDecimal.ZERO);
		try {
			if (money(Route.text(req, "totalPrice")).compareTo(pay) != 0) {
				return answer(false, "订单金额有误");
			}
		} catch (NumberFormatException e) {
			return answer(false, "订单金额有误");
		}
		String day = deliveryDay(lines);
		List<Map<String, Object>> items = new ArrayList<>();
		for (Map<String, Object> l : lines) {
			Map<String, Object> g = goodsView(store, store.find("mallGoods", "goodsid", l.get("goodsid")), shopsId);
			g.remove("chooseNum");
			Map<String, Object> item = new LinkedHashMap<>();
			item.put("goodsid", g.get("goodsid"));
			item.put("goodsname", g.get("goodsname"));
			item.put("imgurl", g.get("goodsimg"));
			item.put("goodscount", l.get("scount"));
			item.put("goodsMsg", g);
			items.add(item);
			boolean known = false;
			for (Map<String, Object> b : store.list("oftenBuy")) {
				known |= shopsId.equals(String.valueOf(b.get("shopsid"))) && String.valueOf(g.get("goodsid")).equals(String.valueOf(b.get("goodsid")));
			}
			if (!known) {
				Map<String, Object> b = new LinkedHashMap<>();
				b.put("shopsid", shopsId);
				b.put("goodsid", g.get("goodsid"));
				store.list("oftenBuy").add(b);
			}
		}
		long now = Store.now();
		Map<String, Object> o = new LinkedHashMap<>();
		o.put("tradeid", "P" + new SimpleDateFormat("yyyyMMdd").format(new Date(now)) + String.format("%04d", store.list("orders").size() + 1));
		o.put("shopsid", shopsId);
		o.put("orderType", "5");
		o.put("orderstatus", 1);
		o.put("createtime", now);
		try {
			o.put("deliverydate", new SimpleDateFormat("yyyy-MM-dd").parse(day).getTime());
		} catch (ParseException e) {
			o.put("deliverydate", now);
		}
		o.put("totalprice", pay.doubleValue());
		o.put("totalfreight", 0.0);
		o.put("ticketamount", ticket.doubleValue());
		o.put("isdid", isdid);
		o.put("ordersource", Route.text(req, "ordersource"));
		o.put("orderPurchases", items);
		store.list("orders").add(o);
		if (coupon != null) {
			coupon.put("used", true);
		}
		store.list("purchaseCarts").removeAll(lines);
		Map<String, Object> r = answer(true, "提交成功");
		r.put("tradeid", o.get("tradeid"));
		return r;
	}
}
