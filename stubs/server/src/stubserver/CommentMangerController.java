// Part of the stand-in for the app's back-end server (not the real one): commentMangerController calls.
package stubserver;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class CommentMangerController {
	private CommentMangerController() {
	}

	static void register(Map<String, Route> routes, Store store) {
		routes.put("commentMangerController/roomListInfo", req -> comments(store, req));
		routes.put("commentMangerController/replyCommentSet", req -> reply(store, req));
	}

	/** A score of 4 or 5 is a good comment, 3 or less a middling or bad one. */
	static boolean isGood(Map<String, Object> c) {
		return ((Number) c.get("shopscore")).intValue() >= 4;
	}

	/** The shop's comment figures and one page of its comments: type "0" all, "1" not replied, "2" middling and bad. */
	private static Map<String, Object> comments(Store store, Map<String, Object> req) {
		String shopId = Route.text(req, "shopsId");
		String type = Route.text(req, "type");
		if (shopId.isEmpty() || store.shopById(shopId) == null) {
			return Route.fail("参数错误");
		}
		List<Map<String, Object>> all = store.comments(shopId);
		List<Map<String, Object>> found = new ArrayList<>();
		int good = 0;
		int notReplied = 0;
		long scores = 0;
		for (Map<String, Object> c : all) {
			boolean replied = !String.valueOf(c.get("replycontent")).isEmpty();
			good += isGood(c) ? 1 : 0;
			notReplied += replied ? 0 : 1;
			scores += ((Number) c.get("shopscore")).longValue();
			if (type.equals("1") ? !replied : type.equals("2") ? !isGood(c) : true) {
				found.add(c);
			}
		}
		int groupBuys = 0;
		for (Map<String, Object> o : store.orders()) {
			if (shopId.equals(String.valueOf(o.get("shopsid"))) && "3".equals(String.valueOf(o.get("orderType")))) {
				groupBuys++;
			}
		}
		Map<String, Object> d = new LinkedHashMap<>();
		d.put("goodComment", good);
		d.put("badComment", all.size() - good);
		d.put("commentAvg", all.isEmpty() ? 0.0 : Math.round(scores * 10.0 / all.size()) / 10.0);
		d.put("commentTotal", all.size());
		d.put("groupNum", groupBuys);
		d.put("notReply", notReplied);
		d.put("comments", Store.page(found, req));
		Map<String, Object> r = Route.ok("");
		r.put("data", d);
		return r;
	}

	/** The shop's one reply to one of its comments. */
	private static Map<String, Object> reply(Store store, Map<String, Object> req) {
		String shopId = Route.text(req, "shopsId");
		String id = Route.text(req, "commentId");
		String text = Route.text(req, "replyContent");
		if (text.isEmpty()) {
			return Route.fail("请输入回复内容");
		}
		for (Map<String, Object> c : store.comments(shopId)) {
			if (id.equals(String.valueOf(c.get("commentid")))) {
				if (!String.valueOf(c.get("replycontent")).isEmpty()) {
					return Route.fail("该评价已回复");
				}
				c.put("replycontent", text);
				return Route.ok("回复成功");
			}
		}
		return Route.fail("评价不存在");
	}
}
