/*
 * Lists nearby discount coupons, filtered by a distance spinner and a channel spinner. The "type"
 * extra picks one of two modes. IS_FROM_SERACH_DISCOUNT_OFTENGOTO loads at once with the lat and
 * lng extras. Any other value, or none, is home mode: it uses the app-wide Baidu location, starts
 * locating on resume and stops on pause, and reloads when a fix arrives through MyReceiveListener,
 * getLocationReceiver or REFRESH_COUPON_LIST_ACTION. Every load goes through getListData, which
 * builds SearchParams and hands them to the list view. Touches on the radios and spinners are
 * blocked while there is no location.
 */
package com.galdemex.ui;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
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
import com.galdemex.ui.view.BaseDiscountCouponListView;
import com.galdemex.ui.view.RefreshLocationView;
import com.galdemex.ui.view.SpinnerListener;
import com.galdemex.util.Commons;
import com.galdemex.util.FastJsonUtil;
import com.galdemex.util.locate.BaiduLocation;
import com.galdemex.util.locate.GetBaiduLocationTask;
import com.galdemex.util.log.ELog;

public class PeripheryCouponActivity extends AbstractActivity {
	public static final String TAB_PERIPHERY_SHOP = "商户";
	public static final String TAB_PERIPHERY_COUPON = "优惠劵";
	/**
	 * The "type" extra value that selects often-go mode.
	 */
	public static final String IS_FROM_SERACH_DISCOUNT_OFTENGOTO = "IS_FROM_SERACH_DISCOUNT_OFTENGOTO"; 
	
	/**
	 * Null when the intent has no extras or no "type"; the back key then exits the app instead of
	 * finishing.
	 */
	private String intentFrom;
	
	private DistanceSpinner distanceSpinner;
	private ChannelSpinner channelSpinner;
	private BaseDiscountCouponListView discountCouponListView;

	private View oftenGoTitleView;
	private View homeTitleView;
	private RefreshLocationView refreshLocationView;
	/**
	 * Coordinates passed by the caller, used only in often-go mode.
	 */
	private String lngFromOftenGo;
	private String latFromOftenGo;

	/**
	 * Shown by ifShowHasNoLocationDialog and dismissed on each location outcome, success or
	 * failure.
	 */
	private ProgressDialog hasNoLocationDialog;
	/**
	 * Registered only in home mode, so onDestroy must unregister it only in that mode.
	 */
	private IntentFilter locationChangeFilter = new IntentFilter("REFRESH_COUPON_LIST_ACTION");
	private LocationChangeReceiver locationChangeReceiver = new LocationChangeReceiver();
	/**
	 * Hears both GET_LOCATION_SUCCESS_ACTION and GET_LOCATION_FAIL_ACTION; registered in both
	 * modes.
	 */
	private IntentFilter getLocationFilter;
	private RadioGroup peripheryGroup;
	private RadioButton shopRadio;
	private RadioButton couponRadio;

	private LocationClient mLocationClient;

