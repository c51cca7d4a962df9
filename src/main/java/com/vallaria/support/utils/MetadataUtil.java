/*
 * Reads one manifest meta-data value per call through the PackageManager, with no caching between
 * calls.
 */
package com.vallaria.support.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

/**
 * Reads the application's meta-data from the manifest.
 */
public class MetadataUtil {

    /**
     * The value under key as a String, or "" when it is absent or cannot be read.
     */
    public static String getStringMeta(Context context, String key) {
        try {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(),
                    PackageManager.GET_META_DATA);
            if (info.metaData != null) {
                // get returns the raw typed value, so a number or boolean in the manifest still
                // comes back as text through String.valueOf.
                Object value = info.metaData.get(key);
                if (value != null) {
                    return String.valueOf(value);
                }
            }
        } catch (Exception e) {
            // A missing package or any other failure is logged here and falls through to the empty
            // result.
            e.printStackTrace();
        }
        return "";
    }
}
