/*
 * Builds the request URLs for the app's server API. Most methods append a fixed endpoint path and
 * a query string to the base address from getTaskUrl, so changing that base moves every such
 * endpoint at once. Paged list endpoints end with addPageInfo2GetUrl, and free-text search terms
 * go through urlEncode, while ids and coordinates are concatenated as given. Required ids are
 * checked with Preconditions before the string is built. The class keeps no state besides two
 * constants, and it also offers a login form map, a phone-number lookup and a Google geocoding
 * request URL.
 */
package com.galdemex.task;

import android.content.Context;
import android.telephony.TelephonyManager;

import com.galdemex.QApplication;
import com.galdemex.common.base.Preconditions;
import com.galdemex.logic.model.Category;
import com.galdemex.logic.model.PageInfo;
import com.galdemex.logic.model.SearchParams;
import com.galdemex.logic.model.ShopDetail;
import com.galdemex.util.ManifestUtil;

import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

public final class TaskUrl {
	public static final String DEVICE_NUMBER = "1";
	/**
	 * Used only by the deprecated getSearchShopListUrl; the other search methods take their
	 * distance from SearchParams instead.
	 */
	private static final String DEFAULT_SEARCH_DISTANCE= "3000";
	
	/**
	 * Read from the manifest through ManifestUtil on every call. Each path below is appended
	 * starting with "/", so the base is joined directly to it.
	 */
	public final static String getTaskUrl() {
		return ManifestUtil.getApiUrl();
	}

	public final static String getShopDetailUrl(String cid) {
		// Preconditions throws on a null cid before any string is built; a non-null cid is
		// appended as is, without URL encoding.
		Preconditions.checkNotNull(cid, "getShopDetailUrl:cid must not be null!");
		return getTaskUrl() + "/shop/index/get_shop_detail?cid=" + cid;
	}
	
	public final static String getFollowShopUrl(String cid) {
		Preconditions.checkNotNull(cid, "getFollowShopUrl:cid must not be null!");
		return getTaskUrl() + "/follow/index/care_shop?cid=" + cid;
	}
	
	public final static String getCancelFollowShopUrl(String cid) {
		// Builds the same endpoint and query as getRemoveFollowShopUrl.
		Preconditions.checkNotNull(cid, "getCancelShopUrl:cid must not be null!");
		return getTaskUrl() + "/follow/index/un_care_shop?cid=" + cid;
	}
	
	public final static String getFollowShopListUrl(PageInfo pageInfo) {
		// "1=1" is a filler first parameter, so the "&" that addPageInfo2GetUrl puts first still
		// forms a valid query. With pageOn 1 and pageSize 10 the URL ends
		// "/get_user_care_list?1=1&pageOn=1&pageSize=10".
		return getTaskUrl() + "/follow/index/get_user_care_list?1=1" + addPageInfo2GetUrl(pageInfo);
	}
	
	public final static String getFollowCouponsListUrl(PageInfo pageInfo) {
		return getTaskUrl() + "/coupon/index/get_user_care_coupon_list?1=1" + addPageInfo2GetUrl(pageInfo);
	}
	
	public final static String getTopShopListUrl(SearchParams searchParams, PageInfo pageInfo) {
		// cityId is not checked; string concatenation turns a null cityId into the text "null" in
		// the query.
		return getTaskUrl() + "/shop/index/get_favorite_shop?cityId=" + searchParams.cityId + addPageInfo2GetUrl(pageInfo);
	}
	
	public final static String getTopCouponsListUrl(SearchParams searchParams, PageInfo pageInfo) {
		return getTaskUrl() + "/coupon/index/get_favorite_coupon?cityId=" + searchParams.cityId + addPageInfo2GetUrl(pageInfo);
	}
	
