/*
 * Holds what one request returned: the body as text and as raw bytes, the HTTP status, a server
 * time string and the response headers. Only the result and the status have getters; the other
 * values are set and kept here.
 */
package com.vallaria.support.utils.http;

import java.util.List;
import java.util.Map;

/**
 * What HttpUtil read from one request.
 */
public class HttpResponse {
    private String mResult;
    private byte[] mRawData;
    private int mHttpResponseCode;
    private String mServerTime;
    private Map<String, List<String>> mHeads;

    public String getResult() {
        return mResult;
    }

    public void setResult(String result) {
        mResult = result;
    }

    public void setRawData(byte[] rawData) {
        mRawData = rawData;
    }

    /**
     * Stays 0 until setHttpResponseCode is called, because an int field defaults to 0.
     */
    public int getHttpResponseCode() {
        return mHttpResponseCode;
    }

    public void setHttpResponseCode(int httpResponseCode) {
        mHttpResponseCode = httpResponseCode;
    }

    public void setServerTime(String serverTime) {
        mServerTime = serverTime;
    }

    public void setHeads(Map<String, List<String>> heads) {
        mHeads = heads;
    }
}
