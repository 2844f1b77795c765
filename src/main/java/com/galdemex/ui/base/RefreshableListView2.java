/*
 * Keeps its own paging state, nowPage and hasNextPage, for a PullToRefreshListView that it fits
 * with a footer and listeners. A pull or doRetrieve reloads page 1. Stopping at the bottom while
 * hasNextPage is true and no task runs advances nowPage and asks runTask for a LIST_MORE load.
 * Tasks built on ListViewAsyncTask track isLoading and step nowPage back when a more-load cannot
 * run or does not return OK. Handlers built on RefreshListHandler copy the parsed next-page flag
 * into this object.
 */
package com.galdemex.ui.base;

import android.content.Context;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.markupartist.android.widget.PullToRefreshListView;
import com.galdemex.QApplication;
import com.galdemex.R;
import com.galdemex.task.AbsHttpAsyncTask;
import com.galdemex.task.AbsListViewRefreshTaskHandler;
import com.galdemex.task.HttpProgressAsyncTask;
import com.galdemex.task.HttpTaskHandler;
import com.galdemex.task.TaskResult;
import com.galdemex.util.log.ELog;
import com.galdemex.util.net.CheckNetwork;

import org.json.JSONObject;

public abstract class RefreshableListView2 implements Refreshable,
		AbsListView.OnScrollListener, PullToRefreshListView.OnRefreshListener {

	private Context mContext;

	private boolean isRefreshMore = false;
	private boolean isLoading = false;
	private PullToRefreshListView pullToRefreshListView;

	/**
	 * 在滚动时,如果按钮到达底部,开始获取下页数据
	 */
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		if (firstVisibleItem + visibleItemCount == totalItemCount
				&& hasNextPage()) {
			// 到底,并且还是有更多页
			isRefreshMore = true;
		} else {
			isRefreshMore = false;
		}
	}

	/**
	 * Set by RefreshListHandler.parseJSON from each parsed response. While it is false, stopping
	 * at the bottom starts no more-load.
	 */
	private boolean hasNextPage = false;
	/**
	 * The page of the newest request. It starts at 1, the page a refresh asks for.
	 */
	private int nowPage = 1;

	@Override
	public void doRetrieve() {
		getData(AbsHttpAsyncTask.TaskAction.LIST_REFRESH);
	}

	@Override
	public void onRefresh() {
		// Do work to refresh the list here.
		getData(AbsHttpAsyncTask.TaskAction.LIST_REFRESH);
	}

	protected void getData(AbsHttpAsyncTask.TaskAction action) {
		switch (action) {
		case LIST_REFRESH:
			// 刷新时回到第一页
			nowPage = 1;
			break;
		case LIST_MORE:
			// A "more" load that fails or is not run steps the page back again (ListViewAsyncTask).
			nowPage += 1;
			break;
		default:
			break;
		}
		// nowPage is updated before runTask, so the task built there can read the target page from
		// getNowPage().
		runTask(action);
	}

	protected abstract void runTask(AbsHttpAsyncTask.TaskAction action);

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
			// 当列表停留的时候
			if (isRefreshMore && !isLoading) {
				getData(AbsHttpAsyncTask.TaskAction.LIST_MORE);
			}
		}
	}

	public int getNowPage() {
		return nowPage;
	}

	public boolean hasNextPage() {
		return hasNextPage;
	}

	public RefreshableListView2(PullToRefreshListView listView, Context context) {
		this.pullToRefreshListView = listView;
		mContext = context;
		init(listView);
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
			prog.setVisibility(visibility);
		}

		public void show() {
			setProgVisibility(View.VISIBLE);
		}

		public void gone() {
			setProgVisibility(View.GONE);
			setOnClickListener(null);
		}

	}

	public abstract class ListViewAsyncTask extends HttpProgressAsyncTask {
		private boolean httpError = false;
		private AbsHttpAsyncTask.TaskAction action;

		/**
		 * A task built this way has a null action, so neither rollback of nowPage applies to it.
		 */
		public ListViewAsyncTask(HttpTaskHandler handler) {
			super(handler);
		}

		public ListViewAsyncTask(HttpTaskHandler handler, AbsHttpAsyncTask.TaskAction action) {
			super(handler, action);
			this.action = action;
		}

		@Override
		public void _execute() {
			if (!CheckNetwork.isNetworkAvailable(QApplication.mContext)) {
				ELog.d("RefreshableListView:Network is not Available!");
				// Undoes the increment from getData, since that page was never requested. Example:
				// nowPage 3 becomes 4 on scroll, then returns to 3.
				if (action == AbsHttpAsyncTask.TaskAction.LIST_MORE) {
					nowPage -= 1;
				}
				pullToRefreshListView.onRefreshComplete(getNowPage());
			} else {
				execute();
			}
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// when refresh, show refresh progress bar.
			pullToRefreshListView.prepareForRefresh();
			isLoading = true;
			if (hasNextPage()) {
				moreBar.show();
			}
		}

		@Override
		protected void onPostExecute(TaskResult result) {
			super.onPostExecute(result);
			isLoading = false;
			// A non-OK more-load rolls the page back, so the next load asks for the same page.
			// Example: page 2 is shown, the request for 3 fails, nowPage returns to 2, and the
			// next scroll asks for 3 again.
			if (result != TaskResult.OK && action == AbsHttpAsyncTask.TaskAction.LIST_MORE) {
				nowPage -= 1;
			}
			// nowPage holds the requested page, set by getData before the task ran, or the last
			// loaded one when a "more" load failed.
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

	public abstract class RefreshListHandler extends AbsListViewRefreshTaskHandler {
		public RefreshListHandler(int pageSize) {
			super(pageSize);
		}

		@Override
		public Object parseJSON(JSONObject response) {
			// The flag is copied after parsePage and before parseList, so it already matches this
			// response when the list content is returned.
			parsePage(response);
			// 将解析出的hasNextPage同步到RefreshableListView2
			RefreshableListView2.this.hasNextPage = super.hasNextPage();
			return parseList(response);
		}

		/**
		 * 子类实现这个方法来解析JSON，把列表内容加载到内存中
		 * 
		 * @param response
		 * @return
		 */
		protected abstract Object parseList(JSONObject response);
	}
}
