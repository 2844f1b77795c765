/*
 * Turns a ListView into a paged list that shows first-page progress in a header bar and next-page
 * progress in a footer bar, with no pull-to-refresh. Scroll callbacks set isRefreshMore when the
 * last row is on screen and hasNextPage() is true. When scrolling then stops and isLoading is
 * false, the footer shows and doRetrieve runs. Tasks built on the inner ListViewAsyncTask drive
 * both bars and the flags: isLoading is set on start and cleared in beforeOnPostExecute, and after
 * a result the footer gets a click listener if another page remains.
 */
package com.galdemex.ui.base;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.galdemex.QApplication;
import com.galdemex.R;
import com.galdemex.task.AbsHttpAsyncTask;
import com.galdemex.task.HttpTaskHandler;
import com.galdemex.task.TaskError;
import com.galdemex.util.log.ELog;
import com.galdemex.util.net.CheckNetwork;

/**
 * 将ListView的Refresh Header View修改为 ListLoadingBar接管 参见 list_loading_bar.xml
 * 等待过程,下方Footer View显示Loading..设定Loading的位置 参见{@link ListMoreBar}
 *
 *
 */
public abstract class NoRefreshListView extends ListView implements
		Refreshable, AbsListView.OnScrollListener {

	private Context mContext;

	/**
	 * Recomputed on every scroll callback: true only while the last row is visible and
	 * hasNextPage() is true. It is read when scrolling goes idle.
	 */
	private boolean isRefreshMore = false;
	/**
	 * True from a task's onPreExecute until beforeOnPostExecute, so a scroll cannot start a second
	 * load while one runs.
	 */
	private boolean isLoading = false;

	/**
	 * 在滚动时,如果按钮到达底部,开始获取下页数据
	 */
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {

		// The counts include the header and footer bars added in init. Example: firstVisibleItem 8
		// plus visibleItemCount 6 against totalItemCount 14 gives 14 >= 14, so the bottom is on
		// screen.
		if (firstVisibleItem + visibleItemCount >= totalItemCount
				&& willShowNoLastPage) {
			// 最后一页
			Toast.makeText(mContext, R.string.IS_LAST_PAGE, Toast.LENGTH_SHORT)
					.show();
			// Cleared so the last-page toast shows once for each result that set the flag.
			willShowNoLastPage = false;
		}
		if (firstVisibleItem + visibleItemCount >= totalItemCount
				&& hasNextPage()) {
			// 到底,并且还是有更多页
			isRefreshMore = true;
		} else {
			// Reset on any scroll away from the bottom, so stopping elsewhere starts no load.
			isRefreshMore = false;
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {

		// Runs only when scrolling stops and no load is running, so several state changes at the
		// bottom call doRetrieve once.
		if (scrollState == OnScrollListener.SCROLL_STATE_IDLE && isRefreshMore && !isLoading) {
			ELog.d("http get 到底了 自动加载更多");
			moreBar.show();
			doRetrieve();
		}
	}

	public abstract boolean hasNextPage();

	/**
	 * A true answer after a result arms the one-time last-page toast for the next scroll to the
	 * bottom.
	 */
	public abstract boolean isLastPage();

	public NoRefreshListView(Context context) {
		super(context);
		// mContext must be stored before init, because init builds both bars from it.
		mContext = context;
		init();
	}

	public boolean hasHeaderView() {
		return this.getHeaderViewsCount() > 0;
	}

	public NoRefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		init();
	}

	private ListLoadingBar loadingBar;
	private ListMoreBar moreBar;

	private void init() {
		loadingBar = new ListLoadingBar(mContext);
		loadingBar.setOnClickListener(null);
		addHeaderView(loadingBar);

		moreBar = new ListMoreBar(mContext);
		moreBar.setOnClickListener(null);
		addFooterView(moreBar);

		setCacheColorHint(0);

		// The list listens to its own scrolling; calling setOnScrollListener again replaces this
		// listener and ends the automatic paging.
		setOnScrollListener(this);
	}

	/**
	 * 加载更多栏
	 *
	 */
	private class ListMoreBar extends RelativeLayout {

		private final View view;
		private final ProgressBar prog;
		private final LinearLayout loadMoreLayout;

		public ListMoreBar(Context context) {
			super(context);
			view = inflate(context, R.layout.list_more_bar, this);
			prog = (ProgressBar) view
					.findViewById(R.id.list_more_progress);
			loadMoreLayout = (LinearLayout) view
					.findViewById(R.id.list_loading_more_bar_layout);
		}

		/**
		 * Toggles the whole loading row from list_more_bar, not only the progress bar field.
		 */
		private void setProgVisibility(int visibility) {
			loadMoreLayout.setVisibility(visibility);
		}

		public void show() {
			setProgVisibility(View.VISIBLE);
		}

		public void gone() {
			setProgVisibility(View.GONE);
		}

	}

	/**
	 * Set by a result that is the last page. Cleared when a new task starts or once the toast has
	 * shown.
	 */
	private boolean willShowNoLastPage = false;

	/**
	 * 读取第一页的栏
	 *
	 */
	private class ListLoadingBar extends RelativeLayout {
		private final View view;
		private final ProgressBar prog;
		private final LinearLayout retryLayout;
		private final LinearLayout loadLayout;
		private final Button tryAgainButton;

		/**
		 * 重新加载
		 */
		public ListLoadingBar(Context context) {
			super(context);
			view = inflate(context, R.layout.list_loading_bar, this);
			prog = (ProgressBar) view
					.findViewById(R.id.list_loading_bar_progress);
			retryLayout = (LinearLayout) view
					.findViewById(R.id.try_again_layout);
			loadLayout = (LinearLayout) view
                    .findViewById(R.id.list_loading_bar_layout);
			tryAgainButton = (Button) view.findViewById(R.id.try_again_btn);

			// The retry row holding this button is visible only after showRetry.
			tryAgainButton.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					ELog.d("尝试重新刷新列表");
					doRetrieve();
				}
			});
		}

		public void hideRetry() {
			if (retryLayout.getVisibility() == VISIBLE) {
				retryLayout.setVisibility(View.GONE);
			}
		}

		/**
		 * showRetry hides the progress row and showProgressBar hides the retry row, so after
		 * either call at most one of the two is visible.
		 */
		public void showRetry() {
			retryLayout.setVisibility(View.VISIBLE);
			hideProgressBar();
		}

		public void showProgressBar() {
			loadLayout.setVisibility(View.VISIBLE);
			hideRetry();
		}

		public void hideProgressBar() {
			if (loadLayout.getVisibility() == View.VISIBLE) {
				loadLayout.setVisibility(View.GONE);
			}
		}

		/**
		 * Hides both rows but leaves the header view itself in the list.
		 */
		public void gone() {
			hideProgressBar();
			hideRetry();
			hasHeaderView();
		}

	}

	public abstract class ListViewAsyncTask extends AbsHttpAsyncTask {
		private TaskAction action;

		public ListViewAsyncTask(HttpTaskHandler handler, TaskAction action) {
			super(handler, action);
			this.action = action;
		}

		/**
		 * With no network the task never starts: the header shows its retry row, onPreExecute does
		 * not run and isLoading stays as it was.
		 */
		public void _execute() {
			if (!CheckNetwork.isNetworkAvailable(QApplication.mContext)) {
				loadingBar.showRetry();
			} else {
				execute();
			}
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// A refresh shows header progress and hides the footer row. A next-page load hides the
			// header, so the footer row shown by the scroll or result handlers is the only
			// progress sign.
			if (action.equals(TaskAction.LIST_REFRESH)) {
				loadingBar.showProgressBar();
				moreBar.gone();
			}
			if (action.equals(TaskAction.LIST_MORE)) {
				loadingBar.gone();
			}

			// The more bar stays unclickable until a result with a next page or a failed "more"
			// load installs a new listener, so it cannot start a second load while one runs.
			moreBar.setOnClickListener(null);
			willShowNoLastPage = false;
			isLoading = true;
		}

		@Override
		protected void beforeOnPostExecute() {
			// Clears isLoading so the next idle stop at the bottom may start another load.
			loadingBar.gone();
			isLoading = false;
		}

		@Override
		protected void onHandlerTaskResult(Object taskResult,
				TaskAction taskAction) {

			// 如果有下一页,提示加载更多

			if (!hasNextPage()) {
				// 如果加载后没有了下一页
				moreBar.gone();
			} else {
				// 如果还有下一页
				moreBar.show();
				// Installed again after each result because onPreExecute removed it.
				moreBar.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						doRetrieve();
					}
				});
			}
			if (isLastPage()) {
				willShowNoLastPage = true;
			}
		}

		@Override
		protected void onHandlerHttpError() {

			if (action.equals(TaskAction.LIST_REFRESH)) {
				loadingBar.showRetry();
				moreBar.gone();
			}
			// A failed "more" load is asked again only when the user clicks the more bar or scrolls
			// to the bottom again.
			if (action.equals(TaskAction.LIST_MORE)) {
				loadingBar.gone();
				moreBar.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						doRetrieve();
					}
				});
			}
		}

		@Override
		protected void onHandlerApiError(TaskError taskError) {
			// API and JSON errors hide both bars and leave no retry button or footer click, so
			// only a later scroll or caller starts a new load.
			super.onHandlerApiError(taskError);
			loadingBar.gone();
			moreBar.gone();
		}

		@Override
		protected void onHandlerJSONError() {
			loadingBar.gone();
			moreBar.gone();
		}

	}

}
