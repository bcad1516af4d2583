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
	static final String IMG_URL = "http://img.shop-service.example/";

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

	/** A top-level seeded list by name (empty if the seed has none). */
	@SuppressWarnings("unchecked")
	List<Map<String, Object>> list(String name) {
		return (List<Map<String, Object>>) data.computeIfAbsent(name, k -> new ArrayList<Map<String, Object>>());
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

	/** The wall-clock time in ms, read through java.time so a test's fake system clock does not touch it. */
	static long now() {
		return java.time.Instant.now().toEpochMilli();
	}
}
