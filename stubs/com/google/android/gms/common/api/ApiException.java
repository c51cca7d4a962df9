// Stand-in for the Google Play services API exception: a status code and a message.
package com.google.android.gms.common.api;

public class ApiException extends Exception {
    private final int mStatusCode;

    /**
     * Google's ApiException is built from a Status, which carries the code and message.
     */
    public ApiException(int statusCode, String message) {
        super(message);
        mStatusCode = statusCode;
    }

    public int getStatusCode() {
        return mStatusCode;
    }
}
