// Stand-in for the UPAds log helper: its log tag and a method that logs a message.
package com.up.ads.tool;

import android.util.Log;

public class b {
    public static final String a = "UPAnalysis";

    public static void g(String msg) {
        Log.i("b", msg);
    }
}
