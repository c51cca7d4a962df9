/*
 * Exercises the user center screen that MainActivity starts for AccountManager, against the
 * harness server: account details, closing and signing out, the paged bills list, and binding a
 * phone or a Google, Facebook or Naver account. Each test launches MainActivity and waits for
 * auto-login. openCenter then logs in if needed, calls AccountManager and builds a new
 * UserCenterActivity from the intent MainActivity started. Views are found by resource name
 * through ResourceUtil, and the view, text and assertShown helpers take an activity, a dialog or a
 * view as root.
 */
package com.vallaria.overseasdk.usercenter;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.calnotix.qxjh.AppHarness;
import com.calnotix.qxjh.MainActivity;
import com.nhn.android.naverlogin.OAuthLogin;
import com.unity3d.player.UnityPlayer;
import com.vallaria.overseasdk.usercenter.ui.activity.UserCenterActivity;
import com.vallaria.overseasdk.usercenter.ui.dialog.AreaCodeDialog;
import com.vallaria.overseasdk.usercenter.ui.dialog.BindPhoneDialog;
import com.vallaria.overseasdk.usercenter.ui.dialog.BindSocialDialog;
import com.vallaria.support.listener.OnRequestListener;
import com.vallaria.support.network.PayRequestController;
import com.vallaria.support.utils.ResourceUtil;

import org.greenrobot.eventbus.EventBus;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.atomic.AtomicInteger;

import static com.calnotix.qxjh.AppHarness.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The user center: opened from Unity's AccountManager / ShowSdkMainUI, against the servers' stand-in. */
@RunWith(RobolectricTestRunner.class)
public class UserCenterTest {
    /**
     * Milliseconds any idleUntil here may wait before its check fails the test.
     */
    private static final long WAIT = 10000;
    /**
     * The host screen launched before each test; login and openCenter act on it.
     */
    private MainActivity main;

    @Before
    public void start() {
        UnityPlayer.sMessages.clear();
        main = AppHarness.launch().get();
        AppHarness.grantStorage(main);
        assertTrue(idleUntil(() -> AppHarness.unityGot("AutoLoginResult"), WAIT));
    }

    @Test
    public void accountManagerOpensTheAccountPageOnlyWhenLoggedIn() {
        // Before login, the request must be refused with a toast and start no UserCenterActivity.
        main.ShowSdkMainUI("");
        String refused = "Cannot open the user center: not logged in";
        assertTrue(idleUntil(() -> refused.equals(ShadowToast.getTextOfLatestToast()), WAIT));
        assertNull(startedCenter());

        Activity center = openCenter();
        // The value sent to Unity with LoginResult is the account id the screen must show.
        String id = AppHarness.unityMessage("LoginResult");
        assertEquals(id, text(center, "tv_account_id"));
        assertEquals("v1.2.1", text(center, "tv_version"));
        assertEquals("Bind your account to get a reward", text(center, "tv_bind_tips"));
        // A new guest has neither a social nor a phone binding, so only the unbound labels show.
        assertShown(center, "tv_unbound_social", str("mc_unbound"));
        assertShown(center, "tv_unbound_phone", str("mc_unbound"));
        assertFalse(view(center, "tv_bound_social").isShown());
        assertFalse(view(center, "tv_bound_phone").isShown());

        // Built from a bare intent with no extras, the screen must still show the version.
        Activity bare = Robolectric.buildActivity(UserCenterActivity.class, new Intent(main, UserCenterActivity.class)).setup().get();
        assertEquals("v1.2.1", text(bare, "tv_version"));
    }

    @Test
    public void closeAndSignOutFinishTheScreen() {
        Activity center = openCenter();
        // Both close and sign out finish the screen; sign out also sends LogoutCall with an empty
        // value to Unity.
        view(center, "iv_close").performClick();
        assertTrue(center.isFinishing());

        Activity again = openCenter();
        view(again, "btn_sign_out").performClick();
        assertTrue(again.isFinishing());
        assertTrue(idleUntil(() -> "".equals(AppHarness.unityMessage("LogoutCall")), WAIT));
    }

