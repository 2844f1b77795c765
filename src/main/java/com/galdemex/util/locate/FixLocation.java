/*
 * Shifts a Location's latitude and longitude by a fixed offset, chosen by which of seven city
 * bounding boxes the location falls in, and can also report that city's name. fixLocation and
 * getCityName both go through getCity, which scans cityList; the static block fills that list once
 * with the LocationCity constants. Each constant pairs its two offsets with open latitude and
 * longitude ranges, which locationInTheCity tests. A location outside every box comes back from
 * fixLocation with its coordinates unchanged, and getCityName gives null for it.
 */
package com.galdemex.util.locate;

import android.location.Location;

import java.util.ArrayList;
import java.util.List;

/**
 * 修正位置信息的经纬度
 *
 */
public final class FixLocation {

	/**
	 * Order matters only if boxes overlap: getCity keeps the last match, so a later entry wins.
	 */
	private static List<LocationCity> cityList = new ArrayList<LocationCity>();

	/**
	 * 各修正城市
	 */
	static {
		cityList.add(LocationCity.SHANGHAI);
		cityList.add(LocationCity.BEIJING);
		cityList.add(LocationCity.CHENGDU);
		cityList.add(LocationCity.GUANGZHOU);
		cityList.add(LocationCity.NANJING);
		cityList.add(LocationCity.SHENZHEN);
		cityList.add(LocationCity.HANGZHOU);
	}

	/**
	 * 修正
	 * 
	 * @param location
	 * @return
	 */
	public static Location fixLocation(Location location) {
		// Works on a copy made with the Location copy constructor, so the caller's object keeps
		// its original coordinates. Example: latitude 31.0, longitude 121.5 lies inside SHANGHAI,
		// giving 30.998082 and 121.504543.
		Location fixedLocation = new Location(location);
		LocationCity city = getCity(fixedLocation);
		if (city != null) {
			fixedLocation.setLatitude(location.getLatitude() + city.getFixLat());
			fixedLocation.setLongitude(location.getLongitude() + city.getFixLng());
		}
		return fixedLocation;
	}

	/**
	 * 如果在已有的城市中，返回该城市的修正对象，否则返回null
	 * 
	 * @param fixedLocation
	 * @return
	 */
	private static LocationCity getCity(Location fixedLocation) {
		LocationCity findCity = null;
		// The loop does not stop at the first hit, so the whole list is always scanned.
		for (LocationCity city : cityList) {
			if (city.locationInTheCity(fixedLocation)) {
				findCity = city;
			}
		}
		return findCity;
	}

	/**
	 * 如果在已有的城市中，返回城市名称，否则返回null。
	 * 
	 * @param location
	 * @return
	 */
	public static String getCityName(Location location) {
		LocationCity city = getCity(location);
		return city != null ? city.getCityName() : null;
	}

	public enum LocationCity {
		// 上海
		SHANGHAI("上海市", -0.001918, 0.004543, 30.820294, 31.421631, 121.308289, 122.004547),
		// 北京
		BEIJING("北京市", 0.001403, 0.006238, 39.684204, 40.132953, 116.055450, 116.733856),
		// 广州
		GUANGZHOU("广州市", -0.002673, 0.005321, 23.047986, 23.164667, 113.182526, 113.469543),
		// 深圳
		SHENZHEN("深圳市", -0.002720, 0.005106, 22.471161, 22.580888, 113.850632, 114.163399),
		// 成都
		CHENGDU("成都市", 0.005106, 0.002494, 30.483444, 30.827076, 104.050827, 104.317245),
		// 杭州
		HANGZHOU("杭州市", -0.002325, 0.004688, 30.083875, 30.390276, 120.012589, 120.439339),
		// 南京
		NANJING("南京市", -0.002068, 0.005182, 31.695748, 32.376772, 118.559990, 119.093857)
		;

		// 纬度的修正
		private final double fixLat;
		// 经度的修正
		private final double fixLng;
		// 修正纬度的起始
		private final double latStart;
		// 修正纬度的结束
		private final double latEnd;

		// 修正经度的起始
		private final double lngStart;
		// 修正经度的结束
		private final double lngEnd;

		private final String cityName;

		/**
		 * Argument order is name, latitude offset, longitude offset, latitude start and end, then
		 * longitude start and end, matching the constant table above.
		 */
		private LocationCity(String cityName, double fixLat, double fixLng, double latStart, double latEnd,
				double lngStart, double lngEnd) {
			this.fixLat = fixLat;
			this.fixLng = fixLng;
			this.latStart = latStart;
			this.latEnd = latEnd;
			this.lngStart = lngStart;
			this.lngEnd = lngEnd;
			this.cityName = cityName;
		}

		public double getFixLat() {
			return fixLat;
		}

		public double getFixLng() {
			return fixLng;
		}

		public double getLatStart() {
			return latStart;
		}

		public double getLatEnd() {
			return latEnd;
		}

		public double getLngStart() {
			return lngStart;
		}

		public double getLngEnd() {
			return lngEnd;
		}

		public String getCityName() {
			return cityName;
		}

		public String toString() {
			StringBuilder sb = new StringBuilder(super.toString());
			sb.append("城市名称:").append(getCityName()).append(",");
			sb.append("latStart:").append(getLatStart()).append(",");
			sb.append("latEnd:").append(getLatEnd()).append(",");
			sb.append("lngStart:").append(getLngStart()).append(",");
			sb.append("lngEnd:").append(getLngEnd());
			return sb.toString();
		}

		public boolean locationInTheCity(Location fixedLocation) {
			double lat = fixedLocation.getLatitude();
			double lng = fixedLocation.getLongitude();

			// Comparisons are strict, so a point exactly on a box edge counts as outside.
			return lat > getLatStart() && lat < getLatEnd()
					&& lng > getLngStart() && lng < getLngEnd();
		}
	}
}
