// Stand-in for the Facebook SDK's callback manager: turns the login activity result into the login callback.
package com.facebook;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import com.facebook.login.LoginResult;

public class CallbackManagerImpl implements CallbackManager {
    private static final String TAG = "CallbackManagerImpl";
    public static final int LOGIN_REQUEST_CODE = 64206;

    private FacebookCallback<LoginResult> mLoginCallback;

    /** Called by LoginManager.registerCallback. */
    public void setLoginCallback(FacebookCallback<LoginResult> callback) {
        mLoginCallback = callback;
    }

    /** Extras "user_id" and "access_token" with RESULT_OK log in; RESULT_CANCELED cancels. */
    @Override
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.i(TAG, "onActivityResult " + requestCode + " " + resultCode);
        if (requestCode != LOGIN_REQUEST_CODE) {
            return false;
        }
        // Reads plain "user_id"/"access_token" extras; the real SDK unpacks a packed login result
        // from the intent.
        String userId = data == null ? null : data.getStringExtra("user_id");
        String token = data == null ? null : data.getStringExtra("access_token");
        if (resultCode == Activity.RESULT_OK && userId != null && token != null) {
            AccessToken accessToken = new AccessToken(token, userId);
            AccessToken.setCurrentAccessToken(accessToken);
            if (mLoginCallback != null) {
                mLoginCallback.onSuccess(new LoginResult(accessToken));
            }
        } else if (resultCode == Activity.RESULT_CANCELED) {
            if (mLoginCallback != null) {
                mLoginCallback.onCancel();
            }
        } else if (mLoginCallback != null) {
            mLoginCallback.onError(new FacebookException("login failed"));
        }
        return true;
    }
}
