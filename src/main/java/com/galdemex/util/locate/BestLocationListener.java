/*
 * Picks the best device location from provider fixes, publishes it to Observable observers and
 * global fields, and announces changes by broadcast. register seeds the listener with each enabled
 * provider's last known fix and then requests updates. Every fix, from there or from
 * onLocationChanged, goes through updateLocation, which keeps or rejects it against mLastLocation
 * by age and accuracy and passes accepted fixes to onBestLocationChanged. Variable.myLatitude and
 * myLongitude are copied from the kept fix and uploaded by LogLocationTask while
 * QApplication.hasUploadLocation2Server is false. GetGoogleAddressTask turns a reverse-geocoding
 * response into Variable.myLocation and a city name.
 */
package com.galdemex.util.locate;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;

import com.galdemex.QApplication;
import com.galdemex.common.fusion.Variable;
import com.galdemex.logic.model.GoogleAddress;
import com.galdemex.task.RunHttpTask;
import com.galdemex.task.TaskUrl;
import com.galdemex.task.TempAsyncTask;
import com.galdemex.util.StringUtils;
import com.galdemex.util.log.ELog;

import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Observable;

import org.json.JSONObject;

public class BestLocationListener extends Observable implements LocationListener {

    /** 通过位置信息定位后的位置，可能是GPS、基站、WIFI.*/
    public static final String HAS_LOCATION_ACTION = "HAS_LOCATION_ACTION";
    /** 找到最精确的位置。*/
    public static final String IS_MOST_ACCURACY = "IS_MOST_ACCURACY";
    /** 采用了更精确的新位置。*/
    public static final String OLD_LOCATION_TIME_OUT = "OLD_LOCATION_TIME_OUT";
    public static final String CITY_SIZE = "CITY_SIZE";
	/**反解析地址获取到用户位置信息*/
    public static final String GET_WIFI_LOCATION = "com.galdemex.GET_WIFI_LOCATION";
	/**反解析地址获取用户位置信息发生错误*/
	public static final String GET_WIFI_LOCATION_ERROR = "com.galdemex.GET_WIFI_LOCATION_ERROR";
	
    private static final String TAG = BestLocationListener.class.getSimpleName();
    /** 第一次查找的允许最小精度，单位米*/
    public static final float REQUESTED_FIRST_SEARCH_ACCURACY_IN_METERS = 100.0f;
    /** location获取时间距今的最大允许间隔*/
    public static final int REQUESTED_FIRST_SEARCH_MAX_DELTA_THRESHOLD = 5 * 60 * 1000;
    /** 最佳位置的更新间隔*/
    public static final long LOCATION_UPDATE_MAX_DELTA_THRESHOLD = 30000L;
    // 使用gps定位时的更新间隔
    public static final long LOCATION_UPDATE_MIN_TIME = 0L;
    /**
     * With both values zero, quick registration asks for updates as often as the provider gives
     * them.
     */
    public static final long LOCATION_UPDATE_MIN_DISTANCE = 0L;

    // 不定位的时候，单纯的依赖基站通讯， 更新间隔
    public static final long SLOW_LOCATION_UPDATE_MIN_TIME = 5 * 60 * 1000L; // 5 minute
    /**
     * Used when register is called without quickRegister, where the GPS provider is also left out.
     */
    public static final long SLOW_LOCATION_UPDATE_MIN_DISTANCE = 50L; // 50 meter
    /** 最新获取的location*/
    private Location mLastLocation;
    
    /**
     * Set while GetGoogleAddressTask runs and cleared when it finishes or is cancelled.
     */
    private boolean getAddressTaskRunning = false;

    /**
     * Used to send every broadcast from this class.
     */
    private Context mContext = null;

    public BestLocationListener(Context context) {
        mContext = context;
    }
    
    /**
     * 地理位置发生变化时调用
     */
    @Override
    public void onLocationChanged(Location location) {
        ELog.d("location 发生变化: " + location);
        updateLocation(location);
    }
    
