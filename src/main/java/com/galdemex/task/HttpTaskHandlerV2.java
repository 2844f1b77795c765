/*
 * Fetches raw JSON from the passed task parameters, then parses it into a result.
 */
package com.galdemex.task;

import org.json.JSONObject;

 public   interface HttpTaskHandlerV2 {
    /**
     * 获得返回的json数据
     */
    String getJSON(TaskParams[] params);

    /**
     * 解析json数据
     */
    Object parseJSON(JSONObject jsonObject);
}
