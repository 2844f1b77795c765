/*
 * Keeps a list of recently viewed shops through a ContentResolver at
 * DataInfo.VIEWED_SHOP_CONTENT_URI. addShopInfo looks up the shopid, deletes any rows for it, then
 * inserts fresh values, so viewing a shop again replaces its row and gives it the new time.
 * findViewedShopInfo returns up to 50 rows that have a time, newest first. Cursor rows become
 * ListShopInfo objects through setShopInfoValue.
 */
package com.galdemex.service.adapter;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import com.galdemex.common.fusion.DataInfo;
import com.galdemex.logic.model.ListShopInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * 最近浏览商家（本地数据）
 */
public class ViewedShopDbAdapter implements IViewedShopDbAdapter {
	
	private ContentResolver contentResolver = null;
	
	public ViewedShopDbAdapter(ContentResolver contentResolver){
		this.contentResolver=contentResolver;
	}
	
	@Override
	public ListShopInfo addShopInfo(ListShopInfo shopInfo) {
		String shopid = shopInfo.getShopid();
		ListShopInfo savedListShopInfo = findShopByShopId(shopid);
		Uri saved;
		// Both branches insert. The existing-shop branch first removes all rows with this shopid,
		// so the shop ends up in one row with the new time instead of being duplicated.
		if(savedListShopInfo == null) {
			saved = saveShopInfo(shopInfo);
		} else {
			deleteShopInfoByShopId(shopid);
			saved = saveShopInfo(shopInfo);
		}
		// A null Uri from insert means no row was saved and is reported as null. Otherwise the
		// caller's own object is returned, without its _id being set.
		return saved == null ? null : shopInfo;
	}
	
	/**
	 * save商家
	 * @param shopInfo
	 * @return 插入的行的Uri，失败返回null
	 */
	private Uri saveShopInfo(ListShopInfo shopInfo) {
		ContentValues values = new ContentValues();  
		values.put("shopid", shopInfo.getShopid());
		values.put("name", shopInfo.getName());
		values.put("address", shopInfo.getAddress());
		values.put("photoPath", shopInfo.getPhotoPath());
		values.put("category", shopInfo.getCategory());
		values.put("distance", shopInfo.getDistance());
		values.put("cost", shopInfo.getCost());
		// A null time is stored as null, which keeps the row out of findViewedShopInfo.
		values.put("time", shopInfo.getTime() == null ? null : shopInfo.getTime().getTime());
		values.put("hasCoupon", shopInfo.getHasCoupon());
		values.put("level", shopInfo.getLevel());
		values.put("tags", shopInfo.getTags());
		return contentResolver.insert(DataInfo.VIEWED_SHOP_CONTENT_URI, values);
	}
	
	/**
	 * 按商家ID查询商家
	 * 
	 * @param shopid
	 * @return 商家，未找到返回null
	 */
	private ListShopInfo findShopByShopId(String shopid) {
		ListShopInfo listShopInfo = null;
		String where = "shopid = ? ";
		String[] selectionArgs = { shopid };
		Cursor cursor = contentResolver.query(DataInfo.VIEWED_SHOP_CONTENT_URI,	null, where, selectionArgs, null);
		// Only the first matching row is read; the cursor is closed whether or not a row was
		// found.
		if (cursor != null && cursor.moveToFirst()) {
			listShopInfo = setShopInfoValue(cursor);
			cursor.close();
		} else if (cursor != null) {
			cursor.close();
		}
		return listShopInfo;
	}

	private ListShopInfo setShopInfoValue(Cursor cursor) {
		// Columns are read by name from the full-row cursors both queries return. time is not read
		// back, so it is not set on the built object.
		int id = cursor.getInt(cursor.getColumnIndex("_id"));
		String name = cursor.getString(cursor
				.getColumnIndex("name"));
		String shopid = cursor.getString(cursor.getColumnIndex("shopid"));
		String address = cursor.getString(cursor.getColumnIndex("address"));
		String photoPath = cursor.getString(cursor.getColumnIndex("photoPath"));
		String category = cursor.getString(cursor.getColumnIndex("category"));
		String distance = cursor.getString(cursor.getColumnIndex("distance"));
		String cost = cursor.getString(cursor.getColumnIndex("cost"));
		String hasCoupon = cursor.getString(cursor.getColumnIndex("hasCoupon"));
		String level = cursor.getString(cursor.getColumnIndex("level"));
		String tags = cursor.getString(cursor.getColumnIndex("tags"));
		ListShopInfo shopinfo = new ListShopInfo();
		shopinfo.setId(id);
		shopinfo.setName(name);
		shopinfo.setAddress(address);
		shopinfo.setPhotoPath(photoPath);
		shopinfo.setCategory(category);
		shopinfo.setDistance(distance);
		shopinfo.setCost(cost);
		shopinfo.setHasCoupon(hasCoupon);
		shopinfo.setLevel(level);
		shopinfo.setShopid(shopid);
		shopinfo.setTags(tags);
		return shopinfo;
	}
	
	@Override
	public List<ListShopInfo> findViewedShopInfo() {
		List<ListShopInfo> shopInfoList = new ArrayList<ListShopInfo>();
		String whereString = "time is not null";
		// LIMIT 50 rides on the sort order, which caps the list at the 50 newest rows when the
		// provider puts the sort order at the end of its SQL as given.
		String sortOrder = "time DESC LIMIT 50";
		ListShopInfo shopinfo = null;
		
		Cursor searchCursorHistory = contentResolver.query(DataInfo.VIEWED_SHOP_CONTENT_URI, null, whereString, null, sortOrder);
		if (searchCursorHistory != null) {
			// The getCount guard keeps the do-while from reading a row that is not there; a null
			// or empty cursor yields an empty list.
			if (searchCursorHistory.getCount() > 0) {
				searchCursorHistory.moveToFirst();
				do {
					shopinfo = setShopInfoValue(searchCursorHistory);
					shopInfoList.add(shopinfo);
				} while (searchCursorHistory.moveToNext());
			}
			searchCursorHistory.close();
	    }
		return shopInfoList;
	}

	@Override
	public void deleteShopInfoByShopId(String shopid) {
		String where = "shopid = ?";
		String[] selectionArgs = {shopid};
		contentResolver.delete(DataInfo.VIEWED_SHOP_CONTENT_URI, where, selectionArgs);
	}

	@Override
	public void deleteShopAll() {
		// A null selection deletes every viewed-shop row.
		contentResolver.delete(DataInfo.VIEWED_SHOP_CONTENT_URI, null, null);
	}
}
