/*
 * Binds a list of shop records, each a map of String values, to the rows of a shop list, filling
 * in the avatar, name, category line, rating, average cost, coupon mark, address and distance.
 * getView reads the map at a position, and getDistance turns the record's lng/lat and the user's
 * position held in Variable into meters with a flat-earth approximation. The list passed in is
 * kept by reference, so rows show whatever that list holds when the view is redrawn. Every value
 * read is cast to String, so map values must be Strings or null.
 */
package com.galdemex.logic.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.galdemex.QApplication;
import com.galdemex.R;
import com.galdemex.common.fusion.Variable;
import com.galdemex.droidfu.imageloader.ImageLoader;
import com.galdemex.service.json.DevilJson;
import com.galdemex.ui.AbstractActivity;

import java.util.ArrayList;
import java.util.Map;

/**
 * 周边商家adapter
 */
public class PeripheryShopAdapter extends BaseAdapter
{
	/**
	 * The empty list here is always replaced in the constructor, so a null argument makes getCount
	 * throw.
	 */
	private ArrayList<Map<String, Object>> mapList = new ArrayList<Map<String, Object>>();

	private LayoutInflater mInflater;
	private Drawable loadingDrawable;
	private Drawable errorDrawable;
	private AbstractActivity context;
	private DevilJson devilJson;
	private final double PI = 3.141593;// 圆周率
	/**
	 * Radius is in meters, so getDistance returns meters.
	 */
	private final double Radius = 6.384E06;// 地球半径

	public PeripheryShopAdapter(Context context, ArrayList<Map<String, Object>> mapList, Drawable loadingDrawable, Drawable errorDrawable)
	{
		// The context must be an AbstractActivity; any other Context fails here with
		// ClassCastException.
		this.context = (AbstractActivity) context;
		this.mInflater = LayoutInflater.from(context);
		this.mapList = mapList;
		this.loadingDrawable = loadingDrawable;
		this.errorDrawable = errorDrawable;
		devilJson = new DevilJson();
	}

	@Override
	public int getCount()
	{
		return mapList.size();

	}

	@Override
	public Object getItem(int position)
	{
		return mapList.get(position);

	}

