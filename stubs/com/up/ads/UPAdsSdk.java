// Stand-in for the UPAds ad service's entry point: logs what it is given.
package com.up.ads;

import android.content.Context;
import android.util.Log;

public class UPAdsSdk {
    private static final String TAG = "UPAdsSdk";

    public enum UPAdsGlobalZone {
        UPAdsGlobalZoneForeign
    }

    public static void init(Context context, UPAdsGlobalZone zone) {
        Log.i(TAG, "init " + zone);
    }

    public static void setCustomerId(String customerId) {
        Log.i(TAG, "setCustomerId " + customerId);
    }

    public static void setDebuggable(boolean debuggable) {
        Log.i(TAG, "setDebuggable " + debuggable);
    }

    public static void onApplicationResume() {
        Log.i(TAG, "onApplicationResume");
    }

    public static void onApplicationPause() {
        Log.i(TAG, "onApplicationPause");
    }
}
