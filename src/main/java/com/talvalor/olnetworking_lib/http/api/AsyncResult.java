/*
 * executeAsync calls success or error on the main thread, then postExecute.
 */
package com.talvalor.olnetworking_lib.http.api;

public interface AsyncResult<T> {
    public void success(T result);

    public void error(Exception e);

    public void postExecute();
}
