/*
 * Base background task that fetches a JSON response through an HttpTaskHandler on a worker thread
 * and delivers the outcome on the UI thread. doInBackground sorts the response into OK, API_ERROR,
 * JSON_ERROR or HTTPERROR and stores the parsed payload in a field. onPostExecute reads that field
 * and calls the matching subclass hook. The task also observes a TaskManager, cancels itself on a
 * cancel-all notice, and keeps a busy flag.
 */
package com.galdemex.task;

import android.os.AsyncTask;

import com.galdemex.util.log.ELog;

import java.util.Observable;
import java.util.Observer;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class AbsHttpAsyncTask extends
        AsyncTask<Void, Integer, TaskResult> implements Observer {

    public AbsHttpAsyncTask(HttpTaskHandler taskHandler) {
        this.mHandler = taskHandler;
        // Without an explicit action, DEFAULT is passed to onHandlerTaskResult.
        action = TaskAction.DEFAULT;
    }

    public AbsHttpAsyncTask(HttpTaskHandler taskHandler, TaskAction taskAction) {
        this.mHandler = taskHandler;
        this.action = taskAction;
    }

    public enum TaskAction {
        LIST_REFRESH,
        LIST_MORE,
        DEFAULT
    }

    private HttpTaskHandler mHandler;
    private TaskResult mTaskResult;
    /**
     * False from onPreExecute until onPostExecute or onCancelled finishes; callers can use
     * isTaskFree to avoid starting a second run.
     */
    private boolean mTaskFree = true;
    private TaskAction action;

    private Object taskResult;

    public boolean isTaskFree() {
        return mTaskFree;
    }

    @Override
    protected void onPreExecute() {
        mTaskFree = false;
        super.onPreExecute();
    }

    @Override
    protected TaskResult doInBackground(Void... params) {
        mTaskResult = TaskResult.OK;
        try {
            String retAsJson = mHandler.getJSON();
            JSONObject rst = new JSONObject(retAsJson);
            String state = rst.optString("state");
            // Only the literal "true" or "false" in the state field is handled. Any other or
            // missing state leaves the result OK with a null payload, and onPostExecute then calls
            // no hook.
            if ("true".equals(state)) {
                taskResult = mHandler.parseJSON(rst);
            } else if ("false".equals(state)) {
                // For API errors the whole raw response, not just a data field, is handed to
                // parseError to build the error object.
                mTaskResult = TaskResult.API_ERROR;
                //解析错误信息
                taskResult = mHandler.parseError(retAsJson);
            }
        } catch (JSONException e) {
            mTaskResult = TaskResult.JSON_ERROR;
        } catch (AbsHttpTaskHandler.HttpHandlerException e) {
            mTaskResult = TaskResult.HTTPERROR;
        } catch (com.alibaba.fastjson.JSONException e) {
            mTaskResult = TaskResult.JSON_ERROR;
        } catch (Exception e) {
            ELog.e("AbsHttpAsyncTask：doInBackground" + e.getMessage());
            mTaskResult = TaskResult.HTTPERROR;
        }
        return mTaskResult;
    }

    @Override
    protected void onPostExecute(TaskResult result) {
        beforeOnPostExecute();
        // Branches on the field set in doInBackground, which holds the same value as result.
        switch (mTaskResult) {
            case OK:
                if (taskResult != null) {
                    onHandlerTaskResult(taskResult, action);
                }
                break;

            case HTTPERROR:
                onHandlerHttpError();
                break;

            case API_ERROR:
                // Casts the payload to TaskError, which holds when the handler's parseError
                // returns one, as AbsHttpTaskHandler's does.
                onHandlerApiError((TaskError) taskResult);
                break;

            case JSON_ERROR:
                onHandlerJSONError();
                break;
        }

        super.onPostExecute(result);
        mTaskFree = true;
    }

    @Override
    protected void onCancelled() {
        super.onCancelled();
        mTaskFree = true;
    }

    protected void onHandlerApiError(TaskError taskError) {
        // Attaches the URL of the handler's last request, so subclasses that override this should
        // call super to keep it.
        taskError.setTaskUrl(mHandler.getUrl());
    }

    @Override
    public void update(Observable observable, Object data) {
        // The notice is cast to Integer, so observers must be notified with an Integer value. Only
        // a task still running is cancelled; pending or finished tasks are left alone.
        if (TaskManager.CANCEL_ALL == (Integer) data) {
            if (getStatus() == Status.RUNNING) {
                cancel(true);
            }
        }
    }

    protected abstract void onHandlerHttpError();

    protected abstract void onHandlerTaskResult(Object result, TaskAction action);

    protected abstract void onHandlerJSONError();

    protected abstract void beforeOnPostExecute();

    public static class NosignException extends RuntimeException {
        private static final long serialVersionUID = 1L;

        public NosignException(String description) {
            super(description);
        }
    }
}
