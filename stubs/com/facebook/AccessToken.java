// Stand-in for a Facebook access token, with the process-wide current token.
package com.facebook;

import android.util.Log;

public class AccessToken {
    private static final String TAG = "AccessToken";
    private static AccessToken sCurrent;

    private final String mToken;
    private final String mUserId;

    public AccessToken(String token, String userId) {
        mToken = token;
        mUserId = userId;
    }

    public String getToken() {
        return mToken;
    }

    public String getUserId() {
        return mUserId;
    }

    public static synchronized AccessToken getCurrentAccessToken() {
        return sCurrent;
    }

    public static synchronized void setCurrentAccessToken(AccessToken token) {
        Log.i(TAG, "setCurrentAccessToken " + (token == null ? "null" : token.getUserId()));
        // Only stores the token in memory; the real SDK also caches it and notifies trackers.
        sCurrent = token;
    }
}
