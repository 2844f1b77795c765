package com.galdemex.droidfu.imageloader;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Shader;
import android.os.Message;
import android.widget.ImageView;

/**
 * Shows the image with a fading mirror image below it, for the cover flow.
 */
public class ReflectingImageLoaderHandler extends ImageLoaderHandler {

	/** Height of the reflection, as a part of the image's height. */
	private static final float REFLECTION_RATIO = 0.2f;
	/** Pixels between the image and its reflection. */
	private static final int REFLECTION_GAP = 4;

	public ReflectingImageLoaderHandler(ImageView imageView, String imageUrl) {
		super(imageView, imageUrl);
	}

	@Override
	protected boolean handleImageLoaded(Bitmap bitmap, Message msg) {
		if (bitmap != null) {
			// Only the shown bitmap is reflected; the image cache keeps the original.
			bitmap = createReflectedImage(bitmap);
		}
		return super.handleImageLoaded(bitmap, msg);
	}

	private static Bitmap createReflectedImage(Bitmap original) {
		int width = original.getWidth();
		int height = original.getHeight();
		// At least 1 px: a 100 px image gives 20, and a 3 px one gives 1 instead of 0.
		int reflectionHeight = Math.max(1, (int) (height * REFLECTION_RATIO));

		Matrix matrix = new Matrix();
		// A vertical flip, so the bottom rows of the image end up at the top of the reflection.
		matrix.preScale(1, -1);
		Bitmap reflection = Bitmap.createBitmap(original, 0, height - reflectionHeight, width,
				reflectionHeight, matrix, false);

		// For a 100 px image this is 100 + 4 + 20 = 124 px.
		Bitmap result = Bitmap.createBitmap(width, height + REFLECTION_GAP + reflectionHeight,
				Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(result);
		canvas.drawBitmap(original, 0, 0, null);
		canvas.drawBitmap(reflection, 0, height + REFLECTION_GAP, null);

		// Fade the reflection out towards the bottom.
		Paint paint = new Paint();
		paint.setShader(new LinearGradient(0, height + REFLECTION_GAP, 0, result.getHeight(),
				0x70ffffff, 0x00ffffff, Shader.TileMode.CLAMP));
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
		canvas.drawRect(0, height + REFLECTION_GAP, width, result.getHeight(), paint);
		return result;
	}
}
