/*
 * Base AsyncResult that keeps a Context for subclasses; only success must be written, as error and
 * postExecute do nothing.
 */
package com.talvalor.olnetworking_lib.http.api;

import android.content.Context;

public abstract class LauncherResult<T> implements AsyncResult<T> {
    Context ctx;

    public LauncherResult(Context ctx) {
        this.ctx = ctx;
    }

    @Override
    public abstract void success(T result);

    public void error(Exception e) {
    }

    public void postExecute() {
    }
}
