// Stand-in for the Google sign-in client: gives the sign-in intent and signs out.
package com.google.android.gms.auth.api.signin;

import android.content.Intent;
import android.util.Log;

import com.google.android.gms.tasks.Task;

public class GoogleSignInClient {
    private static final String TAG = "GoogleSignInClient";
    private static final String ACTION_SIGN_IN = "com.google.android.gms.auth.GOOGLE_SIGN_IN";

    private final GoogleSignInOptions mOptions;

    GoogleSignInClient(GoogleSignInOptions options) {
        mOptions = options;
    }

    /** Nothing answers this intent; a test delivers the activity result itself. */
    public Intent getSignInIntent() {
        Log.i(TAG, "getSignInIntent serverClientId=" + mOptions.getServerClientId());
        return new Intent(ACTION_SIGN_IN);
    }

    public Task<Void> signOut() {
        Log.i(TAG, "signOut");
        // Completes at once and clears nothing; the real client removes the signed-in account.
        return Task.forResult(null);
    }
}
