/*
 * Reads JSON replies that carry a string state field plus a data payload, a total or an error
 * text, and copies chosen fields into maps for the caller. Each public method returns -2 when
 * state is missing and -1 when state is anything but "true". On -1 it also writes the reply's
 * error text to the shared static Variable.errorInfo. On success the result is the list size, 1 or
 * the total. outString and inputString are parallel arrays: inputString[j] names the JSON field
 * and outString[j] the map key its value goes under.
 */
package com.galdemex.service.json;

import com.galdemex.common.fusion.Variable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * JSON解析
 */
public class DevilJson {
	private static DevilJson instance = null;

	/**
	 * Synchronized, so two threads asking first at the same moment get the same instance.
	 */
	public synchronized static DevilJson getInstance() {
		if (instance == null) {
			instance = new DevilJson();
		}
		return instance;
	}
	
    /**
     * JSON解析
     * @param jsonResult
     * @param tag
     * @param listMap
     * @param outString
     * @param inputString
     * @return listMap的大小，失败返回-1，无状态返回-2
     * @throws JSONException
     */
	public int setListResult(JSONObject jsonResult, String tag,
			ArrayList<Map<String, Object>> listMap, String[] outString, 
			String[] inputString) throws JSONException {
		int listSize = -2;

		if (jsonResult.has("state")) {
			String state = jsonResult.getString("state");
			if ("true".equals(state)) {
				JSONArray jsonObjList = jsonResult
						.getJSONArray("data");
				// 解析返回JSON数据添加到listMap中
				for (int i = 0; i < jsonObjList.length(); i++) {
					Map<String, Object> listItemMap = new HashMap<String, Object>();
					JSONObject jsonObjOne = jsonObjList.getJSONObject(i);
					// inputString must be at least as long as outString, or indexing it throws
					// ArrayIndexOutOfBoundsException.
					for (int j = 0; j < outString.length; j++) {
						String value = "";
						// 含":"的键：依次拼接各字段的值
						if (inputString[j].indexOf(":") != -1) {
							// For example "first:last" with first "Ab" and last "Cd" gives "AbCd".
							// No separator is inserted, and getString throws JSONException if any
							// part is absent.
							String[] input = inputString[j].split(":");
							for (int k = 0; k < input.length; k++) {
								value = value
										+ jsonObjOne.getString(input[k]);
							}
						} else {
							value = jsonObjOne.getString(inputString[j]);
						}
						listItemMap.put(outString[j], value);
					}
					listMap.add(listItemMap);
				}
				// listMap is appended to, not cleared, so this size also counts entries the caller
				// had put in before.
				listSize = listMap.size();
			} else {
				listSize = -1;
				Variable.errorInfo = getErrorInfo(jsonResult);//放错误信息给Variable.errorInfo
			}
		} else {
			listSize = -2;
		}

		return listSize;
	}

	/**
	 * JSON解析
	 */
	public int setOneResult(JSONObject jsonResult, String tag,
			ArrayList<Map<String, Object>> listMap, String[] outString,
			String[] inputString) throws JSONException {
		int listSize = -2;

		if (jsonResult.has("state")) {
			String state = jsonResult.getString("state");
			if ("true".equals(state)) {
				Object json = jsonResult.get("data");
				if (json instanceof JSONObject) {
					JSONObject dataObject = (JSONObject) json;
					// 解析返回JSON数据添加到listMap中
					Map<String, Object> listItemMap = new HashMap<String, Object>();
					for (int i = 0; i < outString.length; i++) {
						// A key written "field:a-b" names the field before the colon; an array there
						// is parsed into a map of its entries' a and b values.
						Object value = dataObject.get(inputString[i].split(":")[0]);
						if (value instanceof JSONArray) {
							JSONArray valueArray = (JSONArray) value;
							// Example: outString "spec:k-v", inputString "items:name-price" and
							// items [{name:"a",price:"1"},{name:"b",price:"2"}]. The puts repeat
							// the same keys for each element, so spec maps to {k:"b", v:"2"},
							// holding the last element's values.
							String[] outStrings = outString[i].split(":");
							String[] inputString1 = inputString[i].split(":");
							String[] outString1 = outStrings[1].split("-");
							String[] inputString1Each = inputString1[1]
									.split("-");
							if (inputString1Each != null) {
								Map<String, Object> map = new HashMap<String, Object>();
								for (int j = 0; j < valueArray.length(); j++) {
									JSONObject jsonObject = valueArray
											.getJSONObject(j);
									for (int p = 0; p < inputString1Each.length; p++) {
										map.put(outString1[p],
												jsonObject
														.getString(inputString1Each[p]));
									}
								}
								listItemMap.put(outStrings[0], map);
							} else {
								listItemMap.put(outString[i], null);
							}
						} else {
							// Non-array fields are read with getString under the whole
							// inputString[i], which throws JSONException if no field has that
							// name.
							listItemMap.put(outString[i],
									dataObject.getString(inputString[i]));
						}
					}
					// At most one map is added per call, so on success the size is one more than
					// what listMap held before.
					listMap.add(listItemMap);

					listSize = listMap.size();
				} else {
					// A data value that is not an object is treated like a failed state.
					listSize = -1;
					Variable.errorInfo = getErrorInfo(jsonResult);
				}
			} else {
				listSize = -1;
				Variable.errorInfo = getErrorInfo(jsonResult);
			}
		} else {
			listSize = -2;
		}

		return listSize;
	}

	/**
	 * 获取返回的操作状态
	 */
	public int getState(JSONObject jsonResult) throws JSONException {
		int nState = -2;
		if (jsonResult.has("state")) {
			String state = jsonResult.getString("state");
			if (state.equals("true")) {
				nState = 1;
			} else {
				Variable.errorInfo = getErrorInfo(jsonResult);
				nState = -1;
			}
		}
		return nState;
	}
	
	/**
	 * 获取返回的总数
	 */
	public int getTotal(JSONObject jsonResult) throws JSONException {
		int nTotal = -2;
		if (jsonResult.has("state")) {
			String state = jsonResult.getString("state");
			if (state.equals("true")) {
				// total is read as a string and parsed, so a non-numeric total throws
				// NumberFormatException and a missing one throws JSONException.
				nTotal = Integer.valueOf(jsonResult.getString("total"));
			} else {
				Variable.errorInfo = getErrorInfo(jsonResult);
				nTotal = -1;
			}
		}
		return nTotal;
	}

	/**
	 * 若有错误，则返回Error节点值
	 */
	private String getErrorInfo(JSONObject jsonResult) {
		// Returns null when error is absent or empty, swallowing the JSONException. Callers then
		// overwrite Variable.errorInfo with null, so no earlier message is left behind.
		String errorInfo = null;
		try {
			String error = jsonResult.getString("error");
			if (error != null && !"".equals(error)) {
				errorInfo = error;
			}
		} catch (JSONException e) {
		}
		return errorInfo;
	}
}
