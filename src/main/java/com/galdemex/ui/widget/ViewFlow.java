/*
 * Keeps a window of adapter views as children, laid left to right one view-width apart, and
 * scrolls between them. loadedViews mirrors the children in order, and firstLoadedIndex maps that
 * window to adapter positions. A drag moves the scroll directly. On release, snapToScreen starts a
 * Scroller animation that computeScroll steps. When the snap ends on another child, computeScroll
 * shifts currentAdapterIndex, refills the window with fillBuffer and requests a layout that
 * scrolls back to the current child. setSelection and the data-set observer rebuild the window
 * from scratch, and an attached indicator hears every scroll and switch.
 */
package com.galdemex.ui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.Scroller;

import com.galdemex.R;

import java.util.LinkedList;

/**
 * Shows the adapter's views one screen at a time, side by side, and snaps to the next or previous
 * one on a horizontal swipe. Only the current view and up to "sidebuffer" views on each side are
 * kept as children.
 */
public class ViewFlow extends AdapterView<Adapter> {

	/**
	 * In pixels per second, matching the 1000 ms unit passed to computeCurrentVelocity.
	 */
	private static final int SNAP_VELOCITY = 1000;
	private static final int INVALID_SCREEN = -1;
	private static final int TOUCH_STATE_REST = 0;
	private static final int TOUCH_STATE_SCROLLING = 1;

	/**
	 * Stays in the same order as the children, because makeView inserts at child index 0 or at the
	 * end, matching addFirst and addLast.
	 */
	private LinkedList<View> loadedViews = new LinkedList<View>();
	/** Adapter position of the first loaded view. */
	private int firstLoadedIndex;
	/**
	 * Index of the current adapter view, both in loadedViews and among the children.
	 */
	private int currentBufferIndex;
	private int currentAdapterIndex;
	private int sideBuffer;
	private Scroller scroller;
	private VelocityTracker velocityTracker;
	private int touchState = TOUCH_STATE_REST;
	private float lastMotionX;
	private int touchSlop;
	private int maximumVelocity;
	/**
	 * Child index the scroll rests on; fillBuffer resets it to currentBufferIndex.
	 */
	private int currentScreen;
	/**
	 * Target child of the snap in progress, or INVALID_SCREEN when no snap is pending.
	 */
	private int nextScreen = INVALID_SCREEN;
	/**
	 * Child-index change of the last snap, added to currentAdapterIndex when the snap finishes.
	 */
	private int lastScrollDirection;
	private Adapter adapter;
	private AdapterDataSetObserver dataSetObserver;
	private FlowIndicator indicator;
	private PreOnTouchEvent preOnTouchEvent;

	/**
	 * Told which view (and adapter position) is shown after each switch.
	 */
	public interface ViewSwitchListener {
		void onSwitched(View view, int position);
	}

	/**
	 * Sees every touch event before this view handles it, with the adapter position shown at that
	 * moment.
	 */
	public interface PreOnTouchEvent {
		void preOnTouch(MotionEvent ev, int currentAdapterIndex);
	}

