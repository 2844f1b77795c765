/*
 * Shows a paged list of shops near a point, filtered by distance and category spinners and an
 * optional sort dialog. Every reload goes through getListData, which builds a fresh SearchParams
 * from the current coordinates and UI choices and hands it to NearbyShopListView. In the default
 * mode, the coordinates come from the app-wide Baidu location. When the "type" extra equals
 * IS_FROM_SERACH_SHOP_OFTENGOTO, they come from "lat"/"lng" extras instead. Only the default mode
 * starts and stops location updates with resume and pause, registers for
 * "REFRESH_SHOP_LIST_ACTION", and switches tabs by broadcasting "SET_TAB_ACTION". Reloads are
 * triggered by spinner readiness, sort choices, location fixes and that broadcast.
 */
package com.galdemex.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;

import com.baidu.location.LocationChangedListener;
import com.baidu.location.LocationClient;
import com.baidu.location.ReceiveListener;
import com.galdemex.QApplication;
import com.galdemex.R;
import com.galdemex.logic.model.PageInfo;
import com.galdemex.logic.model.SearchParams;
import com.galdemex.logic.model.TabBarInfo;
import com.galdemex.task.TaskUrl;
import com.galdemex.ui.spinner.ChannelSpinner;
import com.galdemex.ui.spinner.DistanceSpinner;
import com.galdemex.ui.view.BaseShopListView;
import com.galdemex.ui.view.RefreshLocationView;
import com.galdemex.ui.view.SortAlertDialog;
import com.galdemex.ui.view.SpinnerListener;
import com.galdemex.util.Dialogs;
import com.galdemex.util.FastJsonUtil;
import com.galdemex.util.locate.BaiduLocation;
import com.galdemex.util.locate.GetBaiduLocationTask;
import com.galdemex.util.log.ELog;

public class PeripheryShopActivity extends AbstractActivity implements View.OnClickListener {
	/**
	 * Value of the "type" extra that selects the often-go mode.
	 */
	public static final String IS_FROM_SERACH_SHOP_OFTENGOTO = "IS_FROM_SERACH_SHOP_OFTENGOTO";
	public static final String TAB_PERIPHERY_COUPON = "优惠劵";
	public static final String TAB_PERIPHERY_SHOP = "商户";
	private RadioButton couponRadio, shopRadio;
	private Button periphery_search_btn, periphery_sort_type_btn;
	
	private ChannelSpinner channelSpinner;
    private DistanceSpinner distanceSpinner;
    
    private BaseShopListView shopListView;
    
    /**
     * Null when the intent has no extras, which selects the default mode and makes back exit the
     * app.
     */
    private String intentFrom;
    /**
     * Read only in the often-go mode, as the centre of the search.
     */
    private String latFromOftenGo, lngFromOftenGo;
    private View homeTitleView, oftenGoTitleView;
    
    private GetBaiduLocationTask getBaiduLocationTask;
	private RefreshLocationView refreshLocationView;
	
    private LocationClient mLocationClient;
	    
    private RadioGroup peripheryGroup;
    
