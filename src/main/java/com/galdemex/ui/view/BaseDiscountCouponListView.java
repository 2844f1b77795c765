/*
 * Shows a paged list of discount coupons fetched over HTTP and opens a coupon's detail screen when
 * a row is tapped. doRetrieve resets to page 1 and starts a refresh, and doRetrieveMore fetches
 * the next page; both go through getData, which starts a GetDiscountCouponListTask paired with a
 * GetDiscountCouponListHandler. The handler builds the URL from params and nowPage through
 * makeUrl, records the server's paging flags and parses the coupon array. The task then replaces
 * or extends discountList and advances nowPage. setParams should be called before retrieval,
 * because params is read when each request is built.
 */
package com.galdemex.ui.view;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.ListView;

import com.galdemex.R;
import com.galdemex.logic.adapter.BaseCouponsAdapter;
import com.galdemex.logic.model.DiscountCoupon;
import com.galdemex.logic.model.PageInfo;
import com.galdemex.logic.model.SearchParams;
import com.galdemex.task.AbsHttpAsyncTask.TaskAction;
import com.galdemex.task.AbsListViewRefreshTaskHandler;
import com.galdemex.task.HttpTaskHandler;
import com.galdemex.task.TaskError;
import com.galdemex.ui.DiscountDetailActivity;
import com.galdemex.ui.base.BaseRefreshableListView;
import com.galdemex.ui.base.ListViewUrlMaker;
import com.galdemex.util.log.ActionLog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public abstract class BaseDiscountCouponListView extends BaseRefreshableListView implements
		ListViewUrlMaker, OnItemClickListener {
	private final Context mContext;
	private final ListView listView;
	private final BaseCouponsAdapter dcAdapter;
	/**
	 * Replaced on refresh and on API error, and appended to on load-more; removals in
	 * refreshTheViewPart change it in place and then notify the adapter.
	 */
	private List<DiscountCoupon> discountList;
	private SearchParams params;
	private GetDiscountCouponListTask task;
	private boolean hasNextPage = false;
	private boolean isLastPage = false;
	/**
	 * One-based page number sent with the next request. It advances after each result, so after a
	 * refresh it is 2 and the next load-more asks for page 2.
	 */
	private int nowPage = 1;
	private static final int PAGE_SIZE = 20;

	public BaseDiscountCouponListView(ListView listView, Context context) {
		super(listView, context);
		mContext = context;
		this.listView = listView;
		discountList = new ArrayList<DiscountCoupon>();
		dcAdapter = new BaseCouponsAdapter(mContext);
		this.listView.setAdapter(dcAdapter);
		this.listView.setOnItemClickListener(this);
		this.listView.setBackgroundResource(R.color.white);
	}

	@Override
	public void doRetrieve() {
		listView.setSelection(0);
		setNowPage(1);
		// The adapter gets an empty list before the request, so old rows do not stay on screen
		// while page 1 loads.
		discountList = new ArrayList<DiscountCoupon>();
		dcAdapter.setCouponsList(discountList);
		getData(TaskAction.LIST_REFRESH, params);
	}

	@Override
	public void doRetrieveMore() {
		getData(TaskAction.LIST_MORE, params);
	}

	private void getData(TaskAction action, SearchParams params) {
		// A request made while a task is running is dropped rather than queued, so a load-more
		// during a refresh is ignored.
		if ((task == null) || (task.getStatus() != AsyncTask.Status.RUNNING)) {
			GetDiscountCouponListHandler handler = new GetDiscountCouponListHandler(
					PAGE_SIZE);
			task = new GetDiscountCouponListTask(handler, action);
			task._execute();
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// List positions are one ahead of discountList indices, so position 1 maps to index 0 and
		// position 0 maps to -1, which is ignored.
		position = getTheRightPosition(position);
		if (position >= 0) {
			DiscountCoupon discountCoupon = this.getDiscountList()
					.get(position);
			if (discountCoupon != null) {
				Intent intent = new Intent(getmContext(),
						DiscountDetailActivity.class);
				intent.putExtra("id", discountCoupon.getId());
				getmContext().startActivity(intent);
				ActionLog.SEARCH_RESULT_EVENT_COUPON();
			}
		}

	}

	public List<DiscountCoupon> getDiscountList() {
		return discountList;
	}

	public Context getmContext() {
		return mContext;
	}

	private class GetDiscountCouponListTask extends ListViewAsyncTask {

		public GetDiscountCouponListTask(HttpTaskHandler handler,
				TaskAction action) {
			super(handler, action);
		}

		@SuppressWarnings("unchecked")
		@Override
		protected void onHandlerTaskResult(Object taskResult,
				TaskAction taskAction) {
			super.onHandlerTaskResult(taskResult, taskAction);
			switch (taskAction) {
			case LIST_REFRESH:
				discountList = (List<DiscountCoupon>) taskResult;
				dcAdapter.setCouponsList(discountList);
				break;
			case LIST_MORE:
				discountList.addAll((List<DiscountCoupon>) taskResult);
				dcAdapter.setCouponsList(discountList);
				break;
			}
			// Runs for both actions, so the page number tracks how many pages have been received
			// since the last reset.
			nowPage++;
		}

		@Override
		protected void onHandlerApiError(TaskError error) {
			super.onHandlerApiError(error);
			// On an API error the list is emptied rather than left showing earlier pages.
			discountList = new ArrayList<DiscountCoupon>();
			dcAdapter.setCouponsList(discountList);
		}
	}

	private class GetDiscountCouponListHandler extends
			AbsListViewRefreshTaskHandler {

		public GetDiscountCouponListHandler(int pageSize) {
			super(pageSize);
		}

		@Override
		public String getJSON() {
			// nowPage is read when the request is built, not when the handler is created.
			String createUrl = BaseDiscountCouponListView.this.makeUrl(params,
					new PageInfo(nowPage, getPageSize()));
			return httpGet(createUrl);
		}

		@Override
		public Object parseJSON(JSONObject json) {
			parsePage(json);
			// Copies the parsed paging flags to the outer view, whose hasNextPage and isLastPage
			// report them.
			BaseDiscountCouponListView.this.hasNextPage = super.hasNextPage();
			BaseDiscountCouponListView.this.isLastPage = super.isLastPage();
			return parseArray(json, DiscountCoupon.class);
		}
	}

	public void setNowPage(int nowPage) {
		this.nowPage = nowPage;
	}

	public ListView getListView() {
		return listView;
	}

	public void setParams(SearchParams params) {
		this.params = params;
	}

	@Override
	public boolean hasNextPage() {
		return hasNextPage;
	}

	@Override
	public boolean isLastPage() {
		return isLastPage;
	}

	public void checkIfShowShopAvatar() {
		dcAdapter.notifyDataSetChanged();
	}

	/**
	 * Takes a list-view position and shifts it by one, the same way onItemClick does, before
	 * removing the row.
	 */
	public void refreshTheViewPart(int deletePosition) {
		deletePosition = getTheRightPosition(deletePosition);
		if (deletePosition >= 0) {
			discountList.remove(deletePosition);
			dcAdapter.notifyDataSetChanged();
			listView.invalidate();
		}
	}

	private int getTheRightPosition(int position) {
		return position - 1;
	}

	public void setOnItemLongClickListener(OnItemLongClickListener listener) {
		listView.setOnItemLongClickListener(listener);
	}
}
