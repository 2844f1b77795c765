// Stand-in for Johan Nilsson's android-pulltorefresh (com.markupartist.android.widget), in the app's
// modified form (onRefreshComplete(int)): PullToRefreshListView, a ListView whose first row is a header
// that refreshes the list when tapped, or when pulled down and released.
package com.markupartist.android.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.galdemex.R;

public class PullToRefreshListView extends ListView {

	private static final int TAP_TO_REFRESH = 1;
	private static final int PULL_TO_REFRESH = 2;
	private static final int RELEASE_TO_REFRESH = 3;
	private static final int REFRESHING = 4;

	private OnRefreshListener mOnRefreshListener;
	private final TextView mRefreshView;
	private int mRefreshState;
	private float mDownY;

	public PullToRefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mRefreshView = new TextView(context);
		mRefreshView.setGravity(Gravity.CENTER);
		int padding = (int) (15 * context.getResources().getDisplayMetrics().density);
		mRefreshView.setPadding(0, padding, 0, padding);
		mRefreshView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mRefreshState != REFRESHING) {
					prepareForRefresh();
					onRefresh();
				}
			}
		});
		addHeaderView(mRefreshView);
		setRefreshState(TAP_TO_REFRESH);
	}

	public void setOnRefreshListener(OnRefreshListener onRefreshListener) {
		mOnRefreshListener = onRefreshListener;
	}

	/**
	 * Pulling down while the header is in view arms a refresh; releasing after a pull longer than the
	 * header starts it. Seen here, before the rows, as a pull may start on the header itself.
	 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mDownY = event.getY();
			break;
		case MotionEvent.ACTION_MOVE:
			if (mRefreshState != REFRESHING && getFirstVisiblePosition() == 0) {
				boolean farEnough = event.getY() - mDownY > mRefreshView.getHeight();
				setRefreshState(farEnough ? RELEASE_TO_REFRESH : PULL_TO_REFRESH);
			}
			break;
		case MotionEvent.ACTION_UP:
			if (mRefreshState == RELEASE_TO_REFRESH) {
				prepareForRefresh();
				onRefresh();
			} else if (mRefreshState == PULL_TO_REFRESH) {
				setRefreshState(TAP_TO_REFRESH);
			}
			break;
		default:
		}
		return super.dispatchTouchEvent(event);
	}

	/**
	 * Shows that a load is running.
	 */
	public void prepareForRefresh() {
		setRefreshState(REFRESHING);
	}

	private void onRefresh() {
		if (mOnRefreshListener != null) {
			mOnRefreshListener.onRefresh();
		}
	}

	/**
	 * Ends the load of the given page. After the first page the header scrolls out of view, so the
	 * list's first row is at the top.
	 */
	public void onRefreshComplete(int page) {
		setRefreshState(TAP_TO_REFRESH);
		if (page == 1 && getFirstVisiblePosition() == 0) {
			setSelection(1);
		}
	}

	private void setRefreshState(int state) {
		mRefreshState = state;
		switch (state) {
		case PULL_TO_REFRESH:
			mRefreshView.setText(R.string.pull_to_refresh_pull_label);
			break;
		case RELEASE_TO_REFRESH:
			mRefreshView.setText(R.string.pull_to_refresh_release_label);
			break;
		case REFRESHING:
			mRefreshView.setText(R.string.pull_to_refresh_refreshing_label);
			break;
		default:
			mRefreshView.setText(R.string.pull_to_refresh_tap_label);
		}
	}

	public interface OnRefreshListener {
		void onRefresh();
	}
}
