/*
 * Static accessors that load fixed placeholder drawables through QApplication.mContext, which must
 * be set before any of them is called.
 */
package com.galdemex.logic.model;

import android.graphics.drawable.Drawable;

import com.galdemex.QApplication;
import com.galdemex.R;

public final class GetDefaultPic {
	public static final Drawable getDiscountCouponBg(){
		return QApplication.mContext.getResources().getDrawable(R.drawable.default_discount_coupon_bg);
	}
	public static final Drawable getShopDetailBg(){
		return QApplication.mContext.getResources().getDrawable(R.drawable.default_shop_bg);
	}
	
	public static final Drawable getImageLoadingBg(){
		return QApplication.mContext.getResources().getDrawable(R.drawable.default_image_loading);
	}
	
	public static final Drawable getHotCouponsLoadingBg(){
		return QApplication.mContext.getResources().getDrawable(R.drawable.hot_defaultimage_loading);
	}
}
