/*
 * Wraps the Naver OAuth login library in a lazily created singleton. init reads the client id and
 * secret from string resources, falling back to manifest meta-data, and derives a client name
 * before passing all three to OAuthLogin. login must run after init: it opens the library's login
 * activity and reports either the access token or the error description to the caller's listener.
 * logout forwards to the library's own logout.
 */
package com.vallaria.overseasdk.platform.naver;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.text.TextUtils;
import android.widget.Toast;

import com.nhn.android.naverlogin.OAuthLogin;
import com.nhn.android.naverlogin.OAuthLoginHandler;
import com.vallaria.support.utils.LogUtil;
import com.vallaria.support.utils.MetadataUtil;
import com.vallaria.support.utils.ResourceUtil;

public class NaverLogin {

    private static NaverLogin sNaverLogin;

    /**
     * Creates the instance on first call; the second null check, made while holding the class
     * lock, keeps two racing threads from both constructing one.
     */
    public static NaverLogin getInstance() {
        if (sNaverLogin == null) {
            synchronized (NaverLogin.class) {
                if (sNaverLogin == null) {
                    sNaverLogin = new NaverLogin();
                }
            }
        }
        return sNaverLogin;
    }

    private NaverLogin() {
    }

    /**
     * Must run before login. The client id and secret are each looked up in resources first and
     * then in meta-data; if both are empty, the empty value is passed on unchanged.
     */
    public void init(Context context) {
        String naverClientId = ResourceUtil.findStringByName(context, "naver_clientId");
        if (TextUtils.isEmpty(naverClientId)) {
            //resource 中没有在读取 manifest
            naverClientId = MetadataUtil.getStringMeta(context, "naver_clientId");
        }
        String naverClientSecret = ResourceUtil.findStringByName(context, "naver_clientSecret");
        if (TextUtils.isEmpty(naverClientSecret)) {
            //resource 中没有在读取 manifest
            naverClientSecret = MetadataUtil.getStringMeta(context, "naver_clientSecret");
        }
        // The client name defaults to the app's label. Only when the package lookup fails, or the
        // label is a literal rather than a resource, does it fall back to the naver_clientName
        // resource, then to meta-data.
        String naverClientName;
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            int labelRes = packageInfo.applicationInfo.labelRes;
            // A label given as a literal leaves labelRes at 0, and getString(0) throws
            // Resources.NotFoundException, which sends control to the fallback below.
            naverClientName = context.getResources().getString(labelRes);
        } catch (PackageManager.NameNotFoundException | Resources.NotFoundException e) {
            e.printStackTrace();
            //如果上面没有找到 尝试从资源和manifest中查找
            naverClientName = ResourceUtil.findStringByName(context, "naver_clientName");
            if (TextUtils.isEmpty(naverClientName)) {
                //resource 中没有在读取 manifest
                naverClientName = MetadataUtil.getStringMeta(context, "naver_clientName");
            }
        }
        // OAuthLogin is the library's singleton, so the instance configured here is the same one
        // that login and logout fetch later.
        OAuthLogin mOAuthLoginInstance = OAuthLogin.getInstance();
        mOAuthLoginInstance.init(context, naverClientId, naverClientSecret,
                naverClientName);
    }

    public void login(Activity act, OnNaverLoginListener onNaverLoginListener) {
        OAuthLogin mOAuthLoginInstance = OAuthLogin.getInstance();
        // The handler's run method receives a single success flag once the login activity
        // finishes.
        mOAuthLoginInstance.startOauthLoginActivity(act, new OAuthLoginHandler() {
            @Override
            public void run(boolean success) {
                OAuthLogin mOAuthLoginInstance = OAuthLogin.getInstance();
                if (success) {
                    String accessToken = mOAuthLoginInstance.getAccessToken(act);
                    long expiresAt = mOAuthLoginInstance.getExpiresAt(act);
                    String tokenType = mOAuthLoginInstance.getTokenType(act);
                    String mOAuthState = mOAuthLoginInstance.getState(act).toString();
                    // Only the access token reaches the listener; the expiry, token type and state
                    // are only logged.
                    onNaverLoginListener.onSuccess(accessToken);
                    LogUtil.i("expiresAt =" + expiresAt
                            + " ,tokenType =" + tokenType + " ,state = " + mOAuthState);
                } else {
                    String errorCode = mOAuthLoginInstance
                            .getLastErrorCode(act).getCode();
                    String errorDesc = mOAuthLoginInstance
                            .getLastErrorDesc(act);
                    // On failure the listener gets the description rather than the code, and a
                    // toast with the same text is shown on the activity.
                    onNaverLoginListener.onFail(errorDesc);
                    Toast.makeText(act, errorDesc,
                            Toast.LENGTH_SHORT).show();
                    LogUtil.e("naver login errorCode:"
                            + errorCode + ", errorDesc:" + errorDesc);
                }
            }
        });
    }

    public void logout(Context context) {
        OAuthLogin mOAuthLoginInstance = OAuthLogin.getInstance();
        mOAuthLoginInstance.logout(context);
    }

    /**
     * Callback for login: onSuccess carries the access token, and onFail carries the error
     * description.
     */
    public interface OnNaverLoginListener {
        void onSuccess(String access_token);

        void onFail(String error_msg);
    }
}
