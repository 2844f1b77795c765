/*
 * Shows a paged list of feed entries, either one shop's feeds (fromWhich 1, keyed by the shop's
 * cid) or followed feeds (fromWhich 2, with shop names and clickable rows). doRetrieve picks a
 * refresh or a load-more and starts a GetShopFeedsListTask with a FeedsListHandler. The handler's
 * getJSON requests page nowPage, and its parseJSON copies the paging flags back into this view.
 * The task then replaces or extends feedsList and advances nowPage, and the adapter renders
 * feedsList directly. setFromWhich, and in mode 1 setShopDetail, must be called before the first
 * load.
 */
package com.galdemex.ui.view;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.galdemex.QApplication;
import com.galdemex.R;
import com.galdemex.logic.model.Feeds;
import com.galdemex.logic.model.PageInfo;
import com.galdemex.logic.model.PhotoInfo;
import com.galdemex.logic.model.ShopDetail;
import com.galdemex.task.AbsHttpAsyncTask.TaskAction;
import com.galdemex.task.AbsListViewRefreshTaskHandler;
import com.galdemex.task.HttpTaskHandler;
import com.galdemex.task.TaskError;
import com.galdemex.task.TaskUrl;
import com.galdemex.ui.ShopInfoActivity2;
import com.galdemex.ui.ShopPhotoActivity2;
import com.galdemex.ui.base.NoRefreshListView;
import com.galdemex.util.DateTimeUtils;
import com.galdemex.util.ImageloaderUtil;
import com.galdemex.util.StringUtils;
import com.galdemex.util.log.ELog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class ShopFeedsListView extends NoRefreshListView implements
		AdapterView.OnItemClickListener {
	/**
	 * Shared by the adapter and the task: a refresh replaces the whole list, while a load-more
	 * appends to it.
	 */
	private List<Feeds> feedsList = null;
	private FeedsListAdapter feedsAdapter;
	/**
	 * Both flags are copied from the handler in parseJSON, and hasNextPage decides which action
	 * doRetrieve takes next.
	 */
	private boolean hasNextPage = false;
	private boolean isLastPage = false;
	/**
	 * The 1-based page number sent with the next request, incremented after each delivered result.
	 */
	private int nowPage = 1;
	private ShopDetail sd;
	/**
	 * 1 hides the shop name and requests by cid; 2 shows the shop name, needs no cid and enables
	 * row clicks.
	 */
	private int fromWhich;
	private Drawable defaultListPhoto;

	public ShopFeedsListView(Context context) {
		super(context);
		init(context);
	}

	public ShopFeedsListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public void setFromWhich(int fromWhich){
		this.fromWhich=fromWhich;
		// Only mode 2 registers onItemClick, so rows in other modes do not open the shop screen.
		if(fromWhich==2){
			setOnItemClickListener(this);
		}
	}
	
	private void init(Context context) {
		mContext = context;
		// Used as both the loading and the failure placeholder for every thumbnail.
		defaultListPhoto = getResources().getDrawable(R.drawable.default_list_pic);
		feedsList = new ArrayList<Feeds>();
		feedsAdapter = new FeedsListAdapter(mContext);
		setAdapter(feedsAdapter);
	}

	@Override
	public void doRetrieve() {
		// Example: after page 1 parses with a next page, nowPage is 2 and LIST_MORE fetches page
		// 2; otherwise the list restarts from page 1.
		if (hasNextPage) {
			getData(TaskAction.LIST_MORE);
		} else {
			nowPage = 1;
			getData(TaskAction.LIST_REFRESH);
		}
	}

	private void getData(TaskAction action) {
		
		FeedsListHandler handler;
		// Outside mode 2 the shop id comes from sd, so setShopDetail must already have been
		// called; 10 is the page size.
		if(fromWhich==2){
			 handler = new FeedsListHandler(
						10);
		}else{
			 handler = new FeedsListHandler(sd.getCid(),
						10);
		}
		
		GetShopFeedsListTask task = new GetShopFeedsListTask(handler, action);
		task._execute();
	}

	public void setShopDetail(ShopDetail sd) {
		this.sd = sd;
	}

	private class FeedsListHandler extends AbsListViewRefreshTaskHandler {
		private String cid;

		public FeedsListHandler(int pageSize) {
			super(pageSize);
		}
		
		public FeedsListHandler(String cid, int pageSize) {
			super(pageSize);
			this.cid = cid;
		}

		/**
		 * Reads the outer nowPage when the request runs, so the page fetched is whatever the last
		 * result advanced it to.
		 */
		public String getJSON() {
			String jsonUrl = null;
			if(fromWhich==1){
				jsonUrl = TaskUrl.getFeedsListUrl(cid, new PageInfo(
						ShopFeedsListView.this.nowPage));
			}else if(fromWhich==2){
				jsonUrl = TaskUrl.getMyFollowFeedsListUrl(new PageInfo(ShopFeedsListView.this.nowPage));
			}
			
			return this.httpGet(jsonUrl);
		}

		public Object parseJSON(JSONObject json) {
			// parsePage has to run first because hasNextPage and isLastPage report what it parsed.
			this.parsePage(json);
			ShopFeedsListView.this.hasNextPage = super.hasNextPage();
			ShopFeedsListView.this.isLastPage = super.isLastPage();
			return this.parseArray(json, Feeds.class);
		}
	}

	private class GetShopFeedsListTask extends ListViewAsyncTask {

		public GetShopFeedsListTask(HttpTaskHandler handler, TaskAction action) {
			super(handler, action);
		}

		@SuppressWarnings("unchecked")
		@Override
		protected void onHandlerTaskResult(Object taskResult,
				TaskAction taskAction) {
			super.onHandlerTaskResult(taskResult, taskAction);
			switch (taskAction) {
			case LIST_REFRESH:
				// Because the adapter reads the field rather than a copy, swapping the reference
				// is enough for the new list to be shown.
				feedsList = (List<Feeds>) taskResult;
				break;
			case LIST_MORE:
				feedsList.addAll((List<Feeds>) taskResult);
				break;
			}
			// nowPage is bumped after either action, including a refresh, which doRetrieve starts
			// again from page 1.
			nowPage++;
			feedsAdapter.notifyDataSetChanged();
		}

		@Override
		protected void onHandlerApiError(TaskError taskError) {
			// A non-empty server message shows a fixed feeds-list string rather than the message
			// itself; an empty one only logs the task URL.
			String errorMessage = taskError.getError();
			if (!StringUtils.isEmpty(errorMessage)) {
				Toast.makeText(
						QApplication.mContext,
						getResources().getString(
								R.string.ERROR_MESSAGE_FEEDS_LIST_EMPTY),
						Toast.LENGTH_SHORT).show();
			} else {
				ELog.d("api错误,url:" + taskError.getTaskUrl());
			}
		}
	}

	private class FeedsListAdapter extends BaseAdapter {

		private LayoutInflater mInflater;
		List<ImageView> photoViews = null;

		public FeedsListAdapter(Context context) {
			mInflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			return feedsList.size();
		}

		@Override
		public Object getItem(int position) {
			// Returns the position rather than the Feeds object.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Inflates a new row on every call and ignores convertView, so no listeners or images
			// carry over from another row.
			View view = mInflater.inflate(R.layout.feed_list_item, null);
			photoViews = new ArrayList<ImageView>();
			TextView shopName=(TextView)view.findViewById(R.id.shop_name);
			TextView feedConetnt = (TextView) view.findViewById(R.id.feed_content);
			TextView feedDate = (TextView) view.findViewById(R.id.feed_date);
			ImageView photoView1 = (ImageView) view.findViewById(R.id.first_photo);
			ImageView photoView2 = (ImageView) view.findViewById(R.id.second_photo);
			ImageView photoView3 = (ImageView) view.findViewById(R.id.third_photo);
			photoViews.add(photoView1);
			photoViews.add(photoView2);
			photoViews.add(photoView3);

			Feeds feeds = feedsList.get(position);
			if(fromWhich==1){
				shopName.setVisibility(View.INVISIBLE);
			}else if(fromWhich==2){
				shopName.setVisibility(View.VISIBLE);
				shopName.setText(feeds.getShopName());
			}
			feedConetnt.setText(feeds.getContent());
			feedDate.setText(DateTimeUtils.parseApiTime(feeds.getTime()));
			if (feeds.getPhoto() != null && !feeds.getPhoto().isEmpty()) {
				int len = feeds.getPhoto().size();
				if(len>0){
					// Holds the source paths of all photos, including those beyond the third, so
					// the viewer can page through every one.
					final ArrayList<String> photoUrls=new ArrayList<String>();
					for (final PhotoInfo photoInfo : feeds.getPhoto()) {
						photoUrls.add(photoInfo.getPhotoPath_source());
					}
					// at most three thumbnails are shown
					final int count = (len < 3) ? len : 3;
					for (int i = 0; i < count; i++) {
						final int photoIndex=i;
						photoViews.get(i).setVisibility(View.VISIBLE);
						photoViews.get(i).setOnClickListener(new View.OnClickListener() {
							
							@Override
							public void onClick(View v) {
								Intent intent = new Intent(mContext,ShopPhotoActivity2.class);
								intent.putStringArrayListExtra("EXTRA_PHOTO_URL_LIST", photoUrls);
								intent.putExtra("EXTRA_PHOTO_INDEX", photoIndex);
								// The tapped slot's index tells the viewer which of photoUrls to
								// open first.
								intent.putExtra("EXTRA_PHOTO_TYPE", BaseShopPhotoGridView.SHOP_FEED_TYPE);
								mContext.startActivity(intent);
							}
						});
						// Thumbnails load from getPhotoPath, while the viewer gets the source
						// paths collected above.
						final String path = feeds.getPhoto().get(i)
								.getPhotoPath();
						ImageloaderUtil.load(path,
								photoViews.get(i), defaultListPhoto,
								defaultListPhoto);
					}
				}
				
			}
			return view;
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
	
	/**
	 * Set in init and used to build the adapter's inflater and to start both activities.
	 */
	private Context mContext;

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// the first row is the loading bar
		int pos = position - 1;
		// Example: position 3 maps to feedsList index 2, and position 0 is ignored.
		if (pos >= 0) {
			Intent intent = new Intent(mContext, ShopInfoActivity2.class);
			intent.putExtra("id", feedsList.get(pos).getShopId());
			
			mContext.startActivity(intent);
		}
	}
}
