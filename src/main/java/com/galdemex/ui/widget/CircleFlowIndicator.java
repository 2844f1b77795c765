/*
 * Draws one inactive circle for each adapter item of the attached ViewFlow, plus one active circle
 * placed from the flow's horizontal scroll. The flow drives it through setViewFlow, onScrolled and
 * onSwitched. Each call stores what onDraw needs and invalidates; the calls that can change the
 * item count also request a new layout. With a positive fade-out time, each of these calls shows
 * the row again and reschedules the fade.
 */
package com.galdemex.ui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AlphaAnimation;

import com.galdemex.R;

/**
 * A row of circles, one per view of the ViewFlow, with the active circle following the scroll.
 * Attributes: activeColor, inactiveColor, radius, centered, fadeOut (ms after the last move before
 * the row fades out; 0 never fades) and activeType/inactiveType (stroke or fill).
 */
public class CircleFlowIndicator extends View implements FlowIndicator {

	private static final int STYLE_STROKE = 0;
	private static final int STYLE_FILL = 1;
	private static final int FADE_DURATION = 500;

	private final Paint paintActive = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint paintInactive = new Paint(Paint.ANTI_ALIAS_FLAG);
	private float radius;
	private boolean centered;
	private int fadeOutTime;
	private ViewFlow viewFlow;
	/**
	 * Horizontal scroll in whole-list pixels, so one flow width of scroll equals one circle step.
	 */
	private int currentScroll;

	private final Runnable fadeOut = new Runnable() {
		@Override
		public void run() {
			AlphaAnimation animation = new AlphaAnimation(1.0f, 0.0f);
			animation.setDuration(FADE_DURATION);
			// Fill-after keeps the row invisible once the fade ends, until resetFadeOut clears the
			// animation.
			animation.setFillAfter(true);
			startAnimation(animation);
		}
	};

	public CircleFlowIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CircleFlowIndicator);
		int activeType = a.getInt(R.styleable.CircleFlowIndicator_activeType, STYLE_FILL);
		int activeColor = a.getColor(R.styleable.CircleFlowIndicator_activeColor, 0xFFFFFFFF);
		int inactiveType = a.getInt(R.styleable.CircleFlowIndicator_inactiveType, STYLE_STROKE);
		int inactiveColor = a.getColor(R.styleable.CircleFlowIndicator_inactiveColor, 0x44FFFFFF);
		radius = a.getDimension(R.styleable.CircleFlowIndicator_radius,
				4 * getResources().getDisplayMetrics().density);
		centered = a.getBoolean(R.styleable.CircleFlowIndicator_centered, false);
		fadeOutTime = a.getInt(R.styleable.CircleFlowIndicator_fadeOut, 0);
		a.recycle();
		initPaint(paintActive, activeType, activeColor);
		initPaint(paintInactive, inactiveType, inactiveColor);
	}

	private void initPaint(Paint paint, int type, int color) {
		paint.setStyle(type == STYLE_STROKE ? Paint.Style.STROKE : Paint.Style.FILL);
		paint.setColor(color);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// Drawing reads the attached flow's adapter, so setViewFlow must come before the first
		// draw.
		int count = viewFlow.getAdapter().getCount();
		// Each step is a diameter plus a one-radius gap.
		float circleSeparation = 3 * radius;
		float left = getPaddingLeft();
		if (centered) {
			// The row is count * 3r - r wide. With 3 circles of radius 4 it is 36 - 4 = 32: three
			// diameters of 8 and two gaps of 4. Half of the leftover content width goes before it.
			left += (getWidth() - getPaddingLeft() - getPaddingRight() - (count * circleSeparation - radius)) / 2;
		}
		float y = getPaddingTop() + radius;
		for (int i = 0; i < count; i++) {
			canvas.drawCircle(left + radius + i * circleSeparation, y, radius, paintInactive);
		}
		float activeOffset = 0;
		int flowWidth = viewFlow.getWidth();
		if (flowWidth != 0) {
			// With flow width 480, a scroll of 720 (half-way from item 1 to item 2) and separation
			// 12, the offset is 18, between the second and third circles.
			activeOffset = currentScroll * circleSeparation / flowWidth;
		}
		canvas.drawCircle(left + radius + activeOffset, y, radius, paintActive);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int count = viewFlow == null ? 0 : viewFlow.getAdapter().getCount();
		// Same row width as in onDraw; the +1 covers the fraction the int cast drops.
		int desiredWidth = (int) (getPaddingLeft() + getPaddingRight() + count * 3 * radius - radius) + 1;
		int desiredHeight = (int) (getPaddingTop() + getPaddingBottom() + 2 * radius) + 1;
		setMeasuredDimension(resolveSize(desiredWidth, widthMeasureSpec),
				resolveSize(desiredHeight, heightMeasureSpec));
	}

	@Override
	public void setViewFlow(ViewFlow view) {
		viewFlow = view;
		resetFadeOut();
		requestLayout();
		invalidate();
	}

	@Override
	public void onScrolled(int h, int v, int oldh, int oldv) {
		currentScroll = h;
		resetFadeOut();
		invalidate();
	}

	@Override
	public void onSwitched(View view, int position) {
		// The number of views may have changed too, so the row is measured again.
		currentScroll = position * viewFlow.getWidth();
		resetFadeOut();
		requestLayout();
		invalidate();
	}

	/**
	 * Shows the row again and restarts the countdown to fading it out.
	 */
	private void resetFadeOut() {
		// A fade-out time of 0 keeps the row shown. Removing the callback first leaves at most one
		// fade pending.
		if (fadeOutTime > 0) {
			clearAnimation();
			removeCallbacks(fadeOut);
			postDelayed(fadeOut, fadeOutTime);
		}
	}
}
