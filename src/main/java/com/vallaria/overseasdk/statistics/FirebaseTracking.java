/*
 * Logs events to Firebase Analytics through a singleton created eagerly. init must be called
 * before trackEvent, because trackEvent logs through the FirebaseAnalytics instance that init
 * stores.
 */
package com.vallaria.overseasdk.statistics;

import android.content.Context;
import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.vallaria.support.utils.LogUtil;

import java.util.Map;
import java.util.Set;

public class FirebaseTracking {

    /**
     * Created when the class loads, so getInstance needs no lock.
     */
    private static FirebaseTracking mFirebaseTracking=new FirebaseTracking();
    private FirebaseAnalytics mFirebaseAnalytics;

    private FirebaseTracking(){

    }
    public static FirebaseTracking getInstance(){
        return mFirebaseTracking;
    }

    public void init(Context context){
        LogUtil.i("firebase 初始化...");
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(context);
    }

    public void trackEvent(Context context, String name, Map<String, Object> params) {
        LogUtil.i("firebase 事件上报...");
        // Maps values by type in the same way as the Facebook tracker: String, Integer, Float,
        // Double and Boolean keep their type, and anything else is stored as text, so 7L becomes
        // "7".
        Bundle bundle = new Bundle();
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
                    bundle.putString(key, String.valueOf(value));
                }
            }
        }
        mFirebaseAnalytics.logEvent(name, bundle);
    }
}
