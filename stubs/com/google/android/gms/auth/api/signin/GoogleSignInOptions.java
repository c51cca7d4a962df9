// Stand-in for Google sign-in options: holds the requested email flag and id-token client id.
package com.google.android.gms.auth.api.signin;

import android.util.Log;

public class GoogleSignInOptions {
    private static final String TAG = "GoogleSignInOptions";

    public static final GoogleSignInOptions DEFAULT_SIGN_IN = new GoogleSignInOptions(false, null);

    private final boolean mRequestEmail;
    private final String mServerClientId;

    private GoogleSignInOptions(boolean requestEmail, String serverClientId) {
        mRequestEmail = requestEmail;
        mServerClientId = serverClientId;
    }

    String getServerClientId() {
        return mServerClientId;
    }

    public static class Builder {
        private boolean mRequestEmail;
        private String mServerClientId;

        public Builder(GoogleSignInOptions options) {
            mRequestEmail = options.mRequestEmail;
            mServerClientId = options.mServerClientId;
        }

        public Builder requestEmail() {
            mRequestEmail = true;
            return this;
        }

        /**
         * Google's builder rejects an empty id or a second, different one; this stores any value,
         * null included.
         */
        public Builder requestIdToken(String serverClientId) {
            mServerClientId = serverClientId;
            return this;
        }

        public GoogleSignInOptions build() {
            Log.i(TAG, "build requestEmail=" + mRequestEmail + " serverClientId=" + mServerClientId);
            return new GoogleSignInOptions(mRequestEmail, mServerClientId);
        }
    }
}
