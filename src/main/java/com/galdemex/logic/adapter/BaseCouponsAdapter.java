/*
 * Fills a ListView with discount coupons. setCouponsList supplies the list and invalidates the
 * view. getView then fills each recycled row through a ViewHolder: a title chosen from three
 * fields, a subtitle, the valid-until day, and a shop image shown only when the saved setting
 * allows it.
 */
package com.galdemex.logic.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.galdemex.QApplication;
import com.galdemex.R;
import com.galdemex.logic.model.DiscountCoupon;
import com.galdemex.logic.model.GetDefaultPic;
import com.galdemex.util.DateTimeUtils;
import com.galdemex.util.ImageloaderUtil;
import com.galdemex.util.StringUtils;

import java.util.List;

public class BaseCouponsAdapter extends BaseAdapter {
	private LayoutInflater mInflater;
	/**
	 * Null until setCouponsList is called; getCount then reports zero rows, so getView and getItem
	 * are not reached for an empty view.
	 */
	private List<DiscountCoupon> couponsList;

	public BaseCouponsAdapter(Context context) {
		this.mInflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return couponsList == null ? 0 : couponsList.size();
	}

	@Override
	public Object getItem(int position) {
		return couponsList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The row position doubles as the id, so ids do not follow an item when the list is
		// replaced.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.discount_coupon_list_item,
					null);
			holder = new ViewHolder();
			holder.shopAvatar = (ImageView) convertView.findViewById(R.id.shop_avatar);
			holder.shopName = (TextView) convertView.findViewById(R.id.shop_name);
			holder.dcSubTitle = (TextView) convertView.findViewById(R.id.dc_sub_title);
			holder.dcPeriod = (TextView) convertView.findViewById(R.id.dc_period);
			// The holder is stored in the row's tag so a recycled row skips the findViewById
			// lookups.
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		DiscountCoupon dc = couponsList.get(position);
		String shopName = dc.getShopName();
		// The title falls back from shopName to name to brandName. Example: an empty shopName and
		// a name of "Cafe" show "Cafe". Every branch sets text, so a recycled row never keeps the
		// previous title.
		if (StringUtils.isNotEmpty(shopName)) {
			holder.shopName.setText(shopName);
		}else if (StringUtils.isNotEmpty(dc.getName())) {
			holder.shopName.setText(dc.getName());
		}else {
			holder.shopName.setText(dc.getBrandName());
		}

		holder.dcSubTitle.setText(dc.getSubTitle());
		// The setting is read on each call, so a change shows as rows are next bound. GONE removes
		// the image's space from the row rather than leaving a blank.
		boolean isShowShopAvatarInShopList = QApplication.savedValue.isShowShopAvatarInShopList();
		if (isShowShopAvatarInShopList){
			// The same default coupon picture is passed for both the loading and the failure
			// image.
			ImageloaderUtil.load(dc.getPhotoPath(), holder.shopAvatar,GetDefaultPic.getDiscountCouponBg(),GetDefaultPic.getDiscountCouponBg());
			holder.shopAvatar.setVisibility(View.VISIBLE);
		}else{
			holder.shopAvatar.setVisibility(View.GONE);
		}
		holder.dcPeriod.setText(DateTimeUtils.parseApiDay(dc.getPeriod()));

		return convertView;
	}

	public void setCouponsList(List<DiscountCoupon> couponsList) {
		this.couponsList = couponsList;
		// Invalidated rather than changed, so the list drops its current rows and rebuilds from
		// the new data.
		this.notifyDataSetInvalidated();
	}

	class ViewHolder {
		ImageView shopAvatar;
		TextView shopName;
		TextView dcSubTitle;
		TextView dcPeriod;
	}
}