    /**
     * Registered in init and unregistered in onDestroy, both only in the default mode; intentFrom
     * is set once in onCreate, so the two calls pair up.
     */
    private IntentFilter locationChangeFilter = new IntentFilter("REFRESH_SHOP_LIST_ACTION");
    private LocationChangeReceiver locationChangeReceiver = new LocationChangeReceiver();
    
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		setContentView(R.layout.nearby_shop);
		Bundle bundle = getIntent().getExtras();
		if(bundle != null) {
		   intentFrom = bundle.getString("type");
		   latFromOftenGo = bundle.getString("lat");
		   lngFromOftenGo = bundle.getString("lng");
		} 
		// Obtained before init because refreshLocationView's task wraps this client.
		mLocationClient = QApplication.getLocationClient(this);
		getBaiduLocationTask = new GetBaiduLocationTask(mLocationClient, "搜索附近优惠券");
	    init();
	}
	
    private void init() {
    	homeTitleView = findViewById(R.id.home_title);
    	oftenGoTitleView = findViewById(R.id.oftengoto_title);
    	refreshLocationView = (RefreshLocationView)findViewById(R.id.periphery_mylocation_layout);
    	refreshLocationView.setGetBaiduLocationTask(getBaiduLocationTask);
		shopRadio = (RadioButton)findViewById(R.id.top_choose_shop);
		couponRadio = (RadioButton)findViewById(R.id.top_choose_coupons);
		periphery_search_btn = (Button)findViewById(R.id.periphery_search_btn);
		periphery_search_btn.setOnClickListener(this);
		
		periphery_sort_type_btn = (Button)findViewById(R.id.periphery_sort_type_btn);
		periphery_sort_type_btn.setOnClickListener(this);
		
		ListView listView = (ListView)findViewById(R.id.nearby_shop_listview);
		// Must exist before getListData runs, which both the spinner listener and the end of init
		// call.
		shopListView = new NearbyShopListView(listView, getSelfActivity());
		
		distanceSpinner = new DistanceSpinner((Spinner)findViewById(R.id.periphery_search_distance_spinner1), spinnerListener, getSelfActivity());
		channelSpinner = new ChannelSpinner((Spinner)findViewById(R.id.periphery_search_type_spinner1), spinnerListener, QApplication.savedValue.getCategoryList(), getSelfActivity());
    	
    	// The often-go mode swaps in its own title bar and hides the location bar, since its
    	// coordinates are fixed.
    	if(isFromSearchShopOftenGoto()) {
    		homeTitleView.setVisibility(View.GONE);
    		oftenGoTitleView.setVisibility(View.VISIBLE);
    		TextView textView = (TextView)findViewById(R.id.oftengoto_top_textview);
    		textView.setText("商户");
    		refreshLocationView.setVisibility(View.GONE);
    	}
    	if(isFromHomeActivity()) {
    		registerReceiver(locationChangeReceiver, locationChangeFilter);
    		refreshLocationView.setVisibility(View.VISIBLE);
    		refreshLocationView.setLocationName(QApplication.getBaiduLocation().getLocationName());
    		peripheryGroup = (RadioGroup)findViewById(R.id.main_periphery_radio);
    		peripheryGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(RadioGroup group, int checkedId) {
					switch(checkedId) {
		    		case R.id.top_choose_coupons:
		    			// The tab change is only broadcast with the tab info; this activity does
		    			// not reload anything here.
		    			Intent couponTabIntent = new Intent("SET_TAB_ACTION");
		    			couponTabIntent.putExtra("EXTRA_TAB_INFO", TabBarInfo.TabInfo.NEARBY_COUPONS);
		 				sendBroadcast(couponTabIntent);
		    			break;
		    		case R.id.top_choose_shop:
		    			Intent shopTabIntent = new Intent("SET_TAB_ACTION");
		    			shopTabIntent.putExtra("EXTRA_TAB_INFO", TabBarInfo.TabInfo.NEARBY_SHOP);
		 				sendBroadcast(shopTabIntent);
						break;
		    		}
				}
			});
    	}
    	// Initial load uses the spinners' current values and no sort, because sortDialog is still
    	// null.
    	getListData();
    }
    
    protected void onDestroy() {
    	super.onDestroy();
    	if(isFromHomeActivity()) {
    		// Guarded by the same check as registerReceiver, so unregistering never targets a
    		// receiver that was not registered.
    		unregisterReceiver(locationChangeReceiver);
    	}
    }
    
	protected void onResume() {
		super.onResume();
		// Runs on each resume, so the avatar display can change while the activity is paused.
		shopListView.checkIfShowShopAvatar();
    	if(isFromHomeActivity()) {
    		((QApplication)getApplication()).startBaiduLocation(
	    			mLocationClient, new MyLocationChangedListener(), new MyReceiveListener());
	        // Shows the cached location name at once; new fixes arrive through MyReceiveListener.
	        if(QApplication.getBaiduLocation().hasLocation()) {
	    	   refreshLocationView.setLocationName(QApplication.getBaiduLocation().getLocationName());
	        }
    	}
		// Follows the app-wide tab state; any value other than NEARBY_COUPONS checks shop. In the
		// default mode, a change of checked button fires the group listener, which broadcasts that
		// tab again.
		if(TabBarInfo.TabInfo.NEARBY_COUPONS.equals(QApplication.getTabBarInfo().getNearbySelected())) {
			couponRadio.setChecked(true);
		} else {
			shopRadio.setChecked(true);
		}
	}
	
	protected void onPause() {
		super.onPause();
    	if(isFromHomeActivity()) {
    		((QApplication)getApplication()).stopBaiduLocation(mLocationClient);
    	}
		
	}
    
    /**
     * Null until the first sort button press; until then no sort or orderBy is sent.
     */
    private SortAlertDialog sortDialog;
    
    private SpinnerListener spinnerListener = new SpinnerListener() {
		@Override
		public void onReady() {
			getListData();
		}
    };
    
    private void getListData() {
    	// A new params object on each call, so no values carry over from earlier reloads.
    	SearchParams params = new SearchParams();
    	if(isFromHomeActivity()) {
    		params.lat = QApplication.getBaiduLocation().getLat();
    		params.lng = QApplication.getBaiduLocation().getLng();
    	} 
    	// The two modes are exclusive because isFromHomeActivity is the negation of this check.
    	if(isFromSearchShopOftenGoto()) {
    		params.lat = latFromOftenGo;
    		params.lng = lngFromOftenGo;
    	}
    	// The distance is sent as its decimal string, e.g. 1000 becomes "1000".
    	params.distance = String.valueOf(distanceSpinner.getDistance());
    	params.category = channelSpinner.getSpinnerId();
    	params.categoryLevel = channelSpinner.getSpinnerLevel();
    	if(sortDialog != null) {
    		params.sort = sortDialog.getSort();
    		params.orderBy = sortDialog.getOrderBy();
    	}
    	shopListView.setParams(params);
    	shopListView.doRetrieve();
    }

	public void onClick(View v) {
		switch(v.getId()) {
		case R.id.periphery_search_btn:
		    Intent intent = new Intent(this, PeripherySearchActivity.class);
		    Bundle bundle = new Bundle();
		    // Passes "shop" and the current spinner distance as an int extra.
		    bundle.putString("type", "shop");
		    bundle.putInt("distance", distanceSpinner.getDistance());
		    intent.putExtras(bundle);
		    startActivity(intent);
			break;
		case R.id.periphery_sort_type_btn:
			// Built once and reused, so earlier sort choices persist; its listener reloads the
			// list with them.
			if(sortDialog == null) {
    			sortDialog = new SortAlertDialog(getSelfActivity(), new Dialogs.Listener() {
					@Override
					public void handler(DialogInterface dialog, int which) {
						getListData();
					}
				});
    		}
			sortDialog.showDialog();
			break;
		}
	}
	
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result;
		if(keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0){
			// Launched without extras, back exits the whole app; any "type" value just finishes
			// this screen.
			if(intentFrom == null) {
				exitApp();
			} else {
				getSelfActivity().finish();
			}
			result = true;
		}
		else{
			result = super.onKeyDown(keyCode, event);
		}
		return result;
	}
	
	private boolean isFromSearchShopOftenGoto() {
		return IS_FROM_SERACH_SHOP_OFTENGOTO.equals(intentFrom);
	}
	
	/**
	 * Any intentFrom other than the often-go value, including null, counts as the default mode.
	 */
	private boolean isFromHomeActivity() {
		return !isFromSearchShopOftenGoto();
	}

	@Override
	protected AbstractActivity getSelfActivity() {
		return this;
	}
	
	/**
	 * Builds the nearby-shop URL from the params that getListData filled.
	 */
	public static class NearbyShopListView extends BaseShopListView {
		 public NearbyShopListView(ListView listView, Context context) {
		    super(listView, context);
		}
		@Override public String makeUrl(SearchParams param, PageInfo pageInfo) {
			return TaskUrl.getNearByShopListUrl(param, pageInfo);
		}
	}
	
    /**
     * Does nothing; location results are handled by MyReceiveListener.
     */
    private class MyLocationChangedListener implements LocationChangedListener {
		@Override
		public void onLocationChanged() {
		}
    }

    private class MyReceiveListener implements ReceiveListener {
	public void onReceive(String strData) {
			// A null or "InternetException" payload clears the shown location name and leaves the
			// current list as it is.
			if(!"InternetException".equals(strData) && strData != null) {
				// Replaces the app-wide location with the parsed JSON, which getListData then
				// reads.
				QApplication.setBaiduLocation(FastJsonUtil.fromJson(strData, BaiduLocation.class));
				ELog.d("坐标信息:" + QApplication.getBaiduLocation().toString());
			    // With a fix, the shop list reloads around it, and a "REFRESH_COUPON_LIST_ACTION"
			    // broadcast lets a coupon list reload too; without a fix, the name is left as it
			    // was.
			    if(QApplication.getBaiduLocation().hasLocation()) {
			    	refreshLocationView.setLocationName(QApplication.getBaiduLocation().getLocationName());
			    	getListData();
			    	sendBroadcast(new Intent("REFRESH_COUPON_LIST_ACTION"));
			    }
			} else {
				refreshLocationView.setLocationName(null);
			}
	  }
    }
	
    /**
     * Reloads the list whenever "REFRESH_SHOP_LIST_ACTION" arrives; registered only in the default
     * mode.
     */
    private class LocationChangeReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			ELog.d("收到地理位置更新 刷新商户列表");
			getListData();
		}
    }
}
