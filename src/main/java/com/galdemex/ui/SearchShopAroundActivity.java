/*
 * Shows a list of shops around a given shop within a range. Both the shop and the range come from
 * the launching intent, and the top bar has both side buttons hidden. getExtra uses the list view
 * assigned in init, so init has to run before getExtra.
 */
package com.galdemex.ui;

import android.os.Bundle;

import com.galdemex.R;
import com.galdemex.logic.model.ShopDetail;
import com.galdemex.ui.base.TopBarFrame;
import com.galdemex.ui.view.SearchShopAroundListView;
import com.galdemex.ui.widget.TopBarWidget;

public class SearchShopAroundActivity extends TopBarFrame{
	
	private SearchShopAroundListView searchShopAroundListView;
	/**
	 * Defaults to 0 when the intent has no "EXTRA_SEARCH_RANGE".
	 */
	private int searchRange = 0;
	private ShopDetail shopDetail;
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.search_around);
    }

    @Override
    protected void init() {
    	searchShopAroundListView = (SearchShopAroundListView)findViewById(R.id.search_shop_around_listview);
    }

    @Override
    protected void getExtra() {
    	searchRange = getIntent().getIntExtra("EXTRA_SEARCH_RANGE", 0);
    	shopDetail = (ShopDetail)getIntent().getSerializableExtra("EXTRA_SHOP_DETAIL");
    	// The range and shop are set before doRetrieve so that the first fetch already uses them.
    	searchShopAroundListView.setSearchRange(searchRange);
    	searchShopAroundListView.setShopDetail(shopDetail);
    	searchShopAroundListView.doRetrieve();
    }

    @Override
    protected void initTopBar(TopBarWidget topBar) {
    	// The setters return the widget, so hiding both buttons and setting the title chain into
    	// one statement.
    	topBar.setLeftBtnHide().setRightBtnHide().setMiddleTextValue(R.string.TOP_BAR_SHOP_AROUND);
    }
    
	
}
