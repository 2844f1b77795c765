/*
 * Shows the comments for one shop as a paged list, ten per request, and keeps them in ctList,
 * which the inner adapter reads every time it draws a row. A retrieve either appends the next page
 * or, when the server reports no further page, clears the list and starts again from page one. The
 * handler builds each request from the shared page counter nowPage and records the paging flags
 * while it parses. The task then replaces or extends ctList, advances nowPage and tells the
 * adapter to redraw. setShopDetail must be called before the first retrieve, because every request
 * reads the shop's cid.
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
import android.widget.RatingBar;
import android.widget.TextView;

import com.galdemex.R;
import com.galdemex.logic.model.PageInfo;
import com.galdemex.logic.model.ShareComment;
import com.galdemex.logic.model.ShopDetail;
import com.galdemex.task.AbsHttpAsyncTask;
import com.galdemex.task.AbsListViewRefreshTaskHandler;
import com.galdemex.task.HttpTaskHandler;
import com.galdemex.task.TaskUrl;
import com.galdemex.ui.ShopPhotoActivity2;
import com.galdemex.ui.base.NoRefreshListView;
import com.galdemex.util.DateTimeUtils;
import com.galdemex.util.ImageloaderUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class CommentListView extends NoRefreshListView implements AdapterView.OnItemLongClickListener {
	
	private Context mContext;
	/**
	 * Placeholder drawable passed to the image loader for user avatars.
	 */
	private Drawable defaultUserAvatar;
	private Drawable defaultListPhoto;
	
	private CommentListAdapter clAdapter;
	
	/**
	 * Comments currently shown. A refresh replaces this list and a load-more extends it, so the
	 * adapter must read the field afresh each time rather than keep a copy.
	 */
	private List<ShareComment> ctList = null;
	/**
	 * Set from each parsed page; it decides whether the next retrieve appends a page or restarts
	 * the list.
	 */
	private boolean hasNextPage = false;
	private boolean isLastPage = false;
	/**
	 * Page the next request asks for. It starts at 1 and grows by one after each result, whether
	 * that result came from a refresh or a load-more.
	 */
	private int nowPage = 1;
	private ShopDetail sd;
	
	public CommentListView(Context context) {
		super(context);
		init(context);
	}
	
	public CommentListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}
	
	private void init(Context context) {
		mContext = context;
		
		defaultUserAvatar = getResources().getDrawable(R.drawable.default_user_pic);
		defaultListPhoto = getResources().getDrawable(R.drawable.default_list_pic);
		
		ctList = new ArrayList<ShareComment>();
		clAdapter = new CommentListAdapter(mContext);
		
		setAdapter(clAdapter);
	}

	@Override
	public void doRetrieve() {
		// Example: page 1 reported more, so nowPage is 2, and this branch asks for page 2 and
		// appends it.
		if (hasNextPage) {
			getData(AbsHttpAsyncTask.TaskAction.LIST_MORE);
		} else {
			// Reset: scroll to the top, go back to page 1 and swap in an empty list, so the
			// adapter shows nothing until the fresh first page arrives.
			setSelection(0);
			
			nowPage = 1;
			ctList = new ArrayList<ShareComment>();
			clAdapter.notifyDataSetInvalidated();
			getData(AbsHttpAsyncTask.TaskAction.LIST_REFRESH);
		}
	}
	
	private void getData(AbsHttpAsyncTask.TaskAction action) {
		// Ten comments per page. sd.getCid() throws NullPointerException if setShopDetail was
		// never called.
		CommentListHandler handler = new CommentListHandler(sd.getCid(), 10);
		GetCommentListTask task = new GetCommentListTask(handler, action);
		task._execute();
	}
	
	public void setShopDetail(ShopDetail sd) {
		this.sd = sd;
	}

	@Override
	public boolean hasNextPage() {
		return hasNextPage;
	}

	@Override
	public boolean isLastPage() {
		return isLastPage;
	}
	
	private class CommentListHandler extends AbsListViewRefreshTaskHandler {

		private String cid;
		
		public CommentListHandler(int pageSize) {
			super(pageSize);
		}
		
		/**
		 * The cid is fixed when the handler is created, while the page number is read from nowPage
		 * only when the request is built.
		 */
		public CommentListHandler(String cid, int pageSize) {
			super(pageSize);
			this.cid = cid;
		}
		
		@Override
		public String getJSON() {
			// Reads nowPage at request time, so this runs before the task's result callback
			// increments it.
			String url = TaskUrl.getCommentListUrl(cid, new PageInfo(nowPage));
			return httpGet(url);
		}

		@Override
		public Object parseJSON(JSONObject jsonObject) {
			// parsePage must run first, because the parent's hasNextPage and isLastPage reflect
			// the page just parsed; copying them here lets doRetrieve choose its next action.
			parsePage(jsonObject);
			
			hasNextPage = super.hasNextPage();
			isLastPage = super.isLastPage();
			
			// The list of ShareComment returned here is what onHandlerTaskResult casts back.
			return parseArray(jsonObject, ShareComment.class);
		}
	}
	
	private class GetCommentListTask extends NoRefreshListView.ListViewAsyncTask {

		public GetCommentListTask(HttpTaskHandler handler,
				AbsHttpAsyncTask.TaskAction action) {
			super(handler, action);
		}

		@Override
		protected void onHandlerTaskResult(Object taskResult, AbsHttpAsyncTask.TaskAction action) {
			super.onHandlerTaskResult(taskResult, action);
			switch (action) {
				case LIST_REFRESH: {
					// A refresh replaces the whole list with the first page.
					ctList = (List<ShareComment>) taskResult;
					break;
				}
				case LIST_MORE: {
					List<ShareComment> list = (List<ShareComment>) taskResult;
					// A load-more appends to the existing list, so rows stay in page order.
					ctList.addAll(list);
					break;
				}
			}
			
			// Example: a refresh fetched page 1, so nowPage becomes 2 and the next load-more asks
			// for page 2.
			nowPage++;
			clAdapter.notifyDataSetChanged();
		}
	}
	
	/**
	 * Adapter over ctList that builds each row from a freshly inflated layout.
	 */
	private class CommentListAdapter extends BaseAdapter {
		private LayoutInflater mInflater;
		
		List<ImageView> photoViews = null;
		
		public CommentListAdapter(Context context) {
			mInflater = LayoutInflater.from(context);
		}
		
		@Override
		public int getCount() {
			return ctList.size();
		}

		@Override
		public Object getItem(int position) {
			// Returns the position itself, not the ShareComment; code that needs the comment reads
			// ctList.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			convertView = mInflater.inflate(R.layout.comment_list_item, null);
			
			// Rebuilt for each row so that the three thumbnail slots can be addressed by index
			// below.
			photoViews = new ArrayList<ImageView>();
			
			UserAvatarView userAvatar = (UserAvatarView) convertView.findViewById(R.id.user_photo);
			TextView userName = (TextView) convertView.findViewById(R.id.user_name);
			TextView time = (TextView) convertView.findViewById(R.id.create_time);
			TextView content = (TextView) convertView.findViewById(R.id.feed_content);
			RatingBar levelRB = (RatingBar) convertView.findViewById(R.id.level_ratingBar);
			TextView perCost = (TextView) convertView.findViewById(R.id.per_capita);
			ImageView firstView = (ImageView) convertView.findViewById(R.id.first_photo);
			ImageView secondView = (ImageView) convertView.findViewById(R.id.second_photo);
			ImageView thirdView = (ImageView) convertView.findViewById(R.id.third_photo);
			
			photoViews.add(firstView);
			photoViews.add(secondView);
			photoViews.add(thirdView);
			
			final ShareComment sc = ctList.get(position);
			
			perCost.setText(sc.getCost());
			userName.setText(sc.getName());
			content.setText(sc.getContent());
			ImageloaderUtil.load(sc.getUserPhotoPath(),
					userAvatar, defaultUserAvatar, defaultUserAvatar);
			
			time.setText(DateTimeUtils.parseApiTime(sc.getTime()));
			
			levelRB.setRating(Float.valueOf(sc.getLevel()).floatValue());
			
			// The thumbnail count comes from getCommentPhotoPath, while the viewer receives the
			// getPhoto_big list, and tapping thumbnail i opens index i of that list.
			final int photoSize = sc.getCommentPhotoPath().size();
			if (photoSize > 0) {
				final ArrayList<String> photoUrls = new ArrayList<String>();
				
				for (String photoUrl : sc.getPhoto_big()) {
					photoUrls.add(photoUrl);
				}
				
				// at most three thumbnails are shown
				final int maxSize = photoSize < 3 ? photoSize : 3;
				// Example: five photos give maxSize 3, so slots 0 to 2 become visible and load
				// paths 0 to 2; a single photo shows only the first slot.
				for (int i = 0; i < maxSize; i++) {
					// Copied into a final local so that each listener keeps its own index.
					final int photoIndex = i;
					photoViews.get(i).setVisibility(View.VISIBLE);
					photoViews.get(i).setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							Intent intent = new Intent(mContext,
									ShopPhotoActivity2.class);
							// The viewer gets the full big-photo list and the tapped index, so
							// tapping the second thumbnail opens it at index 1.
							intent.putStringArrayListExtra(
									"EXTRA_PHOTO_URL_LIST",
									photoUrls);
							intent.putExtra("EXTRA_PHOTO_INDEX",
									photoIndex);
							intent.putExtra("EXTRA_PHOTO_TYPE",
									BaseShopPhotoGridView.SHOP_COMMENT_TYPE);

							mContext.startActivity(intent);
						}
					});
					ImageloaderUtil.load(sc.getCommentPhotoPath().get(i),
							photoViews.get(i), defaultListPhoto,
							defaultListPhoto);
				}
			}
			
			
			return convertView;
		}
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view,
			int position, long id) {
		// Removes the pressed comment from the list and redraws; returning false leaves the long
		// press unconsumed.
		ctList.remove(position);
		clAdapter.notifyDataSetChanged();
		return false;
	}
}
