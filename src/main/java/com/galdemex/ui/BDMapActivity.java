/*
 * Shows a list of merchants on a Baidu map, ten per page, with previous and next buttons and a
 * popup that fills with a tapped merchant's details. The list arrives in the launching intent
 * under "list". countPages sets pageCount from the list size, and each OverItemT built for the
 * current pageOn asks getGeoPoint for that page's points. Switching pages rebuilds the overlays,
 * hides the popup and sends message 1 to refresh the buttons and title. Location fixes passed to
 * onLocationChanged go into shared Variable fields and are reverse-geocoded on a background
 * thread.
 */
package com.galdemex.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.location.Address;
import android.location.Location;
import android.location.LocationListener;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mapapi.GeoPoint;
import com.baidu.mapapi.Geocoder;
import com.baidu.mapapi.ItemizedOverlay;
import com.baidu.mapapi.LocationManagerProxy;
import com.baidu.mapapi.MapActivity;
import com.baidu.mapapi.MapController;
import com.baidu.mapapi.MapView;
import com.baidu.mapapi.OverlayItem;
import com.baidu.mapapi.Projection;
import com.galdemex.R;
import com.galdemex.common.fusion.Variable;
import com.galdemex.logic.map.MyLocationOverlayProxy;
import com.galdemex.util.locate.LocationListenerProxy;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class BDMapActivity extends MapActivity implements LocationListener{

	/**
	 * Each entry maps lat, lng, name, level, cost and address to String values; onCreate replaces
	 * this empty list with the intent's list.
	 */
	private ArrayList<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
	private Button map_left_btn, map_right_btn,back_top_btn;
	private View map_control_bar_layout;
	private TextView map_title_textview;
	/**
	 * pageOn is 1-based and the buttons keep it within 1..pageCount; pageCount is at least 1.
	 */
	private int pageOn = 1;
	private int pageCount = 1;
	private MapView mMapView;
	private MapController mMapController;
	private MyLocationOverlayProxy mLocationOverlay;
	private View popView;
	private GeoPoint point;
	private LocationManagerProxy locationManager = null;
	private LocationListenerProxy mLocationListener = null;
	private static final long mLocationUpdateMinTime = 100000; // 时间间隔 单位:毫秒
	private static final float mLocationUpdateMinDistance = 100; // 距离间隔 单位:米
	private Geocoder coder;
	private Drawable defaultMarker, focusedMarker;
	
	/**
	 * Message 1 brings the buttons and title in line with pageOn; message 2 moves the map to the
	 * location overlay's fix.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				// Off the first page, previous is enabled and next only if pages remain; for
				// example 23 entries make 3 pages, so on page 3 next is disabled while previous
				// stays active.
				if(pageOn!=1){
					map_left_btn.setClickable(true);
					map_left_btn
							.setBackgroundResource(R.drawable.map_left_btn_pressed);
					if (pageOn == pageCount) {
						map_right_btn.setClickable(false);
						map_right_btn
								.setBackgroundResource(R.drawable.map_right_btn);
					} else {
						map_right_btn.setClickable(true);
						map_right_btn
								.setBackgroundResource(R.drawable.map_right_btn_pressed);
					}
				}else{
					map_left_btn.setClickable(false);
					map_left_btn
							.setBackgroundResource(R.drawable.map_left_btn);
					// When pageCount is 1 the right button is left as it is; onCreate has already
					// hidden the control bar in that case.
					if (pageOn < pageCount) {
						map_right_btn.setClickable(true);
						map_right_btn
								.setBackgroundResource(R.drawable.map_right_btn_pressed);
					}
				}
				map_title_textview.setText("第" + pageOn + "页"+"商户");
				break;
			case 2:
				mMapController.animateTo(mLocationOverlay.getMyLocation());
				break;
			default:
				break;
			}

		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		/** 去掉标题栏 **/
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().addFlags(		
				WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		/** 接收传入的商户列表 **/
		list = (ArrayList<Map<String, Object>>) this.getIntent().getExtras()
				.getSerializable("list");
		/** 实例化地理信息解析类 **/
		coder = new Geocoder(this, getResources().getString(R.string.maps_api_key));
		/** 实例化 定位类 **/
		locationManager = new LocationManagerProxy(this, getResources().getString(R.string.maps_api_key));
		/** 获得页面共有多少页 **/
		countPages();
		// countPages has already run, so pageCount is ready for the visibility check below.
		setContentView(R.layout.map);

		/** 符合条件的显示在地图查看在一页 **/
		if (list.size() == 1 || pageCount == 1) {
			// A single page needs no paging bar; list.size() == 1 already implies one page.
			map_control_bar_layout = findViewById(R.id.map_control_bar_layout);
			map_control_bar_layout.setVisibility(View.GONE);
		}

		mMapView = (MapView) findViewById(R.id.bmapView);
		// 设置显示内置的缩放控件
		mMapView.setBuiltInZoomControls(true);
		mMapController = mMapView.getController();
		// 设置缩放级别
		mMapController.setZoom(15);
		// 我的位置及方向图层
		mLocationOverlay = new MyLocationOverlayProxy(this, mMapView);
		// 添加我的位置图层
		mMapView.getOverlays().add(mLocationOverlay);
		// The popup is inflated once and kept as a child of the map view; onTap moves and refills
		// it, and page changes hide it.
		popView = View.inflate(this, R.layout.map_pop, null);
		popView.setVisibility(View.GONE);

		// 弹出框宽高为wrap_content,底部居中对齐
		mMapView.addView(popView,
				new MapView.LayoutParams(
						MapView.LayoutParams.WRAP_CONTENT,
						MapView.LayoutParams.WRAP_CONTENT, null,
						Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL));
		// 构造标记所使用的图标
		// 指定圆点标记物
		defaultMarker = getResources().getDrawable(R.drawable.poi_1);
		// 指定点击时的标记物，也可与defaultMarker设成一样
		focusedMarker = getResources().getDrawable(R.drawable.poi_2);
		// 此函数将传入的资源图片调整到合适的大小供系统使用
		defaultMarker.setBounds(0, 0, defaultMarker.getIntrinsicWidth(),
				defaultMarker.getIntrinsicHeight());

		// The first marker overlay shows page 1, since pageOn starts at 1.
		OverItemT overItemT = new OverItemT(this);
		mMapView.getOverlays().add(overItemT);
		/** 下一页按钮事件监听 **/
		map_right_btn = (Button) findViewById(R.id.map_right_btn);
		// With only one page, next is made unclickable before its listener is attached.
		if (pageOn >= pageCount) {
			map_right_btn.setClickable(false);
			map_right_btn
					.setBackgroundResource(R.drawable.map_right_btn_pressed);
		}
		map_right_btn.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				if (pageOn < pageCount) {
					
					// Clearing removes both overlays, so the location overlay is added back before
					// the new page's markers.
					mMapView.getOverlays().clear();
					// pageOn changes before the OverItemT is built because its constructor reads
					// pageOn to choose the points.
					pageOn++;
					mMapView.getOverlays().add(mLocationOverlay);
					OverItemT overItemT = new OverItemT(BDMapActivity.this);
					mMapView.getOverlays().add(overItemT);
					mMapView.invalidate();
					popView.setVisibility(View.GONE);
					handler.sendEmptyMessage(1);
				}
			}

		});

		/** 上一页按钮事件监听 **/
		map_left_btn = (Button) findViewById(R.id.map_left_btn);
		map_left_btn.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				if (pageOn > 1) {
					
					mMapView.getOverlays().clear();
					pageOn--;
					mMapView.getOverlays().add(mLocationOverlay);
					OverItemT overItemT = new OverItemT(BDMapActivity.this);
					mMapView.getOverlays().add(overItemT);
					mMapView.invalidate();
					popView.setVisibility(View.GONE);
					handler.sendEmptyMessage(1);
				}

			}
		});
		map_title_textview = (TextView) findViewById(R.id.map_title1_textview);
		// The map opens centred on the first entry; degrees are scaled by 1e6 to the integer
		// microdegrees GeoPoint takes, so a lat of "31.5" becomes 31500000.
		double mLat = Double.valueOf((String) list.get(0).get("lat"));
		double mLon = Double.valueOf((String) list.get(0).get("lng"));
		point = new GeoPoint(
				(int) (mLat * 1E6), (int) (mLon * 1E6));
		mMapController.setCenter(point);
	}

	@Override
	protected void onPause() {
		// Stops the overlay's location updates while paused; onResume turns them back on.
		mLocationOverlay.disableMyLocation();
		super.onPause();
	}

	@Override
	protected void onResume() {
		mLocationOverlay.enableMyLocation();
		super.onResume();
	}

	/**
	 * The listener is created only once, with this activity and the 100000 ms and 100 m
	 * thresholds; a call while one already exists returns true without restarting it.
	 */
	public boolean enableMyLocation() {
		boolean result = true;
		if (mLocationListener == null) {
			mLocationListener = new LocationListenerProxy(locationManager);
			result = mLocationListener.startListening(this,
					mLocationUpdateMinTime, mLocationUpdateMinDistance);
		}
		return result;
	}

	/**
	 * Clearing the field lets a later enableMyLocation start a new listener.
	 */
	public void disableMyLocation() {
		if (mLocationListener != null) {
				mLocationListener.stopListening();
		}
		mLocationListener = null;
	}

	/**
	 * 必须重定义这个方法
	 **/
	@Override
	protected boolean isRouteDisplayed() {
		// MapActivity requires this; false reports that no route is shown.
		return false;
	}

	/** 获得共分多少页 **/
	private void countPages() {

		// An empty or null list keeps pageCount at 1.
		if (list == null || list.size() == 0)
			return;
		// Ceiling division by ten: 23 entries give 23/10 + 1 = 3 pages, while 20 give exactly 2.
		int i = list.size();
		if (i % 10 != 0) {
			pageCount = list.size() / 10 + 1;
		} else {
			pageCount = list.size() / 10;
		}
	}

	/**
	 * Returns all points when there is one page, otherwise ten entries from index (pageOn-1)*10,
	 * or list.size()%10 of them on a short last page; for example 23 entries on page 3 take
	 * indices 20 to 22.
	 */
	private List<GeoPoint> getGeoPoint(int pageOn, int pageCount) {

		List<GeoPoint> glist = new ArrayList<GeoPoint>();
		if (pageCount == 1) {
			for (int i = 0; i < list.size(); i++) {
				double mLat = Double
						.valueOf((String) list.get(i).get("lat"));
				double mLon = Double
						.valueOf((String) list.get(i).get("lng"));
				glist.add(new GeoPoint((int) (mLat * 1E6),
						(int) (mLon * 1E6)));
			}
			return glist;
		} else {
			if (pageOn >= pageCount && list.size() % 10 != 0) {
				for (int i = 0; i < list.size() % 10; i++) {
					double mLat = Double.valueOf((String) list
							.get((pageOn - 1) * 10 + i).get("lat"));
					double mLon = Double.valueOf((String) list
							.get((pageOn - 1) * 10 + i).get("lng"));
					glist.add(new GeoPoint((int) (mLat * 1E6),
							(int) (mLon * 1E6)));
				}
			} else {
				for (int i = 0; i < 10; i++) {
					double mLat = Double.valueOf((String) list
							.get((pageOn - 1) * 10 + i).get("lat"));
					double mLon = Double.valueOf((String) list
							.get((pageOn - 1) * 10 + i).get("lng"));
					glist.add(new GeoPoint((int) (mLat * 1E6),
							(int) (mLon * 1E6)));
				}
			}
			return glist;
		}
	}

	/**
	 * 自定义覆盖物
	 */
	class OverItemT extends ItemizedOverlay<OverlayItem> {
		/**
		 * Holds only the current page's markers, in getGeoPoint order, so a tap index plus the
		 * page offset finds the entry in list.
		 */
		private List<OverlayItem> GeoList = new ArrayList<OverlayItem>();
		private String name;
		private Context mContext;

		public OverItemT(Context context) {
			// boundCenterBottom sets the drawable's bounds so that its bottom centre sits on each
			// item's point.
			super(boundCenterBottom(BDMapActivity.this.defaultMarker));
			mContext = context;
			List<GeoPoint> glist = getGeoPoint(pageOn, pageCount);
			for (int i = 0; i < glist.size(); i++)
				GeoList.add(new OverlayItem(glist.get(i), "yy" + i, "qq" + i));
			// 必须调用此方法来填充所有的OverlayItem, 不实现本方法则不绘制任何图形
			populate();
		}
		/**
		 * 绘制覆盖物
		 */
		public void draw(Canvas canvas, MapView mapView, boolean shadow) {
			Projection projection = mapView.getProjection();
			for (int index = size() - 1; index >= 0; index--) { // 遍历所有OverlayItem
				OverlayItem overLayItem = getItem(index); // 得到给定索引的item
				overLayItem.getTitle();
				projection.toPixels(overLayItem.getPoint(), null); // 把经纬度变换到相对于MapView左上角的屏幕像素坐标
			}
			super.draw(canvas, mapView, shadow);
			boundCenterBottom(BDMapActivity.this.defaultMarker);
		}
		/**
		 * 由索引决定每个OverlayItem的位置
		 */
		protected OverlayItem createItem(int i) {
			// populate() calls this once for each index below size().
			return GeoList.get(i);
		}

		/**
		 * 返回所有OverlayItem的数量
		 */
		public int size() {
			return GeoList.size();
		}

		/**
		 * 处理点击事件
		 * 
		 * @param i
		 * @return
		 */
		protected boolean onTap(final int i) {

			try {
				// The previously focused item gets the default marker back before the tapped item
				// gets the focused image.
				OverlayItem currentItem = getFocus();
				if (currentItem != null) {
					BDMapActivity.this.defaultMarker.setBounds(0, 0,
							BDMapActivity.this.defaultMarker
									.getIntrinsicWidth(),
							BDMapActivity.this.defaultMarker
									.getIntrinsicHeight());
					boundCenterBottom(BDMapActivity.this.defaultMarker);
					currentItem.setMarker(BDMapActivity.this.defaultMarker);
				}

				BDMapActivity.this.focusedMarker.setBounds(0, 0,
						BDMapActivity.this.focusedMarker.getIntrinsicWidth(),
						BDMapActivity.this.focusedMarker.getIntrinsicHeight());
				boundCenterBottom(BDMapActivity.this.focusedMarker);
				// i indexes this page's GeoList, not the whole list.
				GeoList.get(i).setMarker(BDMapActivity.this.focusedMarker);
				setFocus(GeoList.get(i));
				final MapView.LayoutParams geoLP = (MapView.LayoutParams) popView
						.getLayoutParams();

				geoLP.point = GeoList.get(i).getPoint();
				// 弹出框相对标记点的偏移
				geoLP.x = -2;
				geoLP.y = -50;

				// 当前页的第i项在整个列表中的位置
				int index = (pageOn - 1) * 10 + i;

				// pop数据
				TextView map_item_name_textview = (TextView) popView
						.findViewById(R.id.map_item_name_textview);
				// For example, tapping item 4 on page 2 reads list index 14.
				map_item_name_textview.setText((String) list.get(index).get("name"));

				RatingBar map_item_contactfeng_ratingBar = (RatingBar) popView
						.findViewById(R.id.map_item_contactfeng_ratingBar);

				// level must be a numeric string; a parse failure is caught below and the popup
				// is hidden.
				map_item_contactfeng_ratingBar.setRating(Float.valueOf((String) list
						.get(index).get("level")));

				TextView map_item_price_textview = (TextView) popView
						.findViewById(R.id.map_item_price_textview);
				map_item_price_textview.setText("人均:"
						+ (String) list.get(index).get("cost"));

				TextView map_item_address_textview = (TextView) popView
						.findViewById(R.id.map_item_address_textview);
				map_item_address_textview.setText((String) list.get(index).get("address"));

				// Applies the new anchor point and offset before the popup is made visible.
				mMapView.updateViewLayout(popView, geoLP);
				popView.setVisibility(View.VISIBLE);
			} catch (Exception e) {
				Log.e("Error-totab", e.toString());
				popView.setVisibility(View.GONE);
			}
			// The tap counts as handled even when filling the popup failed.
			return true;
		}
	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result = false;
		// The first back press closes an open popup, and with no popup it finishes; in both cases
		// super.onKeyDown is not called.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			if (popView.isShown()) {
				popView.setVisibility(View.GONE);
			} else {
				this.finish();
			}
			return result;
		}
		result = super.onKeyDown(keyCode, event);
		return result;
		
	}

	@Override
	public void onLocationChanged(Location location) {
		if (location != null) {
			// The fix is stored in Variable and then resolved to an address off the main thread.
			Variable.myLatitude =location.getLatitude();
			Variable.myLongitude = location.getLongitude();
			getAddress(Variable.myLatitude, Variable.myLongitude);
		}
	}

	@Override
	public void onProviderDisabled(String provider) {
		
	}

	@Override
	public void onProviderEnabled(String provider) {
		
	}

	@Override
	public void onStatusChanged(String provider,
			int status, Bundle extras) {
		
	}
	
	public void getAddress(final double mlat,final double mLon) {
		// A new thread runs per fix because getFromLocation can throw IOException on lookup;
		// results go to Variable from this thread, and only the error toast is posted to the UI
		// thread.
		Thread t = new Thread(new Runnable() {
			@Override
			public void run() {
				List<Address> address;
				try {
					//地址解析
					address = coder.getFromLocation(mlat, mLon, 3);
					if (address != null && !address.isEmpty()) {
						Address addres = address.get(0);
						// Uses the first of up to three results, joining admin area, sub-locality
						// and feature name with no separator.
						Variable.myLocation = addres.getAdminArea() + addres.getSubLocality() + addres.getFeatureName();
						Variable.myLocationCityName = addres.getAdminArea();
					}
				} catch (IOException e1) {
					// 没有相应的结果
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							Toast.makeText(BDMapActivity.this, "没有相应的结果",
									Toast.LENGTH_SHORT).show();
						}
					});
				}
			}
		});
		t.start();
	}
}
