/*
 * Two-way callback for a social bind: one success string or one error string.
 */
package com.vallaria.overseasdk.usercenter.listener;

/**
 * Result of binding a social account.
 */
public interface OnBindListener {
    void onSuccess(String result);

    void onFail(String error);
}
