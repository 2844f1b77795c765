/*
 * Stores frequently visited places through a content provider in name, content, latitude and
 * longitude columns, plus _id. Every read goes through setPlacesValue. addPlaces uses
 * findPlacesByName to learn the id of the row it just inserted.
 */
package com.galdemex.service.adapter;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;

import com.galdemex.common.fusion.DataInfo;
import com.galdemex.logic.model.OftenGoToPlaces;

import java.util.ArrayList;
import java.util.List;

public class OftenGoToPlaceDbAdapter implements IOftenGoToPlaceDbAdapter {

	private ContentResolver contentResolver = null;
	
	public OftenGoToPlaceDbAdapter(ContentResolver contentResolver) {
		this.contentResolver = contentResolver;
	}
	
	@Override
	public void updatePlaces(OftenGoToPlaces places) {
		ContentValues values = new ContentValues();
	}
	
	@Override
	public OftenGoToPlaces addPlaces(OftenGoToPlaces places) {
		// No _id is put; the row's id is learned by reading it back by name below.
		ContentValues values = new ContentValues();
		values.put("name", places.getName());
		values.put("content", places.getContent());
		values.put("latitude", places.getLatitude());
		values.put("longitude", places.getLongitude());
		
		contentResolver.insert(DataInfo.OFTEN_GO_TO_PLACE_CONTENT_URI, values);
		
		// Copies the looked-up id into the caller's object and returns the re-read copy; with
		// several rows of one name, the cursor's first row is used.
		OftenGoToPlaces u = findPlacesByName(places.getName());
		places.setId(u.getId());
		return u;
	}
	
	@Override
	public void deletePlaces(int id) {
		String[] selectionArgs = {String.valueOf(id)};
		String where = "_id = ? ";
		contentResolver.delete(DataInfo.OFTEN_GO_TO_PLACE_CONTENT_URI, where, selectionArgs);
	}

	@Override
	public OftenGoToPlaces findPlacesByName(String name) {
		String selection = "name = ? ";
		String[] selectionArgs = {name};
		Cursor cursor = contentResolver.query(DataInfo.OFTEN_GO_TO_PLACE_CONTENT_URI,
				null, selection, selectionArgs, null);
		OftenGoToPlaces places;
		// moveToFirst is false on an empty cursor, so no match and a null cursor both return null;
		// the cursor is closed on both paths.
		if (null != cursor && cursor.moveToFirst()) {
			  places = setPlacesValue(cursor);
			  cursor.close();
		}else{
			 if (null != cursor) {
				 cursor.close();
			 }
			 places = null;
		}
		return places;
	}
	
	private OftenGoToPlaces setPlacesValue(Cursor cursor){
		// Columns are looked up by name; latitude and longitude come back as text.
		int id = cursor.getInt(cursor.getColumnIndex("_id"));
		String name = cursor.getString(cursor.getColumnIndex("name"));
		String content = cursor.getString(cursor.getColumnIndex("content"));
		String lat = cursor.getString(cursor.getColumnIndex("latitude"));
		String lng = cursor.getString(cursor.getColumnIndex("longitude"));
		
		OftenGoToPlaces place = new OftenGoToPlaces();
		place.setId(id);
		place.setName(name);
		place.setContent(content);
		place.setLatitude(lat);
		place.setLongitude(lng);
		return place;
	}

	@Override
	public List<OftenGoToPlaces> getAllPlaces() {
		List<OftenGoToPlaces> placesList = new ArrayList<OftenGoToPlaces>();
		Cursor cursor = contentResolver.query(DataInfo.OFTEN_GO_TO_PLACE_CONTENT_URI,
				null, null, null, null);
		if (null != cursor) {
			// The count check keeps the do-while from reading an empty cursor; no rows or a null
			// cursor give an empty list, never null.
			if (cursor.getCount() > 0) {
				cursor.moveToFirst();
				do {
					OftenGoToPlaces placesItem = setPlacesValue(cursor);
					placesList.add(placesItem);
				} while (cursor.moveToNext());
			}
			cursor.close();
		}
		return placesList;
	}

}
