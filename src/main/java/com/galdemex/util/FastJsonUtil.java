package com.galdemex.util;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;

import java.util.List;

/**
 * fastjson in one place. Malformed text throws com.alibaba.fastjson.JSONException; "" gives null.
 */
public class FastJsonUtil {

	/**
	 * Throws JSONException on malformed text and returns null for "".
	 */
	public static <T> T fromJson(String json, Class<T> clazz) {
		return JSON.parseObject(json, clazz);
	}

	/**
	 * For generic types, e.g. new TypeReference&lt;TaskList&lt;Circle&gt;&gt;() {}.
	 */
	public static <T> T fromJson(String json, TypeReference<T> type) {
		// The anonymous TypeReference subclass keeps the generic argument, which a Class object
		// cannot.
		return JSON.parseObject(json, type);
	}

	/**
	 * Expects a JSON array at the top level.
	 */
	public static <T> List<T> parseArray(String json, Class<T> clazz) {
		return JSON.parseArray(json, clazz);
	}

	public static String toJson(Object object) {
		return JSON.toJSONString(object);
	}
}