	private void uploadLocation2Server() {
		// The flag is set before the task runs, so while it stays true later fixes skip the upload
		// and only the first stored coordinates are sent.
		if (!QApplication.hasUploadLocation2Server) {
			QApplication.hasUploadLocation2Server = true;
			Map<String, String> map = new HashMap<String, String>();
			// Coordinates are read from Variable, so callers set those fields before calling this.
			map.put("lat", String.valueOf(Variable.myLatitude));
			map.put("lng", String.valueOf(Variable.myLongitude));
			LogLocationTask gpsTask = new LogLocationTask(map);
			gpsTask.run();
			ELog.d("BestLocationListenerlatitude ======= longitude"
					+ Variable.myLatitude + "======"
					+ Variable.myLongitude);
		}
	}
	
	private class LogLocationTask extends RunHttpTask<Boolean> {

		public LogLocationTask(Map<String, String> map) {
			super(TaskUrl.getLogLocation(), map);
		}

		@Override
		protected Object parseJsonRequest(JSONObject json) {
			// The server reply is reduced to a Boolean by parseBoolean; only a true result is
			// logged.
			return parseBoolean(json);
		}

		@Override
		protected void handleResultOnUIThread(Boolean resultObj) {
			if(resultObj){
				ELog.d("上传经纬度至服务器成功");
			}
		}
	}
	
	private class GetGoogleAddressTask extends TempAsyncTask {

		public GetGoogleAddressTask(String url) {
			super(url);
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Marks a lookup as running; onHandlerUI and onCancelled each reset it, so both exit
			// paths clear the flag.
			getAddressTaskRunning = true;
		}
		@Override
		protected Object onHandlerBackground(String result) {
			// Parses the raw response text into a GoogleAddress; the UI step then reads its
			// status.
			GoogleAddress address = GoogleAddress.addressLookup(result);
			return address;
		}

		@Override
		protected void onHandlerUI(Object taskResult) {
			GoogleAddress mAdd = (GoogleAddress) taskResult;
			String status = mAdd.getStatus();
			// Only status OK updates the globals and sends GET_WIFI_LOCATION; any other status
			// leaves Variable.myLocation as it was and sends the error broadcast instead.
			if ("OK".equals(status)) {
				Variable.myLocation = getLocalAddress(mAdd);
				Variable.myLocationCityName = getCityName(mAdd);
				Intent t = new Intent(GET_WIFI_LOCATION);
				mContext.sendBroadcast(t);
			} else {
				Intent t = new Intent(GET_WIFI_LOCATION_ERROR);
				mContext.sendBroadcast(t);
				ELog.e("谷歌反解析地址失败!" + "error_code:" + status);
			}
			getAddressTaskRunning = false;
		}

		private String getCityName(GoogleAddress mAdd) {
			String locality = mAdd.getLocality();
			// Locality "深圳" gives "深圳市", while an empty locality gives "" with no suffix.
			return StringUtils.isEmpty(locality) ? "" : locality+"市";
		}

		private String getLocalAddress(GoogleAddress mAdd) {
			// The address is city, sublocality and route joined with no separators, e.g. "深圳市" +
			// "南山区" + "科技路".
			StringBuilder sb = new StringBuilder(getCityName(mAdd));
			sb.append(mAdd.getSublocality());
			sb.append(mAdd.getRoute());
			return sb.toString();
		}
		
		@Override
		protected void onCancelled() {
			super.onCancelled();
			getAddressTaskRunning = false;
		}
	}
    
    /**
     * Provider 关闭后被调用
     */
    @Override
    public void onProviderDisabled(String provider) {
        
    }

