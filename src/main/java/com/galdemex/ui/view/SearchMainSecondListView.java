/*
 * Keeps an abstract paged list of discount coupons bound to a ListView; subclasses supply only the
 * request URL for a page. doRetrieve and forceRefresh both go through getData, which pairs a new
 * handler with a new task. The handler reads nowPage to build the URL and stores the paging flags
 * it parses. The task's result callback then replaces or extends discountList, passes it to the
 * coupons adapter and advances nowPage. The task field holds the latest request, so getData can
 * skip a new one while it runs and forceRefresh can cancel it.
 */
package com.galdemex.ui.view;

import android.content.Context;
import android.os.AsyncTask;
import android.widget.ListView;

import com.galdemex.logic.adapter.BaseCouponsAdapter;
import com.galdemex.logic.adapter.BaseShopAdapter;
import com.galdemex.logic.model.DiscountCoupon;
import com.galdemex.logic.model.PageInfo;
import com.galdemex.task.AbsHttpAsyncTask;
import com.galdemex.task.AbsListViewRefreshTaskHandler;
import com.galdemex.task.HttpTaskHandler;
import com.galdemex.task.TaskError;
import com.galdemex.ui.base.BaseRefreshableListView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * 周边-商家-特惠券/餐饮,影院等具体类别二级分类搜索结果列表
 */
public abstract class SearchMainSecondListView extends BaseRefreshableListView{

	private final Context mContext;
	private final BaseShopAdapter shopAdapter;
	private final BaseCouponsAdapter couponsAdapter;
	private GetDiscountCouponListTask task;

	/**
	 * Number of items asked for per page; it goes to each handler and from there into PageInfo.
	 */
	private static final int PAGE_SIZE = 20;
	/**
	 * Paging flags copied from the last parsed response; doRetrieve reads hasNextPage.
	 */
	private boolean hasNextPage = false;
	private boolean isLastPage = false;
	/**
	 * The page the next request asks for, counted from 1.
	 */
	private int nowPage = 1;

	private List<DiscountCoupon> discountList;
	private final ListView listView;

	public SearchMainSecondListView(ListView listView, Context context) {
		super(listView, context);
		this.listView = listView;
		mContext = context;
		shopAdapter = new BaseShopAdapter(mContext);
		couponsAdapter = new BaseCouponsAdapter(mContext);
		discountList = new ArrayList<DiscountCoupon>();
		listView.setAdapter(couponsAdapter);
	}

	@Override
	public void doRetrieve() {
		// Asks for the next page while the last response reported one; otherwise reloads from page
		// 1.
		if (hasNextPage()) {
			getData(AbsHttpAsyncTask.TaskAction.LIST_MORE);
		} else {
			this.setNowPage(1);
			getData(AbsHttpAsyncTask.TaskAction.LIST_REFRESH);
		}
	}
	
	/**
	 * 搜索关键词改变或者经纬度改变时，刷新列表
	 */
	public void forceRefresh(){
		// Scrolls back to the top before the list is emptied.
		listView.setSelection(0);
		// A running load is cancelled, so the page it brings is not added to the new list.
		if (task != null) {
			task.cancel(false);
		}
		this.setNowPage(1);
		discountList = new ArrayList<DiscountCoupon>();
		// The adapter gets the empty list at once, so the old items disappear before the response
		// arrives.
		couponsAdapter.setCouponsList(discountList);
		getData(AbsHttpAsyncTask.TaskAction.LIST_REFRESH);
	}

	private void getData(AbsHttpAsyncTask.TaskAction taskType) {
		// Starts no new request while one is running, unless forceRefresh has cancelled it.
		if (task == null
				|| task.getStatus() != AsyncTask.Status.RUNNING || task.isCancelled()) {
			GetDiscountCouponListHandler handler = new GetDiscountCouponListHandler(
					PAGE_SIZE);
			task = new GetDiscountCouponListTask(handler, taskType);
			task._execute();
		}
	}

	@Override
	public boolean hasNextPage() {
		return hasNextPage;
	}

	@Override
	public boolean isLastPage() {
		return isLastPage;
	}

	public List<DiscountCoupon> getDiscountList() {
		return discountList;
	}
	
	/**
	 * Builds the full request URL for one page, for example page 2 with page size 20. It is called
	 * once per load.
	 */
	protected abstract String getRequestUrl(PageInfo pageInfo);

	private class GetDiscountCouponListHandler extends
			AbsListViewRefreshTaskHandler {

		public GetDiscountCouponListHandler(int pageSize) {
			super(pageSize);
		}
		
		@Override
		public String getJSON() {
			// nowPage is read only when the request is built, so a setNowPage(1) just before
			// getData applies to that request.
			PageInfo pageInfo = new PageInfo(nowPage, getPageSize());

			String url = SearchMainSecondListView.this.getRequestUrl(pageInfo);
			return  httpGet(url);
		}
		
		@Override
		public Object parseJSON(JSONObject jsonObject) {
			parsePage(jsonObject);
			// The flags found by parsePage are copied to the outer view, where the next doRetrieve
			// uses them.
			hasNextPage = super.hasNextPage();
			isLastPage = super.isLastPage();
			return parseArray(jsonObject, DiscountCoupon.class);
		}
	}

	private class GetDiscountCouponListTask extends ListViewAsyncTask {
		private final AbsHttpAsyncTask.TaskAction action;

		public GetDiscountCouponListTask(HttpTaskHandler handler, AbsHttpAsyncTask.TaskAction action) {
			super(handler, action);
			this.action = action;
		}

		@SuppressWarnings("unchecked")
		@Override
		protected void onHandlerTaskResult(Object taskResult,
				AbsHttpAsyncTask.TaskAction action) {
			super.onHandlerTaskResult(taskResult, action);

			switch (action) {
				case LIST_REFRESH:
					// A refresh puts the new page in place of the whole list. After forceRefresh
					// this is page 1, and nowPage becomes 2 below.
					discountList = (List<DiscountCoupon>)taskResult;
					couponsAdapter.setCouponsList(discountList);
					break; // 刷新列表
					
				case LIST_MORE:
					// Appends, so the items of page 2 follow those of page 1 in the same list.
					discountList.addAll((List<DiscountCoupon>)taskResult);
					couponsAdapter.setCouponsList(discountList);
					break;
				default:
					// Do nothing.
			}

			// Runs after every result whatever the action, so once page 1 has loaded, the next
			// LIST_MORE asks for page 2.
			nowPage++;
		}


		@Override
		protected void onHandlerApiError(TaskError error) {
		 super.onHandlerApiError(error);
		 // A failed refresh leaves the adapter an empty list; a failed more keeps the results shown.
		 if (action == AbsHttpAsyncTask.TaskAction.LIST_REFRESH) {
			 discountList = new ArrayList<DiscountCoupon>();
			 couponsAdapter.setCouponsList(discountList);
		 }
		}

	}
	
	
	public Context getmContext() {
		return mContext;
	}

	/**
	 * doRetrieve and forceRefresh use this to start again from page 1; the next request reads the
	 * new value.
	 */
	public void setNowPage(int nowPage) {
		this.nowPage = nowPage;
	}
	
}
