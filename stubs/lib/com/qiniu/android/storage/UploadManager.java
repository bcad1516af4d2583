// Stand-in for the Qiniu cloud storage SDK (not the real one): posts the file's bytes with the key and token to the server stand-in, which serves them at IMG_URL + key.
package com.qiniu.android.storage;

import android.os.Handler;
import android.os.Looper;
import android.util.Base64;

import com.qiniu.android.http.ResponseInfo;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONObject;

/**
 * Each put reads the whole file into memory on a new thread and sends it in one JSON request. The
 * options argument is ignored here, unlike in the Qiniu SDK, where it carries parameters, a MIME
 * type, progress and cancellation.
 */
public final class UploadManager {
	static final String UPLOAD_URL = "https://upload.shop-service.example/qiniu/upload";

	private final Handler main = new Handler(Looper.getMainLooper());

	/** Uploads off the main thread; the handler gets status 200 when the server kept the bytes. */
	public void put(final File file, final String key, final String token, final UpCompletionHandler handler,
			UploadOptions options) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				ResponseInfo info;
				JSONObject reply = null;
				try {
					JSONObject body = new JSONObject();
					body.put("key", key);
					body.put("token", token);
					body.put("data", Base64.encodeToString(read(file), Base64.NO_WRAP));
					HttpURLConnection c = (HttpURLConnection) new URL(UPLOAD_URL).openConnection();
					c.setRequestMethod("POST");
					c.setDoOutput(true);
					c.setRequestProperty("Content-Type", "application/json; charset=utf-8");
					OutputStream out = c.getOutputStream();
					out.write(body.toString().getBytes("UTF-8"));
					out.close();
					int status = c.getResponseCode();
					InputStream in = status < 400 ? c.getInputStream() : c.getErrorStream();
					reply = new JSONObject(new String(readAll(in), "UTF-8"));
					c.disconnect();
					boolean kept = status == 200 && "true".equals(reply.optString("flag"));
					info = kept ? new ResponseInfo(200, null) : new ResponseInfo(status == 200 ? 401 : status, reply.optString("result"));
				} catch (Exception e) {
					info = new ResponseInfo(-1, String.valueOf(e));
				}
				final ResponseInfo done = info;
				final JSONObject res = reply;
				main.post(new Runnable() {
					@Override
					public void run() {
						handler.complete(key, done, res);
					}
				});
			}
		}).start();
	}

	private static byte[] read(File file) throws Exception {
		InputStream in = new FileInputStream(file);
		try {
			return readAll(in);
		} finally {
			in.close();
		}
	}

	private static byte[] readAll(InputStream in) throws Exception {
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		byte[] buf = new byte[8192];
		int n;
		while ((n = in.read(buf)) > 0) {
			b.write(buf, 0, n);
		}
		return b.toByteArray();
	}
}
