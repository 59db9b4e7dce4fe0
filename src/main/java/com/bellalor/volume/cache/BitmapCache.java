package com.bellalor.volume.cache;

import android.app.ActivityManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.util.LruCache;

import com.android.volley.toolbox.ImageLoader;

/**
 * Shared in-memory image cache for Volley's ImageLoader, sized to an eighth of the app's memory
 * class and measured in bytes.
 */
public class BitmapCache extends LruCache<String, Bitmap> implements ImageLoader.ImageCache {

	private static BitmapCache _instance = null;

	/**
	 * The first call sizes the cache; later calls return it and ignore the context they pass.
	 */
	public static BitmapCache getInstance(Context context) {
		if (_instance == null) {
			ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
			_instance = new BitmapCache(activityManager.getMemoryClass() * 1024 * 1024 / 8);
		}
		return _instance;
	}

	private BitmapCache(int maxBytes) {
		super(maxBytes);
	}

	@Override
	protected int sizeOf(String key, Bitmap bitmap) {
		return bitmap.getRowBytes() * bitmap.getHeight();
	}

	@Override
	public Bitmap getBitmap(String url) {
		return get(url);
	}

	@Override
	public void putBitmap(String url, Bitmap bitmap) {
		put(url, bitmap);
	}
}