	public static String getSearchShopResultListUrl(SearchParams searchParams, PageInfo pageInfo) {
		// Only searchInfo is URL-encoded; lat, lng and distance are inserted in their plain string
		// form.
		return getTaskUrl() + "/shop/index/get_shop_search_list?lat=" + searchParams.lat + "&lng=" + searchParams.lng + "&distance=" + searchParams.distance + "&searchInfo=" + urlEncode(searchParams.searchInfo) + addPageInfo2GetUrl(pageInfo);
	}
	
	public static String getRemoveFollowShopUrl(String cid) {
		Preconditions.checkNotNull(cid, "getRemoveFollowShopUrl:cid must not be null!");
		return getTaskUrl() + "/follow/index/un_care_shop?cid=" + cid;
	}
	
	public static String getRemoveCollectCouponUrl(String couponId) {
		Preconditions.checkNotNull(couponId, "getRemoveCollectCouponUrl:couponId must not be null!");
		// Builds the same endpoint and query as getCancelCollectDiscountCouponUrl.
		return getTaskUrl() + "/coupon/operate/delete_coupon?couponId=" + couponId;
	}
	
	public final static String getFollowShopUrl(String cid, boolean hasFollowed) {
		// Callers pass the current follow state and get back the URL that toggles it: true gives
		// the unfollow endpoint, false gives the follow endpoint.
		if (hasFollowed) {
			return getCancelFollowShopUrl(cid);
		} else {
			return getFollowShopUrl(cid);
		}
	}

	public final static String getDiscountCouponDetailUrl(String couponId) {
		Preconditions.checkNotNull(couponId, "getDiscountCouponDetailUrl:couponId must not be null!");
		return getTaskUrl() + "/coupon/index/get_coupon_detail?couponId=" + couponId;
	}

	public static final String getCancelCollectDiscountCouponUrl(String couponId) {
		Preconditions.checkNotNull(couponId, "getCancelCollectDiscountCouponUrl:couponId must not be null!");
		return getTaskUrl() + "/coupon/operate/delete_coupon?couponId=" + couponId;
	}

	public static final String getCollectDiscountCouponUrl(String couponId) {
		Preconditions.checkNotNull(couponId, "getCollectDiscountCouponUrl:couponId must not be null!");
		return getTaskUrl() + "/coupon/operate/store_coupon?couponId=" + couponId;
	}

	public final static String getMyFollowFeedsListUrl(PageInfo pageInfo) {
		// Only pageOn is checked; pageSize is appended without any check.
		Preconditions.checkNotNull(pageInfo.getPageOn(), "getMyFollowFeedsListUrl:pageOn must not be null!");
		return getTaskUrl() + "/sns/index/get_shop_feed?1=1" + addPageInfo2GetUrl(pageInfo);
	}

	public final static String getFeedsListUrl(String cid, PageInfo pageInfo) {
		Preconditions.checkNotNull(cid, "getFeedsListUrl:cid must not be null!");
		Preconditions.checkNotNull(pageInfo.getPageOn(), "getCommentListUrl:pageOn must not be null!");
		return getTaskUrl() + "/shop/index/get_shop_feed?cid=" + cid + addPageInfo2GetUrl(pageInfo);
	}

	public final static String getCommentListUrl(String cid, PageInfo pageInfo) {
		Preconditions.checkNotNull(cid, "getCommentListUrl:cid must not be null!");
		Preconditions.checkNotNull(pageInfo.getPageOn(), "getCommentListUrl:pageOn must not be null!");
		return getTaskUrl() + "/shop/index/get_shop_comment?cid=" + cid + addPageInfo2GetUrl(pageInfo);
	}

