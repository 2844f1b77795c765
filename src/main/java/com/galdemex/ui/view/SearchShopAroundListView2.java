/*
 * Shows a pull-to-refresh list of shops found around a given shop within a search range, and opens
 * a shop's detail screen when a row is tapped. Each refresh or load-more goes through runTask,
 * which pairs a new handler that builds the request URL and parses the reply with a new task that
 * hands the parsed list back. The task either replaces or extends sdList and then notifies the
 * adapter. The adapter reads that same sdList field for its count and for every row, so both inner
 * classes depend on it.
 */
package com.galdemex.ui.view;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.markupartist.android.widget.PullToRefreshListView;
import com.galdemex.R;
import com.galdemex.logic.model.ShopDetail;
import com.galdemex.task.AbsHttpAsyncTask;
import com.galdemex.task.HttpTaskHandler;
import com.galdemex.task.TaskUrl;
import com.galdemex.ui.ShopInfoActivity2;
import com.galdemex.ui.base.RefreshableListView2;
import com.galdemex.util.ImageloaderUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

@Deprecated
public class SearchShopAroundListView2 extends RefreshableListView2 implements
		AdapterView.OnItemClickListener {
	/**
	 * Backing data for the adapter; it starts as an empty list so the view shows no rows until the
	 * first load returns.
	 */
	private List<ShopDetail> sdList = null;
	private ShopDetail shopDetail;
	private SearchShopAroundListAdapter ssaAdapter;
	private int searchRange;
	/**
	 * Loaded once here and passed to the image loader in both drawable slots for every row.
	 */
	private Drawable defaultShopAvatar;
	private Context mContext;

	public SearchShopAroundListView2(
			PullToRefreshListView pullToRefreshListView,
			ShopDetail shopDetail, int searchRange, Context context) {
		super(pullToRefreshListView, context);
		this.shopDetail = shopDetail;
		this.searchRange = searchRange;
		this.mContext = context;

		if (sdList == null) {
			sdList = new ArrayList<ShopDetail>();
		}
		ssaAdapter = new SearchShopAroundListAdapter(mContext);
		defaultShopAvatar = context.getResources().getDrawable(
				R.drawable.default_list_pic);

		pullToRefreshListView.setAdapter(ssaAdapter);
		pullToRefreshListView.setOnItemClickListener(this);
	}

	@Override
	protected void runTask(AbsHttpAsyncTask.TaskAction action) {
		// A fresh handler and task are built on each call; the handler asks for pages of 10 items,
		// and its current page number is read when the request URL is built.
		SearchShopAroundHandler searchShopAroundHandler = new SearchShopAroundHandler(
				10);

		SearchShopAroundTask searchShopAroundTask = new SearchShopAroundTask(
				searchShopAroundHandler, action);
		searchShopAroundTask._execute();

	}

	private class SearchShopAroundHandler extends RefreshListHandler {

		public SearchShopAroundHandler(int pageSize) {
			super(pageSize);
		}

		@Override
		public String getJSON() {
			// The URL is formed from the centre shop, the page reported by the base handler and
			// the search range given to the constructor.
			String requestURL = TaskUrl.getSearchShopListUrl(shopDetail,
					getNowPage(), searchRange);
			return httpGet(requestURL);

		}

		@Override
		protected Object parseList(JSONObject jsonObject) {
			return parseArray(jsonObject, ShopDetail.class);
		}

	}

	private class SearchShopAroundTask extends ListViewAsyncTask {

		public SearchShopAroundTask(HttpTaskHandler handler,
				AbsHttpAsyncTask.TaskAction action) {
			super(handler, action);
		}

		@Override
		protected void onHandlerTaskResult(Object taskResult, AbsHttpAsyncTask.TaskAction action) {
			switch (action) {
			case LIST_REFRESH:
				// 刷新重绘列表数据
				sdList = (List<ShopDetail>) taskResult;
				break;

			case LIST_MORE:
				// 分页加载更多数据
				List<ShopDetail> moreList = (List<ShopDetail>) taskResult;
				// Appends to whichever list is current, so a page loaded after a refresh lands
				// after the refreshed rows.
				sdList.addAll(moreList);

				break;
			default:
				break;
			}
			// Runs for every action, including unmatched ones, so the list always redraws from
			// sdList.
			ssaAdapter.notifyDataSetChanged();
		}

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Example: tapping the first shop row reports position 1, which becomes index 0, while a
		// tap on the header gives -1 and is ignored.
		position--; // 减去下拉刷新头部所占的位置

		if (position >= 0) {
			String cid = sdList.get(position).getId();
			Intent intent = new Intent(mContext, ShopInfoActivity2.class);
			// The shop id is passed under the key "id" for the detail screen to read.
			intent.putExtra("id", cid);
			mContext.startActivity(intent);
		}

	}

	private class SearchShopAroundListAdapter extends BaseAdapter {

		private LayoutInflater mInflater;

		public SearchShopAroundListAdapter(Context context) {
			mInflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			return sdList.size();
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// Rows are recycled: a row is inflated and its child views looked up only once, then
			// the holder kept in its tag is reused when the row comes back for another shop.
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.shop_item, parent,
						false);
				holder = new ViewHolder();

				holder.shopAvatar = (ImageView) convertView
						.findViewById(R.id.shop_img); // 默认的头像
				holder.shopName = (TextView) convertView
						.findViewById(R.id.shop_item_name_textview); // 商铺名称
				holder.shopCategory = (TextView) convertView
						.findViewById(R.id.shop_item_type_textview); // 所属分类
				holder.level = (RatingBar) convertView
						.findViewById(R.id.shop_item_contactfeng_ratingBar);// 商铺等级
				holder.cost = (TextView) convertView
						.findViewById(R.id.shop_item_price_textview);// 人均消费
				holder.shopAddress = (TextView) convertView
						.findViewById(R.id.shop_item_address_textview);// 商铺地址
				holder.shopDistance = (TextView) convertView
						.findViewById(R.id.shop_item_distance_textview);// 商铺距离
				holder.shopCouponsMark = (ImageView) convertView
						.findViewById(R.id.shop_coupons_mark);// 商铺优惠券的标示
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			ShopDetail sd = sdList.get(position);
			ImageloaderUtil.load(sd.getPhotoPath(), holder.shopAvatar,
					defaultShopAvatar, defaultShopAvatar);
			holder.shopName.setText(sd.getName());
			// Takes the name of the category at index 2, so each shop is expected to carry at
			// least three category entries.
			holder.shopCategory.setText(sd.getCategory().get(2).getName());
			holder.level.setRating(Float.valueOf(sd.getLevel()));
			holder.cost.setText("人均:" + sd.getCost());
			holder.shopAddress.setText(sd.getAddress());
			holder.shopDistance.setText(sd.getDistance() + "米");
			boolean hasCoupon = sd.isHasCoupon();
			// Both branches set visibility because a recycled row keeps the previous shop's state;
			// INVISIBLE still reserves the mark's space so the row layout does not shift.
			if (!hasCoupon) {
				holder.shopCouponsMark.setVisibility(View.INVISIBLE);
			} else {
				holder.shopCouponsMark.setVisibility(View.VISIBLE);
			}
			return convertView;
		}

		/**
		 * Holds the row's child views so binding a recycled row skips findViewById.
		 */
		class ViewHolder {
			ImageView shopAvatar;
			TextView shopName;
			TextView shopCategory;
			RatingBar level;
			TextView cost;
			TextView shopAddress;
			TextView shopDistance;
			ImageView shopCouponsMark;

		}
	}

}
