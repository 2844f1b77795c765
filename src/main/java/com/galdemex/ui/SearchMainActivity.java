/*
 * Search home screen with a shop/coupon radio group at the top, three pages switched by radio
 * buttons, and lists of shop categories, shop circles and often-visited places. Choosing shop or
 * coupons broadcasts SET_TAB_ACTION with the matching TabInfo. onResume reads the saved choice
 * from QApplication and checks the matching radio button. A receiver that lives from onCreate to
 * onDestroy rebuilds the category and circle lists from QApplication.savedValue when
 * CHOOSE_CITY_ACTION arrives, then reloads all three lists. The back key exits the app instead of
 * closing only this screen.
 */
package com.galdemex.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;

import com.galdemex.QApplication;
import com.galdemex.R;
import com.galdemex.logic.model.TabBarInfo;
import com.galdemex.ui.view.BaseOftenGoListView;
import com.galdemex.ui.view.SearchShopCategoryListView;
import com.galdemex.ui.view.SearchShopCircleListView;

public class SearchMainActivity extends AbstractActivity implements View.OnClickListener {
	public static final String TAB_SEARCH_COUPON = " 优惠劵";
	public static final String TAB_SEARCH_SHOP = " 商户";
    
	private RadioGroup searchGroup;

	private RadioButton shopRadio, couponRadio;
	private View search_often_goto_places_add;
	
	private RadioButton layout1, layout2, layout3;
	private RelativeLayout page1, page2, page3;
	
	private SearchShopCategoryListView shopCategoryListView;
	private SearchShopCircleListView shopCircleListView;
	private BaseOftenGoListView oftenGoListView;
	
	private ListView search_often_goto_places_listview;
	
	private EditText searchImg;


	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.search);
        // The receiver and its filter are instance fields, so they already exist when onCreate
        // registers them. The receiver reads oftenGoListView, which initUI sets right after
        // registration.
        registerReceiver(changeCityReceiver, changeCityFilter);
        initUI();
    }
	
	private IntentFilter changeCityFilter = new IntentFilter("CHOOSE_CITY_ACTION");
	/**
	 * Triggered whenever a CHOOSE_CITY_ACTION broadcast arrives, which is how a city change
	 * reaches this screen.
	 */
	private BroadcastReceiver changeCityReceiver = new BroadcastReceiver() {
		
		@Override
		public void onReceive(Context context, Intent intent) {
			// Replaces both list wrappers with new ones built from the current circle and category
			// lists. initUI does not call doRetrieve on these two wrappers; this receiver does.
			shopCategoryListView = new SearchShopCategoryListView((ListView)findViewById(R.id.search_shop_category_listview),
	        		QApplication.savedValue.getCircleList(), QApplication.savedValue.getCategoryList(), getSelfActivity());
	        shopCircleListView = new SearchShopCircleListView((ListView)findViewById(R.id.search_shop_circle_listview),
	        		QApplication.savedValue.getCircleList(), QApplication.savedValue.getCategoryList(), getSelfActivity());
			
	        shopCategoryListView.doRetrieve();
	        shopCircleListView.doRetrieve();
	        oftenGoListView.doRetrieve();
		}
	};
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pairs with the registerReceiver call in onCreate, so the receiver is not left registered
		// after the activity is destroyed.
		unregisterReceiver(changeCityReceiver);
	}
	
	private void initUI(){
		searchGroup = (RadioGroup)findViewById(R.id.main_search_radio);
		shopRadio = (RadioButton)findViewById(R.id.top_bar_choose_shop);
		couponRadio = (RadioButton)findViewById(R.id.top_bar_choose_coupons);
		
		searchGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// Receivers of SET_TAB_ACTION get the chosen TabInfo under the extra key
				// EXTRA_TAB_INFO.
				switch (checkedId) {
				case R.id.top_bar_choose_shop:
					Intent setTabIntent = new Intent("SET_TAB_ACTION");
					setTabIntent.putExtra("EXTRA_TAB_INFO", TabBarInfo.TabInfo.SEARCH_SHOP);
					sendBroadcast(setTabIntent);
					break;

				case R.id.top_bar_choose_coupons:
					setTabIntent = new Intent("SET_TAB_ACTION");
					setTabIntent.putExtra("EXTRA_TAB_INFO", TabBarInfo.TabInfo.SEARCH_COUPONS);
					sendBroadcast(setTabIntent);
					break;
				}
			}
		});
		
		// These three radio buttons act as page tabs. onClick makes exactly one of page1, page2 or
		// page3 visible and hides the other two.
		layout1 = (RadioButton)findViewById(R.id.layout1);
		layout2 = (RadioButton)findViewById(R.id.layout2);
		layout3 = (RadioButton)findViewById(R.id.layout3);
		layout1.setOnClickListener(this);
		layout2.setOnClickListener(this);
		layout3.setOnClickListener(this);
		
		page1 = (RelativeLayout)findViewById(R.id.page1);
		page2 = (RelativeLayout)findViewById(R.id.page2);
		page3 = (RelativeLayout)findViewById(R.id.page3);
		
		shopCategoryListView = new SearchShopCategoryListView((ListView)findViewById(R.id.search_shop_category_listview),
        		QApplication.savedValue.getCircleList(), QApplication.savedValue.getCategoryList(), getSelfActivity());
        shopCircleListView = new SearchShopCircleListView((ListView)findViewById(R.id.search_shop_circle_listview),
        		QApplication.savedValue.getCircleList(), QApplication.savedValue.getCategoryList(), getSelfActivity());
        search_often_goto_places_listview = (ListView)findViewById(R.id.search_often_goto_places_listview);
        oftenGoListView = new BaseOftenGoListView(search_often_goto_places_listview, this.getSelfActivity());
        // onResume runs after onCreate and calls doRetrieve again, so on first start this list is
        // retrieved twice.
        oftenGoListView.doRetrieve();
        
        search_often_goto_places_add = findViewById(R.id.search_often_goto_places_add);
        search_often_goto_places_add.setOnClickListener(this);
        
        searchImg = (EditText)findViewById(R.id.search_edit_img);
        // The edit text acts as a button. Tapping it opens PeripherySearchActivity with type
        // "searchshop" rather than taking typed input here.
        searchImg.setHint("输入商户名，地址等");
        searchImg.setOnClickListener(this);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.search_edit_img:
			Intent searchintent = new Intent(this,PeripherySearchActivity.class);
			searchintent.putExtra("type", "searchshop");
			startActivity(searchintent);
			break;
			
		case R.id.layout1:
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
			// Opened with request code 3. When the user returns, onResume reloads the often-go
			// list, so changes made there are shown.
			startActivityForResult(intent, 3);
			break;
		default:
			break;
		}
		
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
        if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getRepeatCount() == 0) {
            exitApp();
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		TabBarInfo.TabInfo searchTabInfo = QApplication.getTabBarInfo().getSearchSelected();
		// Only SEARCH_COUPONS selects the coupon button. Any other value, null included, selects
		// the shop button.
		if(TabBarInfo.TabInfo.SEARCH_COUPONS.equals(searchTabInfo)) {
			// If this changes the checked button, the group listener fires and broadcasts
			// SET_TAB_ACTION again.
			couponRadio.setChecked(true);
		}else {
			shopRadio.setChecked(true);
		}
		
		oftenGoListView.doRetrieve();
	}

	@Override
	protected AbstractActivity getSelfActivity() {
		return this;
	}

}
