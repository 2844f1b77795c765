/*
 * Shows one shop's photos in a paged grid through BaseShopPhotoGridView. This subclass sets the
 * placeholder image and the click type, and builds each page's URL from cid. That means setCid
 * must be called before the grid loads.
 */
package com.galdemex.ui.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import com.galdemex.R;
import com.galdemex.logic.model.PageInfo;
import com.galdemex.task.TaskUrl;

public class ShopPhotoGridView extends BaseShopPhotoGridView {
	
	private Context mContext;
	private String cid;
	private Drawable defaultPhoto;

	public ShopPhotoGridView(Context context) {
		super(context);
		init(context);
	}

	public ShopPhotoGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		mContext = context;
		defaultPhoto = mContext.getResources().getDrawable(R.drawable.default_shop_pic);
		setDefaultPhoto(defaultPhoto, defaultPhoto);
		setOnItemClickType(SHOP_PHOTO_TYPE);
	}
	
	@Override
	protected String getPhotoRequestUrl(int nowPage) {
		// The page number comes from the base class, and PAGE_SIZE is the page size.
		return TaskUrl.getShopPhotoListUrl(cid, new PageInfo(nowPage,PAGE_SIZE));
	}

	public void setCid(String cid) {
		this.cid = cid;
	}
}
