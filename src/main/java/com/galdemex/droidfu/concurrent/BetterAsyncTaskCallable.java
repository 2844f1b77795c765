package com.galdemex.droidfu.concurrent;

/**
 * Works like {@link Callable} but can also update the progess of a
 * {@link BetterAsyncTask}.
 */
public interface BetterAsyncTaskCallable<ParameterT, ProgressT, ReturnT> {

    /**
     * This is where the background work takes place. If you wish to update the
     * progress during the execution, use {@link BetterAsyncTask#publishProgress(Object...)}.
     */
    ReturnT call(BetterAsyncTask<ParameterT, ProgressT, ReturnT> task) throws Exception;

}
