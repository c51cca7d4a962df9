/*
 * Checked exception that carries an IabResult. Every constructor leads into the (IabResult,
 * Exception) one, which uses the result's message as the exception message and keeps the result
 * for getResult.
 */
package com.vallaria.overseasdk.platform.googlepay.util;

public class IabException
extends Exception {
    public IabException(IabResult r) {
        this(r, null);
    }
    public IabException(int response, String message) {
        this(new IabResult(response, message));
    }
    public IabException(IabResult r, Exception cause) {
        super(r.getMessage(), cause);
        mResult = r;
    }
    public IabException(int response, String message, Exception cause) {
        this(new IabResult(response, message), cause);
    }

    /** Returns the failure that occurred. */
    public IabResult getResult() { return mResult; }

    IabResult mResult;
}
