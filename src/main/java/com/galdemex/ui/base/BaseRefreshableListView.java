/*
 * Adds a loading header and a "more" footer to a ListView supplied by the caller and turns list
 * requests into changes to those bars. Subclasses provide doRetrieve, doRetrieveMore, hasNextPage
 * and isLastPage, and run their requests through ListViewAsyncTask. The task's callbacks show or
 * hide the bars and set isLoading and willShowNoLastPage. The scroll listener reads these flags to
 * show a last-page notice once and to start doRetrieveMore when scrolling stops at the bottom.
 */
package com.galdemex.ui.base;

import android.content.Context;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.galdemex.QApplication;
import com.galdemex.R;
import com.galdemex.task.AbsHttpAsyncTask;
import com.galdemex.task.HttpTaskHandler;
import com.galdemex.task.TaskError;
import com.galdemex.util.StringUtils;
import com.galdemex.util.log.ELog;
import com.galdemex.util.net.CheckNetwork;

public abstract class BaseRefreshableListView implements Refreshable, ListMoreable,
		AbsListView.OnScrollListener {
	private ListView listView;
	private Context mContext;
	private ListLoadingBar loadingBar;
	private ListMoreBar moreBar;

	/**
	 * isRefreshMore comes from onScroll, willShowNoLastPage is armed after a result on the last
	 * page, and isLoading is true from onPreExecute until beforeOnPostExecute.
	 */
	private boolean isRefreshMore = false;
	private boolean willShowNoLastPage = false;
	private boolean isLoading = false;

	public BaseRefreshableListView(ListView listView, Context context) {
		super();
		this.mContext = context;
		this.listView = listView;
		init();
	}

	public boolean hasHeaderView() {
		// The loading bar added in init counts as a header.
		return listView.getHeaderViewsCount() > 0;
	}

	/**
	 * The header and footer go on the given ListView, and this object becomes its scroll listener.
	 */
	private void init() {
		loadingBar = new ListLoadingBar(mContext);
		loadingBar.setOnClickListener(null);
		listView.addHeaderView(loadingBar);

		moreBar = new ListMoreBar(mContext);
		moreBar.setOnClickListener(null);
		listView.addFooterView(moreBar);

		listView.setCacheColorHint(0);
		listView.setSelector(R.drawable.list_selector_background);
		listView.setOnScrollListener(this);
	}

	/**
	 * Header with two states, progress and retry; showing either one hides the other.
	 */
	private class ListLoadingBar extends RelativeLayout {
		private final View view;
		private final Button tryAgainButton;
		private final LinearLayout retryLayout;
		private final LinearLayout loadLayout;

		public ListLoadingBar(Context context) {
			super(context);
			view = View.inflate(context, R.layout.list_loading_bar, this);

			retryLayout = (LinearLayout) view
					.findViewById(R.id.try_again_layout);
			loadLayout = (LinearLayout) view
					.findViewById(R.id.list_loading_bar_layout);

			tryAgainButton = (Button) view.findViewById(R.id.try_again_btn);
			// The retry button starts a full refresh through the subclass's doRetrieve.
			tryAgainButton.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					ELog.d("尝试重新刷新列表");
					doRetrieve();
				}
			});
		}

		public void hideRetry() {
			if (retryLayout.getVisibility() == View.VISIBLE) {
				retryLayout.setVisibility(View.GONE);
			}
		}

		public void showRetry() {
			retryLayout.setVisibility(View.VISIBLE);
			hideProgressBar();
		}

		public void showProgressBar() {
			loadLayout.setVisibility(View.VISIBLE);
			hideRetry();
		}

		public void hideProgressBar() {
			if (loadLayout.getVisibility() == VISIBLE) {
				loadLayout.setVisibility(View.GONE);
			}
		}

		public void gone() {
			hideProgressBar();
			hideRetry();
		}
	}

	/**
	 * Footer whose only state is the visibility of its loading-more layout.
	 */
	private class ListMoreBar extends RelativeLayout {
		private final View view;
		private final LinearLayout loadMoreLayout;

		public ListMoreBar(Context context) {
			super(context);
			view = View.inflate(context, R.layout.list_more_bar, this);
			loadMoreLayout = (LinearLayout) view
					.findViewById(R.id.list_loading_more_bar_layout);
		}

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

	public abstract class ListViewAsyncTask extends AbsHttpAsyncTask {
		private TaskAction action;

		public ListViewAsyncTask(HttpTaskHandler handler, TaskAction action) {
			super(handler, action);
			this.action = action;
		}

		/**
		 * With no network the request never starts and the header shows its retry state, for a
		 * refresh and a load-more alike.
		 */
		public void _execute() {
			if (!CheckNetwork
					.isNetworkAvailable(QApplication.mContext)) {
				loadingBar.showRetry();
			} else {
				this.execute();
			}
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// A refresh shows header progress and hides the footer, while a load-more hides the
			// header and leaves the footer as it is.
			if (action.equals(TaskAction.LIST_REFRESH)) {
				loadingBar.showProgressBar();
				moreBar.gone();
			}
			if (action.equals(TaskAction.LIST_MORE)) {
				loadingBar.gone();
			}
			// Footer clicks are turned off while a request runs and turned on again only if
			// another page exists or a LIST_MORE request failed.
			moreBar.setOnClickListener(null);
			willShowNoLastPage = false;
			isLoading = true;
		}

		/**
		 * Clearing isLoading lets onScrollStateChanged start another request.
		 */
		protected void beforeOnPostExecute() {
			loadingBar.gone();
			isLoading = false;
		}

		@Override
		protected void onHandlerTaskResult(Object taskResult, TaskAction action) {
			// Reads the subclass's hasNextPage and isLastPage at this point, so both must already
			// reflect this response.
			if (!hasNextPage()) {
				moreBar.gone();
			} else {
				moreBar.show();
				moreBar.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						doRetrieveMore();
					}
				});
			}
			if (isLastPage()) {
				willShowNoLastPage = true;
			}
		}

		@Override
		protected void onHandlerHttpError() {
			// A failed refresh leaves the header in its retry state so the user can try again.
			if (action.equals(TaskAction.LIST_REFRESH)) {
				loadingBar.showRetry();
				moreBar.gone();
			}
			// A failed LIST_MORE request is asked again only when the user clicks the footer or
			// scrolls to the bottom again.
			if (action.equals(TaskAction.LIST_MORE)) {
				loadingBar.gone();
				moreBar.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						doRetrieveMore();
					}
				});
			}
		}

		@Override
		protected void onHandlerApiError(TaskError taskError) {
			super.onHandlerApiError(taskError);
			loadingBar.gone();
			moreBar.gone();
			if(StringUtils.isNotEmpty(taskError.getError())){
				Toast.makeText(mContext, taskError.getError(), Toast.LENGTH_SHORT).show();
			}
			if(StringUtils.isEmpty(taskError.getError())){
				Toast.makeText(mContext, R.string.LIST_EMPTY, Toast.LENGTH_SHORT).show();
			}
		}

		@Override
		protected void onHandlerJSONError() {
			loadingBar.gone();
			moreBar.gone();
		}
	}

	public abstract boolean hasNextPage();

	public abstract boolean isLastPage();

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// ListView counts the header and footer in totalItemCount; e.g. first 15 + visible 6 >=
		// total 21 means the footer is on screen.
		if ((firstVisibleItem + visibleItemCount >= totalItemCount)
				&& willShowNoLastPage) {
			Toast.makeText(mContext, R.string.IS_LAST_PAGE, Toast.LENGTH_SHORT)
					.show();
			// Cleared right away so the notice appears once per armed result.
			willShowNoLastPage = false;
		}
		if ((firstVisibleItem + visibleItemCount >= totalItemCount)
				&& hasNextPage()) {
			isRefreshMore = true;
		} else {
			isRefreshMore = false;
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// Acts only when scrolling stops and no request is running, so one bottom scroll starts a
		// single LIST_MORE request.
		if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE && isRefreshMore
				&& !isLoading) {
			ELog.d("http get 到底了 自动加载更多");
			// The footer progress is shown before the request begins; onPreExecute then sets
			// isLoading to block repeats.
			moreBar.show();
			doRetrieveMore();
		}
	}
}
