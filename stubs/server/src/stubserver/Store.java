// Part of the stand-in for the app's back-end server (not the real one): in-memory state.
package stubserver;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public final class Store {
	static final long CODE_WINDOW_MS = 10 * 60 * 1000L;
	static final int CODES_PER_WINDOW = 2;
	/** Where the app loads pictures from (BaseUrl.IMG_URL): picture keys are served under it. */
	static final String IMG_URL = "https://img.shop-service.example/";

	/** Seeded data: top-level arrays by name ("shops", ...). Shop passwords are kept as MD5 upper hex. */
	final Map<String, Object> data;
	final List<Map<String, Object>> shops;
	private final Map<String, List<Long>> sendTimes = new HashMap<>();
	private final Map<String, Code> latestCode = new HashMap<>();
	private final List<String> log = Collections.synchronizedList(new ArrayList<>());
	private final SecureRandom random = new SecureRandom();

	private static final class Code {
		final String value;
		boolean used;

		Code(String value) {
			this.value = value;
		}
	}

	@SuppressWarnings("unchecked")
	Store(Path seed) throws IOException {
		data = (Map<String, Object>) Json.parse(Files.readString(seed, StandardCharsets.UTF_8));
		shops = new ArrayList<>();
		for (Object o : (List<Object>) data.getOrDefault("shops", new ArrayList<>())) {
			Map<String, Object> shop = (Map<String, Object>) o;
			shop.put("password", md5(String.valueOf(shop.get("password"))));
			shops.add(shop);
		}
		data.put("shops", shops);
		Path dir = seed.toAbsolutePath().getParent().resolve("pictures");
		if (Files.isDirectory(dir)) {
			try (java.util.stream.Stream<Path> files = Files.walk(dir)) {
				for (Path f : (Iterable<Path>) files::iterator) {
					if (Files.isRegularFile(f)) {
						// keyed by the path under pictures/, as the app asks for it ("icon/shop1001.png")
						uploads.put(dir.relativize(f).toString().replace(java.io.File.separatorChar, '/'), Files.readAllBytes(f));
					}
				}
			}
		}
	}

	/** MD5 as upper-case hex, as the app sends it. */
	static String md5(String s) {
		try {
			byte[] d = MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8));
			StringBuilder b = new StringBuilder();
			for (byte x : d) {
				b.append(String.format("%02X", x & 0xff));
			}
			return b.toString();
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}

	Map<String, Object> shopById(String id) {
		for (Map<String, Object> s : shops) {
			if (id.equals(String.valueOf(s.get("shopsid")))) {
				return s;
			}
		}
		return null;
	}

	Map<String, Object> shopByNotifyPhone(String phone) {
		for (Map<String, Object> s : shops) {
			if (phone.equals(String.valueOf(s.get("notifyphone")))) {
				return s;
			}
		}
		return null;
	}

	/** The shop whose loginName or linkPhone is name. */
	Map<String, Object> shopByLoginName(String name) {
		for (Map<String, Object> s : shops) {
			if (name.equals(String.valueOf(s.get("loginName"))) || name.equals(String.valueOf(s.get("linkPhone")))) {
				return s;
			}
		}
		return null;
	}

	/** Makes and logs a code for phone; returns false when the ten-minute limit is reached. */
	synchronized boolean sendCode(String kind, String phone) {
		long now = System.currentTimeMillis();
		List<Long> times = sendTimes.computeIfAbsent(phone, k -> new ArrayList<>());
		for (Iterator<Long> it = times.iterator(); it.hasNext();) {
			if (now - it.next() >= CODE_WINDOW_MS) {
				it.remove();
			}
		}
		if (times.size() >= CODES_PER_WINDOW) {
			return false;
		}
		times.add(now);
		String code = String.format("%06d", random.nextInt(1_000_000));
		latestCode.put(phone, new Code(code));
		String line = kind + " " + phone + " code " + code;
		log.add(line);
		System.out.println(line);
		return true;
	}

	/** True when code is the latest unused code made for phone. */
	synchronized boolean codeMatches(String phone, String code) {
		Code c = latestCode.get(phone);
		return c != null && !c.used && c.value.equals(code);
	}

	synchronized void useCode(String phone) {
		Code c = latestCode.get(phone);
		if (c != null) {
			c.used = true;
		}
	}

	/** Adds a line to the log (what would go to an outside service). */
	void log(String line) {
		log.add(line);
		System.out.println(line);
	}

	List<String> log() {
		synchronized (log) {
			return new ArrayList<>(log);
		}
	}

	/** A top-level seeded list by name (empty if the seed has none). */
	@SuppressWarnings("unchecked")
	List<Map<String, Object>> list(String name) {
		return (List<Map<String, Object>>) data.computeIfAbsent(name, k -> new ArrayList<Map<String, Object>>());
	}

	/** Seeded goods (top-level "goods"), each with its shop, sale status 1/0 and last change time. */
	List<Map<String, Object>> goods() {
		return list("goods");
	}

	Map<String, Object> goodsById(String id) {
		for (Map<String, Object> g : goods()) {
			if (id.equals(String.valueOf(g.get("dishesid")))) {
				return g;
			}
		}
		return null;
	}

	// ---- group buys and uploads

	private long groupBuySeq;
	private final Map<String, Boolean> uploadTokens = new HashMap<>();
	private final Map<String, byte[]> uploads = new HashMap<>();

	List<Map<String, Object>> groupBuys() {
		return list("groupBuys");
	}

	Map<String, Object> groupBuy(String id) {
		for (Map<String, Object> g : groupBuys()) {
			if (id.equals(String.valueOf(g.get("groupbuyid")))) {
				return g;
			}
		}
		return null;
	}

	/** The first map of list key whose field equals value (compared as text), or null. */
	Map<String, Object> find(String key, String field, Object value) {
		for (Map<String, Object> m : list(key)) {
			if (String.valueOf(value).equals(String.valueOf(m.get(field)))) {
				return m;
			}
		}
		return null;
	}

	/** One more than the largest group buy id so far. */
	synchronized long nextGroupBuyId() {
		for (Map<String, Object> g : groupBuys()) {
			groupBuySeq = Math.max(groupBuySeq, Long.parseLong(String.valueOf(g.get("groupbuyid"))));
		}
		return ++groupBuySeq;
	}

	/** Makes an upload token that the upload accepts. */
	synchronized String newUploadToken() {
		String token = String.format("%016x", random.nextLong());
		uploadTokens.put(token, true);
		return token;
	}

	synchronized boolean uploadTokenValid(String token) {
		return uploadTokens.containsKey(token);
	}

	synchronized void putUpload(String key, byte[] bytes) {
		uploads.put(key, bytes);
	}

	/** Uploaded bytes by key; an image style suffix after the key ("key-a.g.index") is ignored. */
	synchronized byte[] upload(String key) {
		byte[] b = uploads.get(key);
		int dash = key.indexOf('-');
		return b != null || dash < 0 ? b : uploads.get(key.substring(0, dash));
	}

	/** Seed "day" (days from today, 0 or less) and "clock" (HH:mm:ss) to epoch milliseconds in this machine's zone. */
	static long stamp(Map<String, Object> m) {
		java.time.LocalDate d = java.time.LocalDate.now().plusDays(((Number) m.get("day")).longValue());
		java.time.LocalTime t = java.time.LocalTime.parse(String.valueOf(m.get("clock")));
		return d.atTime(t).atZone(java.time.ZoneId.systemDefault()).toInstant().toEpochMilli();
	}

	/** Every order; seeded ones get "createtime" from "day" and "clock" the first time. */
	List<Map<String, Object>> orders() {
		List<Map<String, Object>> orders = list("orders");
		for (Map<String, Object> o : orders) {
			if (!o.containsKey("createtime") && o.containsKey("day")) {
				o.put("createtime", stamp(o));
			}
		}
		return orders;
	}

	/** An order's state: "orderstate", or "orderstatus" for the kinds that name it so; 0 when missing. */
	static long state(Map<String, Object> order) {
		Object v = order.containsKey("orderstate") ? order.get("orderstate") : order.get("orderstatus");
		return v instanceof Number ? ((Number) v).longValue() : 0;
	}

	/** The day of an epoch-millisecond time, yyyy-MM-dd in this machine's zone. */
	static String day(long millis) {
		return java.time.Instant.ofEpochMilli(millis).atZone(java.time.ZoneId.systemDefault()).toLocalDate().toString();
	}

	/** The page of rows that the request's zero-based "pageNo" and "pageSize" (default 10) name. */
	static List<Map<String, Object>> page(List<Map<String, Object>> rows, Map<String, Object> req) {
		int no;
		int size;
		try {
			no = Integer.parseInt(Route.text(req, "pageNo"));
			size = Integer.parseInt(Route.text(req, "pageSize"));
		} catch (NumberFormatException e) {
			no = 0;
			size = 10;
		}
		int from = Math.max(0, no) * Math.max(1, size);
		return from >= rows.size() ? new ArrayList<>() : new ArrayList<>(rows.subList(from, Math.min(rows.size(), from + Math.max(1, size))));
	}

	/** A shop's takeaway orders waiting for it: paid (1), accepted (2) or on the way (3). */
	List<Map<String, Object>> pendingOrders(String shopId) {
		List<Map<String, Object>> found = new ArrayList<>();
		for (Map<String, Object> o : orders()) {
			long st = state(o);
			if (shopId.equals(String.valueOf(o.get("shopsid"))) && "1".equals(String.valueOf(o.get("orderType")))
					&& st >= 1 && st <= 3) {
				found.add(o);
			}
		}
		return found;
	}

	/** The home's pending count. */
	int pendingCount(String shopId) {
		return pendingOrders(shopId).size();
	}

	/** A shop's comments, newest first; seeded ones get "commenttime" from "day" and "clock". */
	List<Map<String, Object>> comments(String shopId) {
		List<Map<String, Object>> found = new ArrayList<>();
		for (Map<String, Object> c : list("comments")) {
			if (!c.containsKey("commenttime") && c.containsKey("day")) {
				c.put("commenttime", stamp(c));
			}
			if (shopId.equals(String.valueOf(c.get("shopsid")))) {
				found.add(c);
			}
		}
		found.sort((a, b) -> Long.compare((Long) b.get("commenttime"), (Long) a.get("commenttime")));
		return found;
	}

	/** The wall-clock time in ms, read through java.time so a test's fake system clock does not touch it. */
	static long now() {
		return java.time.Instant.now().toEpochMilli();
	}

	/** The shop's money ("balance", yuan). */
	static java.math.BigDecimal balance(Map<String, Object> shop) {
		Object b = shop.get("balance");
		return b == null ? java.math.BigDecimal.ZERO : new java.math.BigDecimal(String.valueOf(b));
	}

	/** The shop's records in "accountRecords" (income, withdrawals, payments, top-ups). */
	List<Map<String, Object>> accountRecords(String shopId) {
		List<Map<String, Object>> mine = new ArrayList<>();
		for (Map<String, Object> r : list("accountRecords")) {
			if (shopId.equals(String.valueOf(r.get("shopsid")))) {
				mine.add(r);
			}
		}
		return mine;
	}

	/** Adds a record of now to "accountRecords". */
	void addAccountRecord(String shopId, String type, java.math.BigDecimal money, String remark) {
		Map<String, Object> r = new java.util.LinkedHashMap<>();
		r.put("shopsid", shopId);
		r.put("type", type);
		r.put("money", money.doubleValue());
		r.put("remark", remark);
		r.put("createtime", now());
		list("accountRecords").add(r);
	}

	/** The bank card bound to the shop ("bankCards"), or null. */
	Map<String, Object> bankCard(String shopId) {
		for (Map<String, Object> c : list("bankCards")) {
			if (shopId.equals(String.valueOf(c.get("shopsid")))) {
				return c;
			}
		}
		return null;
	}

	/** Opens an unpaid wallet top-up in "accountCharges" and returns its trade id. */
	String addCharge(String shopId, java.math.BigDecimal money, String payType) {
		List<Map<String, Object>> charges = list("accountCharges");
		String tradeId = "CZ" + shopId + String.format("%04d", charges.size() + 1);
		Map<String, Object> c = new java.util.LinkedHashMap<>();
		c.put("tradeid", tradeId);
		c.put("shopsid", shopId);
		c.put("account", money.doubleValue());
		c.put("payType", payType);
		c.put("paid", false);
		charges.add(c);
		return tradeId;
	}

	/** A shop's score: its comments' average, to one decimal (0 without comments). */
	double score(String shopId) {
		List<Map<String, Object>> comments = comments(shopId);
		double sum = 0;
		for (Map<String, Object> c : comments) {
			sum += ((Number) c.get("shopscore")).doubleValue();
		}
		return comments.isEmpty() ? 0.0 : Math.round(sum * 10 / comments.size()) / 10.0;
	}
}
