/*
 * Photo grid for a shop's hot-menu or recommended-service items, paged by the base grid, with this
 * class supplying the request URL built from the stored cid. setTitleName picks the click type by
 * matching the title against two string resources.
 */
package com.galdemex.ui.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import com.galdemex.R;
import com.galdemex.logic.model.PageInfo;
import com.galdemex.task.TaskUrl;

public class HotMenuGridView extends BaseShopPhotoGridView {
	
	private Context mContext;
	
	private String cid;
	
	private Drawable defaultPhoto;
	
	public HotMenuGridView(Context context) {
		super(context);
		init(context);
	}
	
	public HotMenuGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}
	
	private void init(Context context) {
		mContext = context;
		
		defaultPhoto = getResources().getDrawable(R.drawable.default_hot_menu_pic);
		
		setDefaultPhoto(defaultPhoto, defaultPhoto);
	}
	
	public void setCid(String cid) {
		this.cid = cid;
	}
	
	public void setTitleName(String titleName) {
		String hotMenu = mContext.getResources().getString(R.string.TOP_BAR_HOT_MENU);
		String recommendService = mContext.getResources().getString(R.string.TOP_BAR_RECOMMEND_SERVICE);
		// A title that matches neither string leaves the click type unchanged; if both strings
		// matched, the second check would win.
		if (hotMenu.equals(titleName)) {
			setOnItemClickType(HOT_MENU_TYPE);
		}
		if (recommendService.equals(titleName)) {
			setOnItemClickType(SHOP_RECOMMAND_SERVICE);
		}
	}
	
	@Override
	protected String getPhotoRequestUrl(int nowPage) {
		// Uses the cid from setCid, so setCid must be called before the first page is requested.
		return TaskUrl.getFavoriteMenuUrl(cid, new PageInfo(nowPage, PAGE_SIZE));
	}
}
