/*
 * Fills a ListView with shops. setShopList supplies the list and invalidates the view. getView
 * fills each recycled row through a ViewHolder: name, tags, a star rating, a cost line built from
 * the first category, a coupon mark, the address, and a distance computed from the shop's
 * coordinates. The shop image appears only when the saved setting allows it.
 */
package com.galdemex.logic.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.galdemex.QApplication;
import com.galdemex.R;
import com.galdemex.logic.model.GetDefaultPic;
import com.galdemex.logic.model.ShopHasCouponNotBoolean;
import com.galdemex.ui.widget.PerCapitaTextView;
import com.galdemex.util.Commons;
import com.galdemex.util.ImageloaderUtil;
import com.galdemex.util.StringUtils;

import java.util.List;

public class BaseShopAdapter extends BaseAdapter {
	private LayoutInflater mInflater;
	private List<ShopHasCouponNotBoolean> shopList;
	/**
	 * Kept because PerCapitaTextView.getText needs a Context to build the cost prefix.
	 */
	private Context mContext;

	public BaseShopAdapter(Context context) {
		this.mContext = context;
		this.mInflater = LayoutInflater.from(this.mContext);
	}

	@Override
	public int getCount() {
		// Reports zero rows until setShopList supplies a non-null list.
		return shopList == null ? 0 : shopList.size();
	}

	@Override
	public Object getItem(int position) {
		return shopList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.base_shop_item, null);
			holder = new ViewHolder();
			holder.shopAvatar = (ImageView) convertView.findViewById(R.id.shop_avatar);
			holder.shopName = (TextView) convertView.findViewById(R.id.shop_name);
			holder.shopTags = (TextView) convertView.findViewById(R.id.shop_tags);
			holder.shopLevel = (RatingBar) convertView.findViewById(R.id.shop_level);
			holder.cost = (TextView) convertView.findViewById(R.id.shop_cost);
			holder.shopCouponMark = (ImageView) convertView
					.findViewById(R.id.shop_coupons_mark);
			holder.shopAddress = (TextView) convertView.findViewById(R.id.shop_address);
			holder.shopDistance = (TextView) convertView.findViewById(R.id.shop_distance);
			// The holder is stored in the row's tag so a recycled row reuses the looked-up views.
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		ShopHasCouponNotBoolean shopHasCouponNotBoolean = shopList.get(position);
		boolean isShowShopAvatarInShopList = QApplication.savedValue.isShowShopAvatarInShopList();
		// Both the loading and the failure image use the shop-detail default picture.
		if (isShowShopAvatarInShopList){
			ImageloaderUtil.load(shopHasCouponNotBoolean.getPhotoPath(), holder.shopAvatar,GetDefaultPic.getShopDetailBg(),GetDefaultPic.getShopDetailBg());
			holder.shopAvatar.setVisibility(View.VISIBLE);
		}else{
			holder.shopAvatar.setVisibility(View.GONE);
		}
		holder.shopName.setText(shopHasCouponNotBoolean.getName());
		holder.shopTags.setText(shopHasCouponNotBoolean.getTags());
		// The level is converted with Float.valueOf for the rating bar.
		holder.shopLevel.setRating(Float.valueOf(shopHasCouponNotBoolean
				.getLevel()));
		// The cost line is written only when the first category has a non-empty name; otherwise it
		// is left empty. A null category list throws NullPointerException.
		holder.cost.setText("");
		if (!shopHasCouponNotBoolean.getCategory().isEmpty()) {
			String categoryName = shopHasCouponNotBoolean.getCategory().get(0).getName();
			if (StringUtils.isNotEmpty(categoryName)){
				String costTitle = PerCapitaTextView.getText(categoryName, mContext);
				holder.cost.setText(costTitle+shopHasCouponNotBoolean.getCost());
			}
		}
		// Only the exact strings "1" and "true" show the mark; "0", "TRUE" or any other value
		// hides it, and a null value throws NullPointerException. INVISIBLE keeps the mark's space
		// so the row layout does not shift.
		if (shopHasCouponNotBoolean.getHasCoupon().equals("1")
				|| shopHasCouponNotBoolean.getHasCoupon().equals("true")) {
			holder.shopCouponMark.setVisibility(View.VISIBLE);
		} else {
			holder.shopCouponMark.setVisibility(View.INVISIBLE);
		}
		holder.shopAddress.setText(shopHasCouponNotBoolean.getAddress());
		holder.shopDistance.setText(shopHasCouponNotBoolean.getAddress());
		// The distance view's final text and visibility are set here.
		countDiscountAndShow(holder, shopHasCouponNotBoolean);

		return convertView;
	}
	/**
	 * A distance is shown only when both latitude and longitude are non-null and Commons returns a
	 * non-empty string. Otherwise the view is GONE and takes no space.
	 */
	private void countDiscountAndShow(ViewHolder holder,ShopHasCouponNotBoolean shopHasCouponNotBoolean) {
		if(shopHasCouponNotBoolean.getLat()!=null && shopHasCouponNotBoolean.getLng()!=null){
			String distance = Commons.getDistanceDisplay(
					shopHasCouponNotBoolean.getLat(), shopHasCouponNotBoolean.getLng());

			if (StringUtils.isNotEmpty(distance)) {
					holder.shopDistance.setVisibility(View.VISIBLE);
					holder.shopDistance.setText(distance);
				} else {
					holder.shopDistance.setVisibility(View.GONE);
				}
		}else{
			holder.shopDistance.setVisibility(View.GONE);
		}


	}
	/**
	 * Replaces the data and invalidates the view so it is rebuilt from the new list.
	 */
	public void setShopList(List<ShopHasCouponNotBoolean> shopList) {
		this.shopList = shopList;
		this.notifyDataSetInvalidated();
	}

	class ViewHolder {
		ImageView shopAvatar;
		TextView shopName;
		TextView shopTags;
		RatingBar shopLevel;
		TextView cost;
		ImageView shopCouponMark;
		TextView shopAddress;
		TextView shopDistance;
	}
}
