/*
 * Stores and reads single string or boolean values in private preferences files named by the
 * caller, opening the file on each call.
 */
package com.vallaria.support.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Single values in a private preferences file. Saves are applied asynchronously but read back at
 * once.
 */
public class SharedPreferencesUtil {

    public static void saveSimpleInfo(Context context, String fileName, String key, String value) {
        // apply updates the in-memory value at once and writes the file later, without blocking
        // the caller.
        getPreferences(context, fileName).edit().putString(key, value).apply();
    }

    public static void saveSimpleInfo(Context context, String fileName, String key, boolean value) {
        getPreferences(context, fileName).edit().putBoolean(key, value).apply();
    }

    /**
     * "" when the key is absent.
     */
    public static String getSimpleString(Context context, String fileName, String key) {
        // If the key holds a boolean, getString throws ClassCastException, so each key must keep
        // one type.
        return getPreferences(context, fileName).getString(key, "");
    }

    /**
     * false when the key is absent.
     */
    public static boolean getSimpleBoolean(Context context, String fileName, String key) {
        return getPreferences(context, fileName).getBoolean(key, false);
    }

    private static SharedPreferences getPreferences(Context context, String fileName) {
        return context.getSharedPreferences(fileName, Context.MODE_PRIVATE);
    }
}
