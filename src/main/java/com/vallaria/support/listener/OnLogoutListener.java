package com.vallaria.support.listener;

/**
 * Reports whether a logout succeeded or failed, carrying no data either way.
 */
public interface OnLogoutListener {
    void onSuccess();

    void onFail();
}