	public final static String getDiscountCouponListUrl(SearchParams searchParams, PageInfo pageInfo) {
		// Both shopId and brandId must be non-null. In the query brandId comes before shopId, and
		// the paging parameters follow.
		Preconditions.checkNotNull(searchParams.shopId, "getDiscountCouponListUrl:shopId must not be null!");
		Preconditions.checkNotNull(searchParams.brandId, "getDiscountCouponListUrl:brandId must not be null!");
		Preconditions.checkNotNull(pageInfo.getPageOn(), "getDiscountCouponListUrl:pageOn must not be null!");
		return getTaskUrl() + "/coupon/index/get_coupon_by_shop?brandId=" + searchParams.brandId + "&shopId=" + searchParams.shopId + addPageInfo2GetUrl(pageInfo);
	}

	public final static String getSearchCouponsListUrl(SearchParams searchParams, PageInfo pageInfo) {
		// The SearchParams fields are joined in this fixed order. Null fields show up as "null",
		// except searchInfo, which becomes empty through urlEncode.
		return getTaskUrl() + "/coupon/index/get_coupon_list_from_search?area=" + searchParams.area + "&areaType=" + searchParams.areaType + "&category="
				+ searchParams.category + "&categoryLevel=" + searchParams.categoryLevel + "&searchInfo=" + urlEncode(searchParams.searchInfo) + "&sort="
				+ searchParams.sort + "&orderBy=" + searchParams.orderBy + addPageInfo2GetUrl(pageInfo);
	}

	public static final String getSearchShopListUrl(SearchParams searchParams, PageInfo pageInfo) {
		// Takes the same parameters, in the same order, as getSearchCouponsListUrl, but sends them
		// to the shop search endpoint.
		return getTaskUrl() + "/shop/index/get_shop_list_from_search?area=" + searchParams.area + "&areaType=" + searchParams.areaType + "&category="
				+ searchParams.category + "&categoryLevel=" + searchParams.categoryLevel + "&searchInfo=" + urlEncode(searchParams.searchInfo) + "&sort="
				+ searchParams.sort + "&orderBy=" + searchParams.orderBy + addPageInfo2GetUrl(pageInfo);
	}

	public static final String getSubShopListUrl(String brandId, String lat, String lng, PageInfo pageInfo) {
		Preconditions.checkNotNull(brandId, "getSubShopListUrl:brandId must not be null!");
		// The brandId argument is sent under the query key branchId; lat and lng are not checked.
		return getTaskUrl() + "/shop/index/get_branch_list?branchId=" + brandId + "&lat=" + lat + "&lng=" + lng + addPageInfo2GetUrl(pageInfo);
	}
	
	public static final String getFavoriteMenuUrl(String cid, PageInfo pageInfo) {
		Preconditions.checkNotNull(cid, "getFavoriteMenuUrl:cid must not be null!");
		Preconditions.checkNotNull(pageInfo.getPageOn(), "getFavoriteMenuUrl:pageOn must not be null!");
		return getTaskUrl() + "/shop/index/get_shop_favorite_menu?cid=" + cid + addPageInfo2GetUrl(pageInfo);
	}
	
	public static final String getShopPhotoListUrl(String cid, PageInfo pageInfo) {
		Preconditions.checkNotNull(cid, "getShopPhotoListUrl:cid must not be null!");
		Preconditions.checkNotNull(pageInfo.getPageOn(), "getShopPhotoListUrl:pageOn must not be null!");
		return getTaskUrl() + "/shop/index/get_shop_album?cid=" + cid + addPageInfo2GetUrl(pageInfo);
	}
	
