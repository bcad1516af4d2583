// Stand-in for the BitmapFun sample's ImageFetcher (not the real one): loads a URL's image into an ImageView off the main thread.
package com.example.android.bitmapfun.util;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

public class ImageFetcher {

	private static final ExecutorService EXECUTOR = Executors.newFixedThreadPool(2, r -> {
		Thread t = new Thread(r, "ImageFetcher");
		t.setDaemon(true);
		return t;
	});

	private final Handler mainHandler = new Handler(Looper.getMainLooper());
	// The URL each view waits for, so a recycled row shows only its latest image.
	private final Map<ImageView, String> pending = new WeakHashMap<ImageView, String>();
	private int loadingImage;

	/**
	 * The context is ignored and nothing is cached, so each loadImage call downloads the image
	 * again at full size; the BitmapFun fetcher keeps memory and disk caches and scales images
	 * down.
	 */
	public ImageFetcher(Context context) {
	}

	public void setLoadingImage(int resId) {
		loadingImage = resId;
	}

	public void loadImage(final String url, final ImageView imageView) {
		if (url == null || imageView == null) {
			return;
		}
		if (loadingImage != 0) {
			imageView.setImageResource(loadingImage);
		}
		synchronized (pending) {
			pending.put(imageView, url);
		}
		EXECUTOR.execute(new Runnable() {
			@Override
			public void run() {
				final Bitmap bitmap = download(url);
				if (bitmap == null) {
					return;
				}
				mainHandler.post(new Runnable() {
					@Override
					public void run() {
						synchronized (pending) {
							if (!url.equals(pending.get(imageView))) {
								return;
							}
							pending.remove(imageView);
						}
						imageView.setImageBitmap(bitmap);
					}
				});
			}
		});
	}

	private static Bitmap download(String url) {
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(10000);
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return null;
			}
			InputStream in = conn.getInputStream();
			try {
				return BitmapFactory.decodeStream(in);
			} finally {
				in.close();
			}
		} catch (Exception e) {
			return null;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}
}
