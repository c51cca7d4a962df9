package com.vallaria.support.listener;

import com.vallaria.support.bean.LoginResult;

/**
 * Reports a login: a LoginResult on success or a message on failure.
 */
public interface OnLoginListener {
    void onSuccess(LoginResult loginResult);

    void onFail(String msg);
}
