/*
 * Backs a list of often-visited places: setPlacesList replaces the whole list and invalidates the
 * view, and getView fills two text views of each row from one place.
 */
package com.galdemex.logic.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.galdemex.R;
import com.galdemex.logic.model.OftenGoToPlaces;

import java.util.List;

/**
 * Lists the saved often-visited places, each with its name and address.
 */
public class OftenGoToPlacesAdapter extends BaseAdapter {

	private List<OftenGoToPlaces> placesList;
	private LayoutInflater mInflater;

	public OftenGoToPlacesAdapter(Context context) {
		mInflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		// Before setPlacesList is called, the list is empty rather than failing.
		return (placesList == null) ? 0 : placesList.size();
	}

	@Override
	public Object getItem(int position) {
		return placesList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The row id is the position itself, so ids shift whenever the list is replaced.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// A row layout is inflated only when no recycled view is passed in; a recycled row
			// keeps its layout and only has both texts set again.
			convertView = mInflater.inflate(R.layout.often_goto_places_item, null);
		}
		OftenGoToPlaces place = placesList.get(position);
		TextView name = (TextView) convertView.findViewById(R.id.often_goto_places_name_textview);
		TextView address = (TextView) convertView.findViewById(R.id.often_goto_places_address_textview);
		name.setText(place.getName());
		// The address line shows the place's content value.
		address.setText(place.getContent());
		return convertView;
	}

	public void setPlacesList(List<OftenGoToPlaces> placesList) {
		this.placesList = placesList;
		// Invalidating, rather than notifying a change, tells the list to drop its current views,
		// since the whole list was replaced.
		this.notifyDataSetInvalidated();
	}
}
