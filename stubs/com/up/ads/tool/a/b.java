// Stand-in for the separately integrated analysis SDK: every call goes to the core stand-in.
package com.up.ads.tool.a;

import android.content.Context;

import java.util.List;
import java.util.Map;

public class b {
    public static void a(Context context, String productId, String channelTag) {
        a.a(context, productId, channelTag, "");
    }

    public static void a() {
        a.a();
    }

    public static void a(boolean debug) {
        a.a(debug);
    }

    public static void c(String eventId) {
        a.b(eventId);
    }

    public static void b(String eventId) {
        a.a(eventId);
    }

    public static void a(String eventId, String label) {
        a.a(eventId, label);
    }

    public static void a(String eventId, List<Map<String, String>> values) {
        a.a(eventId, values);
    }

    public static void a(String eventId, Map<String, String> values) {
        a.a(eventId, values);
    }

    public static void a(String customerId) {
        a.c(customerId);
    }

    public static String b(Context context) {
        return a.c();
    }

    public static String b() {
        return a.d();
    }

    public static String c() {
        return a.b();
    }

    public static String d(Context context) {
        return a.c(context);
    }

    public static String c(Context context) {
        return a.b(context);
    }

    public static String a(Context context) {
        return a.a(context);
    }
}
