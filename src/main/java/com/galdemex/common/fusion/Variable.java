/*
 * Process-wide mutable state shared through public static fields: the current user and session
 * info, location and chosen city, screen metrics, client identification strings and the server
 * endpoint URLs. Nothing is synchronized or encapsulated, so any class may read or write these at
 * any time. The identification strings and endpoint URLs are computed once, when the class is
 * first initialized, from ManifestUtil and TaskUrl results. Reassigning HTTP_API later does not
 * rebuild the endpoint strings.
 */
package com.galdemex.common.fusion;

import android.os.Build;

import com.galdemex.logic.model.User;
import com.galdemex.logic.model.UserInfo;
import com.galdemex.task.TaskUrl;
import com.galdemex.ui.AbstractActivity;
import com.galdemex.util.ManifestUtil;

public final class Variable {
	//*************存储一些静态变量***************start**********/

	public static User user = null;

	/**
	 * Read by HttpGet and HttpPost, which call getAccess_token on it whenever lastVisitor is 0, so
	 * it must be non-null in that state or building a request throws NullPointerException.
	 */
	public static UserInfo userInfo = null;

	public static UserInfo getUserInfo() {
		return userInfo;
	}

	public static void setUserInfo(UserInfo userInfo) {
		Variable.userInfo = userInfo;
	}

	public static String timestamp = "";

	/**
	 * Starts at 120 and can be changed either directly or through the getter and setter below.
	 */
	public static int vCardTime = 120;

	public static int getvCardTime() {
		return vCardTime;
	}

	public static void setvCardTime(int vCardTime) {
		Variable.vCardTime = vCardTime;
	}

	/**
	 * Both coordinates hold 0.0 until a location is written to them.
	 */
	public static double myLatitude = 0.0;

	public static double myLongitude = 0.0;

	public static String myLocation = "";

	/**
	 * The selected-city fields stay null until some code assigns them.
	 */
	public static String cityId = null;

	public static String cityLevel = null;

	public static String cityName = null;

	public static String myLocationCityName = null;

	/**
	 * 当位置获取不成功时置为false
	 */
	public static boolean myCityStatus = true;

	/**
	 * 获取城市列表中的热门城市城市信息
	 */
	public static int chooseCityUIHOT = 0;

	/**
	 * 获取城市列表中的搜索城市城市信息
	 */
	public static int chooseCityUISEARCH = 0;

	/**
	 * 选择城市时，对应检查appliction中的地点数据
	 */
	public static int chooseCity = 0;

	/**
	 * 判断是否从下单完成后登录返回guide，用于显示欢迎登录页面
	 */
	public static int welcomeLogin = 0;

	/**
	 * 用户登录还是访客,默认初始值是-1，0登录用户，1访客
	 */
	public static int lastVisitor = -1;

	/**
	 * 接口出现的错误信息
	 */
	public static String errorInfo = null;


	// Size管理发布
	public static final class Size {
		/**
		 * 屏幕大小用来判断适配不同屏幕大小的图片 SCREEN_L:ldpi SCREEN_M:mdpi SCREEN_H:hdpi
		 */
		public static int SCREEN_WIDTH = 0;
		public static int SCREEN_HEIGHT = 0;
		public static int CONTENT_HEIGHT = 0;
		public static int STATUS_HEIGHT = 0;
		/**
		 * Defaults to 1, the same value as Constant.SCREEN_L; the other Constant.SCREEN_* codes
		 * select higher density classes.
		 */
		public static int SCREEN_SIZE = 1;
	}

	//*************存储一些静态变量***************end**********/

	//************用于锁定版本信息***************start**********/
	public static String MAPI = "MApi 1.0";
	/**
	 * Evaluated during class initialization, so ManifestUtil must already work the first time any
	 * Variable field is touched.
	 */
	public static String VERSION_NAME = ManifestUtil.getVersionName();
	/**
	 * Depends on VERSION_NAME being declared above it, so the version is already assigned; a
	 * version name of 2.1 gives "galdemex.android 2.1".
	 */
	public static String ClientsNum = "galdemex.android " + VERSION_NAME;
	public static String Channel = ManifestUtil.getChannel();
	/**
	 * Device model and OS release are read once from android.os.Build and sent in the request
	 * headers.
	 */
	public static String DeviceModel = Build.MODEL;
	public static String OSModel = Build.VERSION.RELEASE;
	//*************用于锁定版本信息***************end**********/

