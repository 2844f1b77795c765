/*
 * Lists a branch's sub-shops through a SubShopListView that wraps the layout's ListView. init
 * creates the wrapper and getExtra gives it the branch id. initTopBar sets up the top bar, passes
 * the bar and the coupon settings to the wrapper, and starts retrieval. Since retrieval starts in
 * initTopBar, the coupon values read in getExtra only reach the wrapper if getExtra has already
 * run.
 */
package com.galdemex.ui;

import android.os.Bundle;
import android.widget.ListView;

import com.galdemex.R;
import com.galdemex.logic.model.ShopDetail;
import com.galdemex.ui.base.TopBarFrame;
import com.galdemex.ui.view.SubShopListView;
import com.galdemex.ui.widget.TopBarWidget;

public class SubShopListActivity extends TopBarFrame {

	/**
	 * These are the intent keys for callers that arrive from a discount coupon. The flag is false
	 * and the id is null when they are absent.
	 */
	public static final String EXTRA_IF_FROM_DISCOUNT_COUPON = "EXTRA_IF_FROM_DISCOUNT_COUPON";
	public static final String EXTRA_DISCOUNT_COUPON_ID = "EXTRA_DISCOUNT_COUPON_ID";

	private SubShopListView subShopListView;
	private String branchId;
	private ShopDetail sd;
	private boolean isFromDiscountCoupon = false;
	private String discountCouponId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.sub_shop_list);
	}

	@Override
	protected void getExtra() {

		branchId = getIntent().getStringExtra("EXTRA_BRANCH_ID");
		isFromDiscountCoupon = getIntent().getBooleanExtra(
				EXTRA_IF_FROM_DISCOUNT_COUPON, false);
		discountCouponId = getIntent().getStringExtra(
				EXTRA_DISCOUNT_COUPON_ID);
		sd = (ShopDetail) getIntent().getSerializableExtra(
				"EXTRA_SHOP_DETAIL");

		// A missing branch id falls back to a fixed id, so the wrapper never receives null.
		if (branchId == null)
			branchId = "1110131102699770105";
		subShopListView.setBranchId(branchId);
	}

	@Override
	protected void init() {
		subShopListView = new SubShopListView((ListView) this
				.findViewById(R.id.sub_shop_listview), this);
	}

	@Override
	protected void initTopBar(TopBarWidget topBar) {
		// sd is handed to the right button for location; it is null when the detail extra is
		// absent.
		topBar.setLeftBtnHide().setRightBtnForLocation(sd)
				.setMiddleTextValue(R.string.TOP_BAR_OTHER_SHOP);
		subShopListView.setTopBar(this.getTopBar());

		subShopListView.setFromDiscountCoupon(isFromDiscountCoupon);
		subShopListView.setDiscountCouponId(discountCouponId);
		// doRetrieve is called last, so the top bar, the coupon flag and the coupon id are already
		// set on the wrapper when the list is fetched.
		subShopListView.doRetrieve();
	}
}
