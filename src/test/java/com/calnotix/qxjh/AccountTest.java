/*
 * Drives MainActivity's account methods the way Unity calls them, then checks the messages Unity
 * received, the screens started, the toasts and the log lines. Every test starts from start(),
 * which launches the app, grants storage and waits for the first AutoLoginResult, so auto-login
 * has already answered. The helpers wrap AppHarness polling: login and assertLoggedInWithTpType
 * wait for LoginResult, started and startedForResult drain started intents, and restart replaces
 * the activity while keeping what the app saved. UnityPlayer.sMessages is static, so it is cleared
 * before each phase and the last-message lookup sees only that phase.
 */
package com.calnotix.qxjh;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;

import com.nhn.android.naverlogin.OAuthLogin;
import com.unity3d.player.UnityPlayer;
import com.vallaria.overseasdk.platform.naver.NaverLogin;
import com.vallaria.overseasdk.usercenter.bean.UserInfo;
import com.vallaria.overseasdk.usercenter.ui.activity.UserCenterActivity;
import com.vallaria.support.exception.CrashHandler;
import com.vallaria.support.utils.ResourceUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Account jobs: init, logins, auto-login, logout and the Unity bridge's account calls. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {
    /**
     * Milliseconds each poll may take before its assertion fails. Requests run on their own
     * threads, so their results arrive only after the looper has been idled for a while.
     */
    private static final long WAIT = 10000;
    private ActivityController<MainActivity> mController;
    private MainActivity mMain;

    @Before
    public void start() {
        // sMessages outlives each test; without clearing, unityGot("AutoLoginResult") would hold
        // at once from an earlier test's message.
        UnityPlayer.sMessages.clear();
        mController = AppHarness.launch();
        mMain = mController.get();
        AppHarness.grantStorage(mMain);
        // Auto-login answers only after init, and init waits on the storage grant, so this wait
        // must come after grantStorage.
        assertTrue(AppHarness.idleUntil(() -> AppHarness.unityGot("AutoLoginResult"), WAIT));
        // The loop body is empty on purpose: each evaluation of the condition removes one queued
        // intent.
        while (shadowOf(mMain).getNextStartedActivity() != null) {
            // drops the permission request, so only what the jobs start is left
        }
    }

    @Test
    public void startInitsTheAppAndAutoLoginFailsBeforeAnyLogin() {
        // Launching must already have installed CrashHandler as the JVM-wide default handler.
        assertTrue(Thread.getDefaultUncaughtExceptionHandler() instanceof CrashHandler);
        assertTrue(logged("AppsFlyerLib", "init af-dev-key-10001"));
        // With no login yet, auto-login still sends a message, and that message is the empty
        // string rather than nothing.
        assertEquals("", AppHarness.unityMessage("AutoLoginResult"));
        mMain.InitSdk();
        assertEquals("", AppHarness.unityMessage("AutoLoginResult"));
        // With no saved account, StartLogin sends an empty id followed by ",0". The test below
        // shows the same format with a real id.
        mMain.StartLogin("x");
        assertEquals(",0", AppHarness.unityMessage("LoginCall"));
    }

    @Test
    public void guestLoginIsRestoredOnRestartAndResentByInitSdkAndStartLogin() throws Exception {
        // Type 1 opens no outside sign-in screen, so the helper goes straight to waiting for
        // LoginResult.
        String id = login(1);
        assertFalse(id.isEmpty());
        // A successful login brings MainActivity forward. The manifest must declare it singleTask,
        // which AppStart's settle loop relies on when it handles such an intent.
        Intent front = started(mMain, MainActivity.class);
        ActivityInfo info = mMain.getPackageManager().getActivityInfo(front.getComponent(), 0);
        assertEquals(ActivityInfo.LAUNCH_SINGLE_TASK, info.launchMode);

        // restart keeps what the app persisted, so the new activity's auto-login returns the same
        // id.
        restart();
        assertTrue(logged("IabHelper", "disposeWhenFinished"));
        assertEquals(id, AppHarness.unityMessage("AutoLoginResult"));
        // Clearing here makes the next check prove that InitSdk resends the id, instead of reading
        // the message left by the restart's auto-login.
        UnityPlayer.sMessages.clear();
        mMain.InitSdk();
        assertEquals(id, AppHarness.unityMessage("AutoLoginResult"));
        mMain.StartLogin("x");
        assertEquals(id + ",0", AppHarness.unityMessage("LoginCall"));
    }

    @Test
    public void signOutInUserCenterSendsLogoutCallAndTheNextAutoLoginFails() {
        assertFalse(login(1).isEmpty());
        UserCenterActivity center = openUserCenter();
        // The button id is looked up by resource name from the user center's own layout.
        center.findViewById(ResourceUtil.findViewIdByName(center, "btn_sign_out")).performClick();
        assertTrue(AppHarness.idleUntil(() -> AppHarness.unityGot("LogoutCall"), WAIT));
        // LogoutCall carries an empty string, so the wait above checks only that the message
        // arrived.
        assertEquals("", AppHarness.unityMessage("LogoutCall"));
        assertTrue(center.isFinishing());
        assertNotNull(started(mMain, MainActivity.class));
        // Sign-out must log out of every provider; each one is checked by its log tag.
        assertTrue(logged("GoogleSignInClient", "signOut"));
        assertTrue(logged("LoginManager", "logOut"));
        assertTrue(logged("OAuthLogin", "logout"));

        // After sign-out, a fresh start must not restore the account.
        restart();
        assertEquals("", AppHarness.unityMessage("AutoLoginResult"));
    }

    @Test
    public void googleLoginCancelShowsToastAndSuccessLogsInWithTpType2() {
        mMain.Login(2);
        // receiveResult hands MainActivity's onActivityResult a result for the sign-in intent it
        // just started. A cancel with no data must toast and send an empty LoginResult.
        shadowOf(mMain).receiveResult(startedForResult(), Activity.RESULT_CANCELED, null);
        assertTrue(ShadowToast.showedToast(string("toast_google_auth_fail")));
        assertEquals("", AppHarness.unityMessage("LoginResult"));
        // Cleared so the success half reads only its own LoginResult.
        UnityPlayer.sMessages.clear();

        mMain.Login(2);
        // nanoTime makes the id new on every run, so the server sees a fresh account rather than
        // one an earlier test in the same JVM created.
        shadowOf(mMain).receiveResult(startedForResult(), Activity.RESULT_OK, new Intent()
                .putExtra("id", "g" + System.nanoTime()).putExtra("idToken", "gt").putExtra("displayName", "G"));
        assertLoggedInWithTpType(2);
    }

    @Test
    public void facebookLoginCancelShowsToastAndSuccessLogsInWithTpType1() {
        mMain.Login(3);
        shadowOf(mMain).receiveResult(startedForResult(), Activity.RESULT_CANCELED, null);
        assertTrue(ShadowToast.showedToast(string("toast_fb_auth_fail")));
        assertEquals("", AppHarness.unityMessage("LoginResult"));
        UnityPlayer.sMessages.clear();

        mMain.Login(3);
        shadowOf(mMain).receiveResult(startedForResult(), Activity.RESULT_OK, new Intent()
                .putExtra("user_id", "f" + System.nanoTime()).putExtra("access_token", "ft"));
        // Login type 3 is stored with tpType 1, so the numbers Unity passes and the stored tpType
        // follow different numberings.
        assertLoggedInWithTpType(1);
    }

    @Test
    public void naverLoginCancelShowsToastAndSuccessLogsInWithTpType4() {
        mMain.Login(5);
        // This path starts no activity for result; the cancel arrives asynchronously, so the test
        // polls for the toast, whose text is not a resource string.
        assertTrue(AppHarness.idleUntil(() -> ShadowToast.shownToastCount() > 0, WAIT));
        assertEquals("user cancelled", ShadowToast.getTextOfLatestToast());
        assertEquals("", AppHarness.unityMessage("LoginResult"));
        UnityPlayer.sMessages.clear();

        // With a token set in advance, the next login of this type succeeds without any screen, so
        // no receiveResult is needed.
        OAuthLogin.setNextLoginToken("n" + System.nanoTime());
        mMain.Login(5);
        // Login type 5 is stored as tpType 4.
        assertLoggedInWithTpType(4);
    }

    @Test
    public void naverInitWithALiteralAppLabelStillConfiguresTheClient() {
        // A labelRes of 0 makes the app label a literal instead of a resource; init must still
        // read it and configure the client.
        shadowOf(mMain.getPackageManager()).getInternalMutablePackageInfo(mMain.getPackageName())
                .applicationInfo.labelRes = 0;
        // Clearing the log makes the init line checked below come from this call, not from app
        // start.
        ShadowLog.clear();
        NaverLogin.getInstance().init(mMain);
        assertTrue(logged("OAuthLogin", "init clientId=naver-client-10001 clientSecret=naver-secret-10001"));
    }

    @Test
    public void malformedOrEmptyLoginReplyGivesEmptyLoginResult() {
        // Both an HTML page and an empty body must end in an empty LoginResult, not a crash and
        // not a missing message.
        for (String body : new String[]{"<html>busy</html>", ""}) {
            UnityPlayer.sMessages.clear();
            // The one-off server answers only while the lambda runs, so both the login and the
            // wait must happen inside it.
            AppHarness.withServerReply(body, () -> {
                mMain.Login(1);
                assertTrue(AppHarness.idleUntil(() -> AppHarness.unityGot("LoginResult"), WAIT));
            });
            assertEquals("", AppHarness.unityMessage("LoginResult"));
        }
    }

    @Test
    public void serverRefusalGivesEmptyLoginResult() {
        mMain.Login(2);
        // An empty id makes the server refuse the login.
        shadowOf(mMain).receiveResult(startedForResult(), Activity.RESULT_OK, new Intent().putExtra("id", ""));
        assertTrue(AppHarness.idleUntil(() -> AppHarness.unityGot("LoginResult"), WAIT));
        assertEquals("", AppHarness.unityMessage("LoginResult"));
        // Unlike a successful login, a refusal must not bring MainActivity forward.
        assertNull(shadowOf(mMain).getNextStartedActivity());
    }

    @Test
    public void unknownLoginTypeOnlyLogs() {
        mMain.Login(9);
        // The only visible effect of an unknown type is this log line; the lines after it check
        // that nothing else happened.
        assertTrue(AppHarness.idleUntil(() -> logged("yoyo", "logintype = 9"), WAIT));
        assertFalse(AppHarness.unityGot("LoginResult"));
        assertEquals(0, ShadowToast.shownToastCount());
        assertNull(shadowOf(mMain).getNextStartedActivity());
    }

    /** Logs in with the given type (guest or Naver with a token set) and returns the id Unity got. */
    private String login(int type) {
        mMain.Login(type);
        assertTrue(AppHarness.idleUntil(() -> AppHarness.unityGot("LoginResult"), WAIT));
        return AppHarness.unityMessage("LoginResult");
    }

    /**
     * Waits for a non-empty LoginResult and checks that MainActivity was brought forward. It then
     * opens the user center and compares the serialized user_info extra with that id and the
     * expected tpType.
     */
    private void assertLoggedInWithTpType(int tpType) {
        assertTrue(AppHarness.idleUntil(() -> AppHarness.unityGot("LoginResult"), WAIT));
        String id = AppHarness.unityMessage("LoginResult");
        assertFalse(id.isEmpty());
        assertNotNull(started(mMain, MainActivity.class));
        UserInfo info = (UserInfo) openUserCenter().getIntent().getSerializableExtra("user_info");
        assertEquals(id, info.getAccountId());
        assertEquals(tpType, info.getTpType());
    }

    private UserCenterActivity openUserCenter() {
        // AccountManager only asks to start UserCenterActivity. The captured intent is built into
        // a real activity so that its extras and views can be read.
        mMain.AccountManager("");
        Intent intent = started(mMain, UserCenterActivity.class);
        return Robolectric.buildActivity(UserCenterActivity.class, intent).setup().get();
    }

    /** The next activity the given one starts for that class, skipping others. */
    private static Intent started(Activity from, Class<?> cls) {
        // A one-element array lets the lambda hand out the match, because a lambda cannot assign a
        // local variable.
        Intent[] found = new Intent[1];
        assertTrue(AppHarness.idleUntil(() -> {
            // Each pass pops intents until one targets cls. Intents that do not match are dropped
            // for good, so a later call cannot find them.
            for (Intent i; (i = shadowOf(from).getNextStartedActivity()) != null; ) {
                ComponentName c = i.getComponent();
                if (c != null && c.getClassName().equals(cls.getName())) {
                    found[0] = i;
                    return true;
                }
            }
            return false;
        }, WAIT));
        return found[0];
    }

    /** The sign-in intent MainActivity started for result. */
    private Intent startedForResult() {
        Intent[] found = new Intent[1];
        // Takes whatever intent comes next, with no class check. It therefore depends on start()
        // having drained the permission request.
        assertTrue(AppHarness.idleUntil(() -> (found[0] = shadowOf(mMain).getNextStartedActivity()) != null, WAIT));
        return found[0];
    }

    private void restart() {
        // The old activity goes through its full teardown before the new launch, as it would when
        // the process restarts; saved preferences stay.
        mController.pause().stop().destroy();
        UnityPlayer.sMessages.clear();
        mController = AppHarness.launch();
        mMain = mController.get();
        // No grantStorage call is needed here: the grant made in start() was given on the
        // application, which outlives the activity.
        assertTrue(AppHarness.idleUntil(() -> AppHarness.unityGot("AutoLoginResult"), WAIT));
    }

    private String string(String name) {
        return ResourceUtil.findStringByName(mMain, name);
    }

    private static boolean logged(String tag, String text) {
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            // Matches by substring, so the log line only has to contain text.
            if (item.msg.contains(text)) {
                return true;
            }
        }
        return false;
    }
}
