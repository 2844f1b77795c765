/*
 * Reads build settings from the app's own manifest: meta-data values by key and the version name,
 * both through the PackageManager for the current package name. The typed getters cast the raw
 * meta-data object to String or Boolean, and getApiUrl picks between the development and release
 * URLs by the DEVELOP_ENVI flag.
 */
package com.galdemex.util;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.galdemex.QApplication;
import com.galdemex.util.log.ELog;

public final class ManifestUtil {
	private static final String CHANNEL_KEY = "UMENG_CHANNEL";
	
	private static final String LOG_ON = "LOG_ON";
	
	private static final String DEVELOP_ENVI = "DEVELOP_ENVI";
	
	private static final String DEVELOP_URL = "DEVELOP_URL";
	
	private static final String RELEASE_URL = "RELEASE_URL";
	
	
	/**
	 * MainFest中meta-data值
	 * @param key key
	 * @return value
	 */
	public static Object getMetaDataValue(String key) {
		String packageName = getPackageName();
		ApplicationInfo appi = null;
		try {
		    // GET_META_DATA is required; without it the returned ApplicationInfo carries no
		    // metaData bundle to read keys from.
		    appi = QApplication.mContext.getPackageManager()
			            .getApplicationInfo(packageName, PackageManager.GET_META_DATA);
		} catch (PackageManager.NameNotFoundException e) {
		    ELog.d("Commons.getMetaDataValue找不到对应的程序包名");
		}
		
		return appi.metaData != null ? appi.metaData.get(key) : null;
	}

	/** 包名 */
	public static String getPackageName(){
		return QApplication.mContext.getPackageName();
	}
	
	/** 获取versionName值 */
	public static String getVersionName(){
		String packageName = getPackageName();
		PackageInfo pinfo = null;
		try {
			pinfo = QApplication.mContext.getPackageManager()
			            .getPackageInfo(packageName, PackageManager.GET_CONFIGURATIONS);
		} catch (PackageManager.NameNotFoundException e) {
			ELog.d("Commons.getVersionName找不到对应的程序包名");
		}
		return pinfo.versionName;
	}
	
	/** 友盟渠道 */
	public static String getChannel() {
		return (String)getMetaDataValue(CHANNEL_KEY);
	}
	
	/** logcat开关 */
	public static boolean getLogFlag() {
		// The cast unboxes the value, so LOG_ON has to be declared in the manifest as a boolean
		// meta-data value.
		return (Boolean)getMetaDataValue(LOG_ON);
	}
	
	/** 开发模式开关 */
	public static boolean getDevelopFlag() {
		return (Boolean)getMetaDataValue(DEVELOP_ENVI);
	}
	
	public static String getDevelopUrl() {
		return (String)getMetaDataValue(DEVELOP_URL);
	}
	
	public static String getReleaseUrl() {
		return (String)getMetaDataValue(RELEASE_URL);
	}
	
	/**
	 * 根据DEVELOP_ENVI字段，返回开发环境或正式环境的ApiUrl
	 */
	public static String getApiUrl(){
		// With DEVELOP_ENVI true the DEVELOP_URL value is returned, with false the RELEASE_URL
		// value; DEVELOP_ENVI must be a boolean meta-data value for the same unboxing reason as
		// getLogFlag.
		boolean isDevelop = getDevelopFlag();
		if(isDevelop){
			return getDevelopUrl();
		}else{
			return getReleaseUrl();
		}
	}
}
