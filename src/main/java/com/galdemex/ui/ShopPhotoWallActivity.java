/*
 * Shows a grid of a shop's photos. init finds the grid view, and getExtra gives it the id from the
 * intent's "id" extra before starting its retrieval.
 */
package com.galdemex.ui;

import android.os.Bundle;

import com.galdemex.R;
import com.galdemex.ui.base.TopBarFrame;
import com.galdemex.ui.view.ShopPhotoGridView;
import com.galdemex.ui.widget.TopBarWidget;

public class ShopPhotoWallActivity extends TopBarFrame {

	private ShopPhotoGridView shopPhotoGrid;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.shop_photo_wall);
	}

	@Override
	protected void init() {
		shopPhotoGrid = (ShopPhotoGridView) this
				.findViewById(R.id.shop_photo_wall_grid);
	}

	@Override
	protected void initTopBar(TopBarWidget topBar) {
		topBar.setLeftBtnHide().setRightBtnHide()
				.setMiddleTextValue(R.string.TOP_BAR_SHOP_PHOTO);
	}

	@Override
	protected void getExtra() {
		String cid = getIntent().getStringExtra("id");
		// setCid comes before doRetrieve so the retrieval uses this id. A missing extra passes
		// null.
		this.shopPhotoGrid.setCid(cid);
		this.shopPhotoGrid.doRetrieve();
	}
}
