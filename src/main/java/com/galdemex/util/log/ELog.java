/*
 * Wraps android.util.Log under one shared, changeable tag. i, v and e always log; d and
 * countExecuteTime log only when the flag read from ManifestUtil at class load is true. d and e
 * prefix each message with the thread name, the thread id, and a caller class and method taken
 * from a fixed stack depth.
 */
package com.galdemex.util.log;

import android.util.Log;

import com.galdemex.util.DateTimeUtils;
import com.galdemex.util.ManifestUtil;

public class ELog {

	private static String LOG_TAG = "galdemex";
	private static final boolean LOG_FLAG = ManifestUtil.getLogFlag();
	
	/**
	 * 设置LOG_TAG
	 * @param TAG
	 */
	public static void setTag(String TAG){
		// Changes the tag for every later call from any class.
		LOG_TAG = TAG;
	}
	
	public static void i(String sMsg) {
		Log.i(LOG_TAG, sMsg);
	}
	
	public static void v(String sMsg) {
		Log.v(LOG_TAG, sMsg);
	}

	public static void d(String sMsg) {
		if (LOG_FLAG) {
			Thread thread = Thread.currentThread();
			// The fixed index 3 is taken as the caller, so putting another wrapper between a
			// caller and this method shifts which frame gets named.
			StackTraceElement ste = thread.getStackTrace()[3];
			String className = ste.getClassName();
			String methodName = ste.getMethodName();
			String date = DateTimeUtils.getDateTime(System.currentTimeMillis());
			Log.d(LOG_TAG, date + " " + thread.getName() + "(" + thread.getId() + ")--" + className + "::" + methodName
					+ " - " + sMsg);
		}
	}

	public static void e(String sMsg) {
		Thread thread = Thread.currentThread();
		StackTraceElement ste = thread.getStackTrace()[3];
		String className = ste.getClassName();
		String methodName = ste.getMethodName();
		Log.e(LOG_TAG, thread.getName() + "(" + thread.getId() + ")--" + className + "::"
				+ methodName + " - " + sMsg);
	}

	/**
	 * 打印http请求所用时间
	 * 
	 * @param startTime
	 */
	public static final void countExecuteTime(long startTime) {
		long endTime = System.currentTimeMillis();
		// Example: a startTime of 1000 with the clock at 1250 logs 250ms.
		d("这次http请求消时:" + (endTime - startTime) + "ms");
	}
}