    @Override
    public void onProviderEnabled(String provider) {

    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {

    }
    
    /**
     * Synchronized with the getter and clear so readers see a fully stored fix; it both stores the
     * fix and hands it to observers.
     */
    public synchronized void onBestLocationChanged(Location location) {
        ELog.d("获取新的最佳location: " + location);
        this.mLastLocation = location;
        // notifyObservers does nothing unless setChanged was called first, and it clears the flag
        // again, so each accepted fix notifies once.
        setChanged(); // mark Observable as "changed"
        notifyObservers(location); // 通知注册了的观察者有数值改变
    }

    public synchronized Location getLastKnownLocation() {
        return mLastLocation;
    }
    
    public synchronized void clearLastKnownLocation() {
        mLastLocation = null;
    }
	
    /**
     * 是否满足条件：1.有效坐标，2.精确至100米，3.获取时间在5分钟内
     * @param location
     * @return
     */
    public boolean isAccurateEnough(Location location) {
        // Accuracy 80 m on a fix taken 2 minutes ago passes; 120 m, no accuracy, or a fix 6
        // minutes old fails. updateLocation does not call this check.
        if (location != null && location.hasAccuracy()
                && location.getAccuracy() <= REQUESTED_FIRST_SEARCH_ACCURACY_IN_METERS 
                && new Date().getTime() - location.getTime() < REQUESTED_FIRST_SEARCH_MAX_DELTA_THRESHOLD) {
            ELog.d("获取到更精确的locaiton: " + location.toString());
            return true;
        }
        ELog.d("location不够精确: " + location);
        return false;
    }
    
    public void updateLocation(Location currentLocation) {
    	ELog.d("updateLocation: Old: " +mLastLocation+"!!!!!!!!!!!!!!!!!!!!!!!");
    	ELog.d("updateLocation: New: " +currentLocation+"!!!!!!!!!!!!!!!!!!!!!!!");
		    // The first non-null fix is taken without any checks; its coordinates are stored and
		    // uploaded.
		    if (currentLocation != null && mLastLocation == null) {
		        ELog.d("updateLocation: Null last location!!!!!!!!!!!!!!!!!!!!!!!");
		        // Observers are notified before the globals are set, so they see the fix before
		        // Variable.myLatitude and myLongitude hold it.
		        onBestLocationChanged(currentLocation);
		        Variable.myLatitude = currentLocation.getLatitude();
		        Variable.myLongitude = currentLocation.getLongitude();
		        uploadLocation2Server();
		        // 发定位成功的广播
		        Intent t = new Intent(HAS_LOCATION_ACTION);
                // HAS_LOCATION_ACTION is sent only for this first fix; later accepted fixes send
                // one of the other two actions.
                mContext.sendBroadcast(t);
		    } else if (currentLocation == null) {
		        ELog.d("updated location is null, doing nothing!!!!!!!!!!!!!!!!!!!!!!!");
		    } else {
		        Date now = new Date();
		        // Ages are measured from now against each fix's own timestamp; a fix stamped 45000
		        // ms ago has delta 45000, beyond the 30000 threshold.
		        long updateDelta = now.getTime() - currentLocation.getTime();
		        long lastUpdateDelta = now.getTime() - mLastLocation.getTime();
		        //将location和mLastLocation进行比较，
		        //判别标准1.location获取时间距今是否不超过30秒
		        //判别标准2.哪一个location更精确
		        boolean currentLocationIsInTimeThreshold = updateDelta <= LOCATION_UPDATE_MAX_DELTA_THRESHOLD;
		        boolean lastLocationIsInTimeThreshold = lastUpdateDelta <= LOCATION_UPDATE_MAX_DELTA_THRESHOLD;
		        // Accuracy is compared only if at least one fix reports it; when neither does,
		        // isMoreAccurate stays false and only the age test can replace the kept fix.
		        boolean hasAccuracy = (currentLocation.hasAccuracy() || mLastLocation.hasAccuracy());
		        boolean isMoreAccurate = false;
		        //currentLocation更准确
		        if (hasAccuracy) {
                    if (currentLocation.hasAccuracy() && !mLastLocation.hasAccuracy()) {
                        isMoreAccurate = true;
                    } else if (!currentLocation.hasAccuracy() && mLastLocation.hasAccuracy()) {
                        isMoreAccurate = false;
                    } else if (currentLocation.getAccuracy() <= mLastLocation.getAccuracy()) {
                        // Reached only when both fixes report accuracy; a smaller or equal radius
                        // counts as more accurate, e.g. 15 m against 20 m.
                        isMoreAccurate = true;
                    }
		        }
                
		        //currentLocation在合理的时间内获取
		        if (currentLocationIsInTimeThreshold && !lastLocationIsInTimeThreshold) {
                    // A fresh fix replaces a stale one whatever its accuracy: a new fix 10000 ms
                    // old at 50 m is taken over a kept one 60000 ms old at 20 m.
                    onBestLocationChanged(currentLocation);
                    //发现最佳坐标的广播
                    Intent t = new Intent(IS_MOST_ACCURACY);
                    mContext.sendBroadcast(t);
		        } else {
                    //currentLocation更精确且是新获取的坐标，采用该坐标
            		if (hasAccuracy && isMoreAccurate
            				&& currentLocationIsInTimeThreshold) {
                        // Otherwise the new fix must be fresh and at least as accurate: with both
                        // within 30 s, 15 m against 20 m is taken and 25 m is not, and a stale new
                        // fix is never taken here.
                        onBestLocationChanged(currentLocation);
                        Intent t = new Intent(OLD_LOCATION_TIME_OUT);
                        mContext.sendBroadcast(t);
            		}
		        }
				// The global coordinates follow the best fix, so a fix that was not taken leaves
				// them as they were.
				Variable.myLatitude = mLastLocation.getLatitude();
				Variable.myLongitude = mLastLocation.getLongitude();
				// The upload flag still limits sending, so later accepted fixes usually change
				// only the globals.
				uploadLocation2Server();
		    }
	}

    /**
     * locationManager获取地理位置信息，观察者参与管理位置信息
     * @param locationManager
     * @param quickRegister
     */
    public void register(LocationManager locationManager, boolean quickRegister) {
        ELog.d("注册 location listener: " + toString());
        // The slow settings are the default; quickRegister swaps in the zero values.
        long minTime = SLOW_LOCATION_UPDATE_MIN_TIME;
        long minDistance = SLOW_LOCATION_UPDATE_MIN_DISTANCE;
        if (quickRegister) {
            minTime = LOCATION_UPDATE_MIN_TIME;
            minDistance = LOCATION_UPDATE_MIN_DISTANCE;
        }
        // getProviders(true) lists enabled providers; isProviderEnabled is checked again for each
        // one before its last known fix is read.
        List<String> matchingProviders = locationManager.getProviders(true);
        int len = matchingProviders.size();
        for (int i = 0; i < len; i++) {
            String provider = matchingProviders.get(i);
            //provider存在就进行更新
            if (locationManager.isProviderEnabled(provider)) {
                Location lastKnownLocation = 
                        locationManager.getLastKnownLocation(provider);
                if (lastKnownLocation != null) {
                    // Seeding goes through updateLocation, so with several providers the first
                    // non-null fix is kept outright and the rest are compared against it.
                    updateLocation(lastKnownLocation);
                }
            }
            //非快速注册时不监听gps
            if (quickRegister || !LocationManager.GPS_PROVIDER.equals(provider)) {
                // Without quickRegister the GPS provider gets no update request, though its last
                // known fix was still used above.
                locationManager.requestLocationUpdates(provider, minTime, minDistance, this);
            }
        }
    }

    /** 解除监听器*/
    public void unregister(LocationManager locationManager) {
        ELog.d("注销 location listener: " + toString());
        // removeUpdates drops every update request made with this listener, across all providers.
        locationManager.removeUpdates(this);
    }

    public synchronized void updateLastKnownLocation(LocationManager locationManager) {
        List<String> enabledProviders = locationManager.getProviders(true);
        int len = enabledProviders.size();
        for (int i = 0; i < len; i++) {
            String provider = enabledProviders.get(i);
            if (locationManager.isProviderEnabled(provider)) {
                Location lastKnownLocation = 
                        locationManager.getLastKnownLocation(provider);
                // Null last-known fixes are passed on as well; updateLocation logs and ignores
                // them.
                updateLocation(lastKnownLocation);
            }
        }
    }
}