	private GetBaiduLocationTask getBaiduLocationTask;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		setContentView(R.layout.nearby_discount_coupon);
		// Extras are optional; without them intentFrom stays null and the screen runs in home
		// mode.
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			intentFrom = bundle.getString("type");
			latFromOftenGo = bundle.getString("lat");
			lngFromOftenGo = bundle.getString("lng");
		}

		hasNoLocationDialog = Commons.getNoTitleProgressDialog(getSelfActivity(), R.string.IS_LOADING_LOCATION);

		mLocationClient = QApplication.getLocationClient(this);
		getBaiduLocationTask = new GetBaiduLocationTask(mLocationClient, "搜索附近优惠券");

		getLocationFilter = new IntentFilter();
		getLocationFilter.addAction("GET_LOCATION_SUCCESS_ACTION");
		getLocationFilter.addAction("GET_LOCATION_FAIL_ACTION");
		registerReceiver(getLocationReceiver, getLocationFilter);

		init();
	}

	private void init() {
		homeTitleView = findViewById(R.id.home_title);
		oftenGoTitleView = findViewById(R.id.oftengoto_title);
		refreshLocationView = (RefreshLocationView) findViewById(R.id.periphery_mylocation_layout);
		refreshLocationView.setGetBaiduLocationTask(getBaiduLocationTask);
		shopRadio = (RadioButton) findViewById(R.id.top_choose_shop);
		couponRadio = (RadioButton) findViewById(R.id.top_choose_coupons);
		// hasLocationCheck returns true while there is no location, which consumes the touch so
		// these controls do not respond.
		shopRadio.setOnTouchListener(hasLocationCheck);
		couponRadio.setOnTouchListener(hasLocationCheck);

		// The list view must exist before the mode branches below, because both can call
		// getListData.
		discountCouponListView = new NearbyDiscountCouponListView((ListView) findViewById(R.id.nearby_discount_coupon_listview),
				getSelfActivity());

		// spinnerListener.onReady calls getListData, so a spinner becoming ready also triggers a
		// load.
		distanceSpinner = new DistanceSpinner((Spinner) findViewById(R.id.periphery_search_distance_spinner1), spinnerListener,
				getSelfActivity());
		distanceSpinner.setOnTouchListener(hasLocationCheck);
		
		channelSpinner = new ChannelSpinner((Spinner) findViewById(R.id.periphery_search_type_spinner1), spinnerListener, QApplication.savedValue.getCategoryList(),
				getSelfActivity());
		channelSpinner.setOnTouchListener(hasLocationCheck);

		// Often-go mode swaps the title bar, hides the location row and loads at once with the
		// passed coordinates.
		if (isFromSearchDiscountOftenGoto()){
			homeTitleView.setVisibility(View.GONE);
			oftenGoTitleView.setVisibility(View.VISIBLE);
			((TextView) findViewById(R.id.oftengoto_top_textview)).setText("优惠劵");
			refreshLocationView.setVisibility(View.GONE);
			getListData();
		}
		
		// At most one of these two branches runs, because isFromHomeActivity is the negation of
		// isFromSearchDiscountOftenGoto.
		if (isFromHomeActivity()){
			registerReceiver(locationChangeReceiver, locationChangeFilter);
			refreshLocationView.setVisibility(View.VISIBLE);
			// When the app has no location yet, loading is deferred to MyReceiveListener or
			// getLocationReceiver once a fix arrives.
			if (QApplication.getBaiduLocation().hasLocation()) {
				getListData();
			}
			peripheryGroup = (RadioGroup) findViewById(R.id.main_periphery_radio);
			// A change only broadcasts SET_TAB_ACTION with the chosen tab; whichever receiver gets
			// it does the switching.
			peripheryGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

				@Override
				public void onCheckedChanged(RadioGroup group, int checkedId) {
					switch (checkedId) {
					case R.id.top_choose_shop:
						Intent setTabIntent = new Intent("SET_TAB_ACTION");
						setTabIntent.putExtra("EXTRA_TAB_INFO", TabBarInfo.TabInfo.NEARBY_SHOP);
						sendBroadcast(setTabIntent);
						break;
					case R.id.top_choose_coupons:
						setTabIntent = new Intent("SET_TAB_ACTION");
						setTabIntent.putExtra("EXTRA_TAB_INFO", TabBarInfo.TabInfo.NEARBY_COUPONS);
						sendBroadcast(setTabIntent);
						break;
					}
				}
			});
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Mirrors the conditional register in init. Unregistering a receiver that was never
		// registered throws IllegalArgumentException.
		if(isFromHomeActivity()) {
			unregisterReceiver(locationChangeReceiver);
		}
		// registered unconditionally in onCreate
		unregisterReceiver(getLocationReceiver);
	}

	@Override
	protected void onResume() {
		super.onResume();
		discountCouponListView.checkIfShowShopAvatar();
		if(isFromHomeActivity()) {
			((QApplication) getApplication()).startBaiduLocation(mLocationClient, new MyLocationChangedListener(), new MyReceiveListener());
			if (QApplication.getBaiduLocation().hasLocation()) {
				refreshLocationView.setLocationName(QApplication.getBaiduLocation().getLocationName());
			}
		}
		// Syncs the radios with the app-wide tab choice. In home mode, a change in the checked
		// button also fires the group listener set in init.
		if (TabBarInfo.TabInfo.NEARBY_COUPONS.equals(QApplication.getTabBarInfo().getNearbySelected())) {
			couponRadio.setChecked(true);
		} else {
			shopRadio.setChecked(true);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		if(isFromHomeActivity()) {
			((QApplication) getApplication()).stopBaiduLocation(mLocationClient);
		}
	}

	private class MyLocationChangedListener implements LocationChangedListener {

		public void onLocationChanged() {
		}

	}

	private class MyReceiveListener implements ReceiveListener {

		/**
		 * Null data or "InternetException" is a failure: close the dialog, clear the shown name
		 * and skip loading.
		 */
		public void onReceive(String strData) {
			if ("InternetException".equals(strData) || strData == null) {
				hasNoLocationDialog.dismiss();
				refreshLocationView.setLocationName(null);
				return;
			}
			// The parsed location replaces the app-wide one that getListData and hasLocationCheck
			// read.
			QApplication.setBaiduLocation(FastJsonUtil.fromJson(strData, BaiduLocation.class));
			ELog.d("坐标信息:" + QApplication.getBaiduLocation().toString());
			// Data without coordinates only closes the dialog and does not load.
			if (QApplication.getBaiduLocation().hasLocation()) {
				getLocationAndListView();
			} else {
				hasNoLocationDialog.dismiss();
			}
		}

	}

	/**
	 * The coordinates come from the mode, and the other filters from the spinners. A distance of
	 * 1000 is sent as "1000", and the category id and level come from the channel spinner.
	 * setParams must come before doRetrieve so the fetch uses these values.
	 */
	private void getListData() {
		SearchParams params = new SearchParams();
		if(isFromHomeActivity()) {
			params.lat = QApplication.getBaiduLocation().getLat();
			params.lng = QApplication.getBaiduLocation().getLng();
		}
		if(isFromSearchDiscountOftenGoto()) {
			params.lat = this.latFromOftenGo;
			params.lng = this.lngFromOftenGo;
		}
		params.distance = String.valueOf(distanceSpinner.getDistance());
		params.category = channelSpinner.getSpinnerId();
		params.categoryLevel = channelSpinner.getSpinnerLevel();
		discountCouponListView.setParams(params);
		discountCouponListView.doRetrieve();
	}
	
	/**
	 * Only supplies the page URL for the given params and page; it registers itself as the item
	 * click listener.
	 */
	public static class NearbyDiscountCouponListView extends BaseDiscountCouponListView {

		public NearbyDiscountCouponListView(ListView listView, Context context) {
			super(listView, context);
			listView.setOnItemClickListener(this);
		}

		@Override
		public String makeUrl(SearchParams params, PageInfo pageInfo) {
			return TaskUrl.getNearByDiscountCouponListUrl(params, pageInfo);
		}

	}

	private SpinnerListener spinnerListener = new SpinnerListener() {

		@Override
		public void onReady() {
			getListData();
		}
	};

	@Override
	protected AbstractActivity getSelfActivity() {
		return this;
	}


	private boolean isFromSearchDiscountOftenGoto() {
		// Calling equals on the constant makes a null intentFrom give false, which means home
		// mode.
		return IS_FROM_SERACH_DISCOUNT_OFTENGOTO.equals(intentFrom);
	}
	
	private boolean isFromHomeActivity() {
		return !isFromSearchDiscountOftenGoto();
	}

	private BroadcastReceiver getLocationReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			// Any action other than the fail action is treated as a successful fix.
			if ("GET_LOCATION_FAIL_ACTION".equals(intent.getAction())) {
				hasNoLocationDialog.dismiss();
				refreshLocationView.setLocationName(null);
			} else {
				getLocationAndListView();
			}
		}

	};

	private void getLocationAndListView() {
		// Shows the place name, reloads coupons, broadcasts REFRESH_SHOP_LIST_ACTION so a shop
		// list can reload too, then closes the dialog.
		refreshLocationView.setLocationName(QApplication.getBaiduLocation().getLocationName());
		getListData();
		sendBroadcast(new Intent("REFRESH_SHOP_LIST_ACTION"));
		hasNoLocationDialog.dismiss();
	}

	private class LocationChangeReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			ELog.d("收到地理位置更新 刷新优惠券列表");
			getListData();
		}

	}

	private View.OnTouchListener hasLocationCheck = new View.OnTouchListener() {

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			return ifShowHasNoLocationDialog();
		}

	};

	private boolean ifShowHasNoLocationDialog() {
		// True means no location yet. The dialog is shown only if it is not already up, so
		// repeated touches do not stack it. The same value is returned to hasLocationCheck to
		// consume the touch.
		boolean isShowing = (!(QApplication.getBaiduLocation().hasLocation()));
		if (isShowing && !hasNoLocationDialog.isShowing()) {
			hasNoLocationDialog.show();
		}
		return isShowing;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			// With no "type" the app exits; with any "type" only this screen finishes and the
			// previous one returns.
			if (intentFrom == null) {
				exitApp();
			} else {
				getSelfActivity().finish();
			}
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}
}
