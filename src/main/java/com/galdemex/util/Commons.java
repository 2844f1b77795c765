package com.galdemex.util;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.webkit.URLUtil;
import android.widget.TextView;

import com.galdemex.QApplication;
import com.galdemex.R;
import com.galdemex.util.locate.BaiduLocation;

/**
 * Small helpers shared by the screens. Manifest values are in {@link ManifestUtil}.
 */
public class Commons {

	/**
	 * Beyond this distance no distance is shown (as in PeripheryShopAdapter).
	 */
	private static final int MAX_DISPLAY_DISTANCE = 50 * 1000;

	/**
	 * A progress dialog with the message strRes and no title; not shown yet.
	 */
	public static ProgressDialog getNoTitleProgressDialog(Context context, int strRes) {
		// The dialog is not shown here; the caller calls show() when it needs it.
		ProgressDialog dialog = new ProgressDialog(context);
		dialog.setMessage(context.getString(strRes));
		return dialog;
	}

	/**
	 * Like getNoTitleProgressDialog, but back cannot close it.
	 */
	public static ProgressDialog getUnCancelableProgressDialog(Context context, int strRes) {
		ProgressDialog dialog = getNoTitleProgressDialog(context, strRes);
		dialog.setCancelable(false);
		return dialog;
	}

	/**
	 * True for an http or https URL.
	 */
	public static boolean checkedUrl(String url) {
		return URLUtil.isHttpUrl(url) || URLUtil.isHttpsUrl(url);
	}

	/**
	 * Tags come comma separated ("," or "，"); the commas become spaces. Null stays null.
	 */
	public static String dotToBlank(String str) {
		if (str == null) {
			return null;
		}
		// Both the ASCII comma and the full-width comma are replaced, so "川菜，火锅" and "川菜,火锅" give
		// the same text.
		return str.replace(',', ' ').replace('，', ' ');
	}

	/**
	 * The first character.
	 */
	public static String getFirstWord(String str) {
		// str must hold at least one character; "" throws StringIndexOutOfBoundsException.
		return str.substring(0, 1);
	}

	/**
	 * The text without surrounding white space, to compare a one-word text such as "无".
	 */
	public static String theOnlyWord(String str) {
		return str.trim();
	}

	/**
	 * Windows line ends become Linux ones.
	 */
	public static String suitToLinuxStr(String str) {
		return str.replace("\r\n", "\n");
	}

	/**
	 * "850m", "1.5km"; "" beyond 50 km.
	 */
	public static String getDistanceDisplay(int meters) {
		// The test is strict: 50000 still shows "50.0km", while 50001 gives "".
		if (meters > MAX_DISPLAY_DISTANCE) {
			return "";
		}
		// Exactly 1000 is not above the threshold, so it shows "1000m".
		if (meters > 1000) {
			// Rounds to one decimal. For example, 1549 m gives round(15.49) = 15, then 15 / 10f =
			// 1.5, so the result is "1.5km".
			return Math.round(meters / 100f) / 10f + "km";
		}
		return meters + "m";
	}

	/**
	 * The distance from the current location to lat/lng, as getDistanceDisplay(int) shows it;
	 * "" without a location fix or without coordinates.
	 */
	public static String getDistanceDisplay(String lat, String lng) {
		BaiduLocation location = QApplication.getBaiduLocation();
		if (!location.hasLocation() || StringUtils.isEmpty(lat) || StringUtils.isEmpty(lng)) {
			return "";
		}
		float[] results = new float[1];
		// Non-numeric coordinates throw NumberFormatException. The distance in metres lands in
		// results[0], and the int cast drops its fraction.
		Location.distanceBetween(Double.parseDouble(location.getLat()),
				Double.parseDouble(location.getLng()), Double.parseDouble(lat),
				Double.parseDouble(lng), results);
		return getDistanceDisplay((int) results[0]);
	}

	public static Drawable getDefaultListPhoto() {
		// Read through the application context, so no activity is needed.
		return QApplication.mContext.getResources().getDrawable(R.drawable.default_list_pic);
	}

	public static Drawable getDefaultHotMenuPhoto() {
		return QApplication.mContext.getResources().getDrawable(R.drawable.default_hot_menu_pic);
	}

	public static Drawable getDefaultUserPhoto() {
		return QApplication.mContext.getResources().getDrawable(R.drawable.default_user_pic);
	}

	public static void makeTextBold(TextView textView) {
		// The flag is set on the view's own paint, so it applies to any text set on the view
		// later.
		textView.getPaint().setFakeBoldText(true);
	}

	public static void makeUnderLine(TextView textView) {
		textView.getPaint().setUnderlineText(true);
	}
}
