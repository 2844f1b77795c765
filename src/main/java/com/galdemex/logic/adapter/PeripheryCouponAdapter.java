/*
 * Fills a ListView with coupons, each one given as a map read through the keys photoPath,
 * shopName, subTitle and period. The list and the loading and error pictures are fixed in the
 * constructor. getView looks up its views on every call and formats the period, a count of
 * seconds, as a year-month-day string.
 */
package com.galdemex.logic.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.galdemex.R;
import com.galdemex.droidfu.imageloader.ImageLoader;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Map;

/**
 * 周边优惠券
 * 
 * @title: PeripheryCouponAdapter.java
 */
public class PeripheryCouponAdapter extends BaseAdapter {

	private LayoutInflater mInflater;
	/**
	 * The initial empty list is replaced by the constructor argument; getCount calls size on it
	 * directly, so the list passed in must not be null.
	 */
	private ArrayList<Map<String, Object>> mapList = new ArrayList<Map<String, Object>>();
	private Drawable loadingDrawable;
	private Drawable errorDrawable;
	public PeripheryCouponAdapter(Context context,
			ArrayList<Map<String, Object>> mapList, Drawable loadingDrawable,
			Drawable errorDrawable) {
		mInflater = LayoutInflater.from(context);
		this.mapList = mapList;
		this.loadingDrawable = loadingDrawable;
		this.errorDrawable = errorDrawable;
	}

	public int getCount() {
		return mapList.size();
	}

	public Object getItem(int position) {
		return mapList.get(position);
	}

	public long getItemId(int position) {
		// Every row reports id 0, so the list cannot tell rows apart by id.
		return 0;
	}

	public View getView(int position, View convertView, ViewGroup parent) {

		// No holder is kept, so each call repeats the findViewById lookups on the recycled row.
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.coupons_item, null);
		}
		
		if (mapList != null) {

			ImageView coupons_img = (ImageView) convertView
					.findViewById(R.id.coupons_img);
			String imgurl = (String) mapList.get(position).get("photoPath");
			// When photoPath, shopName or subTitle is missing, that view is left unchanged, so a
			// recycled row keeps what it showed for an earlier item.
			if (imgurl != null) {
				ImageLoader.start(imgurl, coupons_img, loadingDrawable, errorDrawable);
			}

			TextView coupons_item_name_textview = (TextView) convertView
					.findViewById(R.id.coupons_item_name_textview);
			String name = (String) mapList.get(position).get("shopName");
			if (name != null) {
				coupons_item_name_textview.setText(name);
			}

			TextView coupons_item_price_textview = (TextView) convertView
					.findViewById(R.id.coupons_item_subTitle_textview);
			String subTitle = (String) mapList.get(position).get("subTitle");
			if (subTitle != null) {
				coupons_item_price_textview.setText(subTitle);
			}
		
			TextView coupons_item_time_textview = (TextView) convertView
					.findViewById(R.id.coupons_item_time_textview);
			// A new formatter per row, using the device's default time zone.
			SimpleDateFormat s = new SimpleDateFormat("yyyy-MM-dd");
			// period is in seconds
			Date date = new Date(Long.valueOf((String) mapList.get(position).get("period")) * 1000);
			if (date != null) {
				coupons_item_time_textview.setText("有效期:" + s.format(date));
			}
		}
		
		return convertView;
	}

}
