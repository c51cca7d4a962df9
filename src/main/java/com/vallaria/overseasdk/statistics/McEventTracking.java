/*
 * Routes analytics calls to whichever providers the app has configured. init sets three static
 * flags by probing for identifiers and then initialises only the flagged trackers. trackEvent
 * sends each event to every flagged provider, trackPurchase goes to AppsFlyer alone, and the role
 * and duration methods go to EventRequestController. Before init runs, all flags are false, so
 * nothing reaches the three providers.
 */
package com.vallaria.overseasdk.statistics;

import android.app.Application;
import android.content.Context;
import android.text.TextUtils;

import com.vallaria.overseasdk.statistics.network.EventRequestController;
import com.vallaria.support.utils.LogUtil;
import com.vallaria.support.utils.MetadataUtil;
import com.vallaria.support.utils.ResourceUtil;

import java.util.Map;

/**
 * 发送统计信息的Manager,用户调这就行了
 */
public class McEventTracking {

    /**
     * These flags are written only by init and read by trackEvent and trackPurchase. Being static,
     * they hold for the whole process.
     */
    private static boolean hasAppsflyer = false;
    private static boolean hasFacebook = false;
    private static boolean hasFirebase = false;

    private static McEventTracking instance;

    private McEventTracking() {
    }

    public static McEventTracking getInstance() {
        if (instance == null) {
            synchronized (McEventTracking.class) {
                if (instance == null) {
                    instance = new McEventTracking();
                }
            }
        }
        return instance;
    }

    /**
     * Facebook and AppsFlyer count as present when their identifier is in resources or meta-data.
     */
    public void init(Application application) {
        String fbId = ResourceUtil.findStringByName(application.getApplicationContext(), "facebook_app_id");
        if (TextUtils.isEmpty(fbId)) {
            //resource 中没有在读取 manifest
            String metaId = MetadataUtil.getStringMeta(application.getApplicationContext(), "facebook_app_id");
            if (TextUtils.isEmpty(metaId)) {
                //manifest中也没有,不做
                hasFacebook = false;
            } else {
                hasFacebook = true;
            }
        } else {
            hasFacebook = true;
        }
        String afDevKey = ResourceUtil.findStringByName(application.getApplicationContext(), "af_dev_key");
        if (TextUtils.isEmpty(afDevKey)) {
            //resource 中没有在读取 manifest
            String metaId = MetadataUtil.getStringMeta(application.getApplicationContext(), "af_dev_key");
            if (TextUtils.isEmpty(metaId)) {
                //manifest中也没有,不做
                hasAppsflyer = false;
            } else {
                hasAppsflyer = true;
            }
        } else {
            hasAppsflyer = true;
        }
        // Firebase is detected from the gcm_defaultSenderId resource only; meta-data is not
        // checked.
        String fcm = ResourceUtil.findStringByName(application.getApplicationContext(), "gcm_defaultSenderId");
        if (!TextUtils.isEmpty(fcm)) {//FCMSendId字符串不为空
            hasFirebase = true;
        } else {
            hasFirebase = false;
        }
        if (hasFacebook) {
            FbEventTracking.getInstance().init(application);
        }
        if (hasAppsflyer) {
            AfEventTracking.getInstance().init(application);
        }
        if (hasFirebase) {
            FirebaseTracking.getInstance().init(application);
        }
    }

    /**
     * 事件上报
     */
    public void trackEvent(Context context, String eventName, Map<String, Object> eventValues) {
        // Each flagged provider receives the same name and map, in the order AppsFlyer, Facebook,
        // then Firebase.
        if (hasAppsflyer) {
            AfEventTracking.getInstance().trackEvent(context, eventName, eventValues);
        }
        if (hasFacebook) {
            FbEventTracking.getInstance().trackEvent(context, eventName, eventValues);
        }
        if (hasFirebase) {
            FirebaseTracking.getInstance().trackEvent(context, eventName, eventValues);
        }
    }

    /**
     * Purchase revenue is reported only when AppsFlyer is configured.
     */
    public void trackPurchase(Context context, String contentType, String contentId, float revenue, String currency) {
        if (hasAppsflyer) {
            AfEventTracking.getInstance().trackPurchase(context, contentType, contentId, revenue, currency);
        }
    }

    public void createRoleEvent(Context context, String svrId, String svrName, String roleId, String roleName) {
        LogUtil.i("createRoleEvent...");
        EventRequestController.getInstance().createRole(context, svrId, svrName, roleId, roleName);
    }

    public void roleLevelUp(Context context, String roleId, String serverId, int level) {
        LogUtil.i("roleLevelUp...");
        // The controller takes the server id before the role id, which is the reverse of this
        // method's parameter order.
        EventRequestController.getInstance().roleLevelUp(context, serverId, roleId, level);
    }

    public void durationPerInning(Context context, String roleId, String serverId, long inning) {
        LogUtil.i("durationPerInning...");
        // Sent as a generic event named "_duration_per_inning_", with the value as a decimal
        // string; for example, 120 is sent as "120".
        EventRequestController.getInstance().trackEvent(context, serverId, roleId, "_duration_per_inning_", String.valueOf(inning));
    }
}
