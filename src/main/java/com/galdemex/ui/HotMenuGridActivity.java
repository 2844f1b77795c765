/*
 * Hosts a HotMenuGridView under a top bar titled from the intent. getExtra reads the shop detail
 * and the title, passes the shop's cid and the title to the grid view, then starts its retrieval.
 * getExtra uses the view that init looks up, so init must run before it.
 */
package com.galdemex.ui;

import android.os.Bundle;

import com.galdemex.R;
import com.galdemex.logic.model.ShopDetail;
import com.galdemex.ui.base.TopBarFrame;
import com.galdemex.ui.view.HotMenuGridView;
import com.galdemex.ui.widget.TopBarWidget;

public class HotMenuGridActivity extends TopBarFrame {

    private HotMenuGridView hotMenuGridView;
    private ShopDetail extraShopDetail;
    private String titleName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.hot_menu_gridview);

    }

    @Override
    protected void init() {
        hotMenuGridView = (HotMenuGridView) findViewById(R.id.hot_menu_grid_view);
    }

    @Override
    protected void initTopBar(TopBarWidget topBar) {
        // Both side buttons are hidden; the middle text is titleName, which getExtra fills from
        // EXTRA_TITLE_BAR_NAME.
        topBar.setLeftBtnHide().setRightBtnHide()
                .setMiddleTextValue(titleName);

    }

    @Override
    protected void getExtra() {
        extraShopDetail = (ShopDetail) this.getIntent().getSerializableExtra("EXTRA_SHOP_DETAIL");
        titleName = this.getIntent().getStringExtra("EXTRA_TITLE_BAR_NAME");
        // EXTRA_SHOP_DETAIL must be present, because its cid is read at once; doRetrieve comes
        // last so the cid and title are set before loading starts.
        hotMenuGridView.setCid(extraShopDetail.getCid());
        hotMenuGridView.setTitleName(titleName);
        hotMenuGridView.doRetrieve();
    }
}
