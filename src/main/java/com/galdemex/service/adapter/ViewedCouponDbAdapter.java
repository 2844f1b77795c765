/*
 * Stores and reads a list of recently viewed coupons through a ContentResolver at
 * DataInfo.VIEWED_COUPON_CONTENT_URI. addCouponInfo inserts a row, then queries it back by
 * couponid to copy the generated _id onto the caller's object. findViewedCouponInfo lists the rows
 * that have a time, newest first. Both read paths turn a cursor row into a ListCouponInfo through
 * setCouponInfoValue, and every method uses the resolver passed to the constructor.
 */
package com.galdemex.service.adapter;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;

import com.galdemex.common.fusion.DataInfo;
import com.galdemex.logic.model.ListCouponInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * 最近浏览优惠券（本地数据）
 */
public class ViewedCouponDbAdapter implements IViewedCouponDbAdapter {

	private ContentResolver contentResolver = null;
	
	public ViewedCouponDbAdapter(ContentResolver contentResolver){
		this.contentResolver=contentResolver;
	}
	
	@Override
	public ListCouponInfo addCouponInfo(ListCouponInfo couponInfo) {
		ContentValues values = new ContentValues();  
		values.put("couponid", couponInfo.getCouponid());
		values.put("name", couponInfo.getName());
		values.put("couponresume", couponInfo.getCouponresume());
		values.put("distance", couponInfo.getDistance());
		values.put("downloadnum", couponInfo.getDownloadnum());
		values.put("hot", couponInfo.getHot());
		values.put("period", couponInfo.getPeriod());
		values.put("photoPath", couponInfo.getPhotoPath());
		// time is stored as the long from getTime().getTime(), or as null when no time is set;
		// rows with a null time are skipped by the where clause in findViewedCouponInfo.
		values.put("time", couponInfo.getTime() == null ? null : couponInfo.getTime().getTime());
		values.put("shopaddress", couponInfo.getShopaddress());
		values.put("shopname", couponInfo.getShopname());
		contentResolver.insert(DataInfo.VIEWED_COUPON_CONTENT_URI, values);
		  
		// The insert result is not used; the row is found again by couponid to learn its _id. If
		// several rows share the couponid, the first row the provider returns is taken, and if
		// none is found the id on couponInfo stays unchanged.
		ListCouponInfo savedCouponInfo = findCouponByCouponId(couponInfo.getCouponid());
		if(savedCouponInfo != null) {
			couponInfo.setId(savedCouponInfo.getId());
		}
		return couponInfo;
	}
	
	/**
	 * 按优惠券ID查询优惠券
	 * 
	 * @param couponid
	 * @return 优惠券，未找到返回null
	 */
	private ListCouponInfo findCouponByCouponId(String couponid) {
		ListCouponInfo couponinfo = null;
		String where = "couponid = ? ";
		String[] selectionArgs = { couponid };
		Cursor cursor = contentResolver.query(DataInfo.VIEWED_COUPON_CONTENT_URI, null, where, selectionArgs, null);
		// moveToFirst returns false on an empty result, so at most the first matching row is read;
		// the cursor is closed on both branches.
		if (cursor != null && cursor.moveToFirst()) {
			couponinfo = setCouponInfoValue(cursor);
			cursor.close();
		} else if (cursor != null) {
			cursor.close();
		}
		return couponinfo;
	}
	
	/**
	 * 设置返回值属性
	 * @param cursor
	 * @return
	 */
	private ListCouponInfo setCouponInfoValue(Cursor cursor) {
		// Columns are looked up by name, so the cursor must contain each of them, which the null
		// projection used by both queries gives. time is not read back, so it is not copied onto
		// the object built here.
		int id = cursor.getInt(cursor.getColumnIndex("_id"));
		String couponid = cursor.getString(cursor
				.getColumnIndex("couponid"));
		String name = cursor.getString(cursor
				.getColumnIndex("name"));
		String couponresume = cursor.getString(cursor
				.getColumnIndex("couponresume"));
		String distance = cursor.getString(cursor
				.getColumnIndex("distance"));
		String downloadnum = cursor.getString(cursor
				.getColumnIndex("downloadnum"));
		String hot = cursor.getString(cursor
				.getColumnIndex("hot"));
		String period = cursor.getString(cursor
				.getColumnIndex("period"));
		String photopath = cursor.getString(cursor
				.getColumnIndex("photoPath"));
		String shopaddress = cursor.getString(cursor
				.getColumnIndex("shopaddress"));
		String shopname = cursor.getString(cursor
				.getColumnIndex("shopname"));
		ListCouponInfo couponinfo = new ListCouponInfo();
		couponinfo.setId(id);
		couponinfo.setCouponid(couponid);
		couponinfo.setName(name);
		couponinfo.setCouponresume(couponresume);
		couponinfo.setDistance(distance);
		couponinfo.setDownloadnum(downloadnum);
		couponinfo.setHot(hot);
		couponinfo.setPeriod(period);
		couponinfo.setPhotoPath(photopath);
		couponinfo.setShopaddress(shopaddress);
		couponinfo.setShopname(shopname);
		return couponinfo;
	}
	
	@Override
	public List<ListCouponInfo> findViewedCouponInfo() {
		List<ListCouponInfo> couponInfoList = new ArrayList<ListCouponInfo>();
		// Rows without a time are left out, and the rest come newest first by the stored long.
		String whereString = "time is not null";
		String sortOrder = "time desc";
		ListCouponInfo couponinfo = null;
			
		Cursor searchCursorHistory = contentResolver.query(DataInfo.VIEWED_COUPON_CONTENT_URI, null, whereString, null, sortOrder);
		if (searchCursorHistory != null) {
			// getCount is checked before the do-while because the loop body reads the current row
			// before moveToNext is tried. An empty result or a null cursor both give an empty
			// list, never null.
			if (searchCursorHistory.getCount() > 0) {
				searchCursorHistory.moveToFirst();
				do {
					couponinfo = setCouponInfoValue(searchCursorHistory);
					couponInfoList.add(couponinfo);
				} while (searchCursorHistory.moveToNext());
			}
			searchCursorHistory.close();
	    }
		return couponInfoList;
	}

	@Override
	public void deleteCouponInfoByCouponId(String couponid) {
		// Removes every row with this couponid, whether there are none, one or several.
		String where = "couponid = ?";
		String[] selectionArgs = {couponid};
		contentResolver.delete(DataInfo.VIEWED_COUPON_CONTENT_URI, where, selectionArgs);
	}

}
