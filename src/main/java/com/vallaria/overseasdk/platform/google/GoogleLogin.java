/*
 * Wraps Google Sign-In in a singleton that is created on first use. init builds a sign-in client
 * that asks for the email and an ID token for a server client id. login starts the sign-in screen
 * and keeps the listener. The host activity must pass its onActivityResult to
 * handleActivityResult, which turns the returned intent into an account or an error message for
 * that listener. init must run before login or logout, because both use the client it creates.
 */
package com.vallaria.overseasdk.platform.google;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.vallaria.support.utils.LogUtil;
import com.vallaria.support.utils.MetadataUtil;
import com.vallaria.support.utils.ResourceUtil;

public class GoogleLogin {
    private final String tag = getClass().getSimpleName();
    private static GoogleLogin mGoogleLogin;
    /**
     * Request code shared by login and handleActivityResult; results that carry any other code are
     * ignored.
     */
    private static final int RC_SIGN_IN = 9001;
    private GoogleSignInClient mGoogleSignInClient;
    /**
     * Set by each login call and read when the result arrives, so a later login replaces the
     * earlier caller's listener.
     */
    private OnGoogleLoginCompleteListener mOnGoogleLoginCompleteListener;

    private GoogleLogin() {

    }

    /**
     * Creates the instance on the first call and returns that same object on every later call.
     */
    public static GoogleLogin getInstance() {
        if (mGoogleLogin == null) {
            mGoogleLogin = new GoogleLogin();
        }
        return mGoogleLogin;
    }

    public void init(Activity activity) {
        LogUtil.i(tag, "google init...");
        // The id is looked up first as a string resource named server_client_id. Only if that is
        // empty is it read from manifest meta-data under the same name.
        String serverClientId = ResourceUtil.findStringByName(activity, "server_client_id");
        if(TextUtils.isEmpty(serverClientId)) {
            serverClientId = MetadataUtil.getStringMeta(activity, "server_client_id");
        }
        // A missing id is only logged, and the options are still built with the value as found.
        if(TextUtils.isEmpty(serverClientId)) {
            LogUtil.e(tag, "google init error:server_client_id is null");
        }
        // Configure Google Sign In
        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestEmail()
                .requestIdToken(serverClientId)
                .build();
        mGoogleSignInClient= GoogleSignIn.getClient(activity,gso);
    }

    public void login(Activity activity, OnGoogleLoginCompleteListener listener) {
        LogUtil.i(tag, "google login...");
        mOnGoogleLoginCompleteListener = listener;
        // The chosen account comes back through the activity's onActivityResult under RC_SIGN_IN.
        Intent intent=mGoogleSignInClient.getSignInIntent();
        activity.startActivityForResult(intent,RC_SIGN_IN);
    }

    public void logout(Activity activity) {
        try {
             // Sign-out runs asynchronously, and its completion callback is tied to the activity
             // and only logs. An exception thrown while starting it is caught and logged.
             mGoogleSignInClient.signOut().addOnCompleteListener(activity,new OnCompleteListener<Void>() {
                 @Override
                 public void onComplete(Task<Void> task) {
                     LogUtil.i(tag, "google logout...");
                 }
             });
        } catch (Exception e) {
            LogUtil.e(tag, "google登出异常");
        }
    }

    public void handleActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == RC_SIGN_IN) {
            try {
                // getResult(ApiException.class) rethrows a failed sign-in task as ApiException,
                // whose message is then passed to onFail.
                GoogleSignInAccount result=GoogleSignIn.getSignedInAccountFromIntent(data).
                        getResult(ApiException.class);
                if (mOnGoogleLoginCompleteListener != null) {
                    mOnGoogleLoginCompleteListener.onSuccess(result);
                } else {
                    LogUtil.e(tag, "OnGoogleLoginCompleteListener is null");
                }
                LogUtil.i(tag, "goolge diplay name = " + result.getDisplayName() + " , gooleId = " + result.getId());
            }catch (ApiException e) {
                e.printStackTrace();
                if (mOnGoogleLoginCompleteListener != null) {
                    mOnGoogleLoginCompleteListener.onFail(e.getMessage());
                }
            }
        }
    }

    /**
     * Callback for one login attempt: onSuccess receives the signed-in account, and onFail
     * receives the ApiException message.
     */
    public interface OnGoogleLoginCompleteListener {
        void onSuccess(GoogleSignInAccount account);

        void onFail(String message);
    }

}
