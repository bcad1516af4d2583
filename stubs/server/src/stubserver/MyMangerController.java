// Part of the stand-in for the app's back-end server (not the real one): myMangerController calls.
package stubserver;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class MyMangerController {
	private MyMangerController() {
	}

	static void register(Map<String, Route> routes, Store store) {
		routes.put("myMangerController/forgetPosswordInfo", req -> sendCode(store, req, "sms"));
		routes.put("myMangerController/sendMessageInfo", req -> sendCode(store, req, "sms"));
		routes.put("myMangerController/sendVoiceInfo", req -> sendCode(store, req, "voice"));
		routes.put("myMangerController/updateForgetPassWordSet", req -> setPassword(store, req, false));
		routes.put("myMangerController/updatePassWordSet", req -> setPassword(store, req, true));
		routes.put("myMangerController/getUploadToken", req -> uploadToken(store, req));
		routes.put("myMangerController/topImgInfo", req -> banner(store, req));
		routes.put("myMangerController/financePlanInfo", req -> list(store, "financePlans"));
		routes.put("myMangerController/forumPostInfo", req -> list(store, "forumPosts"));
		routes.put("myMangerController/myOrderInfo", req -> myOrders(store, req));
		routes.put("myMangerController/waitOrderInfo", req -> waitOrders(store, req));
		routes.put("myMangerController/updateOrderStateSet", req -> updateOrderState(store, req));
		routes.put("myMangerController/oftenBuyPageInfo", req -> oftenBuy(store, req));
		routes.put("myMangerController/purchaseOrderInfo", req -> purchaseOrder(store, req));
		routes.put("myMangerController/myCouponInfo", req -> myCoupons(store, req));
		routes.put("myMangerController/myAccountInfo", req -> accountInfo(store, req));
		routes.put("myMangerController/feedBackSet", req -> feedBack(store, req));
		routes.put("myMangerController/helpCenterInfo", req -> helpCenter(store));
		routes.put("myMangerController/myAccountNoticeInfo", req -> notices(store, req));
		routes.put("myMangerController/setAccountNoticeSet", req -> setNotice(store, req));
		routes.put("myMangerController/getQRcodeImg", req -> qrCode(store));
	}

	/** Sends an SMS or voice code to a shop's notify phone. */
	private static Map<String, Object> sendCode(Store store, Map<String, Object> req, String kind) {
		String phone = Route.text(req, "phone");
		if (phone.isEmpty() || store.shopByNotifyPhone(phone) == null) {
			return Route.fail("短信发送失败，请检查手机号是否正确");
		}
		if (!store.sendCode(kind, phone)) {
			return Route.fail("十分钟内只能发送2条验证码");
		}
		return Route.ok("短信发送成功");
	}

	/** Sets a new password after checking the code; byShopId also ties the phone to shopsId. */
	private static Map<String, Object> setPassword(Store store, Map<String, Object> req, boolean byShopId) {
		String phone = Route.text(req, "phone");
		String code = Route.text(req, "verifycode");
		String pass = Route.text(req, "passWord");
		String shopId = Route.text(req, "shopsId");
		if (phone.isEmpty() || code.isEmpty() || pass.isEmpty() || (byShopId && shopId.isEmpty())) {
			return Route.fail("请填写完整信息");
		}
		Map<String, Object> shop;
		if (byShopId) {
			shop = store.shopById(shopId);
			if (shop == null || !phone.equals(String.valueOf(shop.get("notifyphone")))) {
				return Route.fail("手机号与账号不符");
			}
		} else {
			shop = store.shopByNotifyPhone(phone);
		}
		if (shop == null || !store.codeMatches(phone, code)) {
			return Route.fail("验证码错误");
		}
		shop.put("password", pass.toUpperCase());
		store.useCode(phone);
		return Route.ok("密码修改成功");
	}

	/** A token for one picture upload; the reply's data is the token. */
	private static Map<String, Object> uploadToken(Store store, Map<String, Object> req) {
		if (Route.text(req, "type").isEmpty()) {
			return Route.fail("参数错误");
		}
		Map<String, Object> r = Route.ok("");
		r.put("data", store.newUploadToken());
		return r;
	}

	/** The goods the shop buys often, one page, with its amounts in the cart. */
	private static Map<String, Object> oftenBuy(Store store, Map<String, Object> req) {
		String shopsId = Route.text(req, "shopsId");
		List<Map<String, Object>> found = new ArrayList<>();
		for (Map<String, Object> b : store.list("oftenBuy")) {
			Map<String, Object> g = store.find("mallGoods", "goodsid", b.get("goodsid"));
			if (shopsId.equals(String.valueOf(b.get("shopsid"))) && g != null) {
				found.add(PurchaseMangerController.goodsView(store, g, shopsId));
			}
		}
		int size = Math.max(1, PurchaseMangerController.number(req, "pageSize", 10));
		int from = Math.min(found.size(), Math.max(0, PurchaseMangerController.number(req, "pageNo", 0)) * size);
		return PurchaseMangerController.data(new ArrayList<>(found.subList(from, Math.min(found.size(), from + size))));
	}

	/** One purchase order by trade id. */
	private static Map<String, Object> purchaseOrder(Store store, Map<String, Object> req) {
		Map<String, Object> o = store.find("orders", "tradeid", Route.text(req, "tradeId"));
		if (o == null || !"5".equals(String.valueOf(o.get("orderType")))) {
			return Route.fail("订单不存在");
		}
		return PurchaseMangerController.data(o);
	}

	/** The shop's usable coupons; with a price, only those whose threshold it reaches. */
	private static Map<String, Object> myCoupons(Store store, Map<String, Object> req) {
		String price = Route.text(req, "price");
		try {
			return PurchaseMangerController.data(PurchaseMangerController.coupons(store, Route.text(req, "shopsId"),
					price.isEmpty() ? null : new BigDecimal(price)));
		} catch (NumberFormatException e) {
			return Route.fail("金额有误");
		}
	}

	/** The banner picture of a home (imgType "1"), as a full picture URL. */
	private static Map<String, Object> banner(Store store, Map<String, Object> req) {
		String type = Route.text(req, "imgType");
		for (Map<String, Object> b : store.list("banners")) {
			if (type.equals(String.valueOf(b.get("imgType")))) {
				Map<String, Object> r = Route.ok("");
				r.put("data", Store.IMG_URL + b.get("img"));
				return r;
			}
		}
		return Route.fail("暂无图片");
	}

	/** A seeded list as it is kept, newest first as seeded. */
	private static Map<String, Object> list(Store store, String name) {
		Map<String, Object> r = Route.ok("");
		r.put("data", new ArrayList<>(store.list(name)));
		return r;
	}

	/** Reply key of each order kind's list ("1" takeaway, "2" seat booking, "3" group buy, "4" pay-the-bill, "5" purchase, "6" room). */
	static final Map<String, String> ORDER_LISTS = Map.of("1", "takeoutSummary", "2", "seatSummary", "3",
			"groupbuySummary", "4", "orderShopcheck", "5", "orderPurchaseSummary", "6", "reservationSummary");

	/** State values and names of each order kind, as the order screens show them. */
	static final Map<String, String[]> ORDER_STATES = Map.of(
			"1", new String[] {"已付款接单", "已接单", "配送中", "已送达待评价", "已评价"},
			"2", new String[] {"已付款", "已完成待评价", "已评价"},
			"3", new String[] {"已付款", "已消费待评价", "已评价"},
			"4", new String[] {"已付款", "已评价"},
			"5", new String[] {"等待配送", "配送中", "已送达（待支付）", "已取消", "已完成"},
			"6", new String[] {"已预订", "已入住", "已离店待评价", "已评价"});

	/** A takeaway order refused by the shop; it leaves every list. */
	static final long REFUSED = 10;

	/** One page of a shop's orders of one kind, filtered by order number, day (yyyy-MM-dd) and state. */
	private static Map<String, Object> myOrders(Store store, Map<String, Object> req) {
		String shopId = Route.text(req, "shopdId");
		String type = Route.text(req, "orderType");
		String listKey = ORDER_LISTS.get(type);
		if (shopId.isEmpty() || listKey == null || store.shopById(shopId) == null) {
			return Route.fail("参数错误");
		}
		String orderNo = Route.text(req, "orderNo");
		String day = Route.text(req, "dateTime");
		String state = Route.text(req, "orderState");
		List<Map<String, Object>> found = new ArrayList<>();
		for (Map<String, Object> o : store.orders()) {
			if (!shopId.equals(String.valueOf(o.get("shopsid"))) || !type.equals(String.valueOf(o.get("orderType")))
					|| Store.state(o) == REFUSED) {
				continue;
			}
			if (!orderNo.isEmpty() && !String.valueOf(o.get("tradeid")).contains(orderNo)) {
				continue;
			}
			if (!day.isEmpty() && !day.equals(Store.day(((Number) o.get("createtime")).longValue()))) {
				continue;
			}
			if (!state.isEmpty() && !state.equals(String.valueOf(Store.state(o)))) {
				continue;
			}
			found.add(o);
		}
		found.sort((a, b) -> Long.compare(((Number) b.get("createtime")).longValue(), ((Number) a.get("createtime")).longValue()));
		List<Map<String, Object>> states = new ArrayList<>();
		String[] names = ORDER_STATES.get(type);
		for (int i = 0; i < names.length; i++) {
			Map<String, Object> s = new LinkedHashMap<>();
			s.put("stateValue", i + 1);
			s.put("stateName", names[i]);
			states.add(s);
		}
		Map<String, Object> d = new LinkedHashMap<>();
		d.put("orderState", states);
		d.put(listKey, Store.page(found, req));
		Map<String, Object> r = Route.ok("");
		r.put("data", d);
		return r;
	}

	/** One page of a shop's takeaway orders that still wait for the shop: paid, accepted or on the way. */
	private static Map<String, Object> waitOrders(Store store, Map<String, Object> req) {
		String shopId = Route.text(req, "shopsId");
		if (shopId.isEmpty() || store.shopById(shopId) == null) {
			return Route.fail("参数错误");
		}
		List<Map<String, Object>> found = store.pendingOrders(shopId);
		found.sort((a, b) -> Long.compare(((Number) b.get("createtime")).longValue(), ((Number) a.get("createtime")).longValue()));
		List<Map<String, Object>> rows = new ArrayList<>();
		for (Map<String, Object> o : Store.page(found, req)) {
			Map<String, Object> row = new LinkedHashMap<>(o);
			row.put("ordersummaryid", o.get("tradeid"));
			row.put("tradetype", 1);
			row.put("paydate", o.get("createtime"));
			rows.add(row);
		}
		Map<String, Object> r = Route.ok("");
		r.put("data", rows);
		return r;
	}

	/** The shop's next step on a takeaway order: accept (1 to 2) or refuse (1 to 10), send out (2 to 3), delivered (3 to 4). */
	private static Map<String, Object> updateOrderState(Store store, Map<String, Object> req) {
		String id = Route.text(req, "orderId");
		String status = Route.text(req, "status");
		Map<String, Object> order = null;
		for (Map<String, Object> o : store.orders()) {
			if ("1".equals(String.valueOf(o.get("orderType"))) && id.equals(String.valueOf(o.get("tradeid")))) {
				order = o;
			}
		}
		if (order == null) {
			return Route.fail("订单不存在");
		}
		long from = Store.state(order);
		String[] steps = {"1 2 接单成功", "1 10 已拒单", "2 3 已开始配送", "3 4 已送达"};
		for (String step : steps) {
			String[] p = step.split(" ");
			if (p[0].equals(String.valueOf(from)) && p[1].equals(status)) {
				order.put("orderstate", Long.parseLong(status));
				return Route.ok(p[2]);
			}
		}
		return Route.fail("订单状态已改变，请刷新");
	}

	/** The wallet: the shop's balance. */
	private static Map<String, Object> accountInfo(Store store, Map<String, Object> req) {
		Map<String, Object> shop = store.shopById(Route.text(req, "shopsId"));
		if (shop == null) {
			return Route.fail("商家不存在");
		}
		Map<String, Object> d = new LinkedHashMap<>();
		d.put("balance", Store.balance(shop).doubleValue());
		Map<String, Object> r = Route.ok("");
		r.put("data", d);
		return r;
	}

	/** Keeps a shop's feedback text in "feedbacks". */
	private static Map<String, Object> feedBack(Store store, Map<String, Object> req) {
		String shopId = Route.text(req, "shopsid");
		String content = Route.text(req, "feedbackcontent");
		if (store.shopById(shopId) == null) {
			return Route.fail("商家不存在");
		}
		if (content.isEmpty()) {
			return Route.fail("请输入您的意见或建议");
		}
		Map<String, Object> f = new LinkedHashMap<>();
		f.put("shopsid", shopId);
		f.put("feedbackcontent", content);
		f.put("createtime", Store.now());
		store.list("feedbacks").add(f);
		return Route.ok("提交成功，感谢您的反馈");
	}

	/** The help centre: groups of questions ("helpCenter"), each with its answers. */
	private static Map<String, Object> helpCenter(Store store) {
		Map<String, Object> r = Route.ok("");
		r.put("data", new ArrayList<>(store.list("helpCenter")));
		return r;
	}

	/** The shop's notice settings ("accountNotices"): noticeid 1 push, 2 voice, 3 do not disturb; isopen 1 or 0. */
	private static Map<String, Object> notices(Store store, Map<String, Object> req) {
		String shopId = Route.text(req, "shopsId");
		if (store.shopById(shopId) == null) {
			return Route.fail("商家不存在");
		}
		List<Map<String, Object>> list = new ArrayList<>();
		for (Map<String, Object> n : store.list("accountNotices")) {
			if (shopId.equals(String.valueOf(n.get("shopsid")))) {
				Map<String, Object> m = new LinkedHashMap<>();
				m.put("noticeid", n.get("noticeid"));
				m.put("isopen", n.get("isopen"));
				list.add(m);
			}
		}
		Map<String, Object> r = Route.ok("");
		r.put("data", list);
		return r;
	}

	/** Turns one of the shop's notices on (state 1) or off (state 0); data "true" when done. */
	private static Map<String, Object> setNotice(Store store, Map<String, Object> req) {
		String shopId = Route.text(req, "shopsId");
		String noticeId = Route.text(req, "noticeId");
		String state = Route.text(req, "state");
		if (store.shopById(shopId) == null || !(state.equals("0") || state.equals("1"))
				|| !(noticeId.equals("1") || noticeId.equals("2") || noticeId.equals("3"))) {
			Map<String, Object> r = Route.fail("设置失败");
			r.put("data", "false");
			return r;
		}
		Map<String, Object> found = null;
		for (Map<String, Object> n : store.list("accountNotices")) {
			if (shopId.equals(String.valueOf(n.get("shopsid"))) && noticeId.equals(String.valueOf(n.get("noticeid")))) {
				found = n;
			}
		}
		if (found == null) {
			found = new LinkedHashMap<>();
			found.put("shopsid", shopId);
			found.put("noticeid", Long.parseLong(noticeId));
			store.list("accountNotices").add(found);
		}
		found.put("isopen", Long.parseLong(state));
		Map<String, Object> r = Route.ok("设置成功");
		r.put("data", "true");
		return r;
	}

	/** The picture of the app's recommendation QR code, at the image host under its key ("recommendQRcode"). */
	private static Map<String, Object> qrCode(Store store) {
		Object key = store.data.get("recommendQRcode");
		if (key == null) {
			return Route.fail("暂无二维码");
		}
		Map<String, Object> r = Route.ok("");
		r.put("data", Store.IMG_URL + key);
		return r;
	}
}
