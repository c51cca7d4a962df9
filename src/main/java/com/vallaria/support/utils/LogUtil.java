/*
 * Logging facade with one default tag; a static flag controls info output, while error output
 * always goes to Logcat.
 */
package com.vallaria.support.utils;

import android.util.Log;

/**
 * Info logs are written only after enableDebug(true); error logs always are.
 */
public class LogUtil {
    private static final String TAG = "yoyo";
    /**
     * Stays off until enableDebug(true) is called, so info logs are silent by default.
     */
    private static boolean sDebug = false;

    public static void enableDebug(boolean debug) {
        sDebug = debug;
    }

    public static void i(String msg) {
        i(TAG, msg);
    }

    public static void i(String tag, String msg) {
        if (sDebug) {
            Log.i(tag, msg);
        }
    }

    public static void e(String msg) {
        e(TAG, msg);
    }

    public static void e(String tag, String msg) {
        Log.e(tag, msg);
    }
}
