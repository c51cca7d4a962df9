/*
 * Checks that event, purchase and role reports reach the analytics and ad libraries and the app
 * server, judged by log lines under each library's tag and by the records the harness server
 * keeps. McEventTracking is driven both directly and through MainActivity's Unity-facing methods
 * such as TrackEvent, TrackPurchase and MaskHero. Each test instance gets a unique base-36 id so
 * server records from this test can be told apart from earlier ones. Unity messages are cleared
 * before every test.
 */
package com.vallaria.overseasdk.statistics;

import android.app.Application;
import android.content.Context;
import android.content.res.Resources;
import android.provider.Settings;

import com.calnotix.qxjh.AppHarness;
import com.calnotix.qxjh.MainActivity;
import com.facebook.AccessToken;
import com.facebook.GraphResponse;
import com.unity3d.player.UnityPlayer;
import com.up.ads.UPRewardVideoAd;
import com.vallaria.overseasdk.entrance.McSdk;
import com.vallaria.overseasdk.entrance.impl.McSdkImpl;
import com.vallaria.overseasdk.platform.facebook.UserRequest;
import com.vallaria.support.utils.SharedPreferencesUtil;
import com.vallaria.support.utils.http.HttpUtil;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class TrackingTest {
    /**
     * Base-36 form of the nanosecond clock, so a value of 1000 becomes rs; it is built into server
     * and role ids, and record() only accepts records that contain it.
     */
    private final String id = Long.toString(System.nanoTime(), 36);
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        // sMessages is static, so leftovers from another test could satisfy unityMessage checks.
        UnityPlayer.sMessages.clear();
    }

    @Test
    public void trackEventReachesAppsFlyerFacebookAndFirebase() {
        AppHarness.launch().get().TrackEvent("lvl,level,3,who,a");
        assertTrue(logged("AppsFlyerLib", "trackEvent lvl {") && logged("AppsFlyerLib", "level=3"));
        assertTrue(logged("AppEventsLogger", "logEvent lvl {level=3(String), who=a(String)}"));
        assertTrue(logged("FirebaseAnalytics", "logEvent lvl {level=3(String), who=a(String)}"));
    }

    @Test
    public void facebookAndFirebaseBundlesKeepValueTypes() {
        // One value of each type; the expected line lists keys in sorted order, keeps Boolean,
        // Double, Float and Integer types, and expects the long 5L as a String.
        Map<String, Object> values = new HashMap<>();
        values.put("s", "x");
        values.put("i", 3);
        values.put("f", 1.5f);
        values.put("d", 2.5d);
        values.put("b", true);
        values.put("l", 5L);
        McEventTracking.getInstance().trackEvent(app, "typed", values);
        String want = "logEvent typed {b=true(Boolean), d=2.5(Double), f=1.5(Float), i=3(Integer), l=5(String), s=x(String)}";
        assertTrue(logged("AppEventsLogger", want));
        assertTrue(logged("FirebaseAnalytics", want));
    }

    @Test
    public void partWithoutKeyIsNotInitialisedAndGetsNothing() {
        // Returns an empty string for af_dev_key and the real value for every other resource, so
        // init sees no AppsFlyer key.
        Resources real = app.getResources();
        final Resources noAfKey = new Resources(real.getAssets(), real.getDisplayMetrics(), real.getConfiguration()) {
            @Override
            public String getString(int resId) {
                return "af_dev_key".equals(getResourceEntryName(resId)) ? "" : super.getString(resId);
            }
        };
        // Wraps the real application but hands out the altered Resources; getApplicationContext
        // returns itself so code that switches to the application context still sees the empty
        // key.
        Application withoutAf = new Application() {
            {
                attachBaseContext(app);
            }

            @Override
            public Context getApplicationContext() {
                return this;
            }

            @Override
            public Resources getResources() {
                return noAfKey;
            }
        };
        ShadowLog.clear();
        McEventTracking.getInstance().init(withoutAf);
        // Events are tracked after that init: AppsFlyer must log nothing, while Facebook and
        // Firebase still log the event.
        McEventTracking.getInstance().trackEvent(app, "nokey", new HashMap<String, Object>());
        McEventTracking.getInstance().trackPurchase(app, "o", "o", 1f, "USD");
        assertTrue(ShadowLog.getLogsForTag("AppsFlyerLib").isEmpty());
        assertTrue(logged("AppEventsLogger", "logEvent nokey {}") && logged("FirebaseAnalytics", "logEvent nokey {}"));
    }

    @Test
    public void trackPurchaseSendsAfPurchaseInUsd() {
        // The fifth field is the amount and the sixth the sku; the event must be af_purchase in
        // USD, with the sku as both content type and content id.
        AppHarness.launch().get().TrackPurchase("a,b,1,c,4.99,o1,t");
        for (String part : new String[]{"trackEvent af_purchase {", "af_revenue=4.99", "af_content_type=o1",
                "af_content_id=o1", "af_currency=USD"}) {
            assertTrue(part, logged("AppsFlyerLib", part));
        }
    }

    @Test
    public void roleReportsReachServerWithTokenAndIdsInPlace() throws Exception {
        // Role reports need the app token left by auto-login; the server must get each report with
        // the token in the td header and this test's ids in the body.
        ActivityController<MainActivity> c = AppHarness.launch();
        AppHarness.grantStorage(c.get());
        assertTrue(AppHarness.idleUntil(() -> AppHarness.unityGot("AutoLoginResult"), 15000));
        String token = SharedPreferencesUtil.getSimpleString(app, "mc.db", "app_token");
        assertFalse(token.isEmpty());
        ShadowLog.clear();
        // The second and fifth fields carry this test's server and role ids, s and r followed by
        // the test id.
        c.get().MaskHero("x,s" + id + ",name,5,r" + id);
        JSONObject role = record("/account/create-role");
        assertEquals("s" + id, role.getString("svrId"));
        assertTrue(role.toString().contains("\"r" + id + "\""));
        assertTrue(logged("yoyo", "header: td=" + token));
        McEventTracking.getInstance().roleLevelUp(app, "r" + id, "s" + id, 7);
        JSONObject up = record("/account/level-up");
        assertEquals("s" + id, up.getString("svrId"));
        assertEquals("r" + id, up.getString("roleId"));
        assertEquals(7, up.getInt("level"));
        // durationPerInning posts to the generic event path, with a fixed event name and the
        // duration sent as the string value.
        McEventTracking.getInstance().durationPerInning(app, "r" + id, "s" + id, 120);
        JSONObject ev = record("/account/event");
        assertEquals("s" + id, ev.getString("svrId"));
        assertEquals("r" + id, ev.getString("roleId"));
        assertEquals("_duration_per_inning_", ev.getString("event"));
        assertEquals("120", ev.getString("value"));
    }

    @Test
    public void rewardedVideoShowsOnlyWhenReadyAndRewards() throws Exception {
        // A per-test ANDROID_ID lets the check find this run's setCustomerId line.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "dev-" + id);
        // The ad object is shared across tests, so a ready flag left set would let the first show
        // succeed.
        Field ready = UPRewardVideoAd.class.getDeclaredField("mReady");
        ready.setAccessible(true);
        ready.set(UPRewardVideoAd.getInstance(null), false); // the stand-in is a JVM-wide singleton
        // started up to resume only: visible() would run the main looper, and the load with it
        ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).create().start().resume();
        MainActivity a = c.get();
        assertTrue(logged("UPAdsSdk", "setCustomerId dev-" + id));
        assertTrue(logged("UPAdsSdk", "onApplicationResume"));
        // The first call while not ready must only start a load, with no show and no LookAdsBack
        // message.
        a.StartShowAds("early");
        AppHarness.idleFor(100);
        assertTrue(logged("UPRewardVideoAd", "loaded"));
        assertFalse(logged("UPRewardVideoAd", "show"));
        assertNull(AppHarness.unityMessage("LookAdsBack"));
        // Once loaded, the second call shows the ad under its placement and the reward reaches
        // Unity as 1.
        a.StartShowAds("p1");
        assertTrue(AppHarness.idleUntil(() -> "1".equals(AppHarness.unityMessage("LookAdsBack")), 2000));
        assertTrue(logged("UPRewardVideoAd", "show p1 ready=true"));
        UnityPlayer.sMessages.clear();
        // Messages are cleared first so the 1 checked here comes from ShowAdsSus itself.
        a.ShowAdsSus("t");
        assertEquals("1", AppHarness.unityMessage("LookAdsBack"));
        // Pausing the screen must reach the ads SDK's pause hook.
        c.pause();
        assertTrue(logged("UPAdsSdk", "onApplicationPause"));
    }

    @Test
    public void facebookUserRequestSendsMeWithCurrentToken() throws Exception {
        // A current token is set for the request and cleared in finally so other tests start
        // signed out.
        AccessToken.setCurrentAccessToken(new AccessToken("tok-" + id, "u" + id));
        final GraphResponse[] got = new GraphResponse[1];
        try {
            UserRequest.makeUserRequest(r -> got[0] = r);
            assertTrue(AppHarness.idleUntil(() -> got[0] != null, 2000));
        } finally {
            AccessToken.setCurrentAccessToken(null);
        }
        // The request must be a GET of /me with these fields, made as the token's user.
        assertTrue(logged("GraphRequest", "executeAsync GET /me fields=picture,name,id,email,permissions user=u" + id));
        assertEquals("u" + id, got[0].getJSONObject().getString("id"));
    }

    @Test
    public void setLanguageSwitchesLocaleAndHttpLang() throws Exception {
        // sLanguageSet is a private static flag; it is cleared before and after so
        // getDefaultLanguage starts from the system locale, here and in other tests.
        Field flag = McSdkImpl.class.getDeclaredField("sLanguageSet");
        flag.setAccessible(true);
        flag.set(null, false);
        String oldLang = HttpUtil.lang;
        Locale sys = Locale.getDefault();
        try {
            // The default is language-country, so en and US give en-US.
            String def = sys.getLanguage() + "-" + sys.getCountry();
            HttpUtil.lang = "";
            assertEquals(def, McSdk.getInstance().getDefaultLanguage());
            assertEquals(def, HttpUtil.lang);
            // An empty language must change nothing: both the locale and HttpUtil.lang stay at the
            // default.
            McSdk.getInstance().setLanguage(app, "");
            assertEquals(def, HttpUtil.lang);
            assertEquals(sys, app.getResources().getConfiguration().getLocales().get(0));
            // ko-KR switches the resources' locale, and the next getDefaultLanguage call must
            // report it through HttpUtil.lang.
            McSdk.getInstance().setLanguage(app, "ko-KR");
            assertEquals(new Locale("ko", "KR"), app.getResources().getConfiguration().getLocales().get(0));
            McSdk.getInstance().getDefaultLanguage();
            assertEquals("ko-KR", HttpUtil.lang);
        } finally {
            // Restores the static flag, the HTTP language and the default locale, all of which the
            // calls above may change.
            flag.set(null, false);
            HttpUtil.lang = oldLang;
            Locale.setDefault(sys);
        }
    }

    /**
     * True if any message under tag contains the text.
     */
    private static boolean logged(String tag, String text) {
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            if (item.msg.contains(text)) {
                return true;
            }
        }
        return false;
    }

    /** The server's record of this test's report to path, waited for. */
    private JSONObject record(String path) throws Exception {
        // Polls the server's records under their lock for one that starts with the path and a
        // space and contains this test's id, the last match winning; the JSON after that prefix is
        // parsed, so "/account/event {...}" yields {...}.
        String[] found = new String[1];
        assertTrue(path, AppHarness.idleUntil(() -> {
            synchronized (AppHarness.server().records) {
                for (String r : AppHarness.server().records) {
                    if (r.startsWith(path + " ") && r.contains(id)) {
                        found[0] = r;
                    }
                }
            }
            return found[0] != null;
        }, 10000));
        return new JSONObject(found[0].substring(path.length() + 1));
    }
}