	@Deprecated
	public final static String getSearchShopListUrl(ShopDetail shopDetail, int pageOn, int type) {
		String taskUrl = null;
		String lat = shopDetail.getLat();
		String lng = shopDetail.getLng();
		Preconditions.checkNotNull(lat, "searchShopListUrl:lat must not be null!");
		Preconditions.checkNotNull(lng, "searchShopListUrl:lng must not be null!");
		Preconditions.checkNotNull(pageOn, "searchShopListUrl:pageOn must not be null!");
		// Reads the second entry of the shop's category list, so the list needs at least two
		// entries or get throws IndexOutOfBoundsException.
		String categoryId = shopDetail.getCategory().get(1).getId();
		// The level is looked up in the category list held in QApplication.savedValue.
		String categoryLevel = Category.getLevelById(categoryId, QApplication.savedValue.getCategoryList());
		if (type == 0) {// 同屏连锁店url search_type = 0;
			// Only type 0 requires a non-null category id and level; type 1 appends them even when
			// they are null.
			Preconditions.checkNotNull(categoryId, "searchShopListUrl:categoryId must not be null!");
			Preconditions.checkNotNull(categoryLevel, "searchShopListUrl:categoryLevel must not be null!");
			// For example, lat "31.2", lng "121.4", pageOn 2, category "7" and level "2" give
			// "?lat=31.2&lng=121.4&distance=3000&pageOn=2&category=7&categoryLevel=2".
			taskUrl = getTaskUrl() + "/shop/index/get_nearby_shop_list?" + "lat=" + lat + "&" + "lng=" + lng + "&" + "distance="
					+ DEFAULT_SEARCH_DISTANCE + "&" + "pageOn=" + pageOn + "&" + "category=" + categoryId + "&" + "categoryLevel="
					+ categoryLevel;
		} else if (type == 1) {// 同行连锁店url search_type = 1;
			taskUrl = getTaskUrl() + "/shop/index/get_nearby_shop_list?" + "lat=" + lat + "&" + "lng=" + lng + "&" + "distance="
					+ DEFAULT_SEARCH_DISTANCE + "&" + "pageOn=" + pageOn + "&" + "blockCategory=" + categoryId + "&" + "blockCategoryLevel="
					+ categoryLevel;
		}
		return taskUrl;
	}
	
	public final static String getHotDiscountUrl(String cityId) {
		// cityId is not checked, and no paging parameters are added.
		return getTaskUrl() + "/coupon/index/ext_favorite_coupon?cityId=" + cityId;
	}
	
	public final static String getCheckErrorUrl() {
		// This endpoint and the ones that follow carry no query parameters.
		return getTaskUrl() + "/message/index/report_bug";
	}
	
	public final static String getDownloadDiscountCouponUrl() {
		return getTaskUrl() + "/coupon/operate/load_down_coupon_to_phone";
	}

	public final static String getCheckInUrl() {
		return getTaskUrl() + "/sns/signin";
	}

	public final static String getCommentUrl() {
		return getTaskUrl() + "/sns/comment/send_user_comment";
	}

	public final static String getSendPhotoUrl() {
		return getTaskUrl() + "/sns/comment/send_photo";
	}

	public final static String getShareCouponUrl() {
		return getTaskUrl() + "/coupon/operate/share_coupon";
	}

	public final static String getSyncIndex() {
		return getTaskUrl() + "/sync/index";
	}

	public final static String getLogLocation() {
		return getTaskUrl() + "/system/index/log_location";
	}

	public static String getSystemVersionInfo() {
		return getTaskUrl() + "/system/index";
	}

	public static String getUserLoginUrl() {
		return getTaskUrl() + "/user/index/login";
	}

	/**
	 * The login form for getUserLoginUrl: the user name and password go in the POST body, not in the URL.
	 */
	public static Map<String, String> getUserLoginParams(String userName, String password) {
		Preconditions.checkNotNull(userName, "getUserLoginParams:userName must not be null!");
		Preconditions.checkNotNull(password, "getUserLoginParams:password must not be null!");
		// A new map is built on each call, with the keys "username" and "password".
		Map<String, String> params = new HashMap<String, String>();
		params.put("username", userName);
		params.put("password", password);
		return params;
	}

	public static String getCityListUrl() {
		return getTaskUrl() + "/system/index/get_citylist";
	}

	public static String getCategoryListUrl(String cityId) {
		// type is always "all"; only cityId varies.
		return getTaskUrl() + "/system/index/get_category?" + "cityId=" + cityId + "&" + "type=all";
	}

