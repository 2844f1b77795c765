/*
 * Lets the user drill through a two-level tree of circles and start a search limited to an area.
 * The top level lists only level-"3" circles. Tapping one swaps the adapter to a back entry, an
 * "all" entry and that circle's level-"4" children. Tapping a child or "all" opens the search
 * screen with the chosen area id plus the full circle and category lists, while doRetrieve and the
 * back entry restore the top level.
 */
package com.galdemex.ui.view;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.galdemex.QApplication;
import com.galdemex.logic.adapter.SearchShopCircleAdapter;
import com.galdemex.logic.model.Category;
import com.galdemex.logic.model.Circle;
import com.galdemex.logic.model.TabBarInfo;
import com.galdemex.ui.SearchMainSecondActivity;
import com.galdemex.ui.base.Refreshable;
import com.galdemex.util.log.ActionLog;

import java.util.ArrayList;
import java.util.List;

public class SearchShopCircleListView implements AdapterView.OnItemClickListener,
		Refreshable {

	private static final String LEVEL_THREE = "3";
	private static final String LEVEL_FOUR = "4";
	private static final String BACK_LAST_LEVEL = "返回上一级";
	private static final String ALL_CATEGORY = "全部";
	private final ArrayList<Circle> circleList;

	private final ArrayList<Category> categoryList;
	private final SearchShopCircleAdapter adapter;
	private final Context mContext;
	private final ListView listView;

	public SearchShopCircleListView(ListView listView,
			ArrayList<Circle> circleList, ArrayList<Category> categoryList,
			Context context) {
		this.listView = listView;
		mContext = context;
		this.circleList = circleList;
		this.categoryList = categoryList;
		adapter = new SearchShopCircleAdapter(mContext);
		this.listView.setAdapter(adapter);
		this.listView.setOnItemClickListener(this);
		adapter.setCircleList(getLevel3Circle(circleList));
	}

	@Override
	public void doRetrieve() {
		adapter.setCircleList(getLevel3Circle(circleList));
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Circle circle = (Circle) parent.getItemAtPosition(position);
		// These checks are independent ifs; the "all" entry has level "3", so tapping it
		// redisplays the same level-"4" list and also starts the search.
		if (LEVEL_THREE.equals(circle.getLevel())) {
			String circleId = circle.getId();
			adapter.setCircleList(getLevel4Circle(circleId, circleList));
		}
		if (BACK_LAST_LEVEL.equals(circle.getName())) {
			adapter.setCircleList(getLevel3Circle(circleList));
		}
		if (ALL_CATEGORY.equals(circle.getName())
				|| LEVEL_FOUR.equals(circle.getLevel())) {
			String areaId = circle.getId();
			Intent searchintent = new Intent(mContext,
					SearchMainSecondActivity.class);
			if (TabBarInfo.TabInfo.SEARCH_COUPONS.equals(QApplication.getTabBarInfo().getSearchSelected())) {
				searchintent.putExtra("type", "searchcoupon");
			} else {
				searchintent.putExtra("type", "searchshop");
			}
			// The circle id is sent under "areaId", and the search type again follows the selected
			// search tab at the time of the tap.
			searchintent.putExtra("areaId", areaId);
			searchintent.putParcelableArrayListExtra("circleList", circleList);
			searchintent.putParcelableArrayListExtra("categoryList",
					categoryList);
			mContext.startActivity(searchintent);
			ActionLog.SEARCH_CHOOSE_CATEGORY();
		}
	}

	/**
	 * No extra entry is added at this level; only level-"3" circles are kept, in source order.
	 */
	private ArrayList<Circle> getLevel3Circle(List<Circle> sourceList) {
		ArrayList<Circle> circleList = new ArrayList<Circle>();
		for (Circle circle : sourceList) {
			if (LEVEL_THREE.equals(circle.getLevel())) {
				circleList.add(circle);
			}
		}
		return circleList;
	}

	private ArrayList<Circle> getLevel4Circle(String id,
			List<Circle> sourceList) {
		// Example: for circle id "12" the list is back, all (id "12", level "3"), then each
		// level-"4" circle whose parent id is "12".
		ArrayList<Circle> circleList = new ArrayList<Circle>();
		circleList.add(new Circle(BACK_LAST_LEVEL));
		Circle allCircle = new Circle();
		allCircle.setName(ALL_CATEGORY);
		allCircle.setLevel(LEVEL_THREE);
		allCircle.setId(id);
		circleList.add(allCircle);
		for (Circle circle : sourceList) {
			if (LEVEL_FOUR.equals(circle.getLevel())
					&& id.equals(circle.getParentId())) {
				circleList.add(circle);
			}
		}
		return circleList;
	}

}