    /**
     * Landscape loads ten bills per request, while the portrait test expects twenty.
     */
    @Config(qualifiers = "land")
    @Test
    public void billsInLandscapeEmptyThenTenAtATimeAndBackReturns() {
        Activity center = openCenter();
        RecyclerView rv = openBills(center);
        // Waits for the loading dialog to close, so an empty list means the server's answer rather
        // than a load still running.
        assertTrue(idleUntil(() -> !ShadowDialog.getLatestDialog().isShowing(), WAIT));
        assertEquals(0, rv.getAdapter().getItemCount());
        view(center, "iv_back").performClick();
        // Back must remove the bills fragment, so reopening builds a fresh list.
        assertTrue(idleUntil(() -> center.getFragmentManager().findFragmentByTag("bill_fragment") == null, WAIT));

        // Twelve orders make one full page of ten and a second page of two.
        createOrders(12);
        rv = openBills(center);
        RecyclerView list = rv;
        assertTrue(idleUntil(() -> list.getAdapter().getItemCount() == 10, WAIT));
        dragToEnd(rv);
        assertTrue(idleUntil(() -> list.getAdapter().getItemCount() == 12, WAIT));
        // Counts dialogs so it can show that a drag with all twelve loaded starts no new load and
        // adds no rows.
        int dialogs = ShadowDialog.getShownDialogs().size();
        dragToEnd(rv);
        AppHarness.idleFor(300);
        assertEquals(12, rv.getAdapter().getItemCount());
        assertEquals(dialogs, ShadowDialog.getShownDialogs().size());
    }

    @Test
    public void billsLoadTwentyAtATimeInPortraitWithAlternatingRows() {
        // Logged in before the orders are made so they belong to this account; twenty-one gives a
        // page of twenty and one left over.
        login();
        createOrders(21);
        Activity center = openCenter();
        RecyclerView rv = openBills(center);
        assertTrue(idleUntil(() -> rv.getAdapter().getItemCount() == 20, WAIT));
        AppHarness.idleFor(100);
        // Rows alternate, even positions white and odd ones 0xFFE6E6E6.
        assertEquals(Color.WHITE, ((ColorDrawable) rv.getChildAt(0).getBackground()).getColor());
        assertEquals(0xFFE6E6E6, ((ColorDrawable) rv.getChildAt(1).getBackground()).getColor());
        assertEquals(Color.WHITE, ((ColorDrawable) rv.getChildAt(2).getBackground()).getColor());
        // Orders from createOrders are never paid, so the first row reads unpaid.
        assertEquals("unpaid", ((TextView) view(rv.getChildAt(0), "tv_status")).getText().toString());
        dragToEnd(rv);
        assertTrue(idleUntil(() -> rv.getAdapter().getItemCount() == 21, WAIT));
    }

    @Test
    public void billsRefusedWithoutDataShowTheServerMessage() {
        Activity center = openCenter();
        // While the block runs, the server answers with a failure status and no data; the screen
        // must toast its message and stay empty.
        AppHarness.withServerReply("{\"statusCode\":-12,\"msg\":\"session expired\"}", () -> {
            RecyclerView rv = openBills(center);
            assertTrue(idleUntil(() -> "session expired".equals(ShadowToast.getTextOfLatestToast()), WAIT));
            assertEquals(0, rv.getAdapter().getItemCount());
        });
    }

