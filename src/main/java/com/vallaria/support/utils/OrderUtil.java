/*
 * Stores pending orders as order-id-to-data strings in one private preferences file; save and
 * remove write asynchronously, and getAll returns a snapshot.
 */
package com.vallaria.support.utils;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashMap;
import java.util.Map;

/**
 * Paid orders not yet confirmed by the server, kept by order id in the "mc_orders" preferences.
 */
public class OrderUtil {
    private static final String SP_FILE_NAME = "mc_orders";

    public static void save(Context context, String orderId, String data) {
        // Saving the same order id again replaces its earlier data instead of adding a second
        // entry.
        getPreferences(context).edit().putString(orderId, data).apply();
    }

    public static void remove(Context context, String orderId) {
        getPreferences(context).edit().remove(orderId).apply();
    }

    /**
     * A copy of every saved order, order id to data.
     */
    public static Map<String, String> getAll(Context context) {
        // The copy is separate from the preferences, so a caller can iterate it while entries are
        // being removed.
        Map<String, String> orders = new HashMap<>();
        for (Map.Entry<String, ?> entry : getPreferences(context).getAll().entrySet()) {
            orders.put(entry.getKey(), String.valueOf(entry.getValue()));
        }
        return orders;
    }

    private static SharedPreferences getPreferences(Context context) {
        return context.getSharedPreferences(SP_FILE_NAME, Context.MODE_PRIVATE);
    }
}
