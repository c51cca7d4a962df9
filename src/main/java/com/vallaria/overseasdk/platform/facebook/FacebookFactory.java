/*
 * Wraps Facebook login for the app. init starts the SDK and registers one login callback on a new
 * callback manager. login stores the caller's listener and starts a login asking for read
 * permissions. handleActivityResult feeds the returning activity result into the callback manager,
 * which fires that callback. The callback reports to the listener stored by the latest login call:
 * a User built from the access token's user id and token string, or a bare failure on cancel or
 * error. init must run before handleActivityResult, because the callback manager is created there.
 */
package com.vallaria.overseasdk.platform.facebook;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.appevents.AppEventsLogger;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.vallaria.support.utils.LogUtil;

import java.util.Arrays;
import java.util.List;

public class FacebookFactory {
    // fb组件代理类
    private CallbackManager mCallbackManager;

    // 登录请求监听器
    private OnFacebookLoginCompleteListener mLoginCompleteListener;

    private final String tag = getClass().getSimpleName();

    /**
     * Created on the first getInstance call, with no locking.
     */
    private static FacebookFactory mFacebookFactory;

    // 登录时申请的读取权限
    private final List<String> permissions = Arrays.asList("email");

    private FacebookFactory() {
    }

    public static FacebookFactory getInstance() {
        if (mFacebookFactory == null) {
            mFacebookFactory = new FacebookFactory();
        }
        return mFacebookFactory;
    }

    /**
     * facebook SDK初始化并注册登录回调
     *
     * @param context
     */
    public void init(final Context context) {

        LogUtil.i(tag, "facebook init... ");

        FacebookSdk.sdkInitialize(context);
        AppEventsLogger.activateApp(context);

        // facebook代理类初始化
        mCallbackManager = CallbackManager.Factory.create();

        // Calling init again replaces mCallbackManager with a new one and registers this callback
        // on it.
        LoginManager.getInstance().registerCallback(mCallbackManager, new FacebookCallback<LoginResult>() {

            @Override
            public void onSuccess(LoginResult loginResult) {

                AccessToken accessToken = loginResult.getAccessToken();

                String access_token = accessToken.getToken();
                String userID = accessToken.getUserId();


                if (mLoginCompleteListener != null) {
                    // User receives the user id first, then the token string.
                    mLoginCompleteListener.onSuccess(new User(userID, access_token));
                }

                LogUtil.i(tag, "facebook login success ,userId = " + userID );
            }

            @Override
            public void onCancel() {

                LogUtil.e(tag, "facebook login cancel... ");
                // Cancel and error both become onFail with no detail; the error itself is only
                // logged.
                if (mLoginCompleteListener != null) {
                    mLoginCompleteListener.onFail();
                }
            }

            @Override
            public void onError(FacebookException error) {

                LogUtil.e(tag, "facebook login error ---> " + error);
                if (mLoginCompleteListener != null) {
                    mLoginCompleteListener.onFail();
                }
            }
        });
    }

    /**
     * facebook登出接口
     */
    public void logout() {
        LoginManager.getInstance().logOut();
    }

    /**
     * 登录接口，通过此接口登录后，登录结果信息通过OnFacebookLoginCompleteListener 回调接口返回
     */
    public void login(Activity activity, OnFacebookLoginCompleteListener listener) {

        LogUtil.i(tag, "facebook login... ");

        // Replaces any earlier listener, so only the most recent caller hears the result.
        mLoginCompleteListener = listener;

        LoginManager.getInstance().logInWithReadPermissions(activity, permissions);
    }

    /**
     * 将Activity结果转交给facebook回调处理
     *
     * @param requestCode
     * @param resultCode
     * @param data
     */
    public void handleActivityResult(int requestCode, int resultCode, Intent data) {

        LogUtil.i(tag, "facebook handleActivityResult...  ,requestCode = " + requestCode + " ,resultCode = " + resultCode + " ,data = " + data);

        // The host activity must call this from its onActivityResult; otherwise the login result
        // never reaches the callback registered in init.
        mCallbackManager.onActivityResult(requestCode, resultCode, data);
    }


    /**
     * 登录的回调接口
     */
    public interface OnFacebookLoginCompleteListener {
        void onSuccess(User user);    // 登录成功

        void onFail();  // 登录失败
    }
}
