/*
 * Shows a pull-to-refresh list of branch shops for one brand, or of the shops for a discount
 * coupon, loading 20 per page. doRetrieve and doRetrieveMore both go through getData. getData
 * builds a GetSubShopListHandler, which forms the request URL and parses the reply, and a
 * GetSubShopListTask, which merges the parsed shops into sdList and passes that list to the
 * adapter. The page number, the page flags and the shop list are outer fields shared by the three
 * inner classes. Call setBranchId (or setFromDiscountCoupon with setDiscountCouponId) and
 * setTopBar before the first retrieve.
 */
package com.galdemex.ui.view;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.galdemex.QApplication;
import com.galdemex.R;
import com.galdemex.logic.model.PageInfo;
import com.galdemex.logic.model.ShopDetail;
import com.galdemex.task.AbsHttpAsyncTask;
import com.galdemex.task.AbsListViewRefreshTaskHandler;
import com.galdemex.task.HttpTaskHandler;
import com.galdemex.task.TaskUrl;
import com.galdemex.ui.ShopInfoActivity2;
import com.galdemex.ui.base.BaseRefreshableListView;
import com.galdemex.ui.widget.TopBarWidget;
import com.galdemex.util.Commons;
import com.galdemex.util.StringUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * 某优惠券同个商家的分店列表
 */
public class SubShopListView extends BaseRefreshableListView implements AdapterView.OnItemClickListener{
    private Context mContext;
    private ListView listView;
    private SubShopListAdapter slAdaptar;
    private List<ShopDetail> sdList = null;
    private boolean hasNextPage = false;
    private boolean isLastPage = false;
    private String branchId;
    private TopBarWidget topBar;
    //该分店列表是否由优惠券列表页点击进入的
    private boolean isFromDiscountCoupon = false;
    //优惠券的ID
    private String discountCouponId;
    //每页数据大小
    private static final int PAGE_SIZE = 20;
    /**
     * This is the 1-based page to request next. It is reset to 1 on refresh and moved on after
     * every result, so once the first page of 20 arrives it is 2 and the next load-more asks for
     * page 2.
     */
    private int nowPage = 1;

    public SubShopListView(ListView lv, Context context) {
        super(lv, context);
        this.listView = lv;
        mContext = context;
        sdList = new ArrayList<ShopDetail>();
        slAdaptar = new SubShopListAdapter(mContext);
        listView.setAdapter(slAdaptar);
        listView.setOnItemClickListener(this);
    }

    public void setBranchId(String branchId) {
        this.branchId = branchId;
    }

    @Override
    public void doRetrieve() {
        // Scrolls to the top, restarts at page 1 and swaps in an empty list, so the adapter shows
        // nothing until the refreshed page replaces it.
        listView.setSelection(0);
        setNowPage(1);
        sdList = new ArrayList<ShopDetail>();
        slAdaptar.setShopList(sdList);
        getData(AbsHttpAsyncTask.TaskAction.LIST_REFRESH);
    }

    @Override
    public void doRetrieveMore() {
        // Leaves nowPage and sdList as they are; the result callback appends the next page and
        // moves nowPage on.
        getData(AbsHttpAsyncTask.TaskAction.LIST_MORE);
    }

    /**
     * 获取分店列表数据，包括进入当前页、刷新和加载更多的时候
     */
    private void getData(AbsHttpAsyncTask.TaskAction action) {
    	// A new handler and task are built for each request. branchId becomes the handler's
    	// brandId, which is used only outside coupon mode.
    	GetSubShopListHandler handler = new GetSubShopListHandler(branchId, PAGE_SIZE);
    	GetSubShopListTask task = new GetSubShopListTask(handler, action);
        task._execute();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // 第一行不是分店数据，需减一
        int itemPosition = position - 1;
        // Position 0 gives -1 and opens nothing; position 1 opens the shop at sdList index 0.
        if (itemPosition >= 0) {
        	String cid = sdList.get(itemPosition).getCid();
            Intent intent = new Intent(mContext, ShopInfoActivity2.class);
            // The shop's cid goes to ShopInfoActivity2 under the extra key "id".
            intent.putExtra("id", cid);
            mContext.startActivity(intent);
        } 
    }
    
    @Override
    public boolean hasNextPage() {
        // Both flags are copied in from the handler in parseJSON, so they stay false until the
        // first reply has been parsed.
        return hasNextPage;
    }

    @Override
    public boolean isLastPage() {
        return isLastPage;
    }
    
    public void setTopBar(TopBarWidget topBar) {
        this.topBar = topBar;
    }

    public void setFromDiscountCoupon(boolean isFromDiscountCoupon) {
        this.isFromDiscountCoupon = isFromDiscountCoupon;
    }
    
    public void setDiscountCouponId(String discountCouponId) {
        this.discountCouponId = discountCouponId;
    }
    
    public void setNowPage(int nowPage) {
        this.nowPage = nowPage;
    }

