package com.galdemex.droidfu.imageloader;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.LruCache;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Two levels: decoded bitmaps in memory (least recently used go first, an eighth of the heap at
 * most) and the downloaded files in the app's cache directory.
 */
public class ImageCache {

	private LruCache<String, Bitmap> memoryCache;

	private File cacheDir;

	ImageCache(Context context) {
		// maxMemory() and sizeOf are both in bytes, so a 64 MB heap allows about 8 MB of decoded
		// bitmaps.
		memoryCache = new LruCache<String, Bitmap>((int) (Runtime.getRuntime().maxMemory() / 8)) {
			@Override
			protected int sizeOf(String key, Bitmap value) {
				// Bytes per row times rows is the pixel memory of the bitmap.
				return value.getRowBytes() * value.getHeight();
			}
		};
		cacheDir = new File(context.getCacheDir(), "imagecache");
		cacheDir.mkdirs();
	}

	/**
	 * The image of url, null on a miss. With useMemoryCache the memory is asked first and an
	 * image read from the file is kept there; without it the file is decoded anew and the memory
	 * is left as it is (for a big picture).
	 */
	public Bitmap getBitmap(String url, boolean useMemoryCache) {
		Bitmap bitmap;
		if (useMemoryCache) {
			bitmap = memoryCache.get(url);
			if (bitmap != null) {
				return bitmap;
			}
		}
		File file = getImageFile(url);
		if (!file.exists()) {
			return null;
		}
		bitmap = BitmapFactory.decodeFile(file.getAbsolutePath());
		if (bitmap != null && useMemoryCache) {
			memoryCache.put(url, bitmap);
		}
		return bitmap;
	}

	Bitmap getMemoryBitmap(String url) {
		return memoryCache.get(url);
	}

	/**
	 * Keeps the decoded image in memory and the downloaded bytes as a file.
	 */
	void put(String url, byte[] imageData, Bitmap bitmap) throws IOException {
		memoryCache.put(url, bitmap);
		FileOutputStream out = new FileOutputStream(getImageFile(url));
		try {
			out.write(imageData);
		} finally {
			out.close();
		}
	}

	private File getImageFile(String url) {
		// Named by url.hashCode() in hex, at most eight digits; negative hashes are printed as
		// unsigned.
		return new File(cacheDir, Integer.toHexString(url.hashCode()));
	}
}
