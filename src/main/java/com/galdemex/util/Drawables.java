package com.galdemex.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;

public class Drawables {

	/**
	 * Longest side, in pixels, that imagesZoom aims for; the result is between half of it and it.
	 */
	private static final int ZOOM_MAX_SIDE = 300;

	/**
	 * A copy of the bitmap with its corners rounded by radius pixels.
	 */
	public static Bitmap getCornersBitmap(Bitmap bitmap, int radius) {
		// ARGB_8888 keeps an alpha channel, so the cut-off corners stay transparent.
		Bitmap output = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(),
				Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(output);
		Paint paint = new Paint();
		paint.setAntiAlias(true);
		Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
		// The rounded rectangle is drawn first as a mask. With SRC_IN, the bitmap then shows only
		// where the mask is opaque, so swapping these steps leaves the corners square.
		canvas.drawRoundRect(new RectF(rect), radius, radius, paint);
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		canvas.drawBitmap(bitmap, rect, rect, paint);
		return output;
	}

	/**
	 * Decodes the image file scaled down by a power of two, so a camera photo fits a preview
	 * without filling the memory. Null when the file is not an image.
	 */
	public static Bitmap imagesZoom(String filePath) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		// Only the size is read here: no pixels are decoded and no bitmap is returned.
		BitmapFactory.decodeFile(filePath, options);
		int sampleSize = 1;
		// Integer division. For example, a 4000x3000 photo gives 4000/8 = 500, which is still too
		// big, then 4000/16 = 250, so sampleSize is 16. If the file is not an image, outWidth and
		// outHeight are -1, the loop never runs, and the second decode returns null.
		while (Math.max(options.outWidth, options.outHeight) / sampleSize > ZOOM_MAX_SIDE) {
			sampleSize *= 2;
		}
		// Must be reset, otherwise the second decode also returns no pixels.
		options.inJustDecodeBounds = false;
		options.inSampleSize = sampleSize;
		return BitmapFactory.decodeFile(filePath, options);
	}
}
