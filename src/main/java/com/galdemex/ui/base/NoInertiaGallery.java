package com.galdemex.ui.base;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.Gallery;

/**
 * A Gallery whose fling moves exactly one item, in the fling's direction, instead of coasting on
 * over several.
 */
@SuppressWarnings("deprecation")
public class NoInertiaGallery extends Gallery {

	public NoInertiaGallery(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Only the sign of velocityX counts. A velocity of zero counts as a fling to the left and
	 * shows the next item.
	 */
	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
		// A fling to the right shows the previous item, as the left key does.
		onKeyDown(velocityX > 0 ? KeyEvent.KEYCODE_DPAD_LEFT : KeyEvent.KEYCODE_DPAD_RIGHT, null);
		// Returning true marks the fling as consumed, so Gallery's own coasting never starts.
		return true;
	}
}