	public static String PragmaDevice = "";

	public static boolean cityNotice = false;

	//*********************功能模块HTTP地址配置**************start********/
	public static String HTTP_API = TaskUrl.getTaskUrl();

	/**
	 * For example, this is HTTP_API followed by /system/index/get_citylist.
	 */
	public static String CHOOSE_CITY_LIST = HTTP_API
			+ "/system/index/get_citylist";

	public static String CITY_CATEGORY = HTTP_API
			+ "/system/index/get_category";

	public static String USER_REGISTER = HTTP_API
			+ "/user/register";

	public static String TOP_SHOP = HTTP_API
			+ "/shop/index/get_favorite_shop";

	public static String TOP_COUPON_OLD = HTTP_API
			+ "/coupon/index/get_favorite_coupon";

	public static String TOP_COUPON = HTTP_API
			+ "/coupon/index/ext_favorite_coupon";

	public static String NEARBY_SHOP_LIST = HTTP_API
			+ "/shop/index/get_nearby_shop_list";

	public static String CITY_CIRCLE = HTTP_API
			+ "/system/index/get_shop_center";

	public static String NEARBY_COUPON_LIST = HTTP_API
			+ "/coupon/index/get_nearby_coupon_list";

	public static String VERIFICATION_CODE = HTTP_API
			+ "/user/register/get_verification_code";

	public static String SEARCH_SHOP_LIST = HTTP_API
			+ "/shop/index/get_shop_search_list";

	public static String SEARCH_SHOP = HTTP_API
			+ "/shop/index/get_shop_list_from_search";

	public static String SEARCH_COUPON = HTTP_API
			+ "/coupon/index/get_coupon_list_from_search";

	public static String USER_LOGIN = HTTP_API
			+ "/user/index/login";

	public static String ADD_OFTENGOTOPLACES = HTTP_API
			+ "/user/hotspot/save_user_hotspot";

	public static String GET_OFTENGOTOPLACES = HTTP_API
			+ "/user/hotspot";

	public static String DELETE_OFTENGOTOPLACES = HTTP_API
			+ "/user/hotspot/delete_user_hotspot";

	public static String MODIFY_USERINFO = HTTP_API
			+ "/user/index/save_user_info";

	public static String MODIFY_USERINFOPHOTO = HTTP_API
			+ "/user/index/upload_avatar";

	public static String GET_USERCOUPON = HTTP_API
			+ "/coupon/index/get_user_care_coupon_list";

	public static String GET_USERSHOP = HTTP_API
			+ "/follow/index/get_user_care_list";

	public static String DELETE_USERCOUPON = HTTP_API
			+ "/coupon/operate/delete_coupon";

	public static String DELETE_USERSHOP = HTTP_API
			+ "/follow/index/un_care_shop";

	public static String GET_NOTICE = HTTP_API
			+ "/message/index/get_system_notice";

	public static String GET_SYNC = HTTP_API
			+ "/sync/index";

	public static String SAVE_SYNC = HTTP_API
			+ "/sync/operate/bind";

	public static String DELETE_SYNC = HTTP_API
			+ "/sync/operate/unbind";

	public static String GET_SYSTEMNUM = HTTP_API
			+ "/system/index";

	public static String SAVE_OPINION = HTTP_API
			+ "/message/index/send_suggestion";

	public static String GET_HUODONG = HTTP_API
			+ "/ads/index/get_activity";
	/**
	 * Final key whose value is identical to its name.
	 */
	public static final String EXTRA_EXIT_APP = "EXTRA_EXIT_APP";
	/**
	 * An activity held in a static field stays reachable for as long as this class is loaded.
	 */
	public static AbstractActivity guideActivity;
	//*********************功能模块HTTP地址配置**************end********/
}
