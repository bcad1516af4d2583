// Part of the stand-in for the app's back-end server (not the real one): myMangerController calls.
package stubserver;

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
		f.put("createtime", System.currentTimeMillis());
		store.seedList("feedbacks").add(f);
		return Route.ok("提交成功，感谢您的反馈");
	}

	/** The help centre: groups of questions ("helpCenter"), each with its answers. */
	private static Map<String, Object> helpCenter(Store store) {
		Map<String, Object> r = Route.ok("");
		r.put("data", new ArrayList<>(store.seedList("helpCenter")));
		return r;
	}

	/** The shop's notice settings ("accountNotices"): noticeid 1 push, 2 voice, 3 do not disturb; isopen 1 or 0. */
	private static Map<String, Object> notices(Store store, Map<String, Object> req) {
		String shopId = Route.text(req, "shopsId");
		if (store.shopById(shopId) == null) {
			return Route.fail("商家不存在");
		}
		List<Map<String, Object>> list = new ArrayList<>();
		for (Map<String, Object> n : store.seedList("accountNotices")) {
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
		for (Map<String, Object> n : store.seedList("accountNotices")) {
			if (shopId.equals(String.valueOf(n.get("shopsid"))) && noticeId.equals(String.valueOf(n.get("noticeid")))) {
				found = n;
			}
		}
		if (found == null) {
			found = new LinkedHashMap<>();
			found.put("shopsid", shopId);
			found.put("noticeid", Long.parseLong(noticeId));
			store.seedList("accountNotices").add(found);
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
		r.put("data", IMG_URL + key);
		return r;
	}

	/** Where the app loads pictures from (its BaseUrl.IMG_URL). */
	static final String IMG_URL = "http://img.shop-service.example/";
}
