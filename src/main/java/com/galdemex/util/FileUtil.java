package com.galdemex.util;

import java.io.File;

public class FileUtil {

	/**
	 * The type for an install intent: an .apk is an Android package; any other file is "*&#47;*".
	 */
	public static String getMIMEType(File file) {
		String name = file.getName();
		// A name without a dot gives lastIndexOf -1, so the whole name is compared. The
		// lower-casing makes "APP.APK" match too.
		String end = name.substring(name.lastIndexOf(".") + 1).toLowerCase();
		if ("apk".equals(end)) {
			return "application/vnd.android.package-archive";
		}
		return "*/*";
	}
}
