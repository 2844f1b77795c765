/*
 * Gets a device position through the map library's location proxy and publishes the first usable
 * fix. The coordinates go into Variable statics, are uploaded to the server with LogLocationTask,
 * and are reverse-geocoded into an address and a city name. start() registers this object as the
 * listener from an AsyncTask, and stop() removes it. Updates arrive at onLocationChanged, which
 * passes them to saveLocation. The first flag makes it ignore later fixes once a usable one has
 * been handled.
 */
package com.galdemex.service;

import android.content.Context;
import android.location.Address;
import android.location.Location;
import android.location.LocationListener;
import android.os.AsyncTask;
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

public final class GetLocation implements LocationListener {
    private static final float mLocationUpdateMinDistance = 100.0f;
    private static final long mLocationUpdateMinTime = 100000;
    private static final String tag = "GetLocationTask:";
    private Context mContext;

    //声明mLocationManagerProxy对象
    private LocationManagerProxy locationManager = null;
    /**
     * Each enableMyLocation call replaces this with a fresh proxy, and stop() sets it to null, so
     * stop() reaches only the proxy from the latest start().
     */
    private LocationListenerProxy mLocationListener = null;
    private Geocoder coder = null;

    /**
     * Only a fix whose latitude and longitude are both non-zero sets this. For example, a fix at
     * (0, 116.4) is still stored and uploaded but leaves this false, so the next fix is processed
     * too.
     */
    private Boolean first = false;

    public GetLocation(Context context) {
        this.mContext = context;
        //初始化Location
        locationManager = new LocationManagerProxy(mContext, mContext.getResources().getString(R.string.maps_api_key));
        mLocationListener = new LocationListenerProxy(locationManager);
        coder = new Geocoder(mContext, mContext.getResources().getString(R.string.maps_api_key));
    }

    public void start() {
        new GetLocationTask().execute();
    }

    public void stop() {
        disableMyLocation();
    }

    private class GetLocationTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... voids) {
            // A false result from startListening is only logged; no retry or user message follows.
            if(!enableMyLocation()) {
                ELog.d(tag + "获取GPS定位失败");
            }
            return null;
        }
    }

    private boolean enableMyLocation() {
        mLocationListener = new LocationListenerProxy(locationManager);
        return mLocationListener.startListening(this, mLocationUpdateMinTime, mLocationUpdateMinDistance);
    }

    private void disableMyLocation() {
        // The null check lets stop() run before start() or twice in a row.
        if (mLocationListener != null) {
            mLocationListener.stopListening();
        }
        mLocationListener = null;
    }

    @Override
    public void onLocationChanged(Location location) {
        ELog.d(tag + location.toString());
        try {
            saveLocation(location);
        } catch (IOException e) {
            // By the time the geocoder fails, the coordinates have already been stored and the
            // upload started.
            Toast.makeText(mContext, mContext.getResources().getString(R.string.GPS_NO_LACATION), Toast.LENGTH_SHORT).show();
        }
    }

    private void saveLocation(Location location) throws IOException {
        if (location != null && !first) {
            double latitude = location.getLatitude();
            double longitude = location.getLongitude();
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
        // Asks for up to three matches but uses only the first; an empty or null result leaves the
        // address statics unchanged.
        List<Address> addresses = coder.getFromLocation(latitude, longitude, 3);
        if (addresses != null && !addresses.isEmpty()) {
            final Address address = addresses.get(0);
            // The three parts are joined with no separator, and a null part appears as the text
            // "null".
            Variable.myLocation = address.getAdminArea() + address.getSubLocality() + address.getFeatureName();
            Variable.myLocationCityName = address.getAdminArea();
        }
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
            // Only a true reply is logged; a false one passes silently.
            if(success) {
                ELog.d("上传经纬度至服务器成功");
            }
        }
    }
}