    @Test
    public void bindPhoneWithTheSmsCode() {
        Activity center = openCenter();
        view(center, "tv_unbound_phone").performClick();
        // The phone dialog opens with 82 already picked as area code.
        assertTrue(idleUntil(() -> ShadowDialog.getLatestDialog() instanceof BindPhoneDialog, WAIT));
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("82", text(dialog, "tv_area_code"));

        view(dialog, "tv_area_code").performClick();
        Dialog picker = ShadowDialog.getLatestDialog();
        assertTrue(picker instanceof AreaCodeDialog);
        AppHarness.idleFor(100);
        RecyclerView areas = (RecyclerView) view(picker, "rv_area");
        // The picker lists four codes; choosing position 1 picks code 1 and closes the picker.
        assertEquals(4, areas.getAdapter().getItemCount());
        areas.getChildAt(1).performClick();
        AppHarness.idleFor(100);
        assertFalse(picker.isShowing());
        assertEquals("1", text(dialog, "tv_area_code"));

        // Missing phone, then a missing code, each fail locally with a toast and open no dialog,
        // so the dialog count must not change.
        int dialogs = ShadowDialog.getShownDialogs().size();
        view(dialog, "btn_request").performClick();
        assertEquals(str("toast_phone_num_empty"), ShadowToast.getTextOfLatestToast());
        view(dialog, "btn_confirm").performClick();
        assertEquals(str("toast_phone_num_empty"), ShadowToast.getTextOfLatestToast());
        // 555 followed by up to seven digits of the clock, so a run does not reuse a number bound
        // earlier.
        String phone = "555" + (System.nanoTime() % 10000000);
        ((TextView) view(dialog, "et_phone_num")).setText(phone);
        view(dialog, "btn_confirm").performClick();
        assertEquals(str("toast_vercode_empty"), ShadowToast.getTextOfLatestToast());
        assertEquals(dialogs, ShadowDialog.getShownDialogs().size());

        view(dialog, "btn_request").performClick();
        // The server records the code it sent for US and this number, so the test reads it there
        // instead of from a message.
        assertTrue(idleUntil(() -> AppHarness.server().smsCode("US", phone) != null, WAIT));
        String code = AppHarness.server().smsCode("US", phone);
        ((TextView) view(dialog, "et_vercode")).setText(code.equals("000000") ? "111111" : "000000");
        view(dialog, "btn_confirm").performClick();
        assertTrue(idleUntil(() -> "wrong verification code".equals(ShadowToast.getTextOfLatestToast()), WAIT));
        assertTrue(dialog.isShowing());

        ((TextView) view(dialog, "et_vercode")).setText(code);
        view(dialog, "btn_confirm").performClick();
        assertTrue(idleUntil(() -> !dialog.isShowing(), WAIT));
        assertFalse(EventBus.getDefault().isRegistered(dialog));
        assertShown(center, "tv_bound_phone", phone);
        assertFalse(view(center, "tv_unbound_phone").isShown());
        assertShown(openCenter(), "tv_bound_phone", phone);
    }

    @Test
    public void bindPhoneWithNoAreaCodesAsksForOneAndTheClosedDialogHearsNoMore() {
        Activity center = openCenter();
        // An empty area code list leaves the dialog with no code, so both request and confirm must
        // toast toast_area_code_empty.
        AppHarness.withServerReply("{\"statusCode\":1,\"msg\":\"\",\"data\":[]}", () -> {
            view(center, "tv_unbound_phone").performClick();
            assertTrue(idleUntil(() -> ShadowDialog.getLatestDialog() instanceof BindPhoneDialog, WAIT));
        });
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((TextView) view(dialog, "et_phone_num")).setText("5551234");
        view(dialog, "btn_request").performClick();
        assertEquals(str("toast_area_code_empty"), ShadowToast.getTextOfLatestToast());
        ((TextView) view(dialog, "et_vercode")).setText("123456");
        // Reset so the second check cannot pass on the first toast.
        ShadowToast.reset();
        view(dialog, "btn_confirm").performClick();
        assertEquals(str("toast_area_code_empty"), ShadowToast.getTextOfLatestToast());

        // The dialog stays registered on the event bus while open; back must both close and
        // unregister it.
        assertTrue(EventBus.getDefault().isRegistered(dialog));
        dialog.onBackPressed();
        assertFalse(dialog.isShowing());
        assertFalse(EventBus.getDefault().isRegistered(dialog));
    }

