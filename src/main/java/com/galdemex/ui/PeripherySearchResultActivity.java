/*
 * Shows one list screen whose content depends on the "type" intent extra: nearby shops, keyword
 * search of shops or coupons, followed shops, collected coupons, a notice toast, or top shops and
 * coupons. onCreate fills a SearchParams from intent extras and the saved city, picks a list view
 * subclass whose makeUrl decides the request, and calls doRetrieve. For the followed and collected
 * lists, a long press opens a confirm dialog that runs a removal HTTP task. When that task reports
 * true, it refreshes the row at the pressed position.
 */
package com.galdemex.ui;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.galdemex.QApplication;
import com.galdemex.R;
import com.galdemex.logic.model.CityInfo;
import com.galdemex.logic.model.DiscountCoupon;
import com.galdemex.logic.model.PageInfo;
import com.galdemex.logic.model.SearchParams;
import com.galdemex.logic.model.ShopHasCouponNotBoolean;
import com.galdemex.task.RunHttpTask;
import com.galdemex.task.TaskUrl;
import com.galdemex.ui.view.BaseDiscountCouponListView;
import com.galdemex.ui.view.BaseShopListView;
import com.galdemex.util.Commons;

import org.json.JSONObject;

public class PeripherySearchResultActivity extends AbstractActivity implements AdapterView.OnItemLongClickListener {

