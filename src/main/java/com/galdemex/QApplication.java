/*
 * Sets up process-wide state when the application is created: the context, ImageloaderUtil,
 * BetterHttp, DbAdapterFactory and saved preferences, plus shared BaiduLocation and TabBarInfo
 * objects. Static getters expose these. Instance helpers configure LocationClient objects and
 * attach, detach, start and stop them. clear() resets the cached location and tab data and trims
 * the viewed-shop history. mContext and savedValue are null until onCreate has run.
 */
package com.galdemex;

import android.app.Application;
import android.content.Context;

import com.baidu.location.LocationChangedListener;
import com.baidu.location.LocationClient;
import com.baidu.location.ReceiveListener;
import com.galdemex.droidfu.http.BetterHttp;
import com.galdemex.logic.model.GetSavedValue;
import com.galdemex.logic.model.ListShopInfo;
import com.galdemex.logic.model.TabBarInfo;
import com.galdemex.service.adapter.DbAdapterFactory;
import com.galdemex.util.ImageloaderUtil;
import com.galdemex.util.locate.BaiduLocation;
import com.galdemex.util.locate.GetBaiduLocationTask;
import com.galdemex.util.log.ELog;

import java.util.List;

public class QApplication extends Application {
	public static Context mContext;
	private static BaiduLocation baiduLocation;
	private static TabBarInfo tabBarInfo;
	public static volatile boolean hasUploadLocation2Server;
	public static GetSavedValue savedValue;

	@Override
	public void onCreate() {
		System.out.println("启动享了======》");
		// Assigned first because DbAdapterFactory.init and GetSavedValue below both receive it.
		mContext = getApplicationContext();
		baiduLocation = new BaiduLocation();
		tabBarInfo = new TabBarInfo();

		ImageloaderUtil.init();// 加载图片配置

		BetterHttp.setupHttpClient();// 初始化Http请求

		DbAdapterFactory.init(mContext);

		savedValue = new GetSavedValue(mContext);
		// Null means the setting was never stored, so the default true is written only then; a
		// stored false is kept.
		if (savedValue.isShowShopAvatarInShopList() == null)
			savedValue.setShowShopAvatarInShopList(true);

		super.onCreate();
	}

	/**
	 * @param context
	 * @return 获取LocationClient
	 */
	public static LocationClient getLocationClient(Context context) {
		// Each call builds a new, unstarted client; startBaiduLocation and stopBaiduLocation
		// attach its listeners, start it, and later detach them and stop it.
		LocationClient mLocationClient = new LocationClient(context);

		mLocationClient.setCoorType("gcj02");// 返回国测局经纬度坐标系
		mLocationClient.setAddrType("city|district|street");// 在服务器端该参数设置何种地址信息。
															// no：不需要；
															// city：需要城市；详细:需要详细信息
		return mLocationClient;
	}

	/**
	 * Inner non-static class, so each instance needs an enclosing QApplication.
	 */
	public class LocationException extends RuntimeException {

		private static final long serialVersionUID = 1L;

		/** Creates an exception with default warning text. */
		public LocationException() {
			super("Unable to determine your location.");
		}

		/**
		 * Creates an exception with the specified detail message.
		 * 
		 * @param detailMessage
		 *            message to log or display on behalf of this exception
		 */
		public LocationException(String detailMessage) {
			super(detailMessage);
		}
	}

	/**
	 * 会一直追踪用户变化位置的当前位置
	 */
	public void startBaiduLocation(LocationClient mLocationClient, LocationChangedListener locationChangedLitener,
			ReceiveListener locationReceiveListener) {
		// Both listeners are attached before start() is called.
		mLocationClient.addLocationChangedlistener(locationChangedLitener);
		mLocationClient.addRecerveListener(locationReceiveListener);
		mLocationClient.start();
	}

	public void stopBaiduLocation(LocationClient mLocationClient) {
		mLocationClient.removeLocationChangedLiteners();
		mLocationClient.removeReceiveListeners();
		mLocationClient.stop();
	}

	public void startLocating(GetBaiduLocationTask task) {
		task.start();
	}

	public static BaiduLocation getBaiduLocation() {
		return baiduLocation;
	}

	public static void setBaiduLocation(BaiduLocation baiduLocation) {
		QApplication.baiduLocation = baiduLocation;
	}

	public void removeBaiduLocationChangedLiteners(LocationClient mLocationClient) {
		mLocationClient.removeLocationChangedLiteners();
	}

	public void removeBaiduReceiveListeners(LocationClient mLocationClient) {
		mLocationClient.removeReceiveListeners();

	}

	/**
	 * 
	 * @return 获取Tab图标等信息
	 */
	public static TabBarInfo getTabBarInfo() {
		return tabBarInfo;
	}

	/**
	 * Calls run in order: location data, tab data, then history trim; an exception from either
	 * clear() call stops the steps after it.
	 */
	public void clear() {
		getBaiduLocation().clear();
		getTabBarInfo().clear();
		removeViewedShop();
	}

	/**
	 * Keeps the first 50 entries in the order findViewedShopInfo returns them and deletes each
	 * later one by shop id. Example: with 63 entries, indexes 50 to 62 (13 shops) are deleted. Any
	 * exception ends the loop early and is only logged.
	 */
	private void removeViewedShop() {
		try {
			List<ListShopInfo> list_viewedshop = DbAdapterFactory.getViewedShopDbAdapter().findViewedShopInfo();
			for (int i = 0; i < list_viewedshop.size(); i++) {
				if (i > 49) {
					DbAdapterFactory.getViewedShopDbAdapter().deleteShopInfoByShopId(list_viewedshop.get(i).getShopid());
				}
			}
		} catch (Exception e) {
			ELog.e("清空最近浏览大于50条失败");
		}
	}
}
