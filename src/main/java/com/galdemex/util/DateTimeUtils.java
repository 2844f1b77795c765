package com.galdemex.util;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * The API sends times as Unix seconds in a String (as PeripheryCouponAdapter reads "period").
 * A new SimpleDateFormat per call, since the log calls come from any thread.
 */
public class DateTimeUtils {

	/**
	 * A log time stamp, "yyyy-MM-dd HH:mm:ss".
	 */
	public static String getDateTime(long timeInMillis) {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(timeInMillis));
	}

	/**
	 * A coupon's period (Unix seconds) as its day, "yyyy-MM-dd".
	 */
	public static String parseApiDay(String period) {
		// Seconds are multiplied by 1000 because Date takes milliseconds. A null or non-numeric
		// period throws NumberFormatException, and the day is computed in the device's default
		// time zone.
		return new SimpleDateFormat("yyyy-MM-dd").format(new Date(Long.valueOf(period) * 1000));
	}

	/**
	 * A comment's or feed's time (Unix seconds) as "yyyy-MM-dd HH:mm".
	 */
	public static String parseApiTime(String time) {
		// Same conversion as parseApiDay: seconds times 1000, shown in the default time zone.
		return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(Long.valueOf(time) * 1000));
	}
}
