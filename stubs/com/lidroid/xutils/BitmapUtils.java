// Small working replacement of xUtils 2's BitmapUtils: loads images over HttpURLConnection with a small memory cache.
package com.lidroid.xutils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.util.LruCache;
import android.widget.ImageView;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class BitmapUtils {
	private static final ExecutorService EXECUTOR = Executors.newFixedThreadPool(3, r -> {
		Thread t = new Thread(r, "xutils-bitmap");
		t.setDaemon(true);
		return t;
	});
	private final Handler handler = new Handler(Looper.getMainLooper());
	/**
	 * Holds at most 32 bitmaps, counted by entry, and nothing is written to disk, unlike xUtils,
	 * which sizes its memory cache in bytes and also keeps a disk cache.
	 */
	private final LruCache<String, Bitmap> cache = new LruCache<String, Bitmap>(32);
	private final List<Runnable> waiting = new ArrayList<Runnable>();
	private boolean paused;
	private int loadingImage;
	private int failedImage;

	public BitmapUtils(Context context) {
	}

	public void configDefaultLoadingImage(int resId) {
		loadingImage = resId;
	}

	public void configDefaultLoadFailedImage(int resId) {
		failedImage = resId;
	}

	public void display(final ImageView view, final String url) {
		// The tag names the url the view waits for, so a recycled row ignores older loads.
		view.setTag(url);
		if (url == null || url.trim().isEmpty()) {
			showFailed(view);
			return;
		}
		Bitmap cached = cache.get(url);
		if (cached != null) {
			view.setImageBitmap(cached);
			return;
		}
		if (loadingImage != 0) {
			view.setImageResource(loadingImage);
		}
		Runnable task = () -> {
			final Bitmap bitmap = fetch(url);
			handler.post(() -> {
				if (bitmap != null) {
					cache.put(url, bitmap);
				}
				if (url.equals(view.getTag())) {
					if (bitmap != null) {
						view.setImageBitmap(bitmap);
					} else {
						showFailed(view);
					}
				}
			});
		};
		synchronized (waiting) {
			if (paused) {
				waiting.add(task);
			} else {
				EXECUTOR.execute(task);
			}
		}
	}

	public void pauseTasks() {
		synchronized (waiting) {
			paused = true;
		}
	}

	public void resumeTasks() {
		synchronized (waiting) {
			paused = false;
			for (Runnable task : waiting) {
				EXECUTOR.execute(task);
			}
			waiting.clear();
		}
	}

	private void showFailed(ImageView view) {
		if (failedImage != 0) {
			view.setImageResource(failedImage);
		}
	}

	private static Bitmap fetch(String url) {
		HttpURLConnection conn = null;
		try {
			conn = HttpUtils.open(url);
			int code = conn.getResponseCode();
			if (code < 200 || code >= 300) {
				return null;
			}
			try (InputStream in = conn.getInputStream()) {
				return BitmapFactory.decodeStream(in);
			}
		} catch (IOException | RuntimeException e) {
			return null;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}
}
