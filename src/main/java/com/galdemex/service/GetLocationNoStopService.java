/*
 * A NoStopIntentService that turns each handled intent into a location-listener registration
 * through the map library's proxy, with updates delivered to this object. The first fix with both
 * coordinates non-zero ends processing. Its coordinates go to Variable statics and are uploaded
 * with LogLocationTask, and the reverse-geocoded city is broadcast and flagged in
 * Variable.cityNotice. The proxies are built in onCreate, before any intent is handled, and the
 * listener is removed in onDestroy.
 */
package com.galdemex.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.Address;
import android.location.Location;
import android.location.LocationListener;
import android.os.Bundle;
import android.widget.Toast;

import com.baidu.mapapi.Geocoder;
import com.baidu.mapapi.LocationManagerProxy;
import com.galdemex.R;
import com.galdemex.common.fusion.Variable;
import com.galdemex.task.RunHttpTask;
import com.galdemex.task.TaskUrl;
import com.galdemex.util.locate.LocationListenerProxy;
import com.galdemex.util.log.ELog;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class GetLocationNoStopService extends NoStopIntentService implements LocationListener {

    private static final float mLocationUpdateMinDistance = 0;
    private static final long mLocationUpdateMinTime = 1000000000;
    private static final String tag = "GetLocationNoStopService";

    //声明mLocationManagerProxy对象
    private LocationManagerProxy locationManager = null;
    private LocationListenerProxy mLocationListener = null;
    private Geocoder coder = null;

    private Boolean first = false;

    public GetLocationNoStopService() {
        super("获取地理坐标");
    }

    @Override
    public void onCreate() {
        super.onCreate();
        //初始化Location
        locationManager = new LocationManagerProxy(GetLocationNoStopService.this, getResources().getString(R.string.maps_api_key));
        mLocationListener = new LocationListenerProxy(locationManager);
        coder = new Geocoder(this, getString(R.string.maps_api_key));
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        //移除定位请求
        disableMyLocation();
    }

    private boolean enableMyLocation() {
        mLocationListener = new LocationListenerProxy(locationManager);
        // Each handled intent makes a new proxy and overwrites the field, so onDestroy stops only
        // the most recent one.
        return mLocationListener.startListening(this, mLocationUpdateMinTime, mLocationUpdateMinDistance);
    }

    private void disableMyLocation() {
        if (mLocationListener != null) {
            mLocationListener.stopListening();
        }
        mLocationListener = null;
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // A false result from startListening is only logged, with no retry.
        if (!enableMyLocation()) {
            ELog.d(tag + "获取GPS定位失败");
        }
    }

    //获取当前位置并保存
    @Override
    public void onLocationChanged(Location location) {
        ELog.d(tag + location.toString());
        try {
            saveLocation(location);
        } catch (IOException e) {
            // This toast shows when reverse geocoding fails; the coordinates and upload have
            // already been handled by then.
            Toast.makeText(GetLocationNoStopService.this, getString(R.string.GPS_NO_LACATION), Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
        ELog.d(tag + "onStatusChanged:" + "provider" + provider);
    }

    @Override
    public void onProviderEnabled(String provider) {
        ELog.d(tag + "onProviderEnabled");
    }

    @Override
    public void onProviderDisabled(String provider) {
        ELog.d(tag + "onProviderDisabled");
    }

    private void saveLocation(Location location) throws IOException {
        if (location != null && !first) {
            double latitude = location.getLatitude();
            double longitude = location.getLongitude();
            // A fix with a zero coordinate is still stored and uploaded but leaves first false.
            // For example, (0, 116.4) followed by (39.9, 116.4) gives two uploads, and only the
            // second one stops further processing.
            if (0 != latitude && 0 != longitude) {
                first = true;
            }
            Variable.myLatitude = latitude;
            Variable.myLongitude = longitude;
            ELog.d(tag + "latitude ======= longitude" + latitude + "======" + longitude);
            Map<String, String> params = new HashMap<String, String>();
            params.put("lat", String.valueOf(latitude));
            params.put("lng", String.valueOf(longitude));
            LogLocationTask task = new LogLocationTask(params);
            task.run();
            getAddress(latitude, longitude);
        }
    }

    private void getAddress(double latitude, double longitude) throws IOException {
        // Requests up to three addresses and uses the first; with none, no broadcast is sent and
        // cityNotice is left as it was.
        List<Address> addresses = coder.getFromLocation(latitude, longitude, 3);
        if (addresses != null && !addresses.isEmpty()) {
            final Address address = addresses.get(0);
            // The parts are joined without separators, and a null part becomes the text "null".
            Variable.myLocation = address.getAdminArea() + address.getSubLocality() + address.getFeatureName();
            Variable.myLocationCityName = address.getAdminArea();
            IntentFilter filter = new IntentFilter();
            // cityReceiver is never assigned in this class, so a null receiver is passed with an empty
            // filter.
            registerReceiver(cityReceiver, filter);
            Intent intent = new Intent();
            // Other components receive the city name through this action, in the "data" extra.
            intent.setAction("com.galdemex.devil");
            intent.putExtra("data", Variable.myLocationCityName);
            sendBroadcast(intent);
            // This is set only after an address was found and the broadcast sent.
            Variable.cityNotice = true;
        }
    }

    private class CityReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
        }
    }
    private CityReceiver cityReceiver;

    private class LogLocationTask extends RunHttpTask<Boolean> {

        public LogLocationTask(Map<String, String> params) {
            super(TaskUrl.getLogLocation(), params);
        }

        @Override
        protected Object parseJsonRequest(JSONObject jsonObject) {
            return parseBoolean(jsonObject);
        }

        @Override
        protected void handleResultOnUIThread(Boolean success) {
            // Only success is logged; unlike GetLocationService, this reply does not stop the
            // service.
            if(success) {
                ELog.d("上传经纬度至服务器成功");
            }
        }
    }
}
