/*
 * Loads, page by page, a list of shops around a given shop and shows them through an inner
 * adapter; the class is marked deprecated. doRetrieve picks LIST_MORE or LIST_REFRESH, and getData
 * starts a task whose handler asks for 10 shops per page. The handler builds the URL from
 * shopDetail, nowPage and searchRange and records the paging flags. The task then replaces or
 * extends sdList, advances nowPage and notifies the adapter. setShopDetail and setSearchRange are
 * read each time a URL is built, so they should be set before a load. Tapping a row opens
 * ShopInfoActivity2 with that shop's id.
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
import com.galdemex.logic.model.ShopDetail;
import com.galdemex.task.AbsHttpAsyncTask;
import com.galdemex.task.AbsListViewRefreshTaskHandler;
import com.galdemex.task.HttpTaskHandler;
import com.galdemex.task.TaskUrl;
import com.galdemex.ui.ShopInfoActivity2;
import com.galdemex.ui.base.NoRefreshListView;
import com.galdemex.util.ImageloaderUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

@Deprecated
public class SearchShopAroundListView extends NoRefreshListView 
	implements AdapterView.OnItemClickListener {
	/**
	 * The adapter reads this field on every call, so assigning a new list in the task result
	 * changes the rows shown.
	 */
	private List<ShopDetail> sdList = null;
    private SearchShopAroundListAdapter ssaAdapter;
    private Context mContext;

    private boolean hasNextPage = false;
    private boolean isLastPage = false;

    /**
     * The page the next request asks for, counted from 1.
     */
    private int nowPage = 1;
    private int searchRange;      //搜索范围
    
    private ShopDetail shopDetail;
    
    /**
     * Loaded once in init and used as the default image for every row.
     */
    private Drawable defaultShopAvatar;
    
    
	public SearchShopAroundListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}
	
	private void init(Context context) {
		mContext = context;
		sdList = new ArrayList<ShopDetail>();
		ssaAdapter = new SearchShopAroundListAdapter(mContext);
		defaultShopAvatar = context.getResources().getDrawable(R.drawable.default_list_pic);
        this.setAdapter(ssaAdapter);
        this.setOnItemClickListener(this);
	}
	
	@Override
	public void doRetrieve() {
		// Chooses between appending and replacing from the flag parsed from the last response; a
		// replace starts again from page 1.
		if (hasNextPage) {
            getData(AbsHttpAsyncTask.TaskAction.LIST_MORE);
        } else {
            nowPage = 1;
            getData(AbsHttpAsyncTask.TaskAction.LIST_REFRESH);
        }
		
	}
	
	private void getData(AbsHttpAsyncTask.TaskAction taskAction) {
        // Each call makes a new handler and task and starts them, asking for 10 shops per page. No
        // earlier request is checked or cancelled.
        SearchShopAroundHandler handler = new SearchShopAroundHandler(10);
        SearchShopAroundTask searchShopAroundTask = new SearchShopAroundTask(handler, taskAction);
        searchShopAroundTask._execute();
	}
	
	public void setShopDetail(ShopDetail shopDetail){
		this.shopDetail=shopDetail;
	}
	
	public void setSearchRange(int searchRange){
		this.searchRange=searchRange;
	}
	
	private class SearchShopAroundHandler extends AbsListViewRefreshTaskHandler{
		
		public SearchShopAroundHandler(int pageSize){
        	super(pageSize);
        }
		
        @Override
        public String getJSON() {
            // nowPage, shopDetail and searchRange are read when the request is made, so the reset
            // of nowPage to 1 in doRetrieve applies to this URL.
            String url = TaskUrl.getSearchShopListUrl(shopDetail,nowPage, searchRange);
            return httpGet(url);
        }

		@Override
		public Object parseJSON(JSONObject jsonObject) {
			parsePage(jsonObject);
			
            // The paging flags from the response are copied to the outer view for doRetrieve.
            hasNextPage = super.hasNextPage();
            isLastPage = super.isLastPage();
            return parseArray(jsonObject, ShopDetail.class);
		}
		
	}
	
	/**
	 * Display shop list
	 *
	 */
	private class SearchShopAroundTask extends ListViewAsyncTask{

		public SearchShopAroundTask(HttpTaskHandler handler,AbsHttpAsyncTask.TaskAction action) {
			super(handler, action);
		}
		
		@SuppressWarnings("unchecked")
		@Override
		protected void onHandlerTaskResult(Object taskResult, AbsHttpAsyncTask.TaskAction action) {
		    super.onHandlerTaskResult(taskResult, action);
		    switch (action) {
	        case LIST_REFRESH:
	            // The refresh result becomes the adapter's data directly. Since getCount and
	            // getView read sdList, notifyDataSetChanged below is enough to show it.
	            sdList = (List<ShopDetail>)taskResult;
	            break;
	        case LIST_MORE:
	            // Appends. With 10 shops per page, sdList holds up to 20 shops after two loads.
	            sdList.addAll((List<ShopDetail>)taskResult);
	            break;
	        default:
	            // Do nothing.
	        }
	        // Runs after every result, so page 1 is followed by page 2 on the next LIST_MORE.
	        nowPage++;
	        ssaAdapter.notifyDataSetChanged();
			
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

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
    	// One is taken from the row position before sdList is read. Position 1 maps to the first
    	// shop, and position 0 becomes -1, which the check below ignores.
    	position = position - 1;
    	if(position>=0){
    		String cid = sdList.get(position).getId();
        	Intent intent = new Intent(mContext, ShopInfoActivity2.class);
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
        	// The row count follows sdList, whichever list object the field holds at the moment.
        	return sdList.size();
        }

        @Override
        public Object getItem(int position) {
            // Returns the position number itself, not a ShopDetail.
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
        	
        	ShopDetail sd = sdList.get(position);
            ViewHolder viewHolder;
            // Child views are looked up only for a newly inflated row; a recycled row reuses the
            // ViewHolder kept in its tag.
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.shop_item, null);
                viewHolder = new ViewHolder();
                viewHolder.shopAvatar = (ImageView) convertView.findViewById(R.id.shop_img);
                viewHolder.shopName = (TextView) convertView.findViewById(R.id.shop_item_name_textview);
                viewHolder.shopCategory = (TextView) convertView.findViewById(R.id.shop_item_type_textview);
                viewHolder.level = (RatingBar) convertView.findViewById(R.id.shop_item_contactfeng_ratingBar);
                viewHolder.cost = (TextView) convertView.findViewById(R.id.shop_item_price_textview);
                viewHolder.shopAddress = (TextView) convertView.findViewById(R.id.shop_item_address_textview);
                viewHolder.shopDistance = (TextView) convertView.findViewById(R.id.shop_item_distance_textview);
                viewHolder.shopCouponsMark = (ImageView) convertView.findViewById(R.id.shop_coupons_mark);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            
            
            // The default shop picture is passed for both image arguments.
            ImageloaderUtil.load(sd.getPhotoPath(), viewHolder.shopAvatar
            		,defaultShopAvatar , defaultShopAvatar);
            viewHolder.shopName.setText(sd.getName());
            // The category text comes from the third entry, index 2, of the shop's category list.
            viewHolder.shopCategory.setText(sd.getCategory().get(2).getName());
            // The level is turned into the rating bar's star value through Float.valueOf.
            viewHolder.level.setRating(Float.valueOf(sd.getLevel()));
            // The cost gets a per-person prefix, and the distance gets a metre suffix.
            viewHolder.cost.setText("人均:" + sd.getCost());
            viewHolder.shopAddress.setText(sd.getAddress());
            viewHolder.shopDistance.setText(sd.getDistance()+"米");
            boolean hasCoupon=sd.isHasCoupon(); 
            // Visibility is set in both branches because a recycled row may still carry the
            // previous shop's state. INVISIBLE keeps the icon's space in the layout.
            if (!hasCoupon) {
            	//特惠券图标隐藏
            	viewHolder.shopCouponsMark.setVisibility(View.INVISIBLE);
 			} else {
 				viewHolder.shopCouponsMark.setVisibility(View.VISIBLE);
 			}

            return convertView;
        }

        /**
         * Holds the child views of one inflated row so that getView skips findViewById when the
         * row is reused.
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