	@Override
	public long getItemId(int position)
	{
		// Every row reports id 0, so ids cannot tell rows apart.
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{

		// A recycled row is reused as is; only a missing one is inflated.
		if (convertView == null)
		{

			convertView = mInflater.inflate(R.layout.shop_item, null);
		}

		ImageView shop_img = (ImageView) convertView.findViewById(R.id.shop_img);
		// The avatar is hidden when the saved setting turns it off; otherwise the loader gets
		// placeholder drawables for loading and for failure.
		if (!QApplication.savedValue.isShowShopAvatarInShopList())
		{
			shop_img.setVisibility(View.GONE);
		}
		else
		{
			String imgurl = (String) mapList.get(position).get("photoPath");
			if (imgurl != null)
			{
				ImageLoader.start(imgurl, shop_img, loadingDrawable, errorDrawable);
			}
		}
		TextView shop_item_name_textview = (TextView) convertView.findViewById(R.id.shop_item_name_textview);

		String name = (String) mapList.get(position).get("name");
		if (name != null)
		{
			shop_item_name_textview.setText(name);
		}

		TextView shop_item_type_textview = (TextView) convertView.findViewById(R.id.shop_item_type_textview);
		String type = (String) mapList.get(position).get("category");
		String tags = (String) mapList.get(position).get("tags");
		String circle = (String) mapList.get(position).get("circle");
		// Non-empty tags win over category, with commas turned into spaces, e.g. "a,b" becomes "a
		// b".
		if (tags != null && !"".equals(tags))
		{
			shop_item_type_textview.setText(tags.replaceAll(",", " "));
		}
		else if (type != null && !"".equals(type))
		{
			// The category text is cut by position: first skip past the first "}" and one more
			// char, then keep from 7 chars after "name" up to one char before the next "}".
			type = type.substring(type.indexOf("}") + 2, type.length());
			type = type.substring(type.indexOf("name") + 7, type.indexOf("}") - 1);

			if (circle != null && !"".equals(circle))
			{
				// The circle keeps only the text after its last ": ", dropping the final char, and
				// is appended to the category after a space.
				circle = circle.substring(circle.lastIndexOf(": ") + 2, circle.length() - 1);
				shop_item_type_textview.setText(type + " " + circle);
			}
			else
			{
				shop_item_type_textview.setText(type);
			}

		}

		RatingBar shop_item_contactfeng_ratingBar = (RatingBar) convertView.findViewById(R.id.shop_item_contactfeng_ratingBar);
		String strRating = (String) mapList.get(position).get("level");
		if (strRating != null && !"".equals(strRating))
		{
			// Text that is not a number throws NumberFormatException here.
			float rating = Float.valueOf((String) mapList.get(position).get("level"));
			shop_item_contactfeng_ratingBar.setRating(rating);
		}

		TextView shop_item_price_textview = (TextView) convertView.findViewById(R.id.shop_item_price_textview);

		String price = (String) mapList.get(position).get("cost");
		if (price != null)
		{
			shop_item_price_textview.setText("人均" + ":" + price);

		}

		// 设置优惠券显示
		ImageView shop_coupons_mark = (ImageView) convertView.findViewById(R.id.shop_coupons_mark);
		// The mark shows only when hasCoupon is exactly "1"; INVISIBLE keeps its space so the row
		// layout does not shift.
		if (!"1".equals((String) mapList.get(position).get("hasCoupon")))
		{
			shop_coupons_mark.setVisibility(View.INVISIBLE);
		}
		else
		{
			shop_coupons_mark.setVisibility(View.VISIBLE);
		}

		TextView shop_item_address_textview = (TextView) convertView.findViewById(R.id.shop_item_address_textview);
		String address = (String) mapList.get(position).get("address");
		if (address != null)
		{
			shop_item_address_textview.setText(address);
		}

		TextView shop_item_distance_textview = (TextView) convertView.findViewById(R.id.shop_item_distance_textview);

		// 计算距离
		if (mapList.get(position).get("lng") != null && mapList.get(position).get("lat") != null)
		{
			double lng = Double.valueOf((String) mapList.get(position).get("lng"));
			double lat = Double.valueOf((String) mapList.get(position).get("lat"));

			// Truncated to whole meters; e.g. a shop 0.01 degree of latitude away gives y = 0.01 ×
			// 3.141593 × 6.384E06 / 180 ≈ 1114.2, so 1114.
			int distance = (int) getDistance(lng, lat, Variable.myLongitude, Variable.myLatitude);

			if (distance > 1000)
			{

				// Continuing the example, 1114 becomes 1.114 and shows as "1.114km"; 1000 or less
				// stays in meters, e.g. "850m".
				float distanceKm = distance / 1000f;
				// 商户距离自己的距离大于50公里，就没有显示距离
				if (distanceKm > 50)
				{
					shop_item_distance_textview.setVisibility(View.GONE);
				}
				else
				{
					shop_item_distance_textview.setVisibility(View.VISIBLE);
					shop_item_distance_textview.setText(distanceKm + "km");
				}

			}
			else
			{
				shop_item_distance_textview.setVisibility(View.VISIBLE);
				shop_item_distance_textview.setText(distance + "m");
			}
		}
		else
		{
			// Without coordinates the distance text is blanked rather than hidden.
			shop_item_distance_textview.setText("");
		}
		return convertView;
	}

	/**
	 * 计算两点之间的距离
	 */
	private double getDistance(double longt1, double lat1, double longt2, double lat2)
	{
		double x, y;
		// Degrees are turned into radians and multiplied by the radius; the longitude span is
		// scaled by the cosine of the mean latitude, because meridians converge toward the poles,
		// and the two legs are joined with hypot.
		x = (longt2 - longt1) * PI * Radius * Math.cos(((lat1 + lat2) / 2) * PI / 180) / 180;
		y = (lat2 - lat1) * PI * Radius / 180;
		return Math.hypot(x, y);

	}

}
