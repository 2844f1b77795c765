/*
 * Sorts the running app's version name against a minimum and a maximum into unsupported, needing
 * an update, or not handled. Versions are dot-separated integers compared part by part. Both
 * equals and compare throw IllegalStateException when the part counts differ, and a non-numeric
 * part throws NumberFormatException.
 */
package com.galdemex.logic.model;

import com.galdemex.common.fusion.Variable;
import com.galdemex.util.log.ELog;

public final class CompareVersion {

	public enum VERSION_COMPARE {
		NOT_SUPPORT, NEED_UPDATE, NOT_HANDLE;
	};

	/**
	 * 比较本地版本和服务器配置文件的版本大小
	 * 
	 * @param minVer
	 *            更新最小版本
	 * @param maxVer
	 *            更新最大版本
	 * @return 比较结果
	 */
	public static VERSION_COMPARE compareVersion(String minVer,
			String maxVer) {
		
		String localVer = Variable.VERSION_NAME;
		// The checks run in order, and a later match overwrites an earlier one. With min 1.2.0 and
		// max 1.5.0, local 1.1.0 gives NOT_SUPPORT, 1.2.0 and 1.3.0 give NEED_UPDATE, and 1.5.0 or
		// higher stays NOT_HANDLE.
		VERSION_COMPARE compareResult = VERSION_COMPARE.NOT_HANDLE;
		// 低于最小版本号不能支持操作
		if (underVersion(localVer, minVer)) {
			ELog.d("本地版本小于最小版本号");
			compareResult = VERSION_COMPARE.NOT_SUPPORT;
		}
		//1.大于最小版本号小于最大版本号 表明需要更新
		if (uponVersion(localVer, minVer)
				&& underVersion(localVer, maxVer)) {
			ELog.d("本地版本大于最小版本 小于最大版本");
			compareResult = VERSION_COMPARE.NEED_UPDATE;
		}
		//2.等于最小版本号小于最大版本号 表明需要更新
		if (localVer.equals(minVer) && underVersion(localVer, maxVer)) {
			ELog.d("本地版本等于最小版本 小于最大版本");
			compareResult = VERSION_COMPARE.NEED_UPDATE;
		}
		return compareResult;
	}

	/**
	 * 
	 * @param localVer
	 *            低版本
	 * @param versoin
	 *            高版本
	 */
	private static boolean underVersion(String localVer, String versoin) {
		// True only when localVer is strictly lower. Equal versions are ruled out first, because
		// compare returns false both for lower and for equal.
		boolean b = false;
		if (!equals(localVer, versoin)) {
			b = compare(localVer, versoin);
			b = !b;
		}

		return b;
	}

	/**
	 * 
	 * @param localVer
	 *            高版本
	 * @param version
	 *            低版本
	 */
	private static boolean uponVersion(String localVer, String version) {
		// True only when localVer is strictly higher, because compare returns true only for a
		// bigger first differing part.
		boolean b = false;
		if (!equals(localVer, version)) {
			b = compare(localVer, version);
		}

		return b;
	}

	/**
	 * 比较两个版本是否相等
	 * 
	 * @param version1
	 *            表示需要比较的版本
	 * @param version2
	 *            表示与之比较是否相等的版本
	 * @return 版本1是否相等，相等返回true
	 */
	private static boolean equals(String version1, String version2) {
		boolean equal = true;
		// 版本的数字序号数组
		String[] versions1 = version1.split("\\.");
		String[] versions2 = version2.split("\\.");
		// 版本的级别数
		int index1 = versions1.length;
		int index2 = versions2.length;
		// 数组长度不同即版本等级不同
		if (index1 != index2) {
			throw new IllegalStateException("版本不一致");
		} else {
			for (int i = 0; i < index2; i++) {
				// 把字声版本转换整型
				int current1 = Integer.valueOf(versions1[i]);
				int current2 = Integer.valueOf(versions2[i]);
				if (current1 != current2) {
					equal = false;
					break;
				}
			}
		}

		return equal;
	}

	private static boolean compare(String version1, String version2) {
		// version1表示需要比较的版本
		// version2表示与之比较是否相等的版本
		boolean bigger = false;
		// 版本的数字序号数组
		String[] versions1 = version1.split("\\.");
		String[] versions2 = version2.split("\\.");
		// 版本的级别数
		int index1 = versions1.length;
		int index2 = versions2.length;
		// 数组长度不同即版本等级不同
		if (index1 != index2) {
			throw new IllegalStateException("版本不一致");
		} else {
			// 把字声版本转换整型
			for (int i = 0; i < index2; i++) {
				int current1 = Integer.valueOf(versions1[i]);
				int current2 = Integer.valueOf(versions2[i]);
				// The first differing part decides the result. For example, 1.10.0 beats 1.9.9
				// because the second parts compare as 10 > 9.
				if (current1 == current2) {

					continue;
				} else if (current1 > current2) {
					bigger = true;
					break;
				} else {
					break;
				}
			}
		}
		
		// 输出结果 bigger反回true表示version1大于version2否则小于 等于返回false
		return bigger;
	}

}
