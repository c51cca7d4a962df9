// Stand-in for the UPAds core analysis SDK: keeps its ids and logs every count and log call.
package com.up.ads.tool.a;

import android.content.Context;
import android.provider.Settings;
import android.util.Log;

import java.util.List;
import java.util.Map;

public class a {
    private static final String TAG = "a";

    private static boolean sInited;
    private static String sProductId = "";
    private static String sChannelTag = "";
    private static String sUuid = "";
    private static String sCustomerId = "";
    private static boolean sDebug;
    private static boolean sPrivacyDisabled;

    /** Init with product id, channel tag and the user id (uuid). */
    public static void a(Context context, String productId, String channelTag, String uuid) {
        Log.i(TAG, "init productId=" + productId + " channelTag=" + channelTag + " uuid=" + uuid);
        sProductId = productId;
        sChannelTag = channelTag;
        sUuid = uuid;
        sInited = true;
    }

    /** Disables access to private information. */
    public static void a() {
        Log.i(TAG, "disableAccessPrivacyInformation");
        sPrivacyDisabled = true;
    }

    /** Debug mode. */
    public static void a(boolean debug) {
        Log.i(TAG, "debug " + debug);
        sDebug = debug;
    }

    /** Count event. */
    public static void b(String eventId) {
        Log.i(TAG, "count " + eventId);
    }

    /** Log event. */
    public static void a(String eventId) {
        Log.i(TAG, "log " + eventId);
    }

    /** Log event with a label. */
    public static void a(String eventId, String label) {
        Log.i(TAG, "log " + eventId + " " + label);
    }

    /** Log event with a list of maps. */
    public static void a(String eventId, List<Map<String, String>> values) {
        Log.i(TAG, "log " + eventId + " " + values);
    }

    /** Log event with a map. */
    public static void a(String eventId, Map<String, String> values) {
        Log.i(TAG, "log " + eventId + " " + values);
    }

    /** Sets the customer id. */
    public static void c(String customerId) {
        Log.i(TAG, "setCustomerId " + customerId);
        sCustomerId = customerId;
    }

    /** Product id. */
    public static String c() {
        return sInited ? sProductId : "";
    }

    /** Customer id. */
    public static String d() {
        return sInited ? sCustomerId : "";
    }

    /** User id: the uuid given at init. */
    public static String b() {
        return sInited ? sUuid : "";
    }

    /** DId: the device's ANDROID_ID. */
    public static String c(Context context) {
        if (!sInited) {
            return "";
        }
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    /** AId: no ad-id service here. */
    public static String b(Context context) {
        return "";
    }

    /** OpenId: no ad-id service here. */
    public static String a(Context context) {
        return "";
    }
}
