/*
 * Builds one Graph API GET to /me with the current access token, asking for picture, name, id,
 * email and permissions. It runs the request in the background and delivers the response to the
 * given callback.
 */
package com.vallaria.overseasdk.platform.facebook;

import android.os.Bundle;

import com.facebook.AccessToken;
import com.facebook.GraphRequest;
import com.facebook.HttpMethod;

public class UserRequest {
    private static final String ME_ENDPOINT = "/me";

    /**
     * 发送获取用户信息请求
     *
     * @param callback
     */
    public static void makeUserRequest(GraphRequest.Callback callback) {
        Bundle parameters = new Bundle();
        parameters.putString("fields", "picture,name,id,email,permissions");
        new GraphRequest(AccessToken.getCurrentAccessToken(), ME_ENDPOINT, parameters, HttpMethod.GET, callback).executeAsync();
    }
}
