// Part of the stand-in for the app's back-end server (not the real one): one call handler.
package stubserver;

import java.util.LinkedHashMap;
import java.util.Map;

@FunctionalInterface
public interface Route {
	/** Takes the parsed request body and returns the reply object. */
	Map<String, Object> handle(Map<String, Object> request);

	/** Reply {"flag":"true","result":...}. */
	static Map<String, Object> ok(String result) {
		Map<String, Object> m = new LinkedHashMap<>();
		m.put("flag", "true");
		m.put("result", result);
		return m;
	}

	/** Reply {"flag":"false","result":...}. */
	static Map<String, Object> fail(String result) {
		Map<String, Object> m = new LinkedHashMap<>();
		m.put("flag", "false");
		m.put("result", result);
		return m;
	}

	/** A request field as trimmed text; missing or null gives "". */
	static String text(Map<String, Object> req, String key) {
		Object v = req.get(key);
		return v == null ? "" : v.toString().trim();
	}
}
