/*
 * Immutable login result; name, user id and token are fixed at construction, and only the user id
 * has a getter.
 */
package com.vallaria.support.bean;

/**
 * Login result handed to the host's login listeners.
 */
public class LoginResult {
    private String mName;
    private String mUserId;
    private String mToken;

    public LoginResult(String name, String userId, String token) {
        mName = name;
        mUserId = userId;
        mToken = token;
    }

    public String getUserId() {
        return mUserId;
    }
}
