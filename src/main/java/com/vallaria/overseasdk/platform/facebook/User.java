/*
 * Immutable pair of a Facebook user id and access token, set once in the constructor and read
 * through getters.
 */
package com.vallaria.overseasdk.platform.facebook;

/**
 * The Facebook user id and access token of a finished sign-in.
 */
public class User {
    private String mId;
    private String mAccessToken;

    public User(String id, String accessToken) {
        mId = id;
        mAccessToken = accessToken;
    }

    public String getId() {
        return mId;
    }

    public String getAccessToken() {
        return mAccessToken;
    }
}
