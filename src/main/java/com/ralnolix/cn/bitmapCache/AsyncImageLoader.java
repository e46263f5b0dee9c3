/*
 * Sets a URL's picture into an ImageView: a cache hit is set at once, otherwise a new thread
 * downloads and decodes it and a main-looper handler sets it, since views belong to the main
 * thread.
 */
package com.ralnolix.cn.bitmapCache;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.util.LruCache;
import android.widget.ImageView;

import java.io.InputStream;
import java.net.URL;

/**
 * Loads pictures by URL on a worker thread into ImageViews, keeping them in a memory cache.
 */
public class AsyncImageLoader {
	private static AsyncImageLoader instance;
	/**
	 * The cache is capped at an eighth of the maximum heap, and sizeOf counts each bitmap's bytes,
	 * so a 256 MB heap holds 32 MB of pictures before the least recently used are dropped.
	 */
	private LruCache<String, Bitmap> cache = new LruCache<String, Bitmap>(
			(int) (Runtime.getRuntime().maxMemory() / 8)) {
		@Override
		protected int sizeOf(String key, Bitmap value) {
			return value.getByteCount();
		}
	};
	private Handler handler = new Handler(Looper.getMainLooper());

	public static synchronized AsyncImageLoader getInstance(Context context) {
		if (instance == null)
			instance = new AsyncImageLoader();
		return instance;
	}

	/** useCache: take the picture from, and keep it in, the memory cache. */
	public void displayBitmap(Context context, final ImageView imageView, final String url,
			final boolean useCache) {
		// With useCache false the cache is neither read nor written.
		Bitmap cached = useCache ? cache.get(url) : null;
		if (cached != null) {
			imageView.setImageBitmap(cached);
			return;
		}
		new Thread(() -> {
			try (InputStream in = new URL(url).openStream()) {
				Bitmap bitmap = BitmapFactory.decodeStream(in);
				if (useCache)
					cache.put(url, bitmap);
				handler.post(() -> imageView.setImageBitmap(bitmap));
			} catch (Exception e) {
				e.printStackTrace();
			}
		}).start();
	}
}
