/*
 * ApiMethod.execute reports each outcome here; true from error makes it retry the call.
 */
package com.talvalor.olnetworking_lib.http.api;

public interface ApiListener {
    public boolean error(String method, Exception e);
    public void success(String method, Object data);
}
