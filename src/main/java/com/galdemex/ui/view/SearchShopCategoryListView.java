/*
 * Lets the user drill through a two-level category tree and start a shop or coupon search. The
 * list first shows a hot entry chosen by the selected search tab, followed by every level-"1"
 * category. Tapping one of those swaps the adapter to a back entry, an "all" entry and that
 * category's level-"2" children. Tapping a child or "all" opens the search screen with the full
 * category and circle lists and the chosen id, while doRetrieve and the back entry return to the
 * top level.
 */
package com.galdemex.ui.view;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.galdemex.QApplication;
import com.galdemex.logic.adapter.SearchShopCategoryAdapter;
import com.galdemex.logic.model.Category;
import com.galdemex.logic.model.Circle;
import com.galdemex.logic.model.TabBarInfo;
import com.galdemex.ui.PeripherySearchResultActivity;
import com.galdemex.ui.SearchMainSecondActivity;
import com.galdemex.ui.base.Refreshable;
import com.galdemex.util.log.ActionLog;

import java.util.ArrayList;
import java.util.List;

public class SearchShopCategoryListView implements AdapterView.OnItemClickListener,
		Refreshable {
	private static final String HOT_COUPONS = "热门优惠劵";
	private static final String HOT_SHOP = "热门商户";
	private static final String LEVEL_ONE = "1";
	private static final String LEVEL_TWO = "2";
	private static final String ALL_CATEGORY = "全部";
	private static final String BACK_LAST_LEVEL = "返回上一级";
	private final ArrayList<Circle> circleList;
	private final ArrayList<Category> categoryList;
	private final SearchShopCategoryAdapter adapter;
	private final Context mContext;
	private final ListView listView;

	public SearchShopCategoryListView(ListView listView,
			ArrayList<Circle> circleList, ArrayList<Category> categoryList,
			Context context) {
		this.listView = listView;
		mContext = context;
		this.circleList = circleList;
		this.categoryList = categoryList;
		adapter = new SearchShopCategoryAdapter(mContext);
		this.listView.setAdapter(adapter);
		this.listView.setOnItemClickListener(this);
		// The top level is shown right away, so the list is filled before any refresh.
		adapter.setCategoryList(getLevel1Category(categoryList));
	}

	@Override
	public void doRetrieve() {
		adapter.setCategoryList(getLevel1Category(categoryList));
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The checks below are separate ifs, not an else chain, so one tap can trigger more than
		// one; the "all" entry, whose level is "1", both rebuilds the same second-level list and
		// launches the search.
		Category category = (Category) parent.getItemAtPosition(position);
		if (HOT_COUPONS.equals(category.getName())) {
			Intent searchintent = new Intent(mContext,
					PeripherySearchResultActivity.class);
			searchintent.putExtra("type", "topcoupon");
			mContext.startActivity(searchintent);
		}
		if (HOT_SHOP.equals(category.getName())) {
			Intent searchintent = new Intent(mContext,
					PeripherySearchResultActivity.class);
			searchintent.putExtra("type", "topshop");
			mContext.startActivity(searchintent);
		}

		if (BACK_LAST_LEVEL.equals(category.getName())) {
			adapter.setCategoryList(getLevel1Category(categoryList));
		}
		if (LEVEL_ONE.equals(category.getLevel())) {
			String categoryId = category.getId();
			adapter.setCategoryList(getLevel2Category(categoryId, categoryList));
		}
		if (ALL_CATEGORY.equals(category.getName())
				|| LEVEL_TWO.equals(category.getLevel())) {
			String categoryId = category.getId();
			Intent searchintent = new Intent(mContext,
					SearchMainSecondActivity.class);
			// The search type follows the tab chosen in the application-wide tab bar state at the
			// moment of the tap.
			if (TabBarInfo.TabInfo.SEARCH_COUPONS.equals(QApplication.getTabBarInfo().getSearchSelected())) {
				searchintent.putExtra("type", "searchcoupon");
			} else {
				searchintent.putExtra("type", "searchshop");
			}
			searchintent.putParcelableArrayListExtra("categoryList",
					categoryList);
			searchintent.putParcelableArrayListExtra("circleList", circleList);
			searchintent.putExtra("categoryId", categoryId);
			mContext.startActivity(searchintent);

			ActionLog.SEARCH_CHOOSE_CATEGORY();
		}
	}

	private List<Category> getLevel1Category(List<Category> sourceList) {
		// Rebuilt on each call, so the tab check picks the coupons or shops entry each time;
		// level-"1" entries keep their source order.
		ArrayList<Category> categoryList = new ArrayList<Category>();
		if (TabBarInfo.TabInfo.SEARCH_COUPONS.equals(QApplication.getTabBarInfo().getSearchSelected())) {
			categoryList.add(new Category(HOT_COUPONS));
		} else {
			categoryList.add(new Category(HOT_SHOP));
		}
		for (Category category : sourceList) {
			if (LEVEL_ONE.equals(category.getLevel())) {
				categoryList.add(category);
			}
		}
		return categoryList;
	}

	private List<Category> getLevel2Category(String categoryId,
			List<Category> sourceList) {
		ArrayList<Category> categoryList = new ArrayList<Category>();
		categoryList.add(new Category(BACK_LAST_LEVEL));
		// The synthetic "all" entry carries the parent's id, so choosing it searches the whole
		// parent category. Example: for parent id "5" the result is back, all (id "5"), then each
		// level-"2" category whose parent id is "5".
		Category allCategory = new Category();
		allCategory.setName(ALL_CATEGORY);
		allCategory.setLevel(LEVEL_ONE);
		allCategory.setId(categoryId);
		categoryList.add(allCategory);
		for (Category category : sourceList) {
			if (LEVEL_TWO.equals(category.getLevel())
					&& categoryId.equals(category.getParentId())) {
				categoryList.add(category);
			}
		}
		return categoryList;
	}

}