    /**
     * 处理HTTP请求获取列表数据
     */
    private class GetSubShopListHandler extends
            AbsListViewRefreshTaskHandler {
        private String brandId;
        
        public GetSubShopListHandler(int pageSize) {
            super(pageSize);
        }
        
        public GetSubShopListHandler(String brandId, int pageSize) {
            super(pageSize);
            this.brandId = brandId;
        }

        @Override
        public String getJSON() {
            // Coordinates are read again for every request and sent with the page parameters.
            String lat = QApplication.getBaiduLocation().getLat();
            String lng = QApplication.getBaiduLocation().getLng();
            String url;
            // Coupon mode queries by discountCouponId and ignores brandId; otherwise the branches
            // of brandId are requested. Both use the shared nowPage and this handler's page size.
            if (isFromDiscountCoupon) {
                url = TaskUrl.getShopListByDiscountCouponIdUrl(discountCouponId, lat, lng, new PageInfo(nowPage, getPageSize()));
            } else {
                url = TaskUrl.getSubShopListUrl(brandId, lat, lng, new PageInfo(nowPage, getPageSize()));
            }
            return httpGet(url);
        }

        @Override
        public Object parseJSON(JSONObject jsonObject) {
            // parsePage must run first, because the inherited hasNextPage and isLastPage read what
            // it parsed. Copying them lets the outer view answer its own hasNextPage and
            // isLastPage.
            parsePage(jsonObject);
            hasNextPage = super.hasNextPage();
            isLastPage = super.isLastPage();
            return parseArray(jsonObject, ShopDetail.class);
        }

    }

    /**
     * 获取分店列表的AsyncTask类，同时该类提供刷新UI的回调
     */
    private class GetSubShopListTask extends
            ListViewAsyncTask {

        public GetSubShopListTask(HttpTaskHandler handler, AbsHttpAsyncTask.TaskAction action) {
            super(handler, action);
        }

        @Override
        protected void onHandlerTaskResult(Object taskResult, AbsHttpAsyncTask.TaskAction action) {
            super.onHandlerTaskResult(taskResult, action);
            // Relies on parseJSON returning the list built by parseArray for ShopDetail.
            List<ShopDetail> templist = (List<ShopDetail>) taskResult;
            switch (action) {
            // A refresh replaces the list with the new page, and load-more appends to it, so
            // sdList grows across pages. Any other action leaves the list as it is.
            case LIST_REFRESH:
                sdList = templist;
                slAdaptar.setShopList(sdList);
                break;
            case LIST_MORE:
                sdList.addAll(templist);
                slAdaptar.setShopList(sdList);
                break;
            default:
                break;
            }
            // Moved on for every result, the default branch included, so the next request asks for
            // the following page.
            nowPage++;
            // The top bar gets the list on screen. topBar must be set before any result arrives.
            topBar.setRightBtnForLocation(sdList);
        }
    }

    /**
     * 分店列表适配器
     */
    private class SubShopListAdapter extends BaseAdapter {

        private LayoutInflater mInflater;
        private List<ShopDetail> shopList;

        public SubShopListAdapter(Context context) {
            mInflater = LayoutInflater.from(context);
        }

        /**
         * Keeps the caller's list reference. notifyDataSetInvalidated makes the ListView rebuild
         * its rows from that list.
         */
        public void setShopList(List<ShopDetail> shopList) {
            this.shopList = shopList;
            notifyDataSetInvalidated();
        }

        @Override
        public int getCount() {
            // A null list counts as empty.
            return shopList == null ? 0 : shopList.size();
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
            if (convertView == null) {
                // Inflated without a parent. The holder keeps the three findViewById results for
                // recycled rows.
                convertView = mInflater.inflate(R.layout.sub_shop_list_item, null);
                holder = new ViewHolder();
                holder.shopName = (TextView) convertView.findViewById(R.id.sub_shop_name);
                holder.shopAddress = (TextView) convertView.findViewById(R.id.sub_shop_address);
                holder.shopDistance = (TextView)convertView.findViewById(R.id.sub_shop_distance);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            ShopDetail sd = shopList.get(position);
            holder.shopName.setText(sd.getName());
            holder.shopAddress.setText(sd.getAddress());
            // getDistance must return a decimal integer string, since it is parsed with
            // Integer.valueOf. If Commons returns an empty display string, the distance field is
            // set to GONE so it takes no space.
            String distanceStr = Commons.getDistanceDisplay(Integer.valueOf(sd.getDistance()).intValue());
            if (StringUtils.isNotEmpty(distanceStr)) {
                holder.shopDistance.setVisibility(View.VISIBLE);
                holder.shopDistance.setText(distanceStr);
            } else {
                holder.shopDistance.setVisibility(View.GONE);
            }
            return convertView;
        }

        class ViewHolder {
            TextView shopName;
            TextView shopAddress;
            TextView shopDistance;

        }

    }
}
