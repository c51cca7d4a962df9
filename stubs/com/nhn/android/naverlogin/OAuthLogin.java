// Stand-in for the Naver login client: a login succeeds only with a token a test has set, else it is cancelled.
package com.nhn.android.naverlogin;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.nhn.android.naverlogin.data.OAuthErrorCode;
import com.nhn.android.naverlogin.data.OAuthLoginState;

public class OAuthLogin {
    private static final String TAG = "OAuthLogin";
    private static OAuthLogin sInstance;
    private static String sNextLoginToken;

    private String mAccessToken;
    private long mExpiresAt;
    private String mTokenType;
    private OAuthLoginState mState = OAuthLoginState.NEED_INIT;
    private OAuthErrorCode mLastErrorCode = OAuthErrorCode.NONE;
    private String mLastErrorDesc = "";

    public static synchronized OAuthLogin getInstance() {
        if (sInstance == null) {
            sInstance = new OAuthLogin();
        }
        return sInstance;
    }

    /** For tests: the next login succeeds with this access token (one login only). */
    public static synchronized void setNextLoginToken(String token) {
        sNextLoginToken = token;
    }

    public void init(Context context, String clientId, String clientSecret, String clientName) {
        Log.i(TAG, "init clientId=" + clientId + " clientSecret=" + clientSecret + " clientName=" + clientName);
        if (mState == OAuthLoginState.NEED_INIT) {
            mState = OAuthLoginState.NEED_LOGIN;
        }
    }

    /** The outcome reaches the handler on the main looper. */
    public void startOauthLoginActivity(Activity activity, final OAuthLoginHandler handler) {
        Log.i(TAG, "startOauthLoginActivity");
        // Naver's client opens its login screen here; this stub shows nothing and uses the token
        // set for tests.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                String token;
                synchronized (OAuthLogin.class) {
                    token = sNextLoginToken;
                    sNextLoginToken = null;
                }
                if (token != null) {
                    mAccessToken = token;
                    // A fixed one-hour lifetime; with Naver the expiry comes from the token
                    // server's reply.
                    mExpiresAt = System.currentTimeMillis() / 1000 + 3600;
                    mTokenType = "bearer";
                    mState = OAuthLoginState.OK;
                    mLastErrorCode = OAuthErrorCode.NONE;
                    mLastErrorDesc = "";
                    Log.i(TAG, "login success token=" + token);
                    handler.run(true);
                } else {
                    mLastErrorCode = OAuthErrorCode.USER_CANCEL;
                    mLastErrorDesc = "user cancelled";
                    Log.i(TAG, "login cancelled");
                    handler.run(false);
                }
            }
        });
    }

    public String getAccessToken(Context context) {
        return mAccessToken;
    }

    public long getExpiresAt(Context context) {
        return mExpiresAt;
    }

    public String getTokenType(Context context) {
        return mTokenType;
    }

    public OAuthLoginState getState(Context context) {
        return mState;
    }

    public OAuthErrorCode getLastErrorCode(Context context) {
        return mLastErrorCode;
    }

    public String getLastErrorDesc(Context context) {
        return mLastErrorDesc;
    }

    public void logout(Context context) {
        Log.i(TAG, "logout");
        mAccessToken = null;
        mExpiresAt = 0;
        mTokenType = null;
        mState = OAuthLoginState.NEED_LOGIN;
    }
}
