/*
 * Runs one HTTP GET for a fixed URL off the main thread and returns the outcome in two steps.
 * Subclasses parse the body in onHandlerBackground on the worker thread, then get the parsed
 * object in onHandlerUI on the UI thread. I/O failures become HTTPERROR, which shows a toast
 * unless onHandlerHttpError is overridden.
 */
package com.galdemex.task;

import android.os.AsyncTask;
import android.widget.Toast;

import com.galdemex.QApplication;
import com.galdemex.R;
import com.galdemex.droidfu.http.BetterHttp;

import java.io.IOException;
import java.net.ConnectException;

public abstract class TempAsyncTask extends AsyncTask<Void, Void, TaskResult> {
	private String url;
	private Object taskResult;
	private TaskResult mTaskResult;
	private String httpResult;
	
	public TempAsyncTask(String url) {
		this.url = url;
	}
	
	protected abstract Object onHandlerBackground(String httpResult);
	
	protected abstract void onHandlerUI(Object taskResult);
	
	@Override
	protected void onPreExecute() {
		super.onPreExecute();
	}
	
	@Override
	protected TaskResult doInBackground(Void... params) {
		mTaskResult = TaskResult.OK;
		try {
			// ConnectException is an IOException, so both catches give HTTPERROR. Exceptions of
			// other types thrown by onHandlerBackground are not caught.
			httpResult = BetterHttp.get(url, false).send().getResponseBodyAsString();
			taskResult = onHandlerBackground(httpResult);
		} catch (ConnectException e) {
			mTaskResult = TaskResult.HTTPERROR;
		} catch (IOException e) {
			mTaskResult = TaskResult.HTTPERROR;
		}
		return mTaskResult;
	}
	
	@Override
	protected void onPostExecute(TaskResult result) {
		super.onPostExecute(result);
		switch (mTaskResult) {
		case OK:
			// A null parse result with OK skips onHandlerUI without any callback.
			if (taskResult != null) {
				onHandlerUI(taskResult);
			}
			break;
		case HTTPERROR:
			onHandlerHttpError();
			break;
		default:
			break;
		}
	}
	
	protected void onHandlerHttpError() {
		Toast.makeText(QApplication.mContext, QApplication.mContext.getString(R.string.HttpHandlerException), Toast.LENGTH_SHORT).show();
	}

}
