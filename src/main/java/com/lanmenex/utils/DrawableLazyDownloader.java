package com.lanmenex.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.util.LruCache;
import android.widget.ImageView;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Loads images from URLs into list rows. The view shows the placeholder at once; the image is
 * downloaded on a background thread and set on the UI thread. Images are kept in a small memory
 * cache by URL.
 */
public class DrawableLazyDownloader {
	/**
	 * Applies to connect and to read, so one stalled download can hold a pool thread for about 30
	 * s.
	 */
	private static final int TIMEOUT = 15000;

	/**
	 * At most two downloads run at once; further requests queue.
	 */
	private final ExecutorService executor = Executors.newFixedThreadPool(2);
	private final Handler handler = new Handler(Looper.getMainLooper());
	/**
	 * The default sizeOf counts each entry as 1, so this holds 64 bitmaps of any size.
	 */
	private final LruCache<String, Bitmap> cache = new LruCache<String, Bitmap>(64);

	/**
	 * The last URL asked for each view, read and written on the UI thread only. A recycled row
	 * drops the late answer for its old URL.
	 */
	private final Map<ImageView, String> wanted = new WeakHashMap<ImageView, String>();

	/**
	 * Call on the UI thread. A failed download leaves the placeholder.
	 */
	public void loadDrawable(final String url, final ImageView view, Drawable placeholder) {
		// Recorded before the cache check, so a cache hit also overrides a download still pending
		// for this view.
		wanted.put(view, url);
		Bitmap cached = cache.get(url);
		if (cached != null) {
			view.setImageBitmap(cached);
			return;
		}
		// A recycled row would otherwise keep showing its previous image until the new one
		// arrives.
		view.setImageDrawable(placeholder);
		executor.execute(new Runnable() {
			@Override
			public void run() {
				final Bitmap bitmap = download(url);
				if (bitmap == null) {
					return;
				}
				// LruCache methods are synchronized, so this put on a pool thread can overlap gets
				// on the UI thread.
				cache.put(url, bitmap);
				handler.post(new Runnable() {
					@Override
					public void run() {
						// This runs on the main looper, so wanted is still touched only on the UI
						// thread.
						if (url.equals(wanted.get(view))) {
							view.setImageBitmap(bitmap);
						}
					}
				});
			}
		});
	}

	/**
	 * The decoded image, or null on any failure.
	 */
	private static Bitmap download(String url) {
		HttpURLConnection connection = null;
		try {
			connection = (HttpURLConnection) new URL(url).openConnection();
			connection.setConnectTimeout(TIMEOUT);
			connection.setReadTimeout(TIMEOUT);
			// Any status outside 200–299, such as 304 or 404, gives null without reading the body.
			if (connection.getResponseCode() / 100 != 2) {
				return null;
			}
			InputStream in = connection.getInputStream();
			try {
				// decodeStream returns null for data that isn't an image, which the caller treats
				// as a failure.
				return BitmapFactory.decodeStream(in);
			} finally {
				in.close();
			}
		} catch (Exception e) {
			Logger.e("DrawableLazyDownloader", "download", e);
			return null;
		} finally {
			if (connection != null) {
				// Runs on every path, including the early return for a bad status.
				connection.disconnect();
			}
		}
	}
}
