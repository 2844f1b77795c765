package com.galdemex.common.fusion;

import android.content.ContentResolver;
import android.net.Uri;

/**
 * 数据内容
 * @description 用于描述数据内容，返回给UI的内容
 */
public class DataInfo {
	/**
	 * 内容提供者的授权名
	 */
	public static final String AUTHORITY = "com.galdemex.provider";

	/**
	 * 用户的访问地址
	 */
	public static final Uri USER_CONTENT_URI = Uri.parse("content://"
			+ AUTHORITY + "/user");
	
	/**
	 * 用户的数据类型
	 */
	public static final String USER_CONTENT_TYPE = ContentResolver.CURSOR_DIR_BASE_TYPE
			+ "/vnd.google.user";

	/**
	 * 常去地方的数据类型
	 */
	public static final String OFTEN_GO_TO_PLACE_CONTENT_TYPE = ContentResolver.CURSOR_DIR_BASE_TYPE
			+ "/vnd.google.oftengotoplaces";

	/**
	 * 常去地方的访问地址
	 */
	public static final Uri OFTEN_GO_TO_PLACE_CONTENT_URI = Uri
			.parse("content://" + AUTHORITY + "/oftengotoplaces");
	
	/**
	 * 查看过的商家的数据类型
	 */
	public static final String VIEWED_SHOP_CONTENT_TYPE = ContentResolver.CURSOR_DIR_BASE_TYPE
			+ "/vnd.google.viewedshop";

	/**
	 * 查看过的商家的访问地址
	 */
	public static final Uri VIEWED_SHOP_CONTENT_URI = Uri
			.parse("content://" + AUTHORITY + "/viewedshop");
	
	
	/**
	 * 查看过的优惠券的数据类型
	 */
	public static final String VIEWED_COUPON_CONTENT_TYPE = ContentResolver.CURSOR_DIR_BASE_TYPE
			+ "/vnd.google.viewedcoupon";

	/**
	 * 查看过的优惠券的访问地址
	 */
	public static final Uri VIEWED_COUPON_CONTENT_URI = Uri
			.parse("content://" + AUTHORITY + "/viewedcoupon");
	
	
	/**
	 * 查询搜索的信息的数据类型
	 */
	public static final String SEARCHED_INFO_CONTENT_TYPE = ContentResolver.CURSOR_DIR_BASE_TYPE
			+ "/vnd.google.searchedinfo";

	/**
	 * 查询搜索的信息的访问地址
	 */
	public static final Uri SEARCHED_INFO_CONTENT_URI = Uri
			.parse("content://" + AUTHORITY + "/searchedinfo");
	
}
