/*
 * Turns a reverse-geocoding response into display names. The background step parses the raw result
 * into a GoogleAddress. The UI step then reports, through the Callback, either a street-level
 * title and a city name, or a failure. Only a status of "OK" counts as success.
 */
package com.galdemex.task;

import com.galdemex.logic.model.GoogleAddress;
import com.galdemex.util.StringUtils;
import com.galdemex.util.log.ELog;

public class ReverseLocationTask extends TempAsyncTask {

    private Callback callback;

    public ReverseLocationTask(String url, Callback callback) {
        super(url);
        this.callback = callback;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected Object onHandlerBackground(String result) {
        return GoogleAddress.addressLookup(result);
    }

    @Override
    protected void onHandlerUI(Object taskResult) {
        GoogleAddress googleAddress = (GoogleAddress) taskResult;

        // Any other status, including null, goes to handleNotGetLocationName, and neither name
        // callback fires.
        String errorCode = googleAddress.getStatus();
        if("OK".equals(errorCode)) {
            String localActionBarTitle = getLocalAddress(googleAddress);
            callback.handleStreetName(localActionBarTitle);

            String cityName = getCityName(googleAddress);
            callback.handleCityName(cityName);
        } else {
            ELog.e("谷歌反解析地址失败!error_code:" + errorCode);
            callback.handleNotGetLocationName();
        }
    }

    /**
     * 获取城市名称(带"市"后缀),没有则返回空串
     */
    private String getCityName(GoogleAddress googleAddress) {
        String city = googleAddress.getLocality();
        // Example: the locality "Guangzhou" becomes "Guangzhou市". An empty locality yields ""
        // rather than a bare suffix.
        if(!StringUtils.isEmpty(city)) {
            city = city + "市";
        } else {
            city = "";
        }

        return city;
    }

    /**
     * 通过GoogleAddress这个google返回的结果的对象里面的数据 来组合成一个显示本地地址名称
     *
     * @param googleAddress
     * @return
     */
    private String getLocalAddress(GoogleAddress googleAddress) {
        // 市名字
        String cityName = getCityName(googleAddress);

        // The title joins city, sublocality and route with no separators. A null sublocality or
        // route is appended by StringBuilder as the text "null".
        StringBuilder sb = new StringBuilder(cityName);
        sb.append(googleAddress.getSublocality());
        sb.append(googleAddress.getRoute());
        return sb.toString();
    }

    public interface Callback {
        void handleStreetName(String streetName);

        void handleCityName(String cityName);

        void handleNotGetLocationName();
    }
}
