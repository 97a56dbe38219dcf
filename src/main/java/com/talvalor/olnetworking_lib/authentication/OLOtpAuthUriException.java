/*
 * Checked exception that keeps its message in err, or "unknown" when built without one.
 */
package com.talvalor.olnetworking_lib.authentication;

public class OLOtpAuthUriException extends Exception {
    private static final long serialVersionUID = 1L;
    String err;

    public OLOtpAuthUriException() {
        err="unknown";
    }
    public OLOtpAuthUriException(String message) {
        super(message);
        err=message;
    }
}
