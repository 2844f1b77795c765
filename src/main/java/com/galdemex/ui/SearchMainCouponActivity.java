/*
 * Builds the search landing screen with a shop/coupon radio pair, three radio buttons that each
 * show one of three pages, two shop lists fed from QApplication.savedValue, and a
 * frequently-visited-places list. Checking shop or coupon does not change this screen directly; it
 * sends a "SET_TAB_ACTION" broadcast. onCreate registers a receiver for "CHOOSE_CITY_ACTION", and
 * onDestroy unregisters it. When that broadcast arrives, the two shop lists are rebuilt from the
 * current saved values, and all three lists fetch again. onResume re-checks the radio button that
 * matches the application's tab state and refreshes the often-go list.
 */
package com.galdemex.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RadioGroup.OnCheckedChangeListener;
import android.widget.RelativeLayout;

import com.galdemex.QApplication;
import com.galdemex.R;
import com.galdemex.logic.model.TabBarInfo;
import com.galdemex.ui.view.BaseOftenGoListView;
import com.galdemex.ui.view.SearchShopCategoryListView;
import com.galdemex.ui.view.SearchShopCircleListView;

public class SearchMainCouponActivity extends AbstractActivity implements OnClickListener{
	
	
	private RadioGroup searchGroup;
	private RadioButton shopRadio;
	private RadioButton couponRadio;
	public static final String TAB_SEARCH_SHOP = " 商户";
	public static final String TAB_SEARCH_COUPON = " 优惠劵";
	private RadioButton layout1;
	private RadioButton layout2;
	private RadioButton layout3;
	private RelativeLayout page1;
	private RelativeLayout page2;
	private RelativeLayout page3;
	
	private SearchShopCategoryListView shopCategoryListView;
	private SearchShopCircleListView shopCircleListView;
	private View search_often_goto_places_add;
	private ListView search_often_goto_places_listview;
	private BaseOftenGoListView oftenGoListView;
	
	private EditText searchImg;
	
