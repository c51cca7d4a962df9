/*
 * Sets up AppsFlyer attribution and forwards events to it through a lazily created singleton. init
 * enables debug logging, registers a listener that only writes conversion results to logcat,
 * resolves the dev key, and starts tracking. trackEvent and trackPurchase then hand events to the
 * AppsFlyerLib singleton.
 */
package com.vallaria.overseasdk.statistics;

import android.app.Application;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.appsflyer.AFInAppEventParameterName;
import com.appsflyer.AFInAppEventType;
import com.appsflyer.AppsFlyerConversionListener;
import com.appsflyer.AppsFlyerLib;
import com.vallaria.support.utils.LogUtil;
import com.vallaria.support.utils.MetadataUtil;
import com.vallaria.support.utils.ResourceUtil;

import java.util.HashMap;
import java.util.Map;

public class AfEventTracking {

    private static AfEventTracking instance;

    private AfEventTracking() {
    }

    public static AfEventTracking getInstance() {
        if (instance == null) {
            synchronized (AfEventTracking.class) {
                if (instance == null) {
                    instance = new AfEventTracking();
                }
            }
        }
        return instance;
    }

    /**
     * Debug logging is switched on before init, and init comes before startTracking, so the key
     * and listener are in place when tracking starts.
     */
    public void init(Application application) {
        LogUtil.i("AfEventTracking init...");
        AppsFlyerLib.getInstance().setDebugLog(true);
        AppsFlyerConversionListener conversionListener = new AppsFlyerConversionListener() {


            @Override
            public void onInstallConversionDataLoaded(Map<String, String> conversionData) {
                // Writes each attribution attribute as a single "name = value" log line.
                for (String attrName : conversionData.keySet()) {
                    Log.d("AppsFlyer_4.8.15", "attribute: " + attrName + " = " + conversionData.get(attrName));
                }

            }

            @Override
            public void onInstallConversionFailure(String errorMessage) {
                Log.d("AppsFlyer_4.8.15", "error getting conversion data: " + errorMessage);
            }

            @Override
            public void onAppOpenAttribution(Map<String, String> conversionData) {

            }

            @Override
            public void onAttributionFailure(String errorMessage) {
                Log.d("AppsFlyer_4.8.15", "error onAttributionFailure : " + errorMessage);
            }
        };
        // The key comes from the af_dev_key resource and falls back to meta-data. McEventTracking
        // only calls init when one of these is non-empty.
        String afDevKey = ResourceUtil.findStringByName(application, "af_dev_key");
        if (TextUtils.isEmpty(afDevKey)) {
            afDevKey = MetadataUtil.getStringMeta(application, "af_dev_key");
        }
        AppsFlyerLib.getInstance().init(afDevKey, conversionListener, application.getApplicationContext());
        AppsFlyerLib.getInstance().startTracking(application);

    }

    public void trackEvent(Context context, String eventName, Map<String, Object> eventValues) {
        LogUtil.i("AfEventTracking trackEvent = " + eventName);
        AppsFlyerLib.getInstance().trackEvent(context, eventName, eventValues);
    }

    /**
     * Builds the standard purchase parameters. An empty or null currency becomes "USD"; for
     * example, revenue 4.99f with currency "" is sent as 4.99 USD under AFInAppEventType.PURCHASE.
     */
    public void trackPurchase(Context context, String contentType, String contentId, float revenue, String currency) {
        LogUtil.i("AfEventTracking trackPurchase = " + contentType);
        Map<String, Object> eventValue = new HashMap<String, Object>();
        eventValue.put(AFInAppEventParameterName.REVENUE, revenue);
        eventValue.put(AFInAppEventParameterName.CONTENT_TYPE, contentType);
        eventValue.put(AFInAppEventParameterName.CONTENT_ID, contentId);
        eventValue.put(AFInAppEventParameterName.CURRENCY, TextUtils.isEmpty(currency) ? "USD" : currency);
        AppsFlyerLib.getInstance().trackEvent(context, AFInAppEventType.PURCHASE, eventValue);
    }

}
