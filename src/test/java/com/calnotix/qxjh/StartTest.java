/*
 * Checks what the app does at start: the storage request, the token it gets from the server and
 * saves, reuse of that token on restart, refresh of an expired token, refusal of an unknown token,
 * and the dialog shown when storage is denied. AppHarness launches and polls,
 * SdkServer.tokenSeconds controls token expiry, and SpUtil reads the saved token.
 */
package com.calnotix.qxjh;

import android.Manifest;
import android.app.AlertDialog;
import android.content.pm.PackageManager;
import android.os.Looper;

import com.unity3d.player.UnityPlayer;
import com.vallaria.overseasdk.utils.SpUtil;
import com.vallaria.support.utils.ResourceUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

import sdkserver.SdkServer;

import static com.calnotix.qxjh.AppHarness.idleUntil;
import static com.calnotix.qxjh.AppHarness.unityGot;
import static com.calnotix.qxjh.AppHarness.unityMessage;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
    @Before
    public void clear() {
        // sMessages is static, so messages from an earlier test would otherwise satisfy unityGot
        // at once.
        UnityPlayer.sMessages.clear();
    }

    /** Starts MainActivity, grants storage if asked and waits for auto-login's answer to Unity. */
    private static MainActivity start() {
        UnityPlayer.sMessages.clear();
        MainActivity a = AppHarness.launch().get();
        AppHarness.grantStorage(a);
        assertTrue(idleUntil(() -> unityGot("AutoLoginResult"), 10000));
        return a;
    }

    @Test
    public void startInitsAgainstServerThenReusesAndRefreshesToken() {
        MainActivity a = AppHarness.launch().get();
        // Storage is requested at launch, and no token is saved until it is granted.
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                shadowOf(a).getLastRequestedPermission().requestedPermissions[0]);
        assertEquals("", SpUtil.getToken(a));
        AppHarness.grantStorage(a);
        assertTrue(idleUntil(() -> unityGot("AutoLoginResult"), 10000));
        assertEquals("", unityMessage("AutoLoginResult"));
        String token = SpUtil.getToken(a);
        // A token from the server has three dot-separated parts, as the hand-built token in the
        // next test does.
        assertEquals(3, token.split("\\.").length);

        a = start();
        // A second start reuses the saved token instead of fetching a new one.
        assertEquals(token, SpUtil.getToken(a));

        // a visitor login while the server hands out expired tokens; the next start refreshes it
        SdkServer server = AppHarness.server();
        long seconds = server.tokenSeconds;
        // A negative lifetime makes the server issue tokens that have already expired. The finally
        // block restores the lifetime because every test shares the server.
        server.tokenSeconds = -60;
        try {
            a.Login(1);
            assertTrue(idleUntil(() -> unityGot("LoginResult"), 10000));
        } finally {
            server.tokenSeconds = seconds;
        }
        String user = unityMessage("LoginResult");
        String expired = SpUtil.getToken(a);
        assertFalse(user.isEmpty());
        a = start();
        // The expired token is replaced at the next start, and auto-login still returns the same
        // user.
        assertNotEquals(expired, SpUtil.getToken(a));
        assertEquals(user, unityMessage("AutoLoginResult"));
    }

    @Test
    public void unknownExpiredTokenIsRefusedAndInitFails() {
        // An exp of 1 lies long in the past, so the token counts as expired.
        String payload = Base64.getUrlEncoder().withoutPadding()
                .encodeToString("{\"exp\":1}".getBytes(StandardCharsets.UTF_8));
        String unknown = "e30." + payload + ".sig";
        // Saved before launch so the app reads it during startup and tries to refresh it.
        SpUtil.saveToken(RuntimeEnvironment.getApplication(), unknown);
        MainActivity a = AppHarness.launch().get();
        AppHarness.grantStorage(a);
        assertTrue(idleUntil(() -> ShadowLog.getLogsForTag("yoyo").stream()
                .anyMatch(l -> l.msg.startsWith("updateToken-->")), 10000));
        // The extra idle gives a late AutoLoginResult time to appear before the check that none
        // came.
        AppHarness.idleFor(200);
        assertFalse(unityGot("AutoLoginResult"));
        // A failed refresh leaves the saved token unchanged.
        assertEquals(unknown, SpUtil.getToken(a));
    }

    @Test
    public void deniedStorageExplainsInDialogAndInitWaits() {
        MainActivity a = AppHarness.launch().get();
        ShadowActivity.PermissionsRequest r = shadowOf(a).getLastRequestedPermission();
        a.onRequestPermissionsResult(r.requestCode, r.requestedPermissions,
                new int[]{PackageManager.PERMISSION_DENIED});
        // Idling lets the explanation dialog be posted and shown.
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(d.isShowing());
        assertEquals(ResourceUtil.findStringByName(a, "mc_permission_explain"), shadowOf(d).getMessage().toString());
        AppHarness.idleFor(200);
        // Init waits for a grant, so after a denial no token is fetched.
        assertEquals("", SpUtil.getToken(a));
    }
}
