// Stand-in for Firebase Analytics: logs each event with its parameters.
package com.google.firebase.analytics;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import java.util.TreeSet;

public class FirebaseAnalytics {
    private static final String TAG = "FirebaseAnalytics";
    private static FirebaseAnalytics sInstance;

    public static synchronized FirebaseAnalytics getInstance(Context context) {
        if (sInstance == null) {
            Log.i(TAG, "getInstance");
            sInstance = new FirebaseAnalytics();
        }
        return sInstance;
    }

    /** Logs e.g. "logEvent lvl {level=3(Integer), name=a(String)}", keys sorted. */
    public void logEvent(String name, Bundle params) {
        // No checks here: Firebase drops events whose names break its length or character rules.
        StringBuilder sb = new StringBuilder("logEvent ").append(name).append(" {");
        if (params != null) {
            String sep = "";
            for (String key : new TreeSet<String>(params.keySet())) {
                Object value = params.get(key);
                sb.append(sep).append(key).append('=').append(value)
                        .append('(').append(value == null ? "null" : value.getClass().getSimpleName()).append(')');
                sep = ", ";
            }
        }
        Log.i(TAG, sb.append('}').toString());
    }
}
