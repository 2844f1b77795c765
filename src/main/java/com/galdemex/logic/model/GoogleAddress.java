/*
 * Turns the JSON text of a reverse geocoding response into a GoogleAddress holding country,
 * province, city, district, street and street number. addressLookup records the status, and only
 * when it is OK does it read the address_components of the first result, letting each component's
 * first type decide which field its long_name fills. The nested AddressComponents parses one
 * component. Fields start as empty strings, so parts absent from the response read as "". The
 * method returns an object rather than null, even on a JSON error or a non-OK status.
 */
package com.galdemex.logic.model;

import com.galdemex.util.log.ELog;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 解析Google地图json格式的内容
 */
public final class GoogleAddress {
	/**
	 * Only OK is compared in this file; the other values match status texts a caller may find
	 * through getStatus.
	 */
	public static final String OVER_QUERY_LIMIT = "OVER_QUERY_LIMIT";// 超过查询限制
	public static final String REQUEST_DENIED = "REQUEST_DENIED";// 拒绝请求
	public static final String INVALID_REQUEST = "INVALID_REQUEST";// 非法请求
	public static final String ZERO_RESULTS = "ZERO_RESULTS";// 结果为0
	public static final String OK = "OK";// 返回正确

	private static final String RESULTS = "results";
	private static final String ADDRESS_COMPONENTS = "address_components";
	private static final String STATUS = "status";

	// address_components类型:country, administrative_area_level_1, locality,
	// sublocality, route, street_number
	private static final String COUNTRY = "country";
	private static final String ADMINISTRATIVE_AREA_LEVEL_1 = "administrative_area_level_1";
	private static final String LOCALITY = "locality";
	private static final String SUBLOCALITY = "sublocality";
	private static final String ROUTE = "route";
	private static final String STREET_NUMBER = "street_number";

	private String country = ""; // 国家
	private String administrativeArealevel_1 = "";// 省/直辖市
	private String locality = "";// 市
	private String sublocality = "";// 区
	private String route = "";// 街道
	private String streetNumber = "";// 街道号码

	/**
	 * Stays null when the response has no status key, unlike the address fields.
	 */
	private String status;

	/**
	 * Private, so instances come only from addressLookup.
	 */
	private GoogleAddress() {
	}

	/**
	 * 将用反向地址解析得到的JSON字符串解析到GoogleAddress实体
	 */
	public static final GoogleAddress addressLookup(String jsonAddress) {
		GoogleAddress googleAddress = new GoogleAddress();
		try {
			// 生成JSON
			JSONObject jsonObject = new JSONObject(jsonAddress);
			if (jsonObject.has(STATUS)) {
				// status为解析的状态,若解析正确返回OK,否则返回其他状态码描述错误信息
				String status = jsonObject.optString(STATUS);
				googleAddress.setStatus(status);
				if (OK.equals(status)) {
					JSONArray results = jsonObject.optJSONArray(RESULTS);
					// Only the first result is used; a missing or empty results array leaves every
					// address field as "".
					if (results != null && results.length() > 0) {
						JSONArray addressComponents = results.optJSONObject(0)
								.optJSONArray(ADDRESS_COMPONENTS);
						int size = addressComponents.length();
						if (size > 0) {
							// 依次遍历所有"address_components"数组
							for (int i = 0; i < size; i++) {
								AddressComponents address = AddressComponents
										.parse(addressComponents.getJSONObject(i));
								String type = address.getType();
								String longName = address.getLongName();
								// The checks are separate ifs, but each component has one type, so
								// at most one field is set per component. A later component of the
								// same type overwrites an earlier one.
								if (COUNTRY.equals(type)) {
									googleAddress.setCountry(longName);
								}
								if (ADMINISTRATIVE_AREA_LEVEL_1.equals(type)) {
									googleAddress
											.setAdministrativeArealevel_1(longName);
								}
								if (LOCALITY.equals(type)) {
									googleAddress.setLocality(longName);
								}
								if (SUBLOCALITY.equals(type)) {
									googleAddress.setSublocality(longName);
								}
								if (ROUTE.equals(type)) {
									googleAddress.setRoute(longName);
								}
								if (STREET_NUMBER.equals(type)) {
									googleAddress.setStreetNumber(longName);
								}
							}
							// Returns the same object as the final return; the early exit only
							// skips the checks that follow.
							return googleAddress;
						}
					}
				} else {
					ELog.d("反向解析地址错误,返回状态:" + status);
				}
			}
		} catch (JSONException e) {
			// A malformed string or a non-object array element ends parsing here, and fields
			// filled before the error are kept in the returned object.
			ELog.d("反向解析地址JSON格式错误");
		}
		return googleAddress;
	}

	/**
	 * 保存address_components实体,解析address_components成员
	 */
	private static class AddressComponents {
		private static final String LONG_NAME = "long_name";// 政区名字
		private static final String SHORT_NAME = "short_name";// 政区简写名
		private static final String TYPES = "types";// 政区类型

		private String longName;
		private String shortName;
		private String type;

		private AddressComponents(String longName, String shortName, String type) {
			super();
			this.longName = longName;
			this.shortName = shortName;
			this.type = type;
		}

		/**
		 * 解析上面city位置所在的位置 例如{"long_name" : "新乡市","short_name" : "新乡市","types" :
		 * ["locality", "political"]}
		 */
		public static AddressComponents parse(JSONObject jsonObject)
				throws JSONException {
			String longName = jsonObject.optString(LONG_NAME);
			String shortName = jsonObject.optString(SHORT_NAME);
			JSONArray typeArray = jsonObject.optJSONArray(TYPES);
			String type = "";
			// Only the first entry of types is kept: for ["locality", "political"] the type is
			// "locality", so a component whose wanted type is not listed first is not matched.
			if (typeArray.length() > 0) {
				type = typeArray.getString(0);
			}
			return new AddressComponents(longName, shortName, type);
		}

		public String getLongName() {
			return longName;
		}

		public String getShortName() {
			return shortName;
		}

		public String getType() {
			return type;
		}

	}

	public String getCountry() {
		return country;
	}

	public void setCountry(String country) {
		this.country = country;
	}

	public String getAdministrativeArealevel_1() {
		return administrativeArealevel_1;
	}

	public void setAdministrativeArealevel_1(String administrativeArealevel_1) {
		this.administrativeArealevel_1 = administrativeArealevel_1;
	}

	public String getLocality() {
		return locality;
	}

	public void setLocality(String locality) {
		this.locality = locality;
	}

	public String getSublocality() {
		return sublocality;
	}

	public void setSublocality(String sublocality) {
		this.sublocality = sublocality;
	}

	public String getRoute() {
		return route;
	}

	public void setRoute(String route) {
		this.route = route;
	}

	public String getStreetNumber() {
		return streetNumber;
	}

	public void setStreetNumber(String streetNumber) {
		this.streetNumber = streetNumber;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

}
