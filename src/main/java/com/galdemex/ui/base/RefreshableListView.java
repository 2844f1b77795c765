/*
 * Adds paging to an existing PullToRefreshListView rather than subclassing a list. It adds a
 * footer progress bar and registers itself as the list's scroll and pull-to-refresh listener. When
 * scrolling stops with the last row on screen and hasNextPage() true, it calls doRetrieve.
 * Subclasses supply doRetrieve, onRefresh, hasNextPage and getNowPage. Tasks built on
 * ListViewAsyncTask reset the pull header with the current page after each request.
 */
package com.galdemex.ui.base;

import android.content.Context;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListAdapter;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.markupartist.android.widget.PullToRefreshListView;
import com.galdemex.QApplication;
import com.galdemex.R;
import com.galdemex.task.AbsHttpAsyncTask;
import com.galdemex.task.HttpProgressAsyncTask;
import com.galdemex.task.HttpTaskHandler;
import com.galdemex.task.TaskResult;
import com.galdemex.util.log.ELog;
import com.galdemex.util.net.CheckNetwork;

public abstract class RefreshableListView implements Refreshable,
		AbsListView.OnScrollListener, PullToRefreshListView.OnRefreshListener {

	private Context mContext;

	private boolean isRefreshMore = false;
	private PullToRefreshListView pullToRefreshListView;

	/**
	 * 在滚动时,如果按钮到达底部,开始获取下页数据
	 */
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// Uses exact equality, so the footer row itself must be visible. Example: 0 + 7 visible of
		// 7 items sets the flag.
		if (firstVisibleItem + visibleItemCount == totalItemCount
				&& hasNextPage()) {
			// 到底,并且还是有更多页
			isRefreshMore = true;
		} else {
			isRefreshMore = false;
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
			// 当列表停留的时候
			if (isRefreshMore) {
				// Runs on each idle stop while the flag holds, so each stop at the bottom calls
				// doRetrieve.
				doRetrieve();
			}
		}
	}

	public abstract boolean hasNextPage();

	public abstract int getNowPage();

	public RefreshableListView(PullToRefreshListView listView, Context context) {
		this.pullToRefreshListView = listView;
		mContext = context;
		init(listView);
	}

	/**
	 * 设置下拉刷新的监听器
	 *
	 * @param onRefreshListener
	 */
	public void setOnRefreshListener(
			PullToRefreshListView.OnRefreshListener onRefreshListener) {
		// Replaces the refresh listener set in init, so the subclass's onRefresh no longer runs on
		// a pull.
		pullToRefreshListView.setOnRefreshListener(onRefreshListener);
	}

	private ListMoreBar moreBar;

	private void init(PullToRefreshListView listView) {

		listView.setCacheColorHint(0);
		moreBar = new ListMoreBar(mContext);
		listView.addFooterView(moreBar);
		listView.setOnScrollListener(this);
		listView.setOnRefreshListener(this);
	}

	/**
	 * 加载更多栏
	 *
	 */
	private class ListMoreBar extends RelativeLayout {

		private final View view;
		private final ProgressBar prog;

		public ListMoreBar(Context context) {
			super(context);
			view = inflate(context, R.layout.list_more_bar, this);
			prog = (ProgressBar) view.findViewById(R.id.list_more_progress);
		}

		private void setProgVisibility(int visibility) {
			// Toggles only the progress bar; the footer view stays in the list.
			prog.setVisibility(visibility);
		}

		public void show() {
			setProgVisibility(View.VISIBLE);
		}

		public void gone() {
			setProgVisibility(View.GONE);
		}

	}

	protected abstract class ListViewAsyncTask extends
			HttpProgressAsyncTask {
		private boolean httpError = false;

		public ListViewAsyncTask(HttpTaskHandler handler) {
			super(handler);
		}

		public ListViewAsyncTask(HttpTaskHandler handler, AbsHttpAsyncTask.TaskAction action) {
			super(handler, action);
		}

		@Override
		public void _execute() {
			// With no network the task is skipped and only logged, and the pull header is not
			// reset.
			if (!CheckNetwork.isNetworkAvailable(QApplication.mContext)) {
				ELog.d("RefreshableListView:Network is not Available!");
			} else {
				execute();
			}
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// when refresh, show refresh progress bar.
			pullToRefreshListView.prepareForRefresh();
			if (hasNextPage()) {
				moreBar.show();
			}
		}

		@Override
		protected void onPostExecute(TaskResult result) {
			super.onPostExecute(result);
			// Resets the header after every result, passing the subclass's current page.
			pullToRefreshListView.onRefreshComplete(getNowPage());

			if (!hasNextPage()) {
				// 如果加载后没有了下一页
				moreBar.gone();
			}
		}

		@Override
		protected void onHandlerHttpError() {
			this.httpError = true;
		}
	}

	public void setAdapter(ListAdapter adapter) {
		pullToRefreshListView.setAdapter(adapter);
	}
}
