/*
 * Stores bitmaps on disk for Volley's ImageLoader through a DiskLruCache of at most 10 MB, with
 * one compressed image per key. getInstance builds a single shared instance, and its constructor
 * opens the cache in the directory that Utilities.getDiskCacheDir returns. If opening throws,
 * diskCache stays null: put and clearCache then do nothing, and lookups report a miss. putBitmap
 * and put compress the image through writeBitmapToFile and then commit the entry. getBitmap and
 * containsKey read snapshots and close them in finally.
 */
package com.bellalor.volume.cache;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import com.android.volley.toolbox.ImageLoader;
import com.bellalor.volume.constants.Constants;
import com.bellalor.wil.Utilities;
import com.jakewharton.disklrucache.DiskLruCache;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class DiskBasedBitmapCache implements ImageLoader.ImageCache {
	private static DiskBasedBitmapCache instance;
	private DiskLruCache diskCache;
	private static Bitmap.CompressFormat compressFormat = Bitmap.CompressFormat.JPEG;
	private static int compressQuality = 70;
	/**
	 * Passed to DiskLruCache.open, which discards a cache written under a different app version,
	 * so changing this value empties the cache on the next open.
	 */
	private static final int APP_VERSION = 1;
	/**
	 * Each key holds one value, which is why reads and writes both use stream index 0.
	 */
	private static final int VALUE_COUNT = 1;
	private static final String TAG = "DiskLruImageCache";
	private static final int DISK_CACHE_SIZE = 1024 * 1024 * 10; // 10MB

	
	public static DiskBasedBitmapCache getInstance(Context context) {
		if (instance == null) {
			instance = new DiskBasedBitmapCache(context);
		}

		return instance;
	}

	public static boolean isInitialized() {
		return instance != null;
	}

	private DiskBasedBitmapCache(Context context) {
		this(context, compressFormat, compressQuality);
	}

	private DiskBasedBitmapCache(Context context, Bitmap.CompressFormat type,
			int quality) {
		try {
			final File diskCacheDir = Utilities.getDiskCacheDir(context);
			diskCache = DiskLruCache.open(diskCacheDir, APP_VERSION,
					VALUE_COUNT, DISK_CACHE_SIZE);
			compressFormat = type;
			compressQuality = quality;
		} catch (final IOException e) {
			Log.e(TAG, "Failed to initialize " + TAG, e);
		}
	}

	/**
	 * Returns what Bitmap.compress reports. The stream is closed in finally before put commits, so
	 * the buffered bytes reach the entry file first.
	 */
	private boolean writeBitmapToFile(Bitmap bitmap, DiskLruCache.Editor editor)
			throws IOException {
		OutputStream out = null;
		try {
			out = new BufferedOutputStream(editor.newOutputStream(0),
					Constants.IO_BUFFER_SIZE);
			return bitmap.compress(compressFormat, compressQuality, out);
		} finally {
			if (out != null) {
				out.close();
			}
		}
	}


	public void put(String key, Bitmap data) {
		if (null != diskCache) {
			DiskLruCache.Editor editor = null;
			try {
				// edit returns null while another edit of the same key is in progress, and the
				// write is then skipped.
				editor = diskCache.edit(key);
				if (editor == null) {
					return;
				}
				if (writeBitmapToFile(data, editor)) {
					editor.commit();
				} else {
					// A failed compression is aborted rather than committed, so any earlier value
					// for the key stays readable.
					editor.abort();
					Log.e(TAG, "ERROR on: image put on disk cache " + key);
				}
			} catch (IOException e) {
				Log.e(TAG, "ERROR on: image put on disk cache " + key, e);
				// Errors from abort itself are swallowed; the IOException that led here has
				// already been logged.
				try {
					if (editor != null) {
						editor.abort();
					}
				} catch (IOException ignored) {
				} catch (IllegalStateException ignored) {
				}

			}
		}

	}

	@Override
	public Bitmap getBitmap(String key) {
		Bitmap bitmap = null;
		if (diskCache == null) {
			return bitmap;
		}
		DiskLruCache.Snapshot snapshot = null;
		try {
			// A null snapshot means the key has no readable entry.
			snapshot = diskCache.get(key);
			if (snapshot == null) {
				return null;
			}
			final InputStream in = snapshot.getInputStream(0);
			if (in != null) {
				final BufferedInputStream buffIn = new BufferedInputStream(in,
						Constants.IO_BUFFER_SIZE);
				// decodeStream returns null for bytes it cannot decode, so a corrupt entry reads
				// as a miss.
				bitmap = BitmapFactory.decodeStream(buffIn);
			}
		} catch (IOException e) {
			Log.e(TAG, "ERROR getBitmap", e);
		} finally {
			if (snapshot != null) {
				snapshot.close();
			}
		}

		return bitmap;
	}

	public boolean containsKey(String key) {
		boolean contained = false;
		if (diskCache != null) {
			DiskLruCache.Snapshot snapshot = null;
			try {
				// The snapshot is opened only to test presence, and finally closes it without
				// reading it.
				snapshot = diskCache.get(key);
				contained = snapshot != null;
			} catch (IOException e) {
				Log.e(TAG, "", e);

			} finally {
				if (snapshot != null) {
					snapshot.close();
				}
			}
		}
		return contained;

	}

	public void clearCache() {
		if (diskCache != null) {
			try {
				// delete() closes the cache, so an empty one is opened in the same folder. Until that
				// succeeds diskCache is null, as after a failed start.
				final DiskLruCache deleted = diskCache;
				diskCache = null;
				deleted.delete();
				diskCache = DiskLruCache.open(deleted.getDirectory(), APP_VERSION, VALUE_COUNT, DISK_CACHE_SIZE);
			} catch (IOException e) {
				Log.e(TAG, "", e);
			}
		}
	}

	// Implements volley interface
	@Override
	public void putBitmap(String url, Bitmap bitmap) {
		// Volley's write path, which stores the bitmap under the key Volley passes.
		put(url, bitmap);
	}
}
