/*
 * Coupon list whose rows open a coupon detail screen. The base class holds the list data, and this
 * class supplies the list URL and the click handling.
 */
package com.galdemex.ui.view;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.galdemex.logic.model.PageInfo;
import com.galdemex.logic.model.SearchParams;
import com.galdemex.task.TaskUrl;
import com.galdemex.ui.DiscountDetailActivity;

public class DiscountCouponListView extends BaseDiscountCouponListView implements
		AdapterView.OnItemClickListener {

	/**
	 * Intent extra key under which the tapped coupon's id is sent to DiscountDetailActivity.
	 */
	public static final String COUPON_ID_EXTRA = "id";
	
	private boolean isFromShopInfo = false;
	
	public DiscountCouponListView(ListView listView, Context context) {
		super(listView, context);
		listView.setOnItemClickListener(this);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// the first row is the loading bar
		final int itemPosition = position - 1;
		// Example: tapping position 3 opens the coupon at index 2, and position 0 does nothing.
		if (itemPosition >= 0) {
			Intent intent = new Intent(getmContext(), DiscountDetailActivity.class);
			String couponId = getDiscountList().get(itemPosition).getId();
			// The flag extra is added only when it is true, so in every other case the detail
			// screen finds it absent.
			if (isFromShopInfo) {
				intent.putExtra("EXTRA_IS_FROM_SHOP_INFO", isFromShopInfo);
			}
			intent.putExtra(COUPON_ID_EXTRA, couponId);
			getmContext().startActivity(intent);
		}
	}
	
	public void setFromShopInfo(boolean isFromShopInfo) {
		this.isFromShopInfo = isFromShopInfo;
	}

	@Override
	public String makeUrl(SearchParams params, PageInfo pageInfo) {
		return TaskUrl.getDiscountCouponListUrl(params, pageInfo);
	}
}
