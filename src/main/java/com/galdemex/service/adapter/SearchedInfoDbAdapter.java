/*
 * Keeps search history rows through a content provider; each row holds only content text and the
 * provider's _id.
 */
package com.galdemex.service.adapter;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;

import com.galdemex.common.fusion.DataInfo;
import com.galdemex.logic.model.SearchedInfo;

import java.util.ArrayList;
import java.util.List;

public class SearchedInfoDbAdapter implements ISearchedInfoDbAdapter{

	private ContentResolver contentResolver = null;
	
	public SearchedInfoDbAdapter(ContentResolver contentResolver) {
		this.contentResolver = contentResolver;
	}
	
	@Override
	public void addSearchedInfo(SearchedInfo searchedInfo) {
		ContentValues values = new ContentValues();
		// Only content is written; the id on the returned records comes from the _id column when
		// findAllInfo reads them.
		values.put("content", searchedInfo.getContent());
		contentResolver.insert(DataInfo.SEARCHED_INFO_CONTENT_URI, values);
	}

	@Override
	public void deleteAllInfo() {
		// A null selection with no arguments passes no filter to the provider, so every history
		// row is targeted.
		contentResolver.delete(DataInfo.SEARCHED_INFO_CONTENT_URI, null, null);
	}

	@Override
	public List<SearchedInfo> findAllInfo() {
		List<SearchedInfo> searchedInfoList = new ArrayList<SearchedInfo>();
		Cursor cursor = contentResolver.query(DataInfo.SEARCHED_INFO_CONTENT_URI, null, null, null, null);
		if (null != cursor) {
			// Skipping the do-while on zero rows avoids reading an empty cursor; no rows or a null
			// cursor give an empty list.
			if (cursor.getCount() > 0) {
				cursor.moveToFirst();
				do{
					SearchedInfo info = setInfoValue(cursor);
					searchedInfoList.add(info);
				} while (cursor.moveToNext());
			}
			cursor.close();
		}
		return searchedInfoList;
	}
	
	private SearchedInfo setInfoValue(Cursor cursor) {
		int id = cursor.getInt(cursor.getColumnIndex("_id"));
		String content = cursor.getString(cursor.getColumnIndex("content"));
		SearchedInfo info = new SearchedInfo();
		info.setId(id);
		info.setContent(content);
		return info;
	}

}
