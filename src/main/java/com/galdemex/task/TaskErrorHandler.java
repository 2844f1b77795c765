/*
 * Callbacks for HTTP transport failures and for unparseable JSON responses.
 */
package com.galdemex.task;

public interface TaskErrorHandler {
    void onHandlerHttpError();

    void onHandlerJSONError();
}
