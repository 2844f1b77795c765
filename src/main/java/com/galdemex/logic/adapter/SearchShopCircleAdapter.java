/*
 * Supplies rows for a business-area picker: setCircleList swaps in a list of Circle objects and
 * invalidates the view, and getView shows each name in the row layout shared with the category
 * picker, with no icon image set. A null list counts as zero rows.
 */
package com.galdemex.logic.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.galdemex.R;
import com.galdemex.logic.model.Circle;

import java.util.List;

public class SearchShopCircleAdapter extends BaseAdapter
{

	private List<Circle> circleList;// 商区
	private LayoutInflater mInflater;

	public SearchShopCircleAdapter(Context context)
	{
		mInflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount()
	{
		return (circleList == null) ? 0 : circleList.size();
	}

	@Override
	public Object getItem(int position)
	{
		return circleList.get(position);
	}

	@Override
	public long getItemId(int position)
	{
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		if (convertView == null)
		{
			convertView = mInflater.inflate(R.layout.search_shop_item, null);
		}
		TextView search_shop_item_textview = (TextView) convertView.findViewById(R.id.search_shop_item_textview);
		String name = circleList.get(position).getName();
		search_shop_item_textview.setText(name);
		ImageView categoryView = (ImageView) convertView.findViewById(R.id.category_icon);
		// Only the back entry drops the icon's space; every other name keeps it as an empty
		// INVISIBLE slot, so names stay indented as in the category list.
		if (name.equals("返回上一级"))// 返回上一级不显示图标
		{
			categoryView.setVisibility(View.GONE);
		}
		else
		{
			categoryView.setVisibility(View.INVISIBLE);
		}

		return convertView;
	}

	public void setCircleList(List<Circle> circleList)
	{
		this.circleList = circleList;
		// Invalidating makes the attached view drop the old rows and rebuild them from the new
		// list.
		this.notifyDataSetInvalidated();
	}

}
