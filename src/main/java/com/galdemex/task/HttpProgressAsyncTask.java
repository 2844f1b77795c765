/*
 * Adds user feedback to the base HTTP async task. An optional ProgressDialog is shown before the
 * background work and dismissed in beforeOnPostExecute. Each error path shows a short Toast on the
 * application context. Callers start the task through _execute, which checks connectivity before
 * handing off to AsyncTask.execute.
 */
package com.galdemex.task;

import android.app.ProgressDialog;
import android.widget.Toast;

import com.galdemex.QApplication;
import com.galdemex.R;
import com.galdemex.util.StringUtils;
import com.galdemex.util.log.ELog;
import com.galdemex.util.net.CheckNetwork;

/**
 * 带http请求并显示进度条的异步任务
 */
public abstract class HttpProgressAsyncTask extends AbsHttpAsyncTask {

    /**
     * Optional. When it is null, neither show nor dismiss is attempted and the task runs with no
     * visible indicator.
     */
    private ProgressDialog progressDialog;

    public HttpProgressAsyncTask(HttpTaskHandler taskHandler) {
        super(taskHandler);
    }

    public HttpProgressAsyncTask(HttpTaskHandler taskHandler, ProgressDialog progressDialog) {
        super(taskHandler);
        this.progressDialog = progressDialog;
    }

    public HttpProgressAsyncTask(HttpTaskHandler taskHandler, TaskAction taskAction) {
        super(taskHandler, taskAction);
    }

    public HttpProgressAsyncTask(HttpTaskHandler taskHandler, TaskAction taskAction, ProgressDialog progressDialog) {
        super(taskHandler, taskAction);
        this.progressDialog = progressDialog;
    }

    @Override
    protected void onPreExecute() {
        // Any exception from show is caught and ignored, so a dialog that cannot be displayed does
        // not stop the task from starting.
        try {
            if(progressDialog != null) {
                progressDialog.show();
            }
        } catch(Exception e) {

        }
    }

    @Override
    protected void beforeOnPostExecute() {
        // Errors from dismissing are swallowed in the same way as in onPreExecute.
        try {
            if (progressDialog != null) {
                progressDialog.dismiss();
            }
        } catch (Exception e) {

        }
    }

    @Override
    protected void onHandlerApiError(TaskError apiError) {
        super.onHandlerApiError(apiError);

        String errorDesc = apiError.getError();
        // A non-empty server message is shown to the user. An empty one is only logged with the
        // request URL, so the user sees nothing.
        if(!StringUtils.isEmpty(errorDesc)) {
            Toast.makeText(QApplication.mContext, errorDesc, Toast.LENGTH_SHORT).show();
        } else {
            ELog.d("api错误,url:" + apiError.getTaskUrl());
        }
    }

    @Override
    protected void onHandlerJSONError() {

        Toast.makeText(QApplication.mContext, QApplication.mContext.getString(R.string.ServerResponseException), Toast.LENGTH_SHORT).show();

    }


    @Override
    protected void onHandlerHttpError() {

        Toast.makeText(QApplication.mContext, QApplication.mContext.getString(R.string.HttpHandlerException), Toast.LENGTH_SHORT).show();
    }

    /**
     * 执行 task
     */
    public void _execute() {
        // With no network the task is never executed, so none of the handler callbacks run and the
        // caller only sees the Toast.
        if(!CheckNetwork.isNetworkAvailable(QApplication.mContext)) {
            Toast.makeText(QApplication.mContext, QApplication.mContext.getString(R.string.NosignException), Toast.LENGTH_SHORT).show();
        } else {
            this.execute();
        }
    }
}
