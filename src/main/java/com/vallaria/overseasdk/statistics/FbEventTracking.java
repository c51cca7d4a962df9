/*
 * Sends app events to Facebook through an AppEventsLogger held by a lazily created singleton. init
 * enables SDK debug logging for app events, initialises the SDK through FacebookFactory, and
 * creates the logger. trackEvent turns a parameter map into a Bundle and logs the event with it.
 */
package com.vallaria.overseasdk.statistics;

import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import com.facebook.FacebookSdk;
import com.facebook.LoggingBehavior;
import com.facebook.appevents.AppEventsLogger;
import com.vallaria.overseasdk.platform.facebook.FacebookFactory;
import com.vallaria.support.utils.LogUtil;

import java.util.Map;
import java.util.Set;

public class FbEventTracking {

    private static FbEventTracking instance;

    private AppEventsLogger logger;

    private FbEventTracking() {
    }

    public static FbEventTracking getInstance() {
        if (instance == null) {
            synchronized (FbEventTracking.class) {
                if (instance == null) {
                    instance = new FbEventTracking();
                }
            }
        }
        return instance;
    }

    public void init(Application application) {
        LogUtil.i("FbEventTracking init...");
        FacebookSdk.setIsDebugEnabled(true);
        FacebookSdk.addLoggingBehavior(LoggingBehavior.APP_EVENTS);
        FacebookFactory.getInstance().init(application);
        logger = AppEventsLogger.newLogger(application);
    }

    /**
     * If init has not run, the logger is created here from the given context, so the first call
     * still logs.
     */
    public void trackEvent(Context context, String event, Map<String, Object> params) {
        LogUtil.i("FbEventTracking trackEvent...");
        if (logger == null) {
            logger = AppEventsLogger.newLogger(context);
        }

        Bundle bundle = new Bundle();
        // A null or empty map logs the event with an empty bundle.
        if (params != null && params.size() > 0) {
            final Set<String> keySet = params.keySet();
            for (String key : keySet) {
                final Object value = params.get(key);
                if (value instanceof String) {
                    bundle.putString(key, (String) value);
                } else if (value instanceof Integer) {
                    bundle.putInt(key, (Integer) value);
                } else if (value instanceof Float) {
                    bundle.putFloat(key, (Float) value);
                } else if (value instanceof Double) {
                    bundle.putDouble(key, (Double) value);
                } else if (value instanceof Boolean) {
                    bundle.putBoolean(key, (Boolean) value);
                } else {
                    // Any other type is stored as its string form; for example, a Long 5L becomes
                    // "5", and a null value becomes "null".
                    bundle.putString(key, String.valueOf(value));
                }
            }
        }
        logger.logEvent(event, bundle);
    }
}
