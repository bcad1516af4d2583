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

	List<String> log() {
		synchronized (log) {
			return new ArrayList<>(log);
		}
	}

	/** A top-level list of the seed data by name, made empty when the seed has none. */
	@SuppressWarnings("unchecked")
	synchronized List<Map<String, Object>> seedList(String key) {
		return (List<Map<String, Object>>) data.computeIfAbsent(key, k -> new ArrayList<Map<String, Object>>());
	}

	/** The shop's money ("balance", yuan). */
	static java.math.BigDecimal balance(Map<String, Object> shop) {
		Object b = shop.get("balance");
		return b == null ? java.math.BigDecimal.ZERO : new java.math.BigDecimal(String.valueOf(b));
	}

	/** The shop's records in "accountRecords" (income, withdrawals, payments, top-ups). */
	List<Map<String, Object>> accountRecords(String shopId) {
		List<Map<String, Object>> mine = new ArrayList<>();
		for (Map<String, Object> r : seedList("accountRecords")) {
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
		r.put("createtime", System.currentTimeMillis());
		seedList("accountRecords").add(r);
	}

	/** The bank card bound to the shop ("bankCards"), or null. */
	Map<String, Object> bankCard(String shopId) {
		for (Map<String, Object> c : seedList("bankCards")) {
			if (shopId.equals(String.valueOf(c.get("shopsid")))) {
				return c;
			}
		}
		return null;
	}

	/** Opens an unpaid wallet top-up in "accountCharges" and returns its trade id. */
	String addCharge(String shopId, java.math.BigDecimal money, String payType) {
		List<Map<String, Object>> charges = seedList("accountCharges");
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
}
