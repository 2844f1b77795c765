package com.galdemex.ui.base;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

/**
 * A ScrollView whose content can be pulled past its top and bottom edges and springs back when
 * released.
 */
public class ElasticScrollView extends ScrollView {

	/** How far, in dp, the content may be pulled past an edge. */
	private static final int MAX_ELASTIC_DISTANCE = 100;

	private final int maxElasticY;

	public ElasticScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// This converts dp to pixels: on a screen of density 2.0, 100 dp gives 200 px.
		maxElasticY = (int) (MAX_ELASTIC_DISTANCE * context.getResources().getDisplayMetrics().density);
		// With ALWAYS, content shorter than the view can still be pulled past an edge.
		setOverScrollMode(OVER_SCROLL_ALWAYS);
	}

	/**
	 * Only the vertical limit is replaced; the horizontal limit passes through unchanged.
	 */
	@Override
	protected boolean overScrollBy(int deltaX, int deltaY, int scrollX, int scrollY,
			int scrollRangeX, int scrollRangeY, int maxOverScrollX, int maxOverScrollY,
			boolean isTouchEvent) {
		// ScrollView itself springs back to the edge once the finger lifts or a fling ends.
		return super.overScrollBy(deltaX, deltaY, scrollX, scrollY, scrollRangeX, scrollRangeY,
				maxOverScrollX, maxElasticY, isTouchEvent);
	}
}
