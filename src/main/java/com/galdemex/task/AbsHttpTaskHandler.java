/*
 * Base handler that performs HTTP requests through HttpUtil and turns the server's JSON into model
 * objects. Every request method stores its URL before sending, so getUrl reports the most recent
 * request, which the async task attaches to API errors. Helper parsers read paging fields, the
 * "data" field or the whole response, and map them to objects or lists with FastJsonUtil.
 */
package com.galdemex.task;

import com.galdemex.logic.model.PageInfo;
import com.galdemex.util.FastJsonUtil;
import com.galdemex.util.HttpUtil;

import java.util.List;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.json.JSONObject;

/**
 * 包含获取服务器数据和解析基本的json数据
 */
public abstract class AbsHttpTaskHandler implements HttpTaskHandler {

    private String url;

    public static class HttpHandlerException extends RuntimeException {
        private static final long serialVersionUID = 1L;

        public HttpHandlerException(String message, Throwable cause) {
            super(message, cause);
        }

    }

    protected String httpPost(String url, String filePath,
                              Map<String, String> entities) {
        // Recording the URL before the request means getUrl is set even when the request fails.
        this.url = url;
        return HttpUtil.httpPost(url, filePath, entities);
    }

    protected String httpPost(String url, String json) {
        this.url = url;
        return HttpUtil.httpPost(url, json);
    }

    protected String httpPost(String url, Map<String, String> params) {
        this.url = url;
        return HttpUtil.httpPost(url, params);
    }

    protected String httpPost(String url, HttpEntity entity) {
        this.url = url;
        return HttpUtil.httpPost(url, entity);
    }

    protected String httpGet(String url) {
        this.url = url;
        return HttpUtil.httpGet(url);
    }

    /**
     * 解析分页信息
     *
     * @param rst json信息
     * @return 分页信息
     */
    protected PageInfo parsePageInfo(JSONObject rst) {
        // optInt gives 0 for any missing field, so a response without paging data yields a
        // PageInfo of zeros.
        int total = rst.optInt("total");
        int pageSize = rst.optInt("pageSize");
        int pageOn = rst.optInt("pageOn");
        PageInfo pageInfo = new PageInfo(pageOn, pageSize, total);
        return pageInfo;
    }

    /**
     * 根据json数据获得数据结构体
     * 通过解析data字段获得具体结构体
     *
     * @param rst   json 数据
     * @param clazz 具体类型
     */
    protected <T> Object parseObject(JSONObject rst, Class<T> clazz) {
        // A missing "data" field becomes an empty string here, which is then passed to the parser.
        String data = rst.optString("data");
        return fromJson(data, clazz);
    }

    /**
     * 根据json数据获得数据结构体
     * 解析整个json数据,用于没有data字段的情况
     *
     * @param rst   json 数据
     * @param clazz 具体类型
     */
    protected <T> Object parseT(JSONObject rst, Class<T> clazz) {
        String data = rst.toString();
        return fromJson(data, clazz);
    }

    private <T> Object fromJson(String data, Class<T> clazz) {
        return FastJsonUtil.fromJson(data, clazz);
    }

    /**
     * 根据json数组信息获得数据链表
     * 通过解析data字段获得具体结构体的列表
     *
     * @param rst   json 数据
     * @param clazz 具体类型
     */
    protected <T> List<T> parseArray(JSONObject rst, Class<T> clazz) {
        //解析data
        String data = rst.optString("data");
        return FastJsonUtil.parseArray(data, clazz);
    }

    protected Boolean parseBoolean(JSONObject rst) {
        // Missing or non-boolean state reads as false.
        return rst.optBoolean("state");
    }

    @Override
    public TaskError parseError(String retAsJson) {
        // Parses the entire raw response as a TaskError.
        return FastJsonUtil.fromJson(retAsJson, TaskError.class);
    }

    @Override
    public String getUrl() {
        return url;
    }
}
