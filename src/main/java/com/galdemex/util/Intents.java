/*
 * Builds Intents for picking a contact's phone item, dialling and browsing, and reads the picked
 * phone number back from the contacts provider through QApplication's context.
 */
package com.galdemex.util;

import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;

import com.galdemex.QApplication;
import com.galdemex.R;
import com.galdemex.util.log.ELog;

public final class Intents {

	public static final int CONTACTS_REQUEST_CODE = 1;

	/**
	 * The result Intent from this picker is what getPhoneNumber expects as its argument.
	 */
	public static Intent getContactsIntent() {
		Intent intent = new Intent();
		intent.setAction(Intent.ACTION_GET_CONTENT);
		intent.setData(ContactsContract.Contacts.CONTENT_URI);
		intent.setType("vnd.android.cursor.item/phone");
		return intent;
	}
	
	/**
	 * Reads the number from the Intent returned by the picker; "" when the query yields no row.
	 */
	public static String getPhoneNumber(Intent data) {
		Uri uri = data.getData();
		ContentResolver cr = QApplication.mContext.getContentResolver();
		// The returned content URI is queried with no projection, so all columns come back; a row
		// without a number column makes getColumnIndexOrThrow throw.
		Cursor cursor = cr.query(uri, null, null, null, null);

		String phoneNumber = "";
		// 指向第一条记录
		if (cursor.moveToFirst()) {
			// 电话号码数据放在"number"列
			phoneNumber = cursor.getString(cursor
					.getColumnIndexOrThrow("number"));
		}
		cursor.close();
		ELog.d("从通讯录选取的号码是:"+phoneNumber);
		return phoneNumber;
	}
	
	public static Intent getCallPhoneIntent(String tel) {
		Uri uri = Uri.parse("tel:"+tel);
		// ACTION_DIAL opens the dialler with the number filled in but does not place the call; for
		// example "123" becomes tel:123.
		Intent intent = new Intent(Intent.ACTION_DIAL, uri);
		return intent;
	}
	
	public static Intent getBrowserIntent(String url) {
		Uri uri = Uri.parse(url);
		Intent intent = new Intent(Intent.ACTION_VIEW, uri);
		return intent;
	}
	
	public static Intent getCallCustomPhoneIntent(){
		// The number comes from the CHECK_ERROR_TEL_NUMBER string resource, so changing it needs
		// no code change.
		String tel = QApplication.mContext.getResources().getString(R.string.CHECK_ERROR_TEL_NUMBER);
		return getCallPhoneIntent(tel);
	}
	
}
