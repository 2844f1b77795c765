/*
 * Reads and writes app settings in the private SharedPreferences file "settinginfo" of the given
 * Context. Plain values are stored as strings, while lists and single objects go through
 * FastJsonUtil as JSON text and are parsed again on every read. Every write goes through
 * saveSPValue, which commits at once, and a null value removes the key, so a cleared entry reads
 * back as its empty default.
 */
package com.galdemex.logic.model;

import android.content.Context;
import android.content.SharedPreferences;

import com.galdemex.util.FastJsonUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 跟SharePreference相关的操作
 */
public final class GetSavedValue {
	private Context mContext;

	public GetSavedValue(Context context) {
		mContext = context;
	}

	private static final String GALDEMEX_LOCAL_CITY_VERSION = "GALDEMEX_LOCAL_CITY_VERSION";

	private static final String GALDEMEX_LASTEST_CITY_VERSION = "GALDEMEX_LASTEST_CITY_VERSION";
	private static final String GALDEMEX_CITY_INFO = "GALDEMEX_CITY_INFO";
	private static final String GALDEMEX_CIRCLE_LIST = "GALDEMEX_CIRCLE_LIST";
	private static final String GALDEMEX_CATEGORY_LIST = "GALDEMEX_CATEGORY_LIST";
	private static final String GALDEMEX_CITY_LIST = "GALDEMEX_CITY_LIST";
	private static final String GALDEMEX_DOWNLOAD_APK_FILE = "GALDEMEX_DOWNLOAD_APK_FILE";

	/**
	 * 是不是显示店铺列表中的头像
	 * @return
	 */
	public Boolean isShowShopAvatarInShopList() {
		// Three-state result: null when never set; otherwise Boolean.valueOf, so "true" in any
		// letter case gives true and any other text gives false.
		String isShowShopAvatarInShopList = getString("shop_img", null);
		if (isShowShopAvatarInShopList != null) {
			return Boolean.valueOf(isShowShopAvatarInShopList);
		} else {
			return null;
		}
	}

	/**
	 * 下载的apk文件的地址
	 * @return
	 */
	public String getDownloadApkFile() {
		return getString(GALDEMEX_DOWNLOAD_APK_FILE, null);
	}

	public void setDownloadApkFile(String file) {
		saveSPValue(GALDEMEX_DOWNLOAD_APK_FILE, file);
	}

	/**
	 * 设置是不是显示店铺列表中的头像
	 * @param showAvatar
	 */
	public void setShowShopAvatarInShopList(boolean showAvatar) {
		saveSPValue("shop_img", String.valueOf(showAvatar));
	}
	
	/**
	 * Removes the key, after which getCityList returns an empty list rather than null.
	 */
	public void clearCityList() {
		saveSPValue(GALDEMEX_CITY_LIST, null);
	}
	
	/**
	 * 获得已经保存的城市列表
	 * @return
	 */
	public List<CityInfo> getCityList() {
		return getSavedList(GALDEMEX_CITY_LIST, CityInfo.class);
	}

	/**
	 * 保存城市列表
	 * @param cityList
	 */
	public void setCityList(List<CityInfo> cityList) {
		saveList(cityList, GALDEMEX_CITY_LIST);
	}

	/**
	 * 获得保存的Category类型列表
	 * @return
	 */
	public ArrayList<Category> getCategoryList() {
		return getSavedList(GALDEMEX_CATEGORY_LIST, Category.class);
	}

	/**
	 * 保存Category类型列表
	 * @param categoryList
	 */
	public void setCategoryList(List<Category> categoryList) {
		saveList(categoryList, GALDEMEX_CATEGORY_LIST);
	}

	/**
	 * 获得已经保存的商圈列表
	 * @return
	 */
	public ArrayList<Circle> getCircleList() {
		return getSavedList(GALDEMEX_CIRCLE_LIST, Circle.class);
	}

