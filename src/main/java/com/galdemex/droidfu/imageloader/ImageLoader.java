package com.galdemex.droidfu.imageloader;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.Message;
import android.util.Log;
import android.widget.ImageView;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Loads images from their URLs on a fixed thread pool, through an {@link ImageCache}, and hands
 * each result to an {@link ImageLoaderHandler} on the main thread. The URL being loaded into an
 * ImageView is kept as the view's tag.
 */
public class ImageLoader implements Runnable {

	static final int HANDLER_MESSAGE_ID = 0;

	private static final String LOG_TAG = "ImageLoader";
	private static final int DEFAULT_NUM_RETRIES = 1;

	/**
	 * Both stay null until initialize runs, and every start call uses them without a check.
	 */
	private static ExecutorService executor;
	private static ImageCache imageCache;
	private static int numRetries = DEFAULT_NUM_RETRIES;

	/**
	 * Same as initialize(context, numThreads, 1).
	 */
	public static synchronized void initialize(Context context, int numThreads) {
		initialize(context, numThreads, DEFAULT_NUM_RETRIES);
	}

	/**
	 * Must run before any start call. The pool and cache are made once; a later call only changes
	 * numRetries, how often a failed download is tried again.
	 */
	public static synchronized void initialize(Context context, int numThreads, int numRetries) {
		if (executor == null) {
			executor = Executors.newFixedThreadPool(numThreads);
		}
		if (imageCache == null) {
			imageCache = new ImageCache(context);
		}
		ImageLoader.numRetries = numRetries;
	}

	public static ImageCache getImageCache() {
		return imageCache;
	}

	public static void start(String imageUrl, ImageView imageView) {
		start(imageUrl, imageView, new ImageLoaderHandler(imageView, imageUrl), null, null);
	}

	/**
	 * Shows dummyDrawable while loading and errorDrawable if the load fails.
	 */
	public static void start(String imageUrl, ImageView imageView, Drawable dummyDrawable,
			Drawable errorDrawable) {
		start(imageUrl, imageView, new ImageLoaderHandler(imageView, imageUrl, errorDrawable),
				dummyDrawable, errorDrawable);
	}

	public static void start(String imageUrl, ImageLoaderHandler handler) {
		start(imageUrl, handler.getImageView(), handler, null, null);
	}

	/**
	 * Shows dummyDrawable while loading; errorDrawable is shown on failure unless the handler has
	 * its own.
	 */
	public static void start(String imageUrl, ImageLoaderHandler handler, Drawable dummyDrawable,
			Drawable errorDrawable) {
		start(imageUrl, handler.getImageView(), handler, dummyDrawable, errorDrawable);
	}

	private static void start(String imageUrl, ImageView imageView, ImageLoaderHandler handler,
			Drawable dummyDrawable, Drawable errorDrawable) {
		// The handler's own error drawable wins over this argument.
		if (handler.errorDrawable == null) {
			handler.errorDrawable = errorDrawable;
		}
		if (imageUrl == null) {
			// A reused list view must not show the image of its old row.
			imageView.setTag(null);
			imageView.setImageDrawable(dummyDrawable);
			return;
		}
		// A failed load leaves the tag set, so a second start with the same URL on that view
		// returns here and does not retry.
		if (imageUrl.equals(imageView.getTag())) {
			// already loading or loaded into this view
			return;
		}
		// A null dummy clears the view while loading.
		imageView.setImageDrawable(dummyDrawable);
		imageView.setTag(imageUrl);

		Bitmap bitmap = imageCache.getMemoryBitmap(imageUrl);
		if (bitmap != null) {
			// A memory hit is shown right away on the calling thread, with no message.
			handler.handleImageLoaded(bitmap, null);
		} else {
			executor.execute(new ImageLoader(imageUrl, handler));
		}
	}

	private String imageUrl;

	private ImageLoaderHandler handler;

	private ImageLoader(String imageUrl, ImageLoaderHandler handler) {
		this.imageUrl = imageUrl;
		this.handler = handler;
	}

	/**
	 * On a worker thread: the cache first, then the network. A failure is sent as a null bitmap.
	 */
	public void run() {
		// A file hit also puts the decoded image into memory.
		Bitmap bitmap = imageCache.getBitmap(imageUrl, true);
		if (bitmap == null) {
			bitmap = downloadImage();
		}
		// Sent for a null bitmap too, so the handler can show its error drawable.
		Message message = handler.obtainMessage(HANDLER_MESSAGE_ID, bitmap);
		handler.sendMessage(message);
	}

	private Bitmap downloadImage() {
		// numRetries 1 gives attempts 0 and 1, so two downloads at most.
		for (int attempt = 0; attempt <= numRetries; attempt++) {
			try {
				byte[] imageData = retrieveImageData();
				Bitmap bitmap = BitmapFactory.decodeByteArray(imageData, 0, imageData.length);
				if (bitmap == null) {
					// not an image; trying again gives the same
					Log.w(LOG_TAG, "not an image: " + imageUrl);
					return null;
				}
				// A failed file write is an IOException as well, so it counts as a failed attempt
				// and the image is downloaded again.
				imageCache.put(imageUrl, imageData, bitmap);
				return bitmap;
			} catch (IOException e) {
				Log.w(LOG_TAG, "download of " + imageUrl + " failed (attempt " + (attempt + 1) + ")", e);
			}
		}
		return null;
	}

	private byte[] retrieveImageData() throws IOException {
		HttpURLConnection connection = (HttpURLConnection) new URL(imageUrl).openConnection();
		try {
			// An HTTP error status makes getInputStream throw, which counts as a failed attempt.
			InputStream in = connection.getInputStream();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[8192];
			int read;
			while ((read = in.read(buffer)) != -1) {
				out.write(buffer, 0, read);
			}
			in.close();
			return out.toByteArray();
		} finally {
			connection.disconnect();
		}
	}
}