    @Test
    public void bindGoogle() {
        Activity center = openCenter();
        Dialog dialog = openBindSocial(center);
        // the dialogs' theme gives them a minimum width, so the buttons' words fit on one line
        assertTrue(idleUntil(() -> view(dialog, "btn_google").getWidth() > center.getWindow().getDecorView().getWidth() / 2, WAIT));
        view(dialog, "btn_google").performClick();
        // A result with no extras must fail Google sign-in with a toast.
        answer(center, Activity.RESULT_OK, new Intent());
        assertEquals(str("toast_google_auth_fail"), ShadowToast.getTextOfLatestToast());

        // The bound label is the provider, a colon, then user- and the first eight characters of
        // the id, so g1234567890 shows GOOGLE:user-g1234567.
        String id = "g" + System.nanoTime();
        view(dialog, "btn_google").performClick();
        answer(center, Activity.RESULT_OK, new Intent().putExtra("id", id).putExtra("idToken", "tok").putExtra("displayName", "Gee"));
        assertBound(center, dialog, "GOOGLE:user-" + id.substring(0, 8));
    }

    @Test
    public void bindFacebook() {
        Activity center = openCenter();
        Dialog dialog = openBindSocial(center);
        view(dialog, "btn_fb").performClick();
        // A cancelled sign-in screen must fail Facebook auth.
        answer(center, Activity.RESULT_CANCELED, null);
        assertEquals(str("toast_fb_auth_fail"), ShadowToast.getTextOfLatestToast());

        String id = "f" + System.nanoTime();
        view(dialog, "btn_fb").performClick();
        answer(center, Activity.RESULT_OK, new Intent().putExtra("user_id", id).putExtra("access_token", "fbtok"));
        assertBound(center, dialog, "FACEBOOK:user-" + id.substring(0, 8));
    }

    @Test
    public void bindNaver() {
        Activity center = openCenter();
        Dialog dialog = openBindSocial(center);
        // With no token queued, clicking Naver must fail at once with a toast.
        assertTrue(view(dialog, "btn_naver").isShown());
        view(dialog, "btn_naver").performClick();
        AppHarness.idleFor(50);
        assertTrue(ShadowToast.showedToast(str("toast_naver_auth_fail")));

        String token = "n" + System.nanoTime();
        // Queues the token the Naver login hands back; no result screen is answered for this
        // provider.
        OAuthLogin.setNextLoginToken(token);
        view(dialog, "btn_naver").performClick();
        assertBound(center, dialog, "NAVER:user-" + token.substring(0, 8));
    }

    // ---- helpers

    /** Logs in as a guest (when not yet), calls AccountManager as Unity does and opens the screen it starts. */
    private Activity openCenter() {
        login();
        main.AccountManager("");
        Intent[] started = new Intent[1];
        // Assigns inside the condition so the intent found is kept once the wait ends.
        assertTrue(idleUntil(() -> (started[0] = startedCenter()) != null, WAIT));
        return Robolectric.buildActivity(UserCenterActivity.class, started[0]).setup().get();
    }

    private void login() {
        // Logs in only once per test, since LoginResult already sent means the account is logged
        // in.
        if (!AppHarness.unityGot("LoginResult")) {
            main.Login(1);
            assertTrue(idleUntil(() -> AppHarness.unityGot("LoginResult"), WAIT));
        }
    }

    /** The UserCenterActivity intent that MainActivity started, or null (other started screens are passed over). */
    private Intent startedCenter() {
        // Takes started intents off the queue one by one until the user center's; those passed
        // over are consumed and gone.
        for (Intent i; (i = shadowOf(main).getNextStartedActivity()) != null; ) {
            if (i.getComponent() != null && i.getComponent().getClassName().equals(UserCenterActivity.class.getName())) {
                return i;
            }
        }
        return null;
    }

