package com.galdemex.task;

import org.json.JSONObject;

/**
 * @ClassName: HttpTaskHandler
 * @Description: http 任务处理接口
 */
public interface HttpTaskHandler {
    /**
     * 获得返回的json数据
     */
    String getJSON();

    /**
     * 解析json数据
     */
    Object parseJSON(JSONObject jsonObject);

    /**
     * 对于request_method返回的错误信息,错误解析
     */
    TaskError parseError(String error);

    /**
     * Request url, used here in the api error log line.
     */
    String getUrl();
}
