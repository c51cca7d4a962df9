// Stand-in for the Naver login error codes.
package com.nhn.android.naverlogin.data;

public enum OAuthErrorCode {
    /**
     * Naver defines many more codes.
     */
    NONE("none"), USER_CANCEL("user_cancel");

    private final String mCode;

    OAuthErrorCode(String code) {
        mCode = code;
    }

    public String getCode() {
        return mCode;
    }
}
