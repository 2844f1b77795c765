package com.galdemex.droidfu.imageloader;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.widget.ImageView;

/**
 * Receives a loaded image on the main thread and shows it, if the view still waits for this URL.
 */
public class ImageLoaderHandler extends Handler {

	private ImageView imageView;
	private String imageUrl;
	Drawable errorDrawable;

	public ImageLoaderHandler(ImageView imageView, String imageUrl) {
		// The main looper makes handleMessage run on the UI thread, whichever thread builds the
		// handler.
		super(Looper.getMainLooper());
		this.imageView = imageView;
		this.imageUrl = imageUrl;
	}

	public ImageLoaderHandler(ImageView imageView, String imageUrl, Drawable errorDrawable) {
		this(imageView, imageUrl);
		this.errorDrawable = errorDrawable;
	}

	@Override
	public final void handleMessage(Message msg) {
		// Other message codes are ignored.
		if (msg.what == ImageLoader.HANDLER_MESSAGE_ID) {
			handleImageLoaded((Bitmap) msg.obj, msg);
		}
	}

	/**
	 * Override for custom handling. A failed load gives a null bitmap, and the error drawable (if
	 * any) is shown instead. msg is null when the image came straight from the memory cache.
	 *
	 * @return true if the view was updated, false if it now waits for another URL
	 */
	protected boolean handleImageLoaded(Bitmap bitmap, Message msg) {
		// In a list the view may have been reused for another row meanwhile.
		if (imageUrl.equals(imageView.getTag())) {
			if (bitmap != null) {
				imageView.setImageBitmap(bitmap);
			} else if (errorDrawable != null) {
				imageView.setImageDrawable(errorDrawable);
			}
			// Also true when a failed load had no error drawable and the view was left as it was.
			return true;
		}
		return false;
	}

	ImageView getImageView() {
		return imageView;
	}
}
