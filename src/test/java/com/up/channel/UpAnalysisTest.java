/*
 * Checks UpAnalysis and Util under Robolectric. The first test calls init with several value pairs
 * and then every forwarding call, and compares the log lines under tag "a" with the expected
 * sequence. The second sets shadow connectivity states and checks the network type, subtype name
 * and availability that Util reports.
 */
package com.up.channel;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class UpAnalysisTest {
    private final Context ctx = RuntimeEnvironment.getApplication();

    @Test
    public void initsOnceWithBothValuesThenForwardsToAnalysis() throws Exception {
        // The flag is private and static, so it is reset by reflection; otherwise init would be
        // skipped if another test had already run it.
        Field inited = UpAnalysis.class.getDeclaredField("sChannelInited");
        inited.setAccessible(true);
        inited.set(null, false); // static: persists across tests
        // getDId is expected to return this value later.
        Settings.Secure.putString(ctx.getContentResolver(), Settings.Secure.ANDROID_ID, "dev-7");
        // Only p1/c1 is logged: a call with an empty product or channel does nothing, and after
        // one successful init later calls are ignored, so p2/c2 never appears.
        UpAnalysis.init(ctx, "", "c1");
        UpAnalysis.init(ctx, "p1", "");
        UpAnalysis.init(ctx, "p1", "c1");
        UpAnalysis.init(ctx, "p2", "c2");
        UpAnalysis.setCustomerId("cust-1");
        UpAnalysis.count(ctx, "e0");
        UpAnalysis.log(ctx, "e1");
        UpAnalysis.log(ctx, "e2", "lbl");
        Map<String, String> kv = Collections.singletonMap("k", "v");
        UpAnalysis.log(ctx, "e3", Collections.singletonList(kv));
        UpAnalysis.log(ctx, "e4", kv);
        UpAnalysis.enableDebugMode(true);
        UpAnalysis.disableAccessPrivacyInformation();
        // List equality checks order as well as content. The list and map arguments print in their
        // toString forms.
        assertEquals(Arrays.asList("init productId=p1 channelTag=c1 uuid=" + Constant.UUID, "setCustomerId cust-1",
                "count e0", "log e1", "log e2 lbl", "log e3 [{k=v}]", "log e4 {k=v}", "debug true",
                "disableAccessPrivacyInformation"), analysisLogs());
        assertEquals("p1", UpAnalysis.getProductId(ctx));
        assertEquals("cust-1", UpAnalysis.getCustomerId());
        assertEquals(Constant.UUID, UpAnalysis.getUserId(ctx));
        assertEquals("dev-7", UpAnalysis.getDId(ctx));
        // With nothing set, the aid and openid come back as empty strings, not null.
        assertEquals("", UpAnalysis.getAId(ctx));
        assertEquals("", UpAnalysis.getOpenId(ctx));
    }

    @Test
    public void networkTypeAndAvailabilityFollowConnectivity() {
        ShadowConnectivityManager cm = shadowOf(ctx.getSystemService(ConnectivityManager.class));
        NetworkInfo wifi = info(ConnectivityManager.TYPE_WIFI, 0, true);
        cm.setNetworkInfo(ConnectivityManager.TYPE_WIFI, wifi);
        cm.setActiveNetworkInfo(wifi);
        assertEquals(Util.TYPE_WIFI, Util.getNetworkType(ctx));
        assertEquals("WIFI", Util.getNetworkSubTypeName(ctx));
        assertTrue(Util.isNetworkAvailable(ctx));
        // Wi-Fi is marked down before the mobile cases.
        cm.setNetworkInfo(ConnectivityManager.TYPE_WIFI, info(ConnectivityManager.TYPE_WIFI, 0, false));
        // Each subtype below lines up with the name at the same index: EDGE gives 2G, HSPA and
        // TD-SCDMA give 3G, LTE gives 4G, and unknown gives NA.
        int[] subtypes = {TelephonyManager.NETWORK_TYPE_EDGE, TelephonyManager.NETWORK_TYPE_HSPA,
                Util.NETWORK_TD_SCDMA, TelephonyManager.NETWORK_TYPE_LTE, TelephonyManager.NETWORK_TYPE_UNKNOWN};
        String[] names = {"2G", "3G", "3G", "4G", "NA"};
        for (int i = 0; i < subtypes.length; i++) {
            NetworkInfo mobile = info(ConnectivityManager.TYPE_MOBILE, subtypes[i], true);
            cm.setNetworkInfo(ConnectivityManager.TYPE_MOBILE, mobile);
            cm.setActiveNetworkInfo(mobile);
            assertEquals(names[i], Util.getNetworkSubTypeName(ctx));
            assertTrue(Util.isNetworkAvailable(ctx));
        }
        cm.setNetworkInfo(ConnectivityManager.TYPE_MOBILE, info(ConnectivityManager.TYPE_MOBILE, 0, false));
        // With no active network the type is NONE and the network is unavailable.
        cm.setActiveNetworkInfo(null);
        assertEquals(Util.TYPE_NONE, Util.getNetworkType(ctx));
        assertEquals("NONE", Util.getNetworkSubTypeName(ctx));
        assertFalse(Util.isNetworkAvailable(ctx));
    }

    private static NetworkInfo info(int type, int subtype, boolean up) {
        // Both the detailed state and the plain state follow the up flag.
        return ShadowNetworkInfo.newInstance(up ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED,
                type, subtype, up, up ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED);
    }

    private static List<String> analysisLogs() {
        List<String> out = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("a")) {
            out.add(item.msg);
        }
        return out;
    }
}
