// Part of the stand-in for the app's back-end server (not the real one): the picture upload of the cloud storage stand-in.
package stubserver;

import java.util.Base64;
import java.util.Map;

final class UploadController {
	private UploadController() {
	}

	static void register(Map<String, Route> routes, Store store) {
		routes.put("qiniu/upload", req -> upload(store, req));
	}

	/** {"token","key","data": base64 bytes}: keeps the bytes under the key, served at IMG_URL + key. */
	private static Map<String, Object> upload(Store store, Map<String, Object> req) {
		String key = Route.text(req, "key");
		if (!store.uploadTokenValid(Route.text(req, "token"))) {
			return Route.fail("bad token");
		}
		byte[] bytes;
		try {
			bytes = Base64.getDecoder().decode(Route.text(req, "data"));
		} catch (IllegalArgumentException e) {
			return Route.fail("bad data");
		}
		if (key.isEmpty() || key.contains("/") || bytes.length == 0) {
			return Route.fail("bad key or data");
		}
		store.putUpload(key, bytes);
		Map<String, Object> r = Route.ok("");
		r.put("key", key);
		return r;
	}
}
