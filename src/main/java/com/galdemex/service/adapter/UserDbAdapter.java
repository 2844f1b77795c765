/*
 * Stores user accounts through a content provider and marks the current one with the is_default
 * column. Flags are written as the text "1" or "0" and decoded by setUserValue. setCurrentUser
 * clears every default and then flags the named rows, which getCurrentUser reads back.
 * registerUser re-reads its row by name to learn the id.
 */
package com.galdemex.service.adapter;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;

import com.galdemex.common.fusion.DataInfo;
import com.galdemex.common.fusion.Variable;
import com.galdemex.logic.model.User;

public class UserDbAdapter implements IUserDbAdapter {

	private ContentResolver contentResolver = null;

	public UserDbAdapter(ContentResolver contentResolver) {
		this.contentResolver = contentResolver;
	}

	@Override
	public User registerUser(User user) {
		ContentValues values = new ContentValues();
		values.put("name", user.getName());
		values.put("password", user.getPassword());
		values.put("is_default", user.getIsDefault() ? "1" : "0");
		values.put("has_logined", user.isHasLogined() ? "1" : "0");

		// 注册
		contentResolver.insert(DataInfo.USER_CONTENT_URI, values);

		// 新注册完毕，读出数据库中id插入到user对象中
		User u = findUserByName(user.getName());
		// The id read back is copied into the caller's object as well; with duplicate names the
		// cursor's first row supplies it.
		user.setId(u.getId());
		return u;
	}
	
	@Override
	public User getCurrentUser() {
		User user = null;
		
		String selection = "is_default = ? ";
		String[] selectionArgs = {"1"};
		
		Cursor cursor = contentResolver.query(DataInfo.USER_CONTENT_URI,
				null, selection, selectionArgs, null);
		if (null != cursor) {
			// Only the first flagged row is used if several are default; with none, null is
			// returned.
			cursor.moveToFirst();
			if (cursor.getCount() == 0) {
				cursor.close();
			} else {
				user = setUserValue(cursor);
				cursor.close();
			}
		}
		return user;
	}

	@Override
	public void updateModify(String newPassword) {
		// Targets the row of the globally held Variable.user; when it is null nothing is written.
		if(null != Variable.user){
		 ContentValues values = new ContentValues();
		 values.put("password", newPassword);
		 String where = "_id = ?";
		 String[] selectionArgs = {String.valueOf(Variable.user.getId())};
		 contentResolver.update(DataInfo.USER_CONTENT_URI, values,
				where, selectionArgs);
		}
	}
	
	@Override
	public void updateUser(User user) {
		if (null != user) {
			
			// All five columns, _id included, are rewritten on the row whose _id equals the user's
			// id.
			ContentValues values = getUserValuse(user);
			String where = "_id = ?";
			String[] selectionArgs = {String.valueOf(user.getId())};
			contentResolver.update(DataInfo.USER_CONTENT_URI, values, where, selectionArgs);
		}
	}
	
	private ContentValues getUserValuse(User user) {
		ContentValues values = new ContentValues();
		values.put("_id", user.getId());
		values.put("is_default", user.getIsDefault() ? "1" : "0");
		values.put("password", user.getPassword());
		values.put("name", user.getName());
		values.put("has_logined", user.isHasLogined());
		return values;
	}

	private User setUserValue(Cursor cursor) {
		int id = cursor.getInt(cursor.getColumnIndex("_id"));
		String name = cursor.getString(cursor.getColumnIndex("name"));
		String password = cursor.getString(cursor
				.getColumnIndex("password"));
		String value = cursor.getString(cursor
				.getColumnIndex("is_default"));
		String value_login = cursor.getString(cursor.getColumnIndex("has_logined"));
		// Only the exact text "1" is true; null, "0" or any other text is false.
		boolean isDefault = value != null && value.equals("1") ? true : false;
		boolean hasLogined = value_login != null && value_login.equals("1") ? true : false;

		User user = new User();
		user.setId(id);
		user.setName(name);
		user.setPassword(password);
		user.setIsDefault(isDefault);
		user.setHasLogined(hasLogined);

		return user;
	}

	@Override
	public User findUserByName(String name) {
		String selection = "name = ? ";
		String[] selectionArgs = { name };

		Cursor cursor = contentResolver.query(DataInfo.USER_CONTENT_URI, null,
				selection, selectionArgs, null);
		User user;
		// No matching row or a null cursor returns null; the cursor is closed either way.
		if (null != cursor && cursor.moveToFirst()) {
			user = setUserValue(cursor);
			cursor.close();
		} else {
			if (null != cursor) {
				cursor.close();
			}
			user = null;
		}
		return user;
	}
	
	@Override
	public void setCurrentUser(String name) {
		ContentValues values = new ContentValues();
		values.put("is_default", "0");
		// "1 = 1" matches every row, so all defaults are cleared before the named user is marked;
		// in the reverse order the new default would be cleared too.
		String where = "1 = 1";
		contentResolver.update(DataInfo.USER_CONTENT_URI, values, where, null);
		
		ContentValues defaultValues = new ContentValues();
		defaultValues.put("is_default", "1");
		where = "name = ?";
		// String.valueOf turns a null name into the text "null"; if no row has the name, no user
		// stays default and getCurrentUser returns null.
		String[] selectionArgs = {String.valueOf(name)};
		contentResolver.update(DataInfo.USER_CONTENT_URI, defaultValues, where, selectionArgs);
	}
}
