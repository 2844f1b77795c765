/*
 * Supplies the cover-flow with hot coupon images, one for each entry of the list given at
 * construction. createBitmap returns null; instead, each picture is loaded from its photo path
 * into the image view through a reflecting loader handler, with a loading background and
 * errorDrawable passed as placeholders.
 */
package com.galdemex.ui.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.galdemex.R;
import com.galdemex.droidfu.imageloader.ReflectingImageLoaderHandler;
import com.galdemex.logic.model.GetDefaultPic;
import com.galdemex.logic.model.HotDiscount;
import com.galdemex.util.ImageloaderUtil;

import java.util.List;

import pl.polidea.coverflow.AbstractCoverFlowImageAdapter;

public class HotCouponsAdapter extends AbstractCoverFlowImageAdapter {
	private List<HotDiscount> couponsList;
	private Drawable errorDrawable;
	
	public HotCouponsAdapter(Context context, List<HotDiscount> couponsList) {
		// The list is kept by reference, so getCount follows any later changes the caller makes to
		// it.
		this.couponsList = couponsList;
		errorDrawable = context.getResources().getDrawable(R.drawable.hot_defaultimage);
	}

	@Override
	public int getCount() {
		return couponsList.size();
	}

	@Override
	protected Bitmap createBitmap(int position) {
		return null;
	}

	@Override
	protected void loadBitmap(ImageView imageView, int position) {
		HotDiscount discount = couponsList.get(position);
		
		ReflectingImageLoaderHandler imageLoaderHandler = 
			new ReflectingImageLoaderHandler(imageView, discount.getPhotoPath());
		ImageloaderUtil.load(discount.getPhotoPath(), imageLoaderHandler,
				GetDefaultPic.getHotCouponsLoadingBg(), errorDrawable);
	}

}
