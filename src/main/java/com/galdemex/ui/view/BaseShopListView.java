/*
 * Drives a paged list of shops in a ListView. A refresh or load-more builds a GetShopListTask
 * whose handler fetches one page of PAGE_SIZE shops for the current params and page number, and
 * the task's result either replaces or extends shopList before it goes to the adapter. nowPage,
 * hasNextPage and isLastPage are shared with the inner handler: it reads nowPage to build the URL
 * and writes the paging flags while parsing, and the task bumps nowPage after each handled page.
 * ListView rows map to shopList indices by subtracting one, so row 0 never maps to a shop.
 */
package com.galdemex.ui.view;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.galdemex.logic.adapter.BaseShopAdapter;
import com.galdemex.logic.model.PageInfo;
import com.galdemex.logic.model.SearchParams;
import com.galdemex.logic.model.ShopHasCouponNotBoolean;
import com.galdemex.task.AbsHttpAsyncTask;
import com.galdemex.task.AbsListViewRefreshTaskHandler;
import com.galdemex.task.HttpTaskHandler;
import com.galdemex.task.TaskError;
import com.galdemex.ui.ShopInfoActivity2;
import com.galdemex.ui.base.BaseRefreshableListView;
import com.galdemex.ui.base.ListViewUrlMaker;
import com.galdemex.util.log.ActionLog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public abstract class BaseShopListView extends BaseRefreshableListView implements ListViewUrlMaker,AdapterView.OnItemClickListener{
	/**
	 * The list the adapter shows. A refresh swaps in a new instance and load-more appends to the
	 * current one, so a reference taken from getShopList before a refresh no longer matches the
	 * screen.
	 */
	private List<ShopHasCouponNotBoolean> shopList;	
	private final ListView listView;
	private final BaseShopAdapter shopAdapter;
	private final Context mContext;
	/**
	 * Both paging flags are written only by the handler while it parses a response, so they
	 * describe the most recent page received.
	 */
	private boolean hasNextPage = false;
	private boolean isLastPage = false;
	private static final int PAGE_SIZE = 20;
	private SearchParams params;
	/**
	 * The 1-based number of the next page to request: doRetrieve resets it to 1, and each handled
	 * result adds one, so after a refresh delivers page 1 it is 2 and the next load-more asks for
	 * page 2.
	 */
	private int nowPage = 1;
	/**
	 * The most recent task, kept so a refresh can cancel it and getData can drop overlapping
	 * requests.
	 */
	private GetShopListTask task;
	
	public BaseShopListView(ListView lv, Context context){
		super(lv,context);
		mContext = context;
		listView = lv;
		shopList = new ArrayList<ShopHasCouponNotBoolean>();
		shopAdapter = new BaseShopAdapter(mContext);
		listView.setAdapter(shopAdapter);
		listView.setOnItemClickListener(this);
	}
	
    @Override
	public void doRetrieve() {
		// The list is scrolled to the top before its rows are cleared, so the refreshed first page
		// is shown from its start.
		listView.setSelection(0);
		// A running load is cancelled, so the page it brings is not added to the refreshed list.
		if (task != null) {
			task.cancel(false);
		}
		setNowPage(1);
		//设置shopList为空，用于列表刷新
		shopList = new ArrayList<ShopHasCouponNotBoolean>();
		// The adapter gets the empty list at once, so old rows disappear before the first page
		// arrives.
		shopAdapter.setShopList(shopList);
		getData(AbsHttpAsyncTask.TaskAction.LIST_REFRESH,params);
	}

	@Override
	public void doRetrieveMore() {
		getData(AbsHttpAsyncTask.TaskAction.LIST_MORE,params);
		
	}

	/**
	 * The URL is built later from the params field and nowPage, which the handler reads when its
	 * getJSON runs.
	 */
	private void getData(AbsHttpAsyncTask.TaskAction mode,SearchParams params){
    	// A request is dropped, not queued, while a task is still running; a refresh has cancelled
    	// the running task in doRetrieve, so it goes ahead.
    	if (task != null && task.getStatus() == AsyncTask.Status.RUNNING && !task.isCancelled()) {
    	} else {
    		// Each request gets a new handler sized to PAGE_SIZE, which is 20.
    		GetShopListHandler handler = new GetShopListHandler(PAGE_SIZE);
    		task = new GetShopListTask(handler,mode);
    		task._execute();
    	}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,	long id) {
		// Row 0 maps to -1 and opens nothing; tapping row 3 opens shopList.get(2).
		int rightPosition = getTheRightPosition(position);
		if(rightPosition >= 0){
			ShopHasCouponNotBoolean shopDetail = getShopList().get(rightPosition);
			Intent intent = new Intent(getmContext(), ShopInfoActivity2.class);
			intent.putExtra("id", shopDetail.getId());
			getmContext().startActivity(intent);
			ActionLog.SEARCH_RESULT_EVENT_SHOP();
		}
	}
	

	/**
	 * Keeps its own mode so the error path can tell a failed refresh from a failed load-more.
	 */
	private class GetShopListTask extends BaseRefreshableListView.ListViewAsyncTask{
		private final AbsHttpAsyncTask.TaskAction mode;

		public GetShopListTask(HttpTaskHandler handler,AbsHttpAsyncTask.TaskAction mode) {
			super(handler,mode);
			this.mode = mode;
		}

        @SuppressWarnings("unchecked")
		@Override
		protected void onHandlerTaskResult(Object taskResult,AbsHttpAsyncTask.TaskAction mode) {
			super.onHandlerTaskResult(taskResult,mode);
			switch (mode){
			case LIST_REFRESH:
				// A refresh replaces the list outright with the parsed page.
				shopList = (List<ShopHasCouponNotBoolean>)taskResult;
				shopAdapter.setShopList(shopList);
				break;
			case LIST_MORE:
				// Load-more appends to the current instance and hands the same list back to the
				// adapter.
				shopList.addAll((List<ShopHasCouponNotBoolean>)taskResult);
				shopAdapter.setShopList(shopList);
				break;
			default:
				break;
			}
			// The page counter advances after every handled result, whatever the mode.
			nowPage++;
		}

		@Override
		protected void onHandlerApiError(TaskError error) {
			super.onHandlerApiError(error);
			//设置shopList为空，用于列表刷新
			// A failed load-more keeps the shops already shown.
			if (mode == AbsHttpAsyncTask.TaskAction.LIST_REFRESH) {
				shopList = new ArrayList<ShopHasCouponNotBoolean>();
				shopAdapter.setShopList(shopList);
			}
		}
		
	}
	
	private class GetShopListHandler extends AbsListViewRefreshTaskHandler {

		public GetShopListHandler(int pageSize) {
			super(pageSize);
		}

		@Override
		public String getJSON() {
			// With nowPage 3 and a page size of 20, this requests PageInfo(3, 20) for the current
			// params.
			String url = BaseShopListView.this.makeUrl(BaseShopListView.this.params, new PageInfo(BaseShopListView.this.nowPage,getPageSize()));
			return httpGet(url);
		}

		@Override
		public Object parseJSON(JSONObject jsonObject) {
			parsePage(jsonObject);
			// The flags are copied from the base handler after parsePage has read this response,
			// so the outer hasNextPage and isLastPage overrides report this page.
			BaseShopListView.this.hasNextPage = super.hasNextPage();
			BaseShopListView.this.isLastPage = super.isLastPage();
			return parseArray(jsonObject,ShopHasCouponNotBoolean.class);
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
	
	public List<ShopHasCouponNotBoolean> getShopList(){
		return shopList;
	}
	
	public Context getmContext(){
		return mContext;
	}

	public void setNowPage(int nowPage) {
		this.nowPage = nowPage;
	}
	
	public void setParams(SearchParams params){
		this.params = params;
	}
	
	public void checkIfShowShopAvatar(){
		shopAdapter.notifyDataSetChanged();
	}

	/**
	 * Removes the shop under a ListView row and redraws; row 0 maps to -1 and changes nothing.
	 */
	public void refreshTheViewPart(int position) {
		int rightPosition = getTheRightPosition(position);
		if(rightPosition >= 0){
			shopList.remove(rightPosition);
			shopAdapter.notifyDataSetChanged();
			listView.invalidate();
		}
	}
	
	/**
	 * Subtracts one because ListView row 0 does not map to a shop, so shops start at row 1.
	 */
	private int getTheRightPosition(int position){
		return position - 1;
	}
	
	public void setOnItemLongClickListener(AdapterView.OnItemLongClickListener listener){
		listView.setOnItemLongClickListener(listener);
	}
}
