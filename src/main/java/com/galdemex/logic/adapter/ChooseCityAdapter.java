/*
 * Backs a list of cities: setCityList swaps in a whole new list and invalidates the view, and each
 * row shows only the city's name.
 */
package com.galdemex.logic.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.galdemex.R;
import com.galdemex.logic.model.CityInfo;

import java.util.List;

/**
 * Lists the opened cities by name.
 */
public class ChooseCityAdapter extends BaseAdapter {

	private List<CityInfo> cityList;
	private LayoutInflater mInflater;

	public ChooseCityAdapter(Context context) {
		mInflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		// Before setCityList is called, the list is empty rather than failing.
		return (cityList == null) ? 0 : cityList.size();
	}

	@Override
	public Object getItem(int position) {
		return cityList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The row id is simply the position, so ids shift whenever the list is replaced.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// A row layout is inflated only when no recycled view is passed in; a recycled row
			// keeps its layout and only gets new text.
			convertView = mInflater.inflate(R.layout.choosecity_list_item, null);
		}
		TextView cityName = (TextView) convertView.findViewById(R.id.choosecity_list_item_textview);
		cityName.setText(cityList.get(position).getName());
		return convertView;
	}

	public void setCityList(List<CityInfo> cityList) {
		this.cityList = cityList;
		// Invalidating, rather than notifying a change, tells the list to drop its current views,
		// since the whole list was replaced.
		this.notifyDataSetInvalidated();
	}
}
