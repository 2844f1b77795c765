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
	private static final String DEFAULT_SEARCH_DISTANCE= "3000";
	
	public final static String getTaskUrl() {
		return ManifestUtil.getApiUrl();
	}

	public final static String getShopDetailUrl(String cid) {
		Preconditions.checkNotNull(cid, "getShopDetailUrl:cid must not be null!");
		return new StringBuilder(String.valueOf(getTaskUrl())).append("/shop/index/get_shop_detail?cid=").append(cid).toString();
	}
	
	public final static String getFollowShopUrl(String cid) {
		Preconditions.checkNotNull(cid, "getFollowShopUrl:cid must not be null!");
		return new StringBuilder(String.valueOf(getTaskUrl())).append("/follow/index/care_shop?cid=").append(cid).toString();
	}
	
	public final static String getCancelFollowShopUrl(String cid) {
		Preconditions.checkNotNull(cid, "getCancelShopUrl:cid must not be null!");
		return new StringBuilder(String.valueOf(getTaskUrl())).append("/follow/index/un_care_shop?cid=").append(cid).toString();
	}
	
	public final static String getFollowShopListUrl(PageInfo pageInfo) {
		return new StringBuilder(String.valueOf(getTaskUrl())).append("/follow/index/get_user_care_list?1=1").append(addPageInfo2GetUrl(pageInfo)).toString();
	}
	
	public final static String getFollowCouponsListUrl(PageInfo pageInfo) {
		return new StringBuilder(String.valueOf(getTaskUrl())).append("/coupon/index/get_user_care_coupon_list?1=1").append(addPageInfo2GetUrl(pageInfo)).toString();
	}
	
	public final static String getTopShopListUrl(SearchParams searchParams, PageInfo pageInfo) {
		return new StringBuilder(String.valueOf(getTaskUrl())).append("/shop/index/get_favorite_shop?cityId=").append(searchParams.cityId).append(addPageInfo2GetUrl(pageInfo)).toString();
	}
	
	public final static String getTopCouponsListUrl(SearchParams searchParams, PageInfo pageInfo) {
		return new StringBuilder(String.valueOf(getTaskUrl())).append("/coupon/index/get_favorite_coupon?cityId=").append(searchParams.cityId).append(addPageInfo2GetUrl(pageInfo)).toString();
	}
	
	public static String getSearchShopResultListUrl(SearchParams searchParams, PageInfo pageInfo) {
		return new StringBuilder(String.valueOf(getTaskUrl())).append("/shop/index/get_shop_search_list?lat=").append(searchParams.lat).append("&lng=").append(searchParams.lng).append("&distance=").append(searchParams.distance).append("&searchInfo=").append(urlEncode(searchParams.searchInfo)).append(addPageInfo2GetUrl(pageInfo)).toString();
	}
	
	public static String getRemoveFollowShopUrl(String cid) {
		Preconditions.checkNotNull(cid, "getRemoveFollowShopUrl:cid must not be null!");
		return new StringBuilder(String.valueOf(getTaskUrl())).append("/follow/index/un_care_shop?cid=").append(cid).toString();
	}
	
	public static String getRemoveCollectCouponUrl(String couponId) {
		Preconditions.checkNotNull(couponId, "getRemoveCollectCouponUrl:couponId must not be null!");
		return new StringBuilder(String.valueOf(getTaskUrl())).append("/coupon/operate/delete_coupon?couponId=").append(couponId).toString();
	}
	
	public final static String getFollowShopUrl(String cid, boolean hasFollowed) {
		if (hasFollowed) {
			return getCancelFollowShopUrl(cid);
		} else {
			return getFollowShopUrl(cid);
		}
	}

	public final static String getDiscountCouponDetailUrl(String couponId) {
		Preconditions.checkNotNull(couponId, "getDiscountCouponDetailUrl:couponId must not be null!");
		return new StringBuilder(String.valueOf(getTaskUrl())).append("/coupon/index/get_coupon_detail?couponId=").append(couponId).toString();
	}

	public static final String getCancelCollectDiscountCouponUrl(String couponId) {
		Preconditions.checkNotNull(couponId, "getCancelCollectDiscountCouponUrl:couponId must not be null!");
		return new StringBuilder(String.valueOf(getTaskUrl())).append("/coupon/operate/delete_coupon?couponId=").append(couponId).toString();
	}

	public static final String getCollectDiscountCouponUrl(String couponId) {
		Preconditions.checkNotNull(couponId, "getCollectDiscountCouponUrl:couponId must not be null!");
		return new StringBuilder(String.valueOf(getTaskUrl())).append("/coupon/operate/store_coupon?couponId=").append(couponId).toString();
	}

	public final static String getMyFollowFeedsListUrl(PageInfo pageInfo) {
		Preconditions.checkNotNull(pageInfo.getPageOn(), "getMyFollowFeedsListUrl:pageOn must not be null!");
		return new StringBuilder(String.valueOf(getTaskUrl())).append("/sns/index/get_shop_feed?1=1").append(addPageInfo2GetUrl(pageInfo)).toString();
	}

	public final static String getFeedsListUrl(String cid, PageInfo pageInfo) {
		Preconditions.checkNotNull(cid, "getFeedsListUrl:cid must not be null!");
		Preconditions.checkNotNull(pageInfo.getPageOn(), "getCommentListUrl:pageOn must not be null!");
		return new StringBuilder(String.valueOf(getTaskUrl())).append("/shop/index/get_shop_feed?cid=").append(cid).append(addPageInfo2GetUrl(pageInfo)).toString();
	}

	public final static String getCommentListUrl(String cid, PageInfo pageInfo) {
		Preconditions.checkNotNull(cid, "getCommentListUrl:cid must not be null!");
		Preconditions.checkNotNull(pageInfo.getPageOn(), "getCommentListUrl:pageOn must not be null!");
		return new StringBuilder(String.valueOf(getTaskUrl())).append("/shop/index/get_shop_comment?cid=").append(cid).append(addPageInfo2GetUrl(pageInfo)).toString();
	}

	public final static String getDiscountCouponListUrl(SearchParams searchParams, PageInfo pageInfo) {
		Preconditions.checkNotNull(searchParams.shopId, "getDiscountCouponListUrl:shopId must not be null!");
		Preconditions.checkNotNull(searchParams.brandId, "getDiscountCouponListUrl:brandId must not be null!");
		Preconditions.checkNotNull(pageInfo.getPageOn(), "getDiscountCouponListUrl:pageOn must not be null!");
		return new StringBuilder(String.valueOf(getTaskUrl())).append("/coupon/index/get_coupon_by_shop?brandId=").append(searchParams.brandId).append("&shopId=").append(searchParams.shopId).append(addPageInfo2GetUrl(pageInfo)).toString();
	}

	public final static String getSearchCouponsListUrl(SearchParams searchParams, PageInfo pageInfo) {
		return new StringBuilder(String.valueOf(getTaskUrl())).append("/coupon/index/get_coupon_list_from_search?area=").append(searchParams.area).append("&areaType=").append(searchParams.areaType).append("&category=")
				.append(searchParams.category).append("&categoryLevel=").append(searchParams.categoryLevel).append("&searchInfo=").append(urlEncode(searchParams.searchInfo)).append("&sort=")
				.append(searchParams.sort).append("&orderBy=").append(searchParams.orderBy).append(addPageInfo2GetUrl(pageInfo)).toString();
	}

	public static final String getSearchShopListUrl(SearchParams searchParams, PageInfo pageInfo) {
		return new StringBuilder(String.valueOf(getTaskUrl())).append("/shop/index/get_shop_list_from_search?area=").append(searchParams.area).append("&areaType=").append(searchParams.areaType).append("&category=")
				.append(searchParams.category).append("&categoryLevel=").append(searchParams.categoryLevel).append("&searchInfo=").append(urlEncode(searchParams.searchInfo)).append("&sort=")
				.append(searchParams.sort).append("&orderBy=").append(searchParams.orderBy).append(addPageInfo2GetUrl(pageInfo)).toString();
	}

	public static final String getSubShopListUrl(String brandId, String lat, String lng, PageInfo pageInfo) {
		Preconditions.checkNotNull(brandId, "getSubShopListUrl:brandId must not be null!");
		return new StringBuilder(String.valueOf(getTaskUrl())).append("/shop/index/get_branch_list?branchId=").append(brandId).append("&lat=").append(lat).append("&lng=").append(lng).append(addPageInfo2GetUrl(pageInfo))
				.toString();
	}
	
	public static final String getFavoriteMenuUrl(String cid, PageInfo pageInfo) {
		Preconditions.checkNotNull(cid, "getFavoriteMenuUrl:cid must not be null!");
		Preconditions.checkNotNull(pageInfo.getPageOn(), "getFavoriteMenuUrl:pageOn must not be null!");
		return new StringBuilder(String.valueOf(getTaskUrl())).append("/shop/index/get_shop_favorite_menu?cid=").append(cid).append(addPageInfo2GetUrl(pageInfo)).toString();
	}
	
	public static final String getShopPhotoListUrl(String cid, PageInfo pageInfo) {
		Preconditions.checkNotNull(cid, "getShopPhotoListUrl:cid must not be null!");
		Preconditions.checkNotNull(pageInfo.getPageOn(), "getShopPhotoListUrl:pageOn must not be null!");
		return new StringBuilder(String.valueOf(getTaskUrl())).append("/shop/index/get_shop_album?cid=").append(cid).append(addPageInfo2GetUrl(pageInfo)).toString();
	}
	
	@Deprecated
	public final static String getSearchShopListUrl(ShopDetail shopDetail, int pageOn, int type) {
		String taskUrl = null;
		String lat = shopDetail.getLat();
		String lng = shopDetail.getLng();
		Preconditions.checkNotNull(lat, "searchShopListUrl:lat must not be null!");
		Preconditions.checkNotNull(lng, "searchShopListUrl:lng must not be null!");
		Preconditions.checkNotNull(pageOn, "searchShopListUrl:pageOn must not be null!");
		String categoryId = shopDetail.getCategory().get(1).getId();
		String categoryLevel = Category.getLevelById(categoryId, QApplication.savedValue.getCategoryList());
		if (type == 0) {// 同屏连锁店url search_type = 0;
			Preconditions.checkNotNull(categoryId, "searchShopListUrl:categoryId must not be null!");
			Preconditions.checkNotNull(categoryLevel, "searchShopListUrl:categoryLevel must not be null!");
			taskUrl = new StringBuilder(String.valueOf(getTaskUrl())).append("/shop/index/get_nearby_shop_list?").append("lat=").append(lat).append("&").append("lng=").append(lng).append("&").append("distance=")
					.append(DEFAULT_SEARCH_DISTANCE).append("&").append("pageOn=").append(pageOn).append("&").append("category=").append(categoryId).append("&").append("categoryLevel=")
					.append(categoryLevel).toString();
		} else if (type == 1) {// 同行连锁店url search_type = 1;
			taskUrl = new StringBuilder(String.valueOf(getTaskUrl())).append("/shop/index/get_nearby_shop_list?").append("lat=").append(lat).append("&").append("lng=").append(lng).append("&").append("distance=")
					.append(DEFAULT_SEARCH_DISTANCE).append("&").append("pageOn=").append(pageOn).append("&").append("blockCategory=").append(categoryId).append("&").append("blockCategoryLevel=")
					.append(categoryLevel).toString();
		}
		return taskUrl;
	}
	
	public final static String getHotDiscountUrl(String cityId) {
		return new StringBuilder(String.valueOf(getTaskUrl())).append("/coupon/index/ext_favorite_coupon?cityId=").append(cityId).toString();
	}
	
	public final static String getCheckErrorUrl() {
		return new StringBuilder(String.valueOf(getTaskUrl())).append("/message/index/report_bug").toString();
	}
	
	public final static String getDownloadDiscountCouponUrl() {
		return new StringBuilder(String.valueOf(getTaskUrl())).append("/coupon/operate/load_down_coupon_to_phone").toString();
	}

	public final static String getCheckInUrl() {
		return new StringBuilder(String.valueOf(getTaskUrl())).append("/sns/signin").toString();
	}

	public final static String getCommentUrl() {
		return new StringBuilder(String.valueOf(getTaskUrl())).append("/sns/comment/send_user_comment").toString();
	}

	public final static String getSendPhotoUrl() {
		return new StringBuilder(String.valueOf(getTaskUrl())).append("/sns/comment/send_photo").toString();
	}

	public final static String getShareCouponUrl() {
		return new StringBuilder(String.valueOf(getTaskUrl())).append("/coupon/operate/share_coupon").toString();
	}

	public final static String getSyncIndex() {
		return new StringBuilder(String.valueOf(getTaskUrl())).append("/sync/index").toString();
	}

	public final static String getLogLocation() {
		return new StringBuilder(String.valueOf(getTaskUrl())).append("/system/index/log_location").toString();
	}

	public static String getSystemVersionInfo() {
		return new StringBuilder(String.valueOf(getTaskUrl())).append("/system/index").toString();
	}

	public static String getUserLoginUrl() {
		return new StringBuilder(String.valueOf(getTaskUrl())).append("/user/index/login").toString();
	}

	/**
	 * The login form for getUserLoginUrl: the user name and password go in the POST body, not in the URL.
	 */
	public static Map<String, String> getUserLoginParams(String userName, String password) {
		Preconditions.checkNotNull(userName, "getUserLoginParams:userName must not be null!");
		Preconditions.checkNotNull(password, "getUserLoginParams:password must not be null!");
		Map<String, String> params = new HashMap<String, String>();
		params.put("username", userName);
		params.put("password", password);
		return params;
	}

	public static String getCityListUrl() {
		return new StringBuilder(String.valueOf(getTaskUrl())).append("/system/index/get_citylist").toString();
	}

	public static String getCategoryListUrl(String cityId) {
		return new StringBuilder(String.valueOf(getTaskUrl())).append("/system/index/get_category?").append("cityId=").append(cityId).append("&").append("type=all").toString();
	}

	public static String getCircleListUrl(String cityId) {
		return new StringBuilder(String.valueOf(getTaskUrl())).append("/system/index/get_shop_center?").append("cityId=").append(cityId).toString();
	}

	public static String getShopListByDiscountCouponIdUrl(String discountCouponId, String lat, String lng, PageInfo pageInfo) {
		Preconditions.checkNotNull(discountCouponId, "getShopListByDiscountCouponIdUrl:discountCouponId must not be null!");
		return new StringBuilder(String.valueOf(getTaskUrl())).append("/coupon/index/get_shop_list?").append("couponId=").append(discountCouponId).append("&").append("lat=").append(lat).append("&").append("lng=")
				.append(lng).append(addPageInfo2GetUrl(pageInfo)).toString();
	}

	public static String getNearByDiscountCouponListUrl(SearchParams searchParams, PageInfo pageInfo) {
		return new StringBuilder(String.valueOf(getTaskUrl())).append("/coupon/index/get_nearby_coupon_list?").append("lat=").append(searchParams.lat).append("&").append("lng=").append(searchParams.lng).append("&")
				.append("distance=").append(searchParams.distance).append("&").append("category=").append(searchParams.category).append("&").append("categoryLevel=").append(searchParams.categoryLevel)
				.append("&").append("searchInfo=").append(urlEncode(searchParams.searchInfo)).append(addPageInfo2GetUrl(pageInfo)).toString();
	}

	public static String getNearByShopListUrl(SearchParams searchParams, PageInfo pageInfo) {
		return new StringBuilder(String.valueOf(getTaskUrl())).append("/shop/index/get_nearby_shop_list?").append("lat=").append(searchParams.lat).append("&").append("lng=").append(searchParams.lng).append("&")
				.append("distance=").append(searchParams.distance).append("&").append("category=").append(searchParams.category).append("&").append("categoryLevel=").append(searchParams.categoryLevel)
				.append("&").append("searchInfo=").append(urlEncode(searchParams.searchInfo)).append("&").append("sort=").append(searchParams.sort).append("&").append("orderBy=")
				.append(searchParams.orderBy).append(addPageInfo2GetUrl(pageInfo)).toString();
	}
	
	public static String getGoogleMapAddressLookUp(String latAndLng) {
		return new StringBuilder("http://maps.googleapis.com/maps/api/geocode/json?latlng=").append(latAndLng).append("&sensor=true&Language=zh-CN").toString();
	}
	
	public final static String getCountInfoUrl() {
		return new StringBuilder(String.valueOf(getTaskUrl())).append("/user/index/get_user_info_more").toString();
	}

	public static final String getPhoneNumber() {
		TelephonyManager phoneMgr = (TelephonyManager)QApplication.mContext.getSystemService(Context.TELEPHONY_SERVICE);  
		String phoneNumber = phoneMgr.getLine1Number();
		return phoneNumber;
	}
	
	public static final String getAccessToken11() {
		return "";
	}
	
	private static String addPageInfo2GetUrl(PageInfo pageInfo) {
		return new StringBuilder("&pageOn=").append(pageInfo.getPageOn()).append("&pageSize=").append(pageInfo.getPageSize()).toString();
	}
	
	private static String urlEncode(String searchInfo) {
		return searchInfo == null? "" : URLEncoder.encode(searchInfo);
	}
}
