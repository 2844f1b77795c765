/*
 * Wraps one HTTP request and its parsing in a single object. The constructor picks GET or POST,
 * optionally with a file upload and a progress dialog, and run starts the inner DefaultHttpTask.
 * DefaultHttpTaskHandler performs the request in the background and parses the response through
 * the subclass's parseJsonRequest. The parsed object is cast to T and handed to
 * handleResultOnUIThread, while error paths show the base Toast and then call the overridable
 * no-op hooks. pageInfo is filled during parsing, so getPageInfo is meaningful only after a
 * successful parse.
 */
package com.galdemex.task;

import android.app.ProgressDialog;

import com.galdemex.logic.model.PageInfo;

import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public abstract class RunHttpTask<T> {

    private final HttpProgressAsyncTask task;
    private T result;
    private PageInfo pageInfo;

    /**
     * Non-null only when the upload constructor is used. For a POST it then selects the
     * three-argument httpPost overload.
     */
    private String uploadFilePath = null;

    public enum HTTP_METHOD {
        GET, POST, PUT, DELETE
    }

    private final Map<String, String> postParams;
    private final HTTP_METHOD httpMethod;
    private final String requestUrl;

    /**
     * Created during field initialisation, before any constructor body runs, so every constructor
     * can pass it to DefaultHttpTask.
     */
    private final AbsHttpTaskHandler handler = new DefaultHttpTaskHandler();

    public RunHttpTask(String url) {
        task = new DefaultHttpTask(handler);
        httpMethod = HTTP_METHOD.GET;
        requestUrl = url;
        postParams = null;
    }

    public RunHttpTask(String url, ProgressDialog progressDialog) {
        task = new DefaultHttpTask(handler, progressDialog);
        httpMethod = HTTP_METHOD.GET;
        requestUrl = url;
        postParams = null;
    }


    public RunHttpTask(String url, ProgressDialog progressDialog, Map<String, String> postParams) {
        task = new DefaultHttpTask(handler, progressDialog);
        httpMethod = HTTP_METHOD.POST;
        requestUrl = url;
        this.postParams = postParams;
    }

    public RunHttpTask(String url, Map<String, String> postParams) {
        task = new DefaultHttpTask(handler);
        httpMethod = HTTP_METHOD.POST;
        requestUrl = url;
        this.postParams = postParams;
    }

    /**
     * The upload constructor never takes a progress dialog.
     */
    public RunHttpTask(String url, String uploadFilePath, Map<String, String> postParams) {
        task = new DefaultHttpTask(handler);
        httpMethod = HTTP_METHOD.POST;
        requestUrl = url;
        this.postParams = postParams;
        this.uploadFilePath = uploadFilePath;
    }

    public void run() {
        task._execute();
    }

    /**
     * The task is registered with the manager under the tag after execution is requested. If the
     * network check fails, the task is still registered even though it never ran.
     */
    public void run(String tag, TaskManager manager) {
        task._execute();
        manager.addTask(task, tag);
    }

    public boolean isTaskFree() {
        return task.isTaskFree();
    }

    protected void handleHttpError() {
    }

    public void handlerJSONError() {
    }

    public void handlerApiError(TaskError taskError) {
    }

    public PageInfo getPageInfo() {
        return pageInfo;
    }

    protected abstract void handleResultOnUIThread(T result);

    protected abstract Object parseJsonRequest(JSONObject jsonObject);

    protected <T> List<T> parseArray(JSONObject jsonObject, Class<T> clz) {
        return handler.parseArray(jsonObject, clz);
    }

    /**
     * The cast is unchecked, so a type mismatch only surfaces as a ClassCastException where the
     * value is used as T.
     */
    protected T parseObject(JSONObject jsonObject, Class<T> clz) {
        return (T) handler.parseObject(jsonObject, clz);
    }

    protected T parseT(JSONObject jsonObject, Class<T> clz) {
        return (T) handler.parseT(jsonObject, clz);
    }

    protected Boolean parseBoolean(JSONObject jsonObject) {
        return handler.parseBoolean(jsonObject);
    }

    private class DefaultHttpTask extends HttpProgressAsyncTask {

        public DefaultHttpTask(HttpTaskHandler taskHandler) {
            super(taskHandler);
        }

        public DefaultHttpTask(HttpTaskHandler taskHandler, ProgressDialog progressDialog) {
            super(taskHandler, progressDialog);
        }

        @Override
        protected void onHandlerTaskResult(Object taskResult, TaskAction taskAction) {
            result = (T) taskResult;
            handleResultOnUIThread(result);
        }

        @Override
        protected void onHandlerHttpError() {
            super.onHandlerHttpError();

            handleHttpError();
        }

        @Override
        protected void onHandlerApiError(TaskError taskError) {
            super.onHandlerApiError(taskError);

            handlerApiError(taskError);
        }

        @Override
        protected void onHandlerJSONError() {
            super.onHandlerJSONError();

            handlerJSONError();
        }
    }

    private class DefaultHttpTaskHandler extends AbsHttpTaskHandler {

        String result;

        @Override
        public String getJSON() {
            // PUT and DELETE have no branch of their own and take the default GET path.
            switch (httpMethod) {
                case GET:
                    result = httpGet(requestUrl);
                    break;

                case POST:
                    if (uploadFilePath != null) {
                        result = httpPost(requestUrl, uploadFilePath, postParams);
                    } else {
                        result = httpPost(requestUrl, postParams);
                    }
                    break;

                default: // default GET
                    result = httpGet(requestUrl);
                    break;
            }

            return result;
        }

        @Override
        public Object parseJSON(JSONObject jsonObject) {
            // Page info is stored on the outer object before the subclass parses the body, so
            // getPageInfo reflects the latest parsed response.
            pageInfo = parsePageInfo(jsonObject);
            return parseJsonRequest(jsonObject);
        }
    }

}
