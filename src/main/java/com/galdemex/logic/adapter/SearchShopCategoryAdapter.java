/*
 * Supplies the rows of a shop-category picker: setCategoryList swaps in a list of Category objects
 * and invalidates the view. getView shows each name with an icon chosen by comparing the name
 * against the Category constants and a few fixed labels. Until a list is set the adapter reports
 * zero rows, so it can be attached to a list view before data arrives.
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
import com.galdemex.logic.model.Category;

import java.util.List;

public class SearchShopCategoryAdapter extends BaseAdapter
{

	/**
	 * Null until setCategoryList runs; getCount treats null as zero rows.
	 */
	private List<Category> categoryList;// 商户分类
	private LayoutInflater mInflater;
	private Context mContext;

	public SearchShopCategoryAdapter(Context context)
	{
		mInflater = LayoutInflater.from(context);
		mContext = context;
	}

	@Override
	public int getCount()
	{
		return (categoryList == null) ? 0 : categoryList.size();
	}

	@Override
	public Object getItem(int position)
	{
		// Valid only after a list has been set, since the list is otherwise null.
		return categoryList.get(position);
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
		// The name must be non-null, because equals is called on it below.
		String name = categoryList.get(position).getName();
		TextView search_shop_item_textview = (TextView) convertView.findViewById(R.id.search_shop_item_textview);
		search_shop_item_textview.setText(name);
		ImageView categoryView = (ImageView) convertView.findViewById(R.id.category_icon);
		// The first matching name wins, and each branch sets visibility explicitly because a
		// recycled row may carry the hidden state of an earlier row.
		if (name.equals(Category.CATEGORY_FOOD))
		{
			categoryView.setImageDrawable(mContext.getResources().getDrawable(R.drawable.category_food));
			categoryView.setVisibility(View.VISIBLE);
		}
		else if (name.equals(Category.CATEGORY_PLAY))
		{
			categoryView.setImageDrawable(mContext.getResources().getDrawable(R.drawable.category_play));
			categoryView.setVisibility(View.VISIBLE);
		}
		else if (name.equals(Category.CATEGORY_SHOPPING))
		{
			categoryView.setImageDrawable(mContext.getResources().getDrawable(R.drawable.category_shopping));
			categoryView.setVisibility(View.VISIBLE);
		}
		else if (name.equals(Category.CATEGORY_MARRY))
		{
			categoryView.setImageDrawable(mContext.getResources().getDrawable(R.drawable.category_marry));
			categoryView.setVisibility(View.VISIBLE);
		}
		else if (name.equals(Category.CATEGORY_BEAUTY))
		{
			categoryView.setImageDrawable(mContext.getResources().getDrawable(R.drawable.categroy_beauty));
			categoryView.setVisibility(View.VISIBLE);
		}
		else if (name.equals(Category.CATEGORY_LIFE))
		{
			categoryView.setImageDrawable(mContext.getResources().getDrawable(R.drawable.category_life));
			categoryView.setVisibility(View.VISIBLE);
		}
		else if (name.equals(Category.CATEGORY_TRAVEL))
		{
			categoryView.setImageDrawable(mContext.getResources().getDrawable(R.drawable.category_travel));
			categoryView.setVisibility(View.VISIBLE);
		}
		else if (name.equals(Category.CATEGORY_CHILD))
		{
			categoryView.setImageDrawable(mContext.getResources().getDrawable(R.drawable.category_child));
			categoryView.setVisibility(View.VISIBLE);
		}
		else if (name.equals(Category.CATEGORY_CAR))
		{
			categoryView.setImageDrawable(mContext.getResources().getDrawable(R.drawable.category_car));
			categoryView.setVisibility(View.VISIBLE);
		}
		else if (name.equals("返回上一级"))// 返回上一级不显示图标
		{
			// GONE frees the icon's space so the back entry's text moves into it.
			categoryView.setVisibility(View.GONE);
		}
		else if (name.equals("热门商户") || name.equals("热门优惠劵"))
		{
			// The hot-shop and hot-coupon labels share the same top icon.
			categoryView.setImageDrawable(mContext.getResources().getDrawable(R.drawable.category_top));
			categoryView.setVisibility(View.VISIBLE);
		}
		else
		{
			// Unknown names keep an empty icon slot, so their text lines up with rows that show an
			// icon.
			categoryView.setVisibility(View.INVISIBLE);
		}

		return convertView;
	}

	public void setCategoryList(List<Category> categoryList)
	{
		this.categoryList = categoryList;
		// Invalidating tells the attached view the old data set is gone, so it rebuilds every row
		// from the new list.
		this.notifyDataSetInvalidated();
	}

}
