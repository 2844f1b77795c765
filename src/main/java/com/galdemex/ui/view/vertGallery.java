package com.galdemex.ui.view;

import android.content.Context;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.Adapter;
import android.widget.FrameLayout;

/**
 * A vertical fling gallery: shows one adapter view at a time; a swipe up slides in the next one, a
 * swipe down the previous one. After each change the handler gets message 0 with the new position
 * (an Integer) in obj.
 */
public class vertGallery extends FrameLayout {

	private static final int ANIMATION_DURATION = 250;

	private Adapter adapter;
	private Handler handler;
	private int paddingWidth;
	private boolean isGalleryCircular;
	private int currentPosition;
	private View currentView;
	private float downY;
	private final int swipeSlop;

	public vertGallery(Context context) {
		super(context);
		// Paging slop is the larger slop meant for page swipes, so a short drag on a child stays a
		// tap.
		swipeSlop = ViewConfiguration.get(context).getScaledPagingTouchSlop();
	}

	/** Gap, in pixels, between two views while one slides past the other. */
	public void setPaddingWidth(int paddingWidth) {
		this.paddingWidth = paddingWidth;
	}

	/** Whether a swipe past the last view shows the first one again, and the other way round. */
	public void setIsGalleryCircular(boolean isGalleryCircular) {
		this.isGalleryCircular = isGalleryCircular;
	}

	public void setHandler(Handler handler) {
		this.handler = handler;
	}

	/** Shows the adapter from its first view. */
	public void setAdapter(Adapter adapter) {
		this.adapter = adapter;
		currentPosition = 0;
		removeAllViews();
		currentView = null;
		// An empty adapter leaves no child and currentView null.
		if (adapter.getCount() > 0) {
			currentView = adapter.getView(currentPosition, null, this);
			addView(currentView);
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// A vertical drag is taken from the children, so a swipe that starts on a clickable item
		// still turns the page.
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			downY = ev.getY();
			break;
		case MotionEvent.ACTION_MOVE:
			// Once the drag passes the slop, the children get ACTION_CANCEL and later events go to
			// onTouchEvent.
			return Math.abs(ev.getY() - downY) > swipeSlop;
		}
		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		return onGalleryTouchEvent(ev);
	}

	/**
	 * Handles a touch for the gallery; the activity also sends it the touches no view took.
	 */
	public boolean onGalleryTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			downY = ev.getY();
			break;
		case MotionEvent.ACTION_UP:
			float deltaY = ev.getY() - downY;
			// The finger moved up by more than the slop, so the next view is shown.
			if (deltaY < -swipeSlop) {
				moveTo(currentPosition + 1, 1);
			} else if (deltaY > swipeSlop) {
				moveTo(currentPosition - 1, -1);
			}
			break;
		}
		// This always returns true, so the ACTION_UP that ends the gesture also reaches here.
		return true;
	}

	/**
	 * Slides the view at position in from below (direction 1) or above (-1). Outside the adapter a
	 * circular gallery wraps round and a non-circular one stays where it is.
	 */
	private void moveTo(int position, int direction) {
		int count = adapter.getCount();
		if (position < 0 || position >= count) {
			// Count 0 returns even when the gallery is circular, since the modulo below would
			// divide by zero.
			if (!isGalleryCircular || count == 0) {
				return;
			}
			// This wraps one step past either end: -1 becomes count - 1, and count becomes 0.
			position = (position + count) % count;
		}
		View oldView = currentView;
		currentPosition = position;
		// convertView is null, so the adapter builds a fresh view on every move.
		currentView = adapter.getView(currentPosition, null, this);
		addView(currentView);

		// For example, a height of 800 and padding of 20 give 820. With direction 1, the old view
		// leaves to -820 and the new one rises from +820.
		int distance = direction * (getHeight() + paddingWidth);
		Animation out = new TranslateAnimation(0, 0, 0, -distance);
		out.setDuration(ANIMATION_DURATION);
		oldView.startAnimation(out);
		// A child removed while it animates is still drawn until its animation ends.
		removeView(oldView);
		Animation in = new TranslateAnimation(0, 0, distance, 0);
		in.setDuration(ANIMATION_DURATION);
		currentView.startAnimation(in);

		// The handler must be set before the first swipe.
		handler.sendMessage(handler.obtainMessage(0, Integer.valueOf(currentPosition)));
	}
}