	/**
	 * 保存商圈列表
	 * @param circleList
	 */
	public void setCircleList(List<Circle> circleList) {
		saveList(circleList, GALDEMEX_CIRCLE_LIST);
	}

	/**
	 * 保存用户选择的城市
	 * @param cityInfo
	 */
	public void setCityInfo(CityInfo cityInfo) {
		saveT(cityInfo, GALDEMEX_CITY_INFO);
	}

	/**
	 * 获得已经保存的城市
	 * @return
	 */
	public CityInfo getCityInfo() {
		return getSavedT(GALDEMEX_CITY_INFO, CityInfo.class);
	}

	public boolean hasCityInfo() {
		// Parses the stored JSON on every call just to test for a saved city.
		return getCityInfo() != null;
	}
	
	/**
	 * 从服务器端获得的最新的城市列表的版本
	 * @return
	 */
	public String getLastestCityVersion() {
		return getString(GALDEMEX_LASTEST_CITY_VERSION, null);
	}

	/**
	 * 保存城市列表的最新版本
	 * @param version
	 */
	public void setLastestCityVersion(String version) {
		saveSPValue(GALDEMEX_LASTEST_CITY_VERSION, version);
	}

	/**
	 * 获得当前保存的城市版本列表
	 * @return
	 */
	public String getLocalCityVersion() {
		return getString(GALDEMEX_LOCAL_CITY_VERSION, null);
	}

	/**
	 * 保存城市列表的版本
	 * @param version
	 */
	public void setLocalCityVersion(String version) {
		saveSPValue(GALDEMEX_LOCAL_CITY_VERSION, version);
	}

	/**
	 * Serialises any object, not only a city, to JSON and stores it under key.
	 */
	private <T> void saveT(T cityInfo, String key) {
		String json = FastJsonUtil.toJson(cityInfo);
		saveSPValue(key, json);
	}

	/**
	 * Returns null when the key is absent, without calling the parser.
	 */
	private <T> T getSavedT(String key, Class<T> clz) {
		T t = null;
		String json = getString(key, null);
		if (json != null) {
			t = FastJsonUtil.fromJson(json, clz);
		}
		return t;
	}

	/**
	 * Starting from an empty list makes an absent key yield an empty result. The method always
	 * returns a new ArrayList copy, matching the ArrayList type the getters declare.
	 */
	private <T> ArrayList<T> getSavedList(String key, Class<T> clz) {
		List<T> list = new ArrayList<T>();
		String listJson = getString(key, null);
		if (listJson != null) {
			list = FastJsonUtil.parseArray(listJson, clz);
		}
		return new ArrayList<T>(list);
	}

	private <T> void saveList(List<T> dataList, String key) {
		String listStr = FastJsonUtil.toJson(dataList);
		saveSPValue(key, listStr);
	}

	/**
	 * Opens the same settings file as saveSPValue on each call; defVal comes back when the key is
	 * absent.
	 */
	private String getString(String param, String defVal) {
		SharedPreferences sp = mContext.getSharedPreferences("settinginfo",
				Context.MODE_PRIVATE);
		return sp.getString(param, defVal);
	}

	public void saveSPValue(String key, Object value) {
		SharedPreferences sp = mContext.getSharedPreferences("settinginfo",
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		// Only Integer, String, Float, Boolean and null are handled; any other type, such as a
		// Long, writes nothing, yet commit still runs.
		if (value instanceof Integer) {
			editor.putInt(key, (Integer) value);
		} else if (value instanceof String) {
			editor.putString(key, (String) value);
		} else if (value instanceof Float) {
			editor.putFloat(key, (Float) value);
		} else if (value instanceof Boolean) {
			editor.putBoolean(key, (Boolean) value);
		} else if (value == null) {
			// null表示删除该项
			editor.remove(key);
		}
		// commit writes synchronously before returning, so a following read sees the value; its
		// boolean result is not checked.
		editor.commit();
	}

}