    private RecyclerView openBills(Activity center) {
        // A short idle lets the fragment transaction commit before the fragment is looked up.
        view(center, "btn_bill").performClick();
        AppHarness.idleFor(50);
        assertTrue(center.getFragmentManager().findFragmentByTag("bill_fragment").isVisible());
        return (RecyclerView) center.getFragmentManager().findFragmentByTag("bill_fragment").getView().findViewById(id("rv"));
    }

    /** The user drags the list up past its end and lets go; the list comes to rest. */
    private static void dragToEnd(RecyclerView rv) {
        // Presses near the bottom and moves far up; the second move at the same spot five seconds
        // later leaves no speed, so lifting causes no fling and the list rests at its end.
        long t = SystemClock.uptimeMillis();
        float x = rv.getWidth() / 2f, y = rv.getHeight() - 5;
        rv.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        rv.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, x, y - 100000, 0));
        rv.dispatchTouchEvent(MotionEvent.obtain(t, t + 5000, MotionEvent.ACTION_MOVE, x, y - 100000, 0));
        rv.dispatchTouchEvent(MotionEvent.obtain(t, t + 5000, MotionEvent.ACTION_UP, x, y - 100000, 0));
        AppHarness.idleFor(50);
    }

    private void createOrders(int n) {
        // Counts orders the server accepted; a failure is ignored and leaves the final wait to
        // time out.
        AtomicInteger made = new AtomicInteger();
        for (int i = 0; i < n; i++) {
            // The ninth argument alternates by index, 6 for even i and 10 for odd.
            PayRequestController.getInstance().createOrder(main, 5, "gems", "gems", "s1", "r1", "gems",
                    "", i % 2 == 0 ? 6 : 10, new OnRequestListener() {
                        @Override
                        public void onSuccess(Object data) {
                            made.incrementAndGet();
                        }

                        @Override
                        public void onFail(String error) {
                        }
                    });
        }
        assertTrue(idleUntil(() -> made.get() == n, WAIT));
    }

    private Dialog openBindSocial(Activity center) {
        view(center, "tv_unbound_social").performClick();
        // The social bind dialog opens at once on click, so no wait is needed.
        assertTrue(ShadowDialog.getLatestDialog() instanceof BindSocialDialog);
        return ShadowDialog.getLatestDialog();
    }

    /** Answers the sign-in screen that the user center started for result. */
    private static void answer(Activity center, int resultCode, Intent data) {
        // Takes the next activity started for result and feeds a result back to the center, as the
        // finished sign-in screen would.
        Intent login = shadowOf(center).getNextStartedActivityForResult().intent;
        shadowOf(center).receiveResult(login, resultCode, data);
    }

    private void assertBound(Activity center, Dialog dialog, String label) {
        // After a bind the dialog closes, the center swaps the unbound label for the bound one,
        // and a newly opened center shows it too.
        assertTrue(idleUntil(() -> !dialog.isShowing(), WAIT));
        assertShown(center, "tv_bound_social", label);
        assertFalse(view(center, "tv_unbound_social").isShown());
        assertShown(openCenter(), "tv_bound_social", label);
    }

    private static void assertShown(Object root, String idName, String text) {
        assertTrue(idName, view(root, idName).isShown());
        assertEquals(text, text(root, idName));
    }

    /**
     * Searches under an activity, a dialog or otherwise a view, failing with the id name when
     * nothing is found.
     */
    private static View view(Object root, String idName) {
        int id = id(idName);
        View v = root instanceof Activity ? ((Activity) root).findViewById(id)
                : root instanceof Dialog ? ((Dialog) root).findViewById(id) : ((View) root).findViewById(id);
        assertTrue(idName, v != null);
        return v;
    }

    private static String text(Object root, String idName) {
        return ((TextView) view(root, idName)).getText().toString();
    }

    /**
     * Resolves the id by name against the application's resources.
     */
    private static int id(String name) {
        return ResourceUtil.findViewIdByName(org.robolectric.RuntimeEnvironment.getApplication(), name);
    }

    private static String str(String name) {
        return ResourceUtil.findStringByName(org.robolectric.RuntimeEnvironment.getApplication(), name);
    }
}