	private TextView title;
	private ListView listView;
	/**
	 * Assigned only for the shop-based types and null otherwise; RemoveFollowShopTask refreshes
	 * through it.
	 */
	private BaseShopListView shopListView;
	/**
	 * Assigned only for the coupon-based types; RemoveCollectCouponTask refreshes through it.
	 */
	private BaseDiscountCouponListView couponsListView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		setContentView(R.layout.periphery_search_result);
		title = (TextView)findViewById(R.id.periphery_search_result_title_textview);
		listView = (ListView)findViewById(R.id.periphery_search_result_listview);
		String type = getIntent().getStringExtra("type");
		// getIntExtra defaults to 0, so a missing extra becomes the string "0".
		String distance = String.valueOf(getIntent().getIntExtra("distance", 0));
		String searchInfo = getIntent().getStringExtra("info");
		String categoryId = getIntent().getStringExtra("categoryId");
		String categorylevel = getIntent().getStringExtra("categorylevel");
		String areaId = getIntent().getStringExtra("areaId");
		String areaType = getIntent().getStringExtra("areaType");
		// Read for every type, though only the search and top types use the city id and level.
		CityInfo cityInfo = QApplication.savedValue.getCityInfo();
		String cityId = cityInfo.getId();
		String cityLevel = cityInfo.getLevel();
		SearchParams params = new SearchParams();
		if("shop".equals(type)) {
			title.setText("附近搜索商户");
			// Without a location fix no list view is created, so the screen shows only the title.
			if(QApplication.getBaiduLocation().hasLocation()){
				params.distance = distance;
				params.searchInfo = searchInfo;
				params.lat = QApplication.getBaiduLocation().getLat();
				params.lng = QApplication.getBaiduLocation().getLng();
				shopListView = new SearchShopResultListView(listView, getSelfActivity());
				shopListView.setParams(params);
				shopListView.doRetrieve();
			}
		} else if("searchshop".equals(type)) {
			title.setText("搜索商户");
			// Reuses SearchMainSecondActivity's list view classes, so these searches build their
			// URLs the same way that activity does.
			shopListView = new SearchMainSecondActivity.SearchShopListView(listView, getSelfActivity());
			setSearchParams(searchInfo, categoryId, categorylevel, areaId,
                    areaType, cityId, cityLevel, params);
			shopListView.setParams(params);
			shopListView.doRetrieve();
		} else if("searchcoupon".equals(type)) {
			title.setText("搜索优惠劵");
			couponsListView = new SearchMainSecondActivity.SearchCouponsListView(listView, getSelfActivity());
			setSearchParams(searchInfo, categoryId, categorylevel, areaId,
                    areaType, cityId, cityLevel, params);
			couponsListView.setParams(params);
			couponsListView.doRetrieve();
		} else if("mycoupon".equals(type)) {
			title.setText("收藏的优惠劵");
			couponsListView = new FollowCouponsListView(listView, getSelfActivity());
			// Long press is wired only for the collected and followed lists, so the delete dialog
			// cannot appear for the other types.
			couponsListView.setOnItemLongClickListener(this);
			couponsListView.doRetrieve();
		} else if("myshop".equals(type)) {
			title.setText("关注的商户");
			shopListView = new FollowShopListView(listView, getSelfActivity());
			shopListView.setOnItemLongClickListener(this);
			shopListView.doRetrieve();
		} else if("notice".equals(type)) {
			title.setText("我的通知");
			// No request is made for this type; only the empty-notice toast is shown.
			Toast.makeText(getSelfActivity(), R.string.MY_NOTICE_EMPTY, Toast.LENGTH_SHORT).show();
		} else if("topshop".equals(type)) {
			title.setText("热门商户");
			shopListView = new TopShopListView(listView, getSelfActivity());
			// The top lists get only the city id; the other params fields stay at their defaults.
			params.cityId = cityId;
			shopListView.setParams(params);
			shopListView.doRetrieve();
		} else if("topcoupon".equals(type)) {
			title.setText("热门优惠劵");
			couponsListView = new TopCouponsListView(listView, getSelfActivity());
			params.cityId = cityId;
			couponsListView.setParams(params);
			couponsListView.doRetrieve();
		}
	}

    /**
     * When both area extras are null, the saved city is used, e.g. areaId=null, areaType=null
     * gives area=cityId and areaType=cityLevel. If only one of them is null, both intent values
     * are still used as given.
     */
    private void setSearchParams(String searchInfo, String categoryId, String categorylevel, String areaId, String areaType, String cityId, String cityLevel, SearchParams params) {
        params.searchInfo = searchInfo;
        if(areaId == null && areaType == null) {
            params.area = cityId;
            params.areaType = cityLevel;
        } else {
            params.area = areaId;
            params.areaType = areaType;
        }
        params.category = categoryId;
        params.categoryLevel = categorylevel;
    }

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result;
		// Only the first back press finishes; auto-repeat events and other keys go to the
		// superclass.
		if(keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0){
			getSelfActivity().finish();
			result = true;
		}
		else{
			result = super.onKeyDown(keyCode, event);
		}
		return result;
	}

	@Override
	protected AbstractActivity getSelfActivity() {
		return this;
	}
	
	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
		// The adapter item itself is passed on, and its class later decides which removal request
		// runs.
		Object obj = parent.getItemAtPosition(position);
		deleteDialog(obj, position);
		// Returns false, so the long click is reported as not consumed.
		return false;
	}
	
	private void deleteDialog(final Object obj, final int position) {
		AlertDialog.Builder builder = getBuilder();
		// When getBuilder returns null, no dialog is shown and nothing is removed.
		if(builder != null) {
			builder.setMessage("确定删除?");
			builder.setTitle("提示");
			builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					ProgressDialog pd = Commons.getNoTitleProgressDialog(getSelfActivity(), R.string.PROGRESS_LOADING);
					// The item's class, not the screen type, chooses the removal URL and which
					// list field gets refreshed.
					if(obj instanceof ShopHasCouponNotBoolean) {
						String cid = ((ShopHasCouponNotBoolean)obj).getId();
						new RemoveFollowShopTask(cid, position, pd).run();
					}
					if(obj instanceof DiscountCoupon) {
						String cid = ((DiscountCoupon)obj).getId();
						new RemoveCollectCouponTask(cid, position, pd).run();
					}
				}
			});
			builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			});
			builder.create().show();
		}
	}
	
	/**
	 * Sends the remove-collect request for one coupon id and keeps the row position so the list
	 * can be refreshed when the response arrives.
	 */
	private class RemoveCollectCouponTask extends RunHttpTask<Boolean> {
		private int position;
		public RemoveCollectCouponTask(String cid, int position, ProgressDialog pd) {
			super(TaskUrl.getRemoveCollectCouponUrl(cid), pd);
			this.position = position;
		}
		@Override
		protected void handleResultOnUIThread(Boolean result) {
			// parseBoolean's result decides the outcome; a false result shows no message and
			// leaves the row unchanged.
			if(result) {
				couponsListView.refreshTheViewPart(position);
				Toast.makeText(getSelfActivity(), "取消收藏成功", Toast.LENGTH_SHORT).show();
			}
		}
		@Override
		protected Object parseJsonRequest(JSONObject json) {
			return parseBoolean(json);
		}
	}
	
	/**
	 * Ignores the search params; the URL depends only on the page info.
	 */
	public static class FollowCouponsListView extends BaseDiscountCouponListView {
		public FollowCouponsListView(ListView listView, Context context) {
		    super(listView, context);
		}
		@Override
		public String makeUrl(SearchParams param, PageInfo pageInfo) {
			return TaskUrl.getFollowCouponsListUrl(pageInfo);
		}
	}
	
	/**
	 * Like FollowCouponsListView, the URL depends only on the page info.
	 */
	public static class FollowShopListView extends BaseShopListView {
		public FollowShopListView(ListView listView, Context context) {
		    super(listView, context);
		}
		@Override
		public String makeUrl(SearchParams param, PageInfo pageInfo) {
			return TaskUrl.getFollowShopListUrl(pageInfo);
		}
	}
	
	/**
	 * Mirrors RemoveCollectCouponTask for followed shops, refreshing shopListView instead of
	 * couponsListView.
	 */
	private class RemoveFollowShopTask extends RunHttpTask<Boolean> {
		private int position;
		public RemoveFollowShopTask(String cid, int position, ProgressDialog pd) {
			super(TaskUrl.getRemoveFollowShopUrl(cid), pd);
			this.position = position;
		}
		@Override
		protected void handleResultOnUIThread(Boolean result) {
			if(result) {
				shopListView.refreshTheViewPart(position);
				Toast.makeText(getSelfActivity(), "取消关注成功", Toast.LENGTH_SHORT).show();
			}
		}
		@Override
		protected Object parseJsonRequest(JSONObject json) {
			return parseBoolean(json);
		}
	}
	
	/**
	 * Here params carries only the cityId set in onCreate.
	 */
	public static class TopShopListView extends BaseShopListView {
		public TopShopListView(ListView listView, Context context) {
			super(listView, context);
		}
	    @Override
	    public String makeUrl(SearchParams param, PageInfo pageInfo) {
	        return TaskUrl.getTopShopListUrl(param, pageInfo);
	    }
	}
	
	public static class TopCouponsListView extends BaseDiscountCouponListView {
		public TopCouponsListView(ListView listView, Context context) {
		    super(listView, context);
		}
		@Override
		public String makeUrl(SearchParams param, PageInfo pageInfo) {
			return TaskUrl.getTopCouponsListUrl(param, pageInfo); 
		}
	}
	
	/**
	 * Used for the nearby "shop" type, with distance, search text and coordinates in params.
	 */
	public static class SearchShopResultListView extends BaseShopListView {
		public SearchShopResultListView(ListView listView, Context context) {
		    super(listView, context);
		}
	    @Override
	    public String makeUrl(SearchParams param, PageInfo pageInfo) {
	        return TaskUrl.getSearchShopResultListUrl(param, pageInfo);
	    }
	}
}
