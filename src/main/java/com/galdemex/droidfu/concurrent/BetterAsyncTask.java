package com.galdemex.droidfu.concurrent;

import android.os.AsyncTask;

/**
 * The task type that {@link BetterAsyncTaskCallable} reports its progress through.
 */
public abstract class BetterAsyncTask<ParameterT, ProgressT, ReturnT> extends
		AsyncTask<ParameterT, ProgressT, ReturnT> {

}
