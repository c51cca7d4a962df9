package com.vallaria.support.listener;

/**
 * Reports whether initialization succeeded or failed, carrying no data either way.
 */
public interface OnInitListener {
    void onSuccess();

    void onFail();
}
