/*
 * Variant of the HTTP task that passes its execute parameters to the handler and always parses the
 * response. It has no state check, API-error branch or busy flag. HTTP and JSON failures go to an
 * injected TaskErrorHandler instead of abstract hooks, and successful payloads go to
 * onHandlerTaskResult.
 */
package com.galdemex.task;

import android.os.AsyncTask;

import com.galdemex.util.log.ELog;

import java.util.Observable;
import java.util.Observer;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class AbsHttpAsyncTaskV2 extends AsyncTask<TaskParams, Integer, TaskResult> implements Observer {

    private TaskErrorHandler errorHandler;
    private HttpTaskHandlerV2 mHandler;
    private TaskResult mTaskResult;
    private Object taskResult;

    public AbsHttpAsyncTaskV2(HttpTaskHandlerV2 taskHandler, TaskErrorHandler handler) {
        this.mHandler = taskHandler;
        this.errorHandler = handler;
    }

    @Override
    protected TaskResult doInBackground(TaskParams... params) {
        mTaskResult = TaskResult.OK;
        try {
            String retAsJson = mHandler.getJSON(params);
            JSONObject rst = new JSONObject(retAsJson);
            // Every response that parses as a JSON object is treated as success. A "false" state
            // is not checked here, so the handler's parseJSON must deal with it.
            taskResult = mHandler.parseJSON(rst);
        } catch (JSONException e) {
            mTaskResult = TaskResult.JSON_ERROR;
        } catch (AbsHttpTaskHandler.HttpHandlerException e) {
            mTaskResult = TaskResult.HTTPERROR;
        } catch (com.alibaba.fastjson.JSONException e) {
            mTaskResult = TaskResult.JSON_ERROR;
        } catch (Exception e) {
            ELog.d("不管是什么异常先捕获进行下去再说");
            // Any other exception is reported as an HTTP error so the task still completes.
            mTaskResult = TaskResult.HTTPERROR;
        }
        return mTaskResult;
    }

    @Override
    protected void onPostExecute(TaskResult result) {
        switch (mTaskResult) {
            case OK:
                // A null payload on success calls no hook at all, neither the result handler nor
                // the error handler.
                if (taskResult != null) {
                    onHandlerTaskResult(taskResult);
                }
                break;

            case HTTPERROR:
                errorHandler.onHandlerHttpError();
                break;

            case JSON_ERROR:
                errorHandler.onHandlerJSONError();
                break;
        }
        super.onPostExecute(result);
    }

    @Override
    public void update(Observable observable, Object data) {
        // Same cancel-all handling as the first task version: an Integer notice cancels only a
        // running task.
        if (TaskManager.CANCEL_ALL == (Integer) data) {
            if (getStatus() == Status.RUNNING) {
                cancel(true);
            }
        }
    }

    protected abstract void onHandlerTaskResult(Object result);
}
