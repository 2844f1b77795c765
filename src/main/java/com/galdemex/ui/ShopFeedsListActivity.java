/*
 * Shows a shop's feed list: the ShopDetail extra and a caller marker are handed to
 * ShopFeedsListView, which then loads its data under a title-only top bar.
 */
package com.galdemex.ui;

import android.os.Bundle;

import com.galdemex.R;
import com.galdemex.logic.model.ShopDetail;
import com.galdemex.ui.base.TopBarFrame;
import com.galdemex.ui.view.ShopFeedsListView;
import com.galdemex.ui.widget.TopBarWidget;

public class ShopFeedsListActivity extends TopBarFrame {
	/**
	 * Callers pass SHOP_INFO_DETAIL_INTENT or USER_INFO_DETAIL_INTENT under this key; a missing
	 * extra reads as 0, which matches neither.
	 */
	public static final String EXTRA_FROM_WHICH = "EXTRA_FROM_WHICH";
	public static final int SHOP_INFO_DETAIL_INTENT = 1;
	public static final int USER_INFO_DETAIL_INTENT = 2;
	private ShopFeedsListView shopFeedsListView; 
	
	//参数
	private ShopDetail extraShopDetail;
	private int fromWhich;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.shop_feeds_list);
	}

	@Override
	protected void init() {
		shopFeedsListView = (ShopFeedsListView) findViewById(R.id.shop_feeds_listview);
	}

	@Override
	protected void getExtra() {
		extraShopDetail = (ShopDetail)getIntent().getSerializableExtra("EXTRA_SHOP_DETAIL");
		fromWhich = getIntent().getIntExtra(EXTRA_FROM_WHICH, 0);
		// Shop and caller marker are set before doRetrieve so the first load uses them.
		shopFeedsListView.setShopDetail(extraShopDetail);
		shopFeedsListView.setFromWhich(fromWhich);
		shopFeedsListView.doRetrieve();
	}

	@Override
	protected void initTopBar(TopBarWidget topBar) {
		topBar.setLeftBtnHide()
		.setMiddleTextValue(R.string.SHOP_INFO_FEEDS)
		.setRightBtnHide();
	}
}
