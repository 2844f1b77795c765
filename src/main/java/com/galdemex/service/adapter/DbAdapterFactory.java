/*
 * Hands out one lazily created adapter of each kind, each built on the ContentResolver of the
 * context stored by init.
 */
package com.galdemex.service.adapter;

import android.content.Context;

public class DbAdapterFactory {
	private static IUserDbAdapter userDbAdapter = null;
	private static IOftenGoToPlaceDbAdapter oftenGoToPlaceDbAdapter = null;
	private static IViewedShopDbAdapter viewedShopDbAdapter = null;
	private static IViewedCouponDbAdapter viewedCouponDbAdapter = null;
	private static ISearchedInfoDbAdapter searchedInfoDbAdapter = null;
	
	public static Context context = null;
	
	/**
	 * Must run before any getter: a getter dereferences this context when it first builds its
	 * adapter, and a null context throws NullPointerException.
	 */
	public static void init(Context context) {
		DbAdapterFactory.context = context;
	}
	
	public static IUserDbAdapter getUserDbAdapter() {
		// Once built, the cached adapter is returned, so a later init does not change adapters
		// already made.
		if (null == userDbAdapter) {
			userDbAdapter = new UserDbAdapter(context.getContentResolver());
		}
		return userDbAdapter;
	}
	
	public static IOftenGoToPlaceDbAdapter getOftenGoToPlaceDbAdapter() {
		if (null == oftenGoToPlaceDbAdapter) {
			oftenGoToPlaceDbAdapter = new OftenGoToPlaceDbAdapter(context.getContentResolver());
		}
		return oftenGoToPlaceDbAdapter;
	}
	
	public static IViewedShopDbAdapter getViewedShopDbAdapter() {
		if (null == viewedShopDbAdapter) {
		    viewedShopDbAdapter = new ViewedShopDbAdapter(context.getContentResolver());
		}
		return viewedShopDbAdapter;
	}
	
	public static IViewedCouponDbAdapter getViewedCouponDbAdapter() {
		if (null == viewedCouponDbAdapter) {
			viewedCouponDbAdapter = new ViewedCouponDbAdapter(context.getContentResolver());
		}
		return viewedCouponDbAdapter;
	}
	
	public static ISearchedInfoDbAdapter getSearchedInfoDbAdapter() {
		if (null == searchedInfoDbAdapter) {
			searchedInfoDbAdapter = new SearchedInfoDbAdapter(context.getContentResolver());
		}
		return searchedInfoDbAdapter;
	}
}
