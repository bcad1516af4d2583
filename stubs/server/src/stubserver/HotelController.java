// Part of the stand-in for the app's back-end server (not the real one): hotelController calls
// (a hotel's floors and rooms, and the days a room is booked).
package stubserver;

import java.time.LocalDate;
import java.time.ZoneId;
import java.time.format.DateTimeParseException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class HotelController {
	private HotelController() {
	}

	static void register(Map<String, Route> routes, Store store) {
		routes.put("hotelController/roomPageInfo", req -> roomPage(store, req));
		routes.put("hotelController/roomOrderListInfo", req -> roomOrders(store, req));
		routes.put("hotelController/roomOrderSet", req -> roomOrderSet(store, req));
		routes.put("hotelController/hotelBasicInfo", req -> basicInfo(store, req));
	}

	@SuppressWarnings("unchecked")
	static List<Map<String, Object>> list(Store store, String key) {
		return (List<Map<String, Object>>) (List<?>) store.data.computeIfAbsent(key, k -> new ArrayList<>());
	}

	/** The shop's floors, and one page (pageNo from 0) of the rooms on floorId (empty: the first floor). */
	private static Map<String, Object> roomPage(Store store, Map<String, Object> req) {
		String shopId = Route.text(req, "shopsId");
		String floorId = Route.text(req, "floorId");
		int pageSize;
		int pageNo;
		try {
			pageSize = Integer.parseInt(Route.text(req, "pageSize"));
			pageNo = Integer.parseInt(Route.text(req, "pageNo"));
		} catch (NumberFormatException e) {
			return HotelMangerController.fail("参数错误");
		}
		if (pageSize <= 0 || pageNo < 0) {
			return HotelMangerController.fail("参数错误");
		}
		List<Map<String, Object>> floors = new ArrayList<>();
		for (Map<String, Object> f : list(store, "hotelFloors")) {
			if (shopId.equals(String.valueOf(f.get("shopsid")))) {
				Map<String, Object> floor = new LinkedHashMap<>();
				floor.put("floorid", f.get("floorid"));
				floor.put("floorname", f.get("floorname"));
				floors.add(floor);
			}
		}
		if (floors.isEmpty()) {
			return HotelMangerController.fail("没有楼层信息");
		}
		if (floorId.isEmpty()) {
			floorId = String.valueOf(floors.get(0).get("floorid"));
		}
		boolean known = false;
		for (Map<String, Object> f : floors) {
			known |= floorId.equals(String.valueOf(f.get("floorid")));
		}
		if (!known) {
			return HotelMangerController.fail("没有该楼层");
		}
		List<Map<String, Object>> rooms = new ArrayList<>();
		for (Map<String, Object> r : list(store, "hotelRooms")) {
			if (floorId.equals(String.valueOf(r.get("floorid")))) {
				rooms.add(r);
			}
		}
		List<Object> page = new ArrayList<>();
		for (int i = pageNo * pageSize; i < Math.min(rooms.size(), (pageNo + 1) * pageSize); i++) {
			Map<String, Object> r = rooms.get(i);
			Map<String, Object> room = new LinkedHashMap<>();
			for (String k : new String[] {"roomId", "roomName", "roomNo", "roomImg", "roomSales", "roomPrice"}) {
				room.put(k, r.get(k));
			}
			page.add(room);
		}
		Map<String, Object> data = new LinkedHashMap<>();
		data.put("hotelFloors", floors);
		data.put("hotelRooms", page);
		return HotelMangerController.reply(true, data, "");
	}

	static Map<String, Object> room(Store store, Map<String, Object> req) {
		String id = Route.text(req, "roomsId");
		for (Map<String, Object> r : list(store, "hotelRooms")) {
			if (id.equals(String.valueOf(r.get("roomId")))) {
				return r;
			}
		}
		return null;
	}

	/** The room's booked days, each with ordertime as the epoch milliseconds of its local midnight. */
	private static Map<String, Object> roomOrders(Store store, Map<String, Object> req) {
		Map<String, Object> room = room(store, req);
		if (room == null) {
			return HotelMangerController.fail("没有该房间");
		}
		List<Object> data = new ArrayList<>();
		for (Map<String, Object> o : list(store, "roomOrders")) {
			if (String.valueOf(room.get("roomId")).equals(String.valueOf(o.get("roomsId")))) {
				Map<String, Object> d = new LinkedHashMap<>();
				d.put("ordertime", LocalDate.parse(String.valueOf(o.get("ordertime")))
						.atStartOfDay(ZoneId.systemDefault()).toInstant().toEpochMilli());
				d.put("orderstatus", o.get("orderstatus"));
				data.add(d);
			}
		}
		return HotelMangerController.reply(true, data, "");
	}

	/** updateType "1" books the room on dateTime (yyyy-MM-dd, after today), "0" cancels that booking. */
	private static Map<String, Object> roomOrderSet(Store store, Map<String, Object> req) {
		Map<String, Object> room = room(store, req);
		if (room == null) {
			return HotelMangerController.fail("没有该房间");
		}
		String type = Route.text(req, "updateType");
		LocalDate day;
		try {
			day = LocalDate.parse(Route.text(req, "dateTime"));
		} catch (DateTimeParseException e) {
			return HotelMangerController.fail("日期格式错误");
		}
		if (!day.isAfter(LocalDate.now())) {
			return HotelMangerController.fail("只能设置今天以后的日期");
		}
		List<Map<String, Object>> orders = list(store, "roomOrders");
		Map<String, Object> found = null;
		for (Map<String, Object> o : orders) {
			if (String.valueOf(room.get("roomId")).equals(String.valueOf(o.get("roomsId")))
					&& day.toString().equals(String.valueOf(o.get("ordertime")))) {
				found = o;
			}
		}
		if (type.equals("1")) {
			if (found != null) {
				return HotelMangerController.fail("该日期已预定");
			}
			Map<String, Object> o = new LinkedHashMap<>();
			o.put("roomsId", room.get("roomId"));
			o.put("ordertime", day.toString());
			o.put("orderstatus", 1L);
			orders.add(o);
		} else if (type.equals("0")) {
			if (found == null) {
				return HotelMangerController.fail("该日期没有预定");
			}
			orders.remove(found);
		} else {
			return HotelMangerController.fail("参数错误");
		}
		return HotelMangerController.reply(true, "true", "设置成功");
	}

	/** A home's figures: today's orders of each kind, the comments' average score and the pending orders. */
	private static Map<String, Object> basicInfo(Store store, Map<String, Object> req) {
		String shopId = Route.text(req, "shopsId");
		Map<String, Object> shop = store.shopById(shopId);
		if (shop == null) {
			return Route.fail("参数错误");
		}
		// the fourth figure is the rooms booked for a hotel and the bills paid for other shops
		String fourth = "782".equals(String.valueOf(shop.get("shoptype"))) ? "6" : "4";
		String today = Store.day(Store.now());
		Map<String, Integer> counts = new LinkedHashMap<>();
		for (Map<String, Object> o : store.orders()) {
			if (shopId.equals(String.valueOf(o.get("shopsid"))) && today.equals(Store.day((Long) o.get("createtime")))) {
				counts.merge(String.valueOf(o.get("orderType")), 1, Integer::sum);
			}
		}
		Map<String, Object> d = new LinkedHashMap<>();
		d.put("takeOutNum", counts.getOrDefault("1", 0));
		d.put("orderDietNum", counts.getOrDefault("2", 0));
		d.put("todayGroupBuyNum", counts.getOrDefault("3", 0));
		d.put("reservationNum", counts.getOrDefault(fourth, 0));
		d.put("score", store.score(shopId));
		d.put("waitNum", store.pendingCount(shopId));
		Map<String, Object> r = Route.ok("");
		r.put("data", d);
		return r;
	}
}
