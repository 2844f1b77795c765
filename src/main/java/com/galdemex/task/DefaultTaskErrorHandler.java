/*
 * Error handler that ignores HTTP and JSON errors.
 */
package com.galdemex.task;

public class DefaultTaskErrorHandler implements TaskErrorHandler {
    @Override
    public void onHandlerHttpError() {
    }

    @Override
    public void onHandlerJSONError() {
    }
}
