/*
 * Loads the saved often-visited places from the local database into a ListView and, on a tap,
 * opens a nearby-search screen at that place's coordinates. doRetrieve runs GetplacesListTask,
 * which reads all places off the UI thread and hands the result to the adapter in onPostExecute.
 * The screen that opens depends on the search tab selected in the application's tab bar: coupon
 * search leads to PeripheryCouponActivity, and any other tab leads to PeripheryShopActivity.
 */
package com.galdemex.ui.view;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ListView;

import com.galdemex.QApplication;
import com.galdemex.logic.adapter.OftenGoToPlacesAdapter;
import com.galdemex.logic.model.OftenGoToPlaces;
import com.galdemex.logic.model.TabBarInfo.TabInfo;
import com.galdemex.service.adapter.DbAdapterFactory;
import com.galdemex.ui.PeripheryCouponActivity;
import com.galdemex.ui.PeripheryShopActivity;
import com.galdemex.ui.base.Refreshable;
import com.galdemex.util.log.ActionLog;

import java.util.ArrayList;
import java.util.List;

public class BaseOftenGoListView implements Refreshable,
		OnItemClickListener {

	private final Context mContext;
	private final OftenGoToPlacesAdapter adapter;
	private final ListView listView;
	private List<OftenGoToPlaces> placesList;

	public BaseOftenGoListView(ListView listView, Context context) {
		this.listView = listView;
		mContext = context;
		adapter = new OftenGoToPlacesAdapter(mContext);
		this.listView.setAdapter(adapter);
		placesList = new ArrayList<OftenGoToPlaces>();
		this.listView.setOnItemClickListener(this);
	}

	@Override
	public void doRetrieve() {
		// Each call starts a new task, and whichever task finishes last sets what the adapter
		// shows.
		new GetplacesListTask().execute();
	}

	private class GetplacesListTask extends
			AsyncTask<Void, Void, List<OftenGoToPlaces>> {
		@Override
		protected List<OftenGoToPlaces> doInBackground(Void... params) {
			return DbAdapterFactory.getOftenGoToPlaceDbAdapter().getAllPlaces();
		}

		@Override
		protected void onPostExecute(List<OftenGoToPlaces> result) {
			super.onPostExecute(result);
			// Replaces the list rather than adding to it, so repeated retrievals do not duplicate
			// rows.
			placesList = result;
			adapter.setPlacesList(placesList);
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The row is read through the parent's adapter rather than from placesList, so the list
		// view resolves the position itself.
		OftenGoToPlaces places = (OftenGoToPlaces) parent
				.getItemAtPosition(position);
		String lat = places.getLatitude();
		String lng = places.getLongitude();
		Intent searchintent;
		if (TabInfo.SEARCH_COUPONS.equals(QApplication.getTabBarInfo()
				.getSearchSelected())) {
			searchintent = new Intent(mContext,
					PeripheryCouponActivity.class);
			searchintent.putExtra("type", "IS_FROM_SERACH_DISCOUNT_OFTENGOTO");
		} else {
			searchintent = new Intent(mContext,
					PeripheryShopActivity.class);
			searchintent.putExtra("type", "IS_FROM_SERACH_SHOP_OFTENGOTO");
		}
		// Coordinates are passed on as the strings stored with the place.
		searchintent.putExtra("lat", lat);
		searchintent.putExtra("lng", lng);
		mContext.startActivity(searchintent);
		ActionLog.SEARCH_CHOOSE_OFTEN_GOTO();
	}

}
