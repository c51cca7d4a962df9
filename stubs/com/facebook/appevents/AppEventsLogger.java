// Stand-in for the Facebook app-events logger: logs each event with its parameters.
package com.facebook.appevents;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import java.util.TreeSet;

public class AppEventsLogger {
    private static final String TAG = "AppEventsLogger";

    private AppEventsLogger() {
    }

    public static void activateApp(Context context) {
        Log.i(TAG, "activateApp");
    }

    public static AppEventsLogger newLogger(Context context) {
        Log.i(TAG, "newLogger");
        return new AppEventsLogger();
    }

    /** Logs e.g. "logEvent lvl {level=3(Integer), name=a(String)}", keys sorted. */
    public void logEvent(String eventName, Bundle parameters) {
        // Only logs; the real logger queues the event and sends it to Facebook.
        StringBuilder sb = new StringBuilder("logEvent ").append(eventName).append(" {");
        if (parameters != null) {
            String sep = "";
            for (String key : new TreeSet<String>(parameters.keySet())) {
                Object value = parameters.get(key);
                sb.append(sep).append(key).append('=').append(value)
                        .append('(').append(value == null ? "null" : value.getClass().getSimpleName()).append(')');
                sep = ", ";
            }
        }
        Log.i(TAG, sb.append('}').toString());
    }
}
