/*
 * Registers itself for location updates with zero minimum time and distance as soon as it is
 * created, and handles fixes in onLocationChanged. saveLocation writes the coordinates to Variable
 * statics, uploads them with LogLocationTask and reverse-geocodes them. A found address triggers a
 * city-name broadcast and sets Variable.cityNotice. When the upload's reply reaches
 * handleResultOnUIThread, the service calls stopSelf, which leads to onDestroy removing the
 * listener. Until then, the first flag makes it ignore fixes that come after a non-zero one.
 */
package com.galdemex.service;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.Address;
import android.location.Location;
import android.location.LocationListener;
import android.os.Bundle;
import android.os.IBinder;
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

/**
 * This is a started, sticky service that is not bound. It listens for a fix from creation to
 * destruction; the first one is uploaded, and the service then stops itself.
 */
public class GetLocationService extends Service implements LocationListener {

    private static final float mLocationUpdateMinDistance = 0;
    private static final long mLocationUpdateMinTime = 0;
    private static final String tag = "GetLocationService:";

    //声明mLocationManagerProxy对象
    private LocationManagerProxy locationManager = null;
    private LocationListenerProxy mLocationListener = null;
    private Geocoder coder = null;

    private Boolean first = false;

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null gives binding clients no interface, so this service is used by starting
        // it.
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        //初始化Location
        locationManager = new LocationManagerProxy(GetLocationService.this,getResources().getString(R.string.maps_api_key));
        mLocationListener = new LocationListenerProxy(locationManager);
        coder = new Geocoder(this, getResources().getString(R.string.maps_api_key));
        // Registration happens once per instance in onCreate, not once per start request, so
        // repeated starts do not add listeners.
        enableMyLocation();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        //移除定位请求
        disableMyLocation();
    }

    @Override
    public void onStart(Intent intent, int startId) {
        super.onStart(intent, startId);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        onStart(intent, startId);
        // START_STICKY asks the system to recreate the service after it is killed. That runs
        // onCreate again, which registers a fresh listener with first reset to false.
        return START_STICKY;
    }

    //获取当前位置并保存
    @Override
    public void onLocationChanged(Location location) {
        ELog.d(tag + location.toString());
        try {
            saveLocation(location);
        } catch (IOException e) {
            // This toast shows when reverse geocoding fails, after the coordinates were stored and
            // the upload started.
            Toast.makeText(GetLocationService.this,getString(R.string.GPS_NO_LACATION),Toast.LENGTH_SHORT).show();
        }
    }

    private void saveLocation(Location location) throws IOException {
        if(location != null && !first) {
            double latitude = location.getLatitude();
            double longitude = location.getLongitude();
            // Only a fix with both coordinates non-zero sets first; a fix such as (0, 116.4) is
            // still stored and uploaded.
            if(0 != latitude && 0 != longitude) {
                first = true;
            }
            Variable.myLatitude = latitude;
            Variable.myLongitude = longitude;
            ELog.d(tag+"latitude ======= longitude" + latitude+"======"+longitude);
            Map<String, String> params = new HashMap<String, String>();
            params.put("lat", String.valueOf(latitude));
            params.put("lng", String.valueOf(longitude));
            LogLocationTask task = new LogLocationTask(params);
            task.run();
            getAddress(latitude, longitude);
        }
    }

    private void getAddress(double latitude, double longitude) throws IOException {
        // Up to three addresses are requested and only the first is used; with none, the broadcast
        // and cityNotice are skipped.
        List<Address> addresses = coder.getFromLocation(latitude, longitude, 3);
        if (addresses != null && !addresses.isEmpty()) {
            final Address address = addresses.get(0);
            Variable.myLocation = address.getAdminArea() + address.getSubLocality() + address.getFeatureName();
            Variable.myLocationCityName = address.getAdminArea();
            IntentFilter filter = new IntentFilter();
            // cityReceiver is never assigned in this class, so the call passes null with a filter that
            // matches no action.
            registerReceiver(cityReceiver, filter);
            Intent intent = new Intent();
            // Receivers elsewhere get the city name through this action, in the "data" extra.
            intent.setAction("com.galdemex.devil");
            intent.putExtra("data", Variable.myLocationCityName);
            sendBroadcast(intent);
            Variable.cityNotice = true;
        }
    }

    private boolean enableMyLocation() {
        mLocationListener = new LocationListenerProxy(locationManager);
        return mLocationListener.startListening(this, mLocationUpdateMinTime, mLocationUpdateMinDistance);
    }

    private void disableMyLocation() {
        if (mLocationListener != null) {
            // The null check covers a field that is already null, as it is after a previous call.
            mLocationListener.stopListening();
        }
        mLocationListener = null;
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
        ELog.d(tag + "onStatusChanged");
    }

    @Override
    public void onProviderEnabled(String provider) {
        ELog.d(tag + "onProviderEnabled");
    }

    @Override
    public void onProviderDisabled(String provider) {
        ELog.d(tag + "onProviderDisabled");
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
            // stopSelf runs before the success check, so any reply handled here ends the service.
            // For example, an upload from a (0, 116.4) fix, which left first false, still stops
            // the service before a better fix arrives.
            stopSelf();
            if(success) {
                ELog.d("上传经纬度至服务器成功");
            }
        }
    }
}
