// Stand-in for Google sign-in: makes clients and reads the account from the sign-in result intent.
package com.google.android.gms.auth.api.signin;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;

public class GoogleSignIn {
    private static final String TAG = "GoogleSignIn";

    public static GoogleSignInClient getClient(Activity activity, GoogleSignInOptions options) {
        Log.i(TAG, "getClient");
        return new GoogleSignInClient(options);
    }

    /** Extras "id", "idToken", "displayName" give an account; no "id" (or no data) is a cancel. */
    public static Task<GoogleSignInAccount> getSignedInAccountFromIntent(Intent data) {
        // Reads plain extras; the real call parses a packed sign-in result and reports failures
        // other than a cancel.
        if (data != null && data.getStringExtra("id") != null) {
            Log.i(TAG, "getSignedInAccountFromIntent id=" + data.getStringExtra("id"));
            return Task.forResult(new GoogleSignInAccount(data.getStringExtra("id"),
                    data.getStringExtra("idToken"), data.getStringExtra("displayName")));
        }
        Log.i(TAG, "getSignedInAccountFromIntent cancelled");
        return Task.forException(new ApiException(12501, "12501: sign-in cancelled"));
    }
}