	public ViewFlow(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.ViewFlow);
		// With the default of 2, at most 5 views are loaded.
		sideBuffer = a.getInt(R.styleable.ViewFlow_sidebuffer, 2);
		a.recycle();
		scroller = new Scroller(context);
		ViewConfiguration configuration = ViewConfiguration.get(context);
		touchSlop = configuration.getScaledTouchSlop();
		maximumVelocity = configuration.getScaledMaximumFlingVelocity();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// Each child is measured to exactly the flow's own size, so every screen is getWidth()
		// wide, which the scroll arithmetic relies on.
		int childWidthSpec = MeasureSpec.makeMeasureSpec(getMeasuredWidth(), MeasureSpec.EXACTLY);
		int childHeightSpec = MeasureSpec.makeMeasureSpec(getMeasuredHeight(), MeasureSpec.EXACTLY);
		for (int i = 0; i < getChildCount(); i++) {
			getChildAt(i).measure(childWidthSpec, childHeightSpec);
		}
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int childLeft = 0;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			int childWidth = child.getMeasuredWidth();
			child.layout(childLeft, 0, childLeft + childWidth, child.getMeasuredHeight());
			childLeft += childWidth;
		}
		// At rest the current view is the one on screen; a layout during a drag or a snap leaves
		// the scroll position alone.
		if (scroller.isFinished() && touchState == TOUCH_STATE_REST) {
			// For example, currentBufferIndex 2 at width 480 scrolls to 960.
			scrollTo(currentBufferIndex * getWidth(), 0);
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (velocityTracker == null) {
			velocityTracker = VelocityTracker.obtain();
		}
		velocityTracker.addMovement(ev);

		final float x = ev.getX();
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			handleDown(x);
			break;
		case MotionEvent.ACTION_MOVE:
			// Once the finger passes the slop, the gesture is taken from the children, and every
			// later event comes to onTouchEvent.
			if (Math.abs(x - lastMotionX) > touchSlop) {
				touchState = TOUCH_STATE_SCROLLING;
				lastMotionX = x;
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			velocityTracker.recycle();
			velocityTracker = null;
			touchState = TOUCH_STATE_REST;
			break;
		}
		return touchState == TOUCH_STATE_SCROLLING;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (preOnTouchEvent != null) {
			preOnTouchEvent.preOnTouch(ev, currentAdapterIndex);
		}
		if (velocityTracker == null) {
			velocityTracker = VelocityTracker.obtain();
		}
		velocityTracker.addMovement(ev);

		final float x = ev.getX();
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			handleDown(x);
			break;
		case MotionEvent.ACTION_MOVE:
			// Positive when the finger moves left, which scrolls the content right.
			int deltaX = (int) (lastMotionX - x);
			if (touchState != TOUCH_STATE_SCROLLING && Math.abs(deltaX) > touchSlop) {
				touchState = TOUCH_STATE_SCROLLING;
			}
			if (touchState == TOUCH_STATE_SCROLLING) {
				lastMotionX = x;
				final int scrollX = getScrollX();
				if (deltaX < 0) {
					if (scrollX > 0) {
						// Clamped so scrollX never goes below 0; at scrollX 30 with deltaX -50, it
						// scrolls by -30.
						scrollBy(Math.max(-scrollX, deltaX), 0);
					}
				} else if (deltaX > 0 && getChildCount() > 0) {
					// Pixels left until the last child's right edge meets the view's right edge.
					final int availableToScroll = getChildAt(getChildCount() - 1).getRight()
							- scrollX - getWidth();
					if (availableToScroll > 0) {
						scrollBy(Math.min(availableToScroll, deltaX), 0);
					}
				}
			}
			break;
		case MotionEvent.ACTION_UP:
			if (touchState == TOUCH_STATE_SCROLLING) {
				velocityTracker.computeCurrentVelocity(1000, maximumVelocity);
				int velocityX = (int) velocityTracker.getXVelocity();
				// A positive velocity means the finger moved right, so a fast enough fling goes to
				// the previous screen whatever the drop point.
				if (velocityX > SNAP_VELOCITY && currentScreen > 0) {
					snapToScreen(currentScreen - 1);
				} else if (velocityX < -SNAP_VELOCITY && currentScreen < getChildCount() - 1) {
					snapToScreen(currentScreen + 1);
				} else {
					snapToDestination();
				}
			}
			velocityTracker.recycle();
			velocityTracker = null;
			touchState = TOUCH_STATE_REST;
			break;
		case MotionEvent.ACTION_CANCEL:
			// A cancelled drag still settles on the nearest screen instead of stopping between
			// two.
			snapToDestination();
			velocityTracker.recycle();
			velocityTracker = null;
			touchState = TOUCH_STATE_REST;
			break;
		}
		return true;
	}

	/**
	 * A touch that catches a snap in flight stops it and drags from there; the drop point then
	 * decides the screen again.
	 */
	private void handleDown(float x) {
		if (!scroller.isFinished()) {
			scroller.abortAnimation();
			nextScreen = INVALID_SCREEN;
			touchState = TOUCH_STATE_SCROLLING;
		}
		lastMotionX = x;
	}

	@Override
	protected void onScrollChanged(int h, int v, int oldh, int oldv) {
		super.onScrollChanged(h, v, oldh, oldv);
		if (indicator != null) {
			// The indicator works in whole-list coordinates, so the views dropped on the left are
			// added back in.
			int offset = firstLoadedIndex * getWidth();
			// With firstLoadedIndex 3, width 480 and h 960, the indicator gets 2400, which is
			// adapter position 5.
			indicator.onScrolled(h + offset, v, oldh + offset, oldv);
		}
	}

	private void snapToDestination() {
		final int screenWidth = getWidth();
		// Rounds to the nearest screen: at scroll 700 and width 480, (700 + 240) / 480 = 1.
		snapToScreen((getScrollX() + (screenWidth / 2)) / screenWidth);
	}

	private void snapToScreen(int whichScreen) {
		if (!scroller.isFinished()) {
			// A new snap is ignored while one is still running.
			return;
		}
		whichScreen = Math.max(0, Math.min(whichScreen, getChildCount() - 1));
		lastScrollDirection = whichScreen - currentScreen;
		nextScreen = whichScreen;
		final int newX = whichScreen * getWidth();
		final int delta = newX - getScrollX();
		// The duration is 2 ms per pixel, so a 480-pixel snap takes 960 ms.
		scroller.startScroll(getScrollX(), 0, delta, 0, Math.abs(delta) * 2);
		invalidate();
	}

	@Override
	public void computeScroll() {
		if (scroller.computeScrollOffset()) {
			scrollTo(scroller.getCurrX(), scroller.getCurrY());
			// Keeps frames coming until the scroller is done.
			postInvalidate();
		} else if (nextScreen != INVALID_SCREEN) {
			currentScreen = Math.max(0, Math.min(nextScreen, getChildCount() - 1));
			nextScreen = INVALID_SCREEN;
			// A snap back to the same child changes no position and loads nothing.
			if (lastScrollDirection != 0) {
				currentAdapterIndex += lastScrollDirection;
				// The children keep their places until the next layout, which also scrolls to the
				// current view in its new place.
				fillBuffer();
				requestLayout();
				notifySwitched();
			}
		}
	}

	/**
	 * Loads the views from sidebuffer before to sidebuffer after the current adapter position,
	 * keeping those already loaded and dropping the others.
	 */
	private void fillBuffer() {
		final int count = adapter.getCount();
		// An empty adapter gives last = -1, so every loaded view is dropped and none is made.
		currentAdapterIndex = Math.max(0, Math.min(currentAdapterIndex, count - 1));
		final int first = Math.max(0, currentAdapterIndex - sideBuffer);
		final int last = Math.min(count - 1, currentAdapterIndex + sideBuffer);

		// Drops views left of the new window; the next loop drops those right of it.
		while (!loadedViews.isEmpty() && firstLoadedIndex < first) {
			removeViewInLayout(loadedViews.removeFirst());
			firstLoadedIndex++;
		}
		while (!loadedViews.isEmpty() && firstLoadedIndex + loadedViews.size() - 1 > last) {
			removeViewInLayout(loadedViews.removeLast());
		}
		if (loadedViews.isEmpty()) {
			// An emptied window restarts at first, so the loops below fill it from there.
			firstLoadedIndex = first;
		}
		while (firstLoadedIndex > first) {
			firstLoadedIndex--;
			// Child index 0 prepends, matching addFirst.
			View child = makeView(firstLoadedIndex, 0);
			loadedViews.addFirst(child);
		}
		while (firstLoadedIndex + loadedViews.size() - 1 < last) {
			// Child index -1 appends, matching addLast.
			View child = makeView(firstLoadedIndex + loadedViews.size(), -1);
			loadedViews.addLast(child);
		}
		// With 10 items, position 5 and sidebuffer 2, the window is 3..7 and the index is 2.
		// Moving to 6 drops item 3 and adds item 8, so firstLoadedIndex becomes 4 and the index
		// stays 2.
		currentBufferIndex = currentAdapterIndex - firstLoadedIndex;
		currentScreen = currentBufferIndex;
	}

	private View makeView(int position, int childIndex) {
		// No view is passed for reuse, so the adapter builds a new one each time.
		View child = adapter.getView(position, null, this);
		ViewGroup.LayoutParams params = child.getLayoutParams();
		if (params == null) {
			params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT);
		}
		// Adding in layout requests no layout itself; every caller requests one after fillBuffer.
		addViewInLayout(child, childIndex, params, true);
		return child;
	}

	private void notifySwitched() {
		// An empty window has no current view to report.
		if (indicator != null && !loadedViews.isEmpty()) {
			indicator.onSwitched(loadedViews.get(currentBufferIndex), currentAdapterIndex);
		}
	}

	@Override
	public Adapter getAdapter() {
		return adapter;
	}

	@Override
	public void setAdapter(Adapter adapter) {
		setAdapter(adapter, 0);
	}

	/**
	 * Shows the adapter starting at initialPosition.
	 */
	public void setAdapter(Adapter adapter, int initialPosition) {
		// Unregistering stops the old adapter's changes from resetting this view.
		if (this.adapter != null) {
			this.adapter.unregisterDataSetObserver(dataSetObserver);
		}
		this.adapter = adapter;
		dataSetObserver = new AdapterDataSetObserver();
		this.adapter.registerDataSetObserver(dataSetObserver);
		setSelection(initialPosition);
	}

	@Override
	public View getSelectedView() {
		// Null when the window is empty.
		return currentBufferIndex < loadedViews.size() ? loadedViews.get(currentBufferIndex) : null;
	}

	@Override
	public void setSelection(int position) {
		// Ending any snap here keeps computeScroll from finishing it later and shifting the fresh
		// index.
		scroller.forceFinished(true);
		nextScreen = INVALID_SCREEN;
		removeAllViewsInLayout();
		loadedViews.clear();
		currentAdapterIndex = position;
		fillBuffer();
		requestLayout();
		notifySwitched();
	}

	public void setFlowIndicator(FlowIndicator flowIndicator) {
		indicator = flowIndicator;
		// The indicator gets the flow so it can read its adapter and width.
		indicator.setViewFlow(this);
	}

	public void setPreOnTouchEvent(PreOnTouchEvent preOnTouchEvent) {
		this.preOnTouchEvent = preOnTouchEvent;
	}

	/**
	 * Reloads the views around the current position when the adapter's data changes.
	 */
	private class AdapterDataSetObserver extends DataSetObserver {

		@Override
		public void onChanged() {
			// Rebuilds at the same position; fillBuffer clamps it if the count shrank.
			setSelection(currentAdapterIndex);
		}

		@Override
		public void onInvalidated() {
			setSelection(currentAdapterIndex);
		}
	}
}