	@Override
	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		// requestWindowFeature has to come before setContentView, or Android throws when the
		// feature is requested after content exists.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().addFlags(
				WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		setContentView(R.layout.search);
		// The filter and receiver already exist here because field initializers run before
		// onCreate. This registration must stay paired with the unregisterReceiver call in
		// onDestroy, since unregistering a receiver that was never registered throws
		// IllegalArgumentException.
		registerReceiver(changeCityReceiver, changeCityFilter);
		initUI();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(changeCityReceiver);
	}
	
	private void initUI(){
		
		searchGroup=(RadioGroup)findViewById(R.id.main_search_radio);
		shopRadio=(RadioButton)findViewById(R.id.top_bar_choose_shop);
		couponRadio=(RadioButton)findViewById(R.id.top_bar_choose_coupons);
		
		// This listener also fires when onResume checks a button from code, so restoring the saved
		// tab sends the tab broadcast again. Checking a button that is already checked fires
		// nothing.
		searchGroup.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				switch (checkedId) {
				case R.id.top_bar_choose_shop:
					// The choice leaves this activity only as a broadcast carrying a TabInfo
					// value; this class never stores the selection itself.
					Intent setTabIntent = new Intent("SET_TAB_ACTION");
					setTabIntent.putExtra("EXTRA_TAB_INFO", TabBarInfo.TabInfo.SEARCH_SHOP);
					sendBroadcast(setTabIntent);
					break;
				case R.id.top_bar_choose_coupons:
					Intent couponTabIntent = new Intent("SET_TAB_ACTION");
					couponTabIntent.putExtra("EXTRA_TAB_INFO", TabBarInfo.TabInfo.SEARCH_COUPONS);
					sendBroadcast(couponTabIntent);
					break;
				default:
					break;
				}
			}
		});
		
		layout1=(RadioButton)findViewById(R.id.layout1);
		layout2=(RadioButton)findViewById(R.id.layout2);
		layout3=(RadioButton)findViewById(R.id.layout3);
		
		// All three page buttons go to the shared onClick, which makes exactly one of page1 to
		// page3 visible.
		layout1.setOnClickListener(this);
		layout2.setOnClickListener(this);
		layout3.setOnClickListener(this);
		
		
		page1=(RelativeLayout)findViewById(R.id.page1);
		page2=(RelativeLayout)findViewById(R.id.page2);
		page3=(RelativeLayout)findViewById(R.id.page3);
		
		// Both shop lists receive the same circle and category lists. They are only constructed
		// here; their doRetrieve runs only in the city-change receiver.
		shopCategoryListView = new SearchShopCategoryListView(
				(ListView)findViewById(R.id.search_shop_category_listview),
				QApplication.savedValue.getCircleList(), 
				QApplication.savedValue.getCategoryList(), 
				this.getSelfActivity());
		shopCircleListView = new SearchShopCircleListView(
				(ListView)findViewById(R.id.search_shop_circle_listview), 
				QApplication.savedValue.getCircleList(), 
				QApplication.savedValue.getCategoryList(), 
				this.getSelfActivity());
		
		search_often_goto_places_listview = (ListView)findViewById(R.id.search_often_goto_places_listview);
		oftenGoListView = new BaseOftenGoListView(search_often_goto_places_listview, this.getSelfActivity());
		// onResume runs right after onCreate and calls doRetrieve again, so this list is fetched
		// on creation and again on every return to the screen.
		oftenGoListView.doRetrieve();
		
		search_often_goto_places_add = findViewById(R.id.search_often_goto_places_add);
		search_often_goto_places_add.setOnClickListener(this);
		
		searchImg=(EditText)findViewById(R.id.search_edit_img);
		// The text field serves as a tap target that opens PeripherySearchActivity, and the hint
		// tells the user what can be searched.
		searchImg.setHint("输入优惠券名，商户名");
		searchImg.setOnClickListener(this);
	}
	

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.search_edit_img:
			Intent searchintent = new Intent(this, PeripherySearchActivity.class);
    		// "searchcoupon" is the same value that SearchMainSecondActivity tests for in
    		// isSearchCouponsList.
    		searchintent.putExtra("type", "searchcoupon");
    		startActivity(searchintent);
			break;
		case R.id.layout1:
			// For each page button, the matching page is VISIBLE and the other two are GONE, so
			// they take no layout space.
			page1.setVisibility(View.VISIBLE);
			page2.setVisibility(View.GONE);
			page3.setVisibility(View.GONE);
			break;
		case R.id.layout2:
			page1.setVisibility(View.GONE);
			page2.setVisibility(View.VISIBLE);
			page3.setVisibility(View.GONE);
			break;
		case R.id.layout3:
			page1.setVisibility(View.GONE);
			page2.setVisibility(View.GONE);
			page3.setVisibility(View.VISIBLE);
			break;
		case R.id.search_often_goto_places_add:
			Intent intent = new Intent(this, ManageOftenGoToPlacesActivity.class);
	        // Request code 3 tags this launch's result. Whatever that result is, onResume still
	        // refreshes the often-go list when the user comes back.
	        startActivityForResult(intent, 3);
			break;
		default:
			break;
		}
		
	}
	
	
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean handled = false;
		// The repeat-count check makes a held-down back key exit only once; auto-repeat events
		// fall through to the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			exitApp();
			handled =  true;
		} else {
			handled =  super.onKeyDown(keyCode, event);
		}
		return handled;
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Putting the constant first means a null selection falls to the shop branch and does not
		// throw; any value other than SEARCH_COUPONS also checks shop.
		if(TabBarInfo.TabInfo.SEARCH_COUPONS.equals(QApplication.getTabBarInfo().getSearchSelected())) {
			couponRadio.setChecked(true);
		} else{
			shopRadio.setChecked(true);
		}
		oftenGoListView.doRetrieve();
	}
	private IntentFilter changeCityFilter = new IntentFilter("CHOOSE_CITY_ACTION");
	private BroadcastReceiver changeCityReceiver = new BroadcastReceiver() {
		
		@Override
		public void onReceive(Context context, Intent intent) {
			// New list-view objects replace the old ones on the same ListViews and re-read the
			// circle and category lists, so they show the data for the newly chosen city.
			shopCategoryListView = new SearchShopCategoryListView(
					(ListView)findViewById(R.id.search_shop_category_listview),
					QApplication.savedValue.getCircleList(), 
					QApplication.savedValue.getCategoryList(), 
					getSelfActivity());
			shopCircleListView = new SearchShopCircleListView(
					(ListView)findViewById(R.id.search_shop_circle_listview), 
					QApplication.savedValue.getCircleList(), 
					QApplication.savedValue.getCategoryList(), 
					getSelfActivity());
			shopCategoryListView.doRetrieve();
			shopCircleListView.doRetrieve();
			oftenGoListView.doRetrieve();
		}
	};
	
	@Override
	protected AbstractActivity getSelfActivity() {
		return this;
	}
	
}
