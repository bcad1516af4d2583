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
		routes.put("myMangerController/topImgInfo", req -> banner(store, req));
		routes.put("myMangerController/financePlanInfo", req -> list(store, "financePlans"));
		routes.put("myMangerController/forumPostInfo", req -> list(store, "forumPosts"));
		routes.put("myMangerController/oftenBuyPageInfo", req -> oftenBuy(store, req));
		routes.put("myMangerController/purchaseOrderInfo", req -> purchaseOrder(store, req));
		routes.put("myMangerController/myCouponInfo", req -> myCoupons(store, req));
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
}