	public static String getCircleListUrl(String cityId) {
		return getTaskUrl() + "/system/index/get_shop_center?" + "cityId=" + cityId;
	}

	public static String getShopListByDiscountCouponIdUrl(String discountCouponId, String lat, String lng, PageInfo pageInfo) {
		Preconditions.checkNotNull(discountCouponId, "getShopListByDiscountCouponIdUrl:discountCouponId must not be null!");
		// The coupon id goes under the key couponId; lat and lng are appended unchecked before the
		// paging parameters.
		return getTaskUrl() + "/coupon/index/get_shop_list?" + "couponId=" + discountCouponId + "&" + "lat=" + lat + "&" + "lng="
				+ lng + addPageInfo2GetUrl(pageInfo);
	}

	public static String getNearByDiscountCouponListUrl(SearchParams searchParams, PageInfo pageInfo) {
		// searchInfo is the only encoded value; distance, category and categoryLevel come straight
		// from SearchParams.
		return getTaskUrl() + "/coupon/index/get_nearby_coupon_list?" + "lat=" + searchParams.lat + "&" + "lng=" + searchParams.lng + "&"
				+ "distance=" + searchParams.distance + "&" + "category=" + searchParams.category + "&" + "categoryLevel=" + searchParams.categoryLevel
				+ "&" + "searchInfo=" + urlEncode(searchParams.searchInfo) + addPageInfo2GetUrl(pageInfo);
	}

	public static String getNearByShopListUrl(SearchParams searchParams, PageInfo pageInfo) {
		// Sends the same parameters as getNearByDiscountCouponListUrl, plus sort and orderBy, to
		// the nearby shop endpoint.
		return getTaskUrl() + "/shop/index/get_nearby_shop_list?" + "lat=" + searchParams.lat + "&" + "lng=" + searchParams.lng + "&"
				+ "distance=" + searchParams.distance + "&" + "category=" + searchParams.category + "&" + "categoryLevel=" + searchParams.categoryLevel
				+ "&" + "searchInfo=" + urlEncode(searchParams.searchInfo) + "&" + "sort=" + searchParams.sort + "&" + "orderBy="
				+ searchParams.orderBy + addPageInfo2GetUrl(pageInfo);
	}
	
	public static String getGoogleMapAddressLookUp(String latAndLng) {
		// Goes to the Google Maps geocoding service rather than getTaskUrl. latAndLng is inserted
		// without encoding, in the "lat,lng" form that latlng takes.
		return "http://maps.googleapis.com/maps/api/geocode/json?latlng=" + latAndLng + "&sensor=true&Language=zh-CN";
	}
	
	public final static String getCountInfoUrl() {
		return getTaskUrl() + "/user/index/get_user_info_more";
	}

	public static final String getPhoneNumber() {
		// Uses the application context kept in QApplication.mContext. getLine1Number needs
		// phone-state permission and can return null when the number is not available on the SIM.
		TelephonyManager phoneMgr = (TelephonyManager)QApplication.mContext.getSystemService(Context.TELEPHONY_SERVICE);  
		String phoneNumber = phoneMgr.getLine1Number();
		return phoneNumber;
	}
	
	public static final String getAccessToken() {
		return "";
	}
	
	private static String addPageInfo2GetUrl(PageInfo pageInfo) {
		// Appended to every paged URL, and its leading "&" assumes the URL already has a query.
		// For example, pageOn 3 and pageSize 20 give "&pageOn=3&pageSize=20".
		return "&pageOn=" + pageInfo.getPageOn() + "&pageSize=" + pageInfo.getPageSize();
	}
	
	private static String urlEncode(String searchInfo) {
		// A null term becomes an empty value. Otherwise the one-argument URLEncoder.encode uses
		// the platform default charset, so "hot pot" becomes "hot+pot".
		return searchInfo == null? "" : URLEncoder.encode(searchInfo);
	}
}
