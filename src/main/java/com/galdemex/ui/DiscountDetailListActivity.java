/*
 * Lists the discount coupons of the shop passed in the intent, using a DiscountCouponListView that
 * is created in init. getExtra forwards the from-shop-info flag, copies the shop's brand id and
 * cid into SearchParams, and starts the retrieval, so init has to run before getExtra.
 */
package com.galdemex.ui;

import android.os.Bundle;
import android.widget.ListView;

import com.galdemex.R;
import com.galdemex.logic.model.SearchParams;
import com.galdemex.logic.model.ShopDetail;
import com.galdemex.ui.base.TopBarFrame;
import com.galdemex.ui.view.DiscountCouponListView;
import com.galdemex.ui.widget.TopBarWidget;

/**
 * 优惠券列表
 */
public class DiscountDetailListActivity extends TopBarFrame {
    private DiscountCouponListView discountCouponListView;
    private ShopDetail extraShopDetail;
    private boolean isFromShopInfo = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.discount_coupon_list);
    }

    @Override
    protected void init() {
        discountCouponListView = new DiscountCouponListView((ListView) findViewById(R.id.discount_coupon_listview), getSelfActivity());
    }

    @Override
    protected void initTopBar(TopBarWidget topBar) {
        topBar.setLeftBtnHide().setMiddleTextValue(R.string.TOP_BAR_DISCOUNT_COUPON).setRightBtnHide();
    }

    @Override
    protected void getExtra() {
        extraShopDetail = (ShopDetail) getIntent().getSerializableExtra("EXTRA_SHOP_DETAIL");
        isFromShopInfo = getIntent().getBooleanExtra("EXTRA_IS_FROM_SHOP_INFO", false);
        // The from-shop-info flag is forwarded to the list view only when true; otherwise the list
        // view keeps its own default.
        if (isFromShopInfo) {
            discountCouponListView.setFromShopInfo(true);
        }

        SearchParams params = new SearchParams();
        // The shop's cid is used as the shopId filter alongside its brand id.
        params.brandId = extraShopDetail.getBrandId();
        params.shopId = extraShopDetail.getCid();
        discountCouponListView.setParams(params);
        discountCouponListView.doRetrieve();
    }
}
