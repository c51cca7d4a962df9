package com.vallaria.overseasdk.utils;

import android.content.Context;

import com.vallaria.support.utils.SharedPreferencesUtil;

/**
 * Stores the session values in the "mc.db" preferences under fixed keys. Changing the file name or
 * a key makes values saved under the old name unreadable.
 */
public class SpUtil {

    /**
     * 保存最近登录的账号
     *
     * @param context
     * @param accountName
     */
    public static void saveLatestAccount(Context context, String accountName) {
        // Overwrites the previous value, so only the most recent account is kept.
        SharedPreferencesUtil.saveSimpleInfo(context, "mc.db", "lastest_account", accountName);
    }

    public static String getLatestAccount(Context context) {
        return SharedPreferencesUtil.getSimpleString(context, "mc.db", "lastest_account");
    }

    /**
     * 保存当前登录的类型
     *
     * @param context
     * @param type
     */
    public static void saveLatestLoginType(Context context, String type) {
        // Login type is stored as a String under "login_type". The same key is read back by
        // getLatestLoginType.
        SharedPreferencesUtil.saveSimpleInfo(context, "mc.db", "login_type", type);
    }

    public static String getLatestLoginType(Context context) {
        return SharedPreferencesUtil.getSimpleString(context, "mc.db", "login_type");
    }

    /**
     * 保存用户的ID到 SharePreferences
     *
     * @param context
     * @param userId
     */
    public static void saveMcUserId(Context context, String userId) {
        SharedPreferencesUtil.saveSimpleInfo(context, "mc.db", "mc_user_id", userId);
    }

    /**
     * 获取用户的ID
     *
     * @param context
     */
    public static String getMcUserId(Context context) {
        return SharedPreferencesUtil.getSimpleString(context, "mc.db", "mc_user_id");
    }

    /**
     * 保存用户的token到 SharePreferences
     *
     * @param context
     * @param token
     */
    public static void saveToken(Context context, String token) {
        // The token is saved separately from the user id. Saving one leaves the other unchanged.
        SharedPreferencesUtil.saveSimpleInfo(context, "mc.db", "app_token", token);
    }

    /**
     * 获取用户token
     *
     * @param context
     */
    public static String getToken(Context context) {
        return SharedPreferencesUtil.getSimpleString(context, "mc.db", "app_token");
    }

    /**
     * 保存用户的Login状态到 SharePreferences
     *
     * @param context
     * @param isLogin
     */
    public static void saveLogin(Context context, boolean isLogin) {
        // Stored as a boolean, so it must be read with getSimpleBoolean under the same key.
        SharedPreferencesUtil.saveSimpleInfo(context, "mc.db", "login", isLogin);
    }

    /**
     * 获取用户Login的状态
     *
     * @param context
     */
    public static boolean getLogin(Context context) {
        return SharedPreferencesUtil.getSimpleBoolean(context, "mc.db", "login");
    }
}
