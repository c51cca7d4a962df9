package com.vallaria.support.listener;

/**
 * Reports whether a payment succeeded or failed, carrying no data either way.
 */
public interface OnPayListenter {
    void onSuccess();

    void onFail();
}
