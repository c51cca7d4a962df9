/*
 * Two-way request callback: an untyped result on success and an error string on failure.
 */
package com.vallaria.support.listener;

/**
 * Result of a server request; the type of data depends on the request.
 */
public interface OnRequestListener {
    void onSuccess(Object data);

    void onFail(String error);
}
