/*
 * Drives the SDK's pay entry points through MainActivity under Robolectric and judges each outcome
 * only by what the app leaves behind: toasts, log lines under the IabHelper, jianghu and yoyo
 * tags, the mc_orders preferences, started intents, Unity messages and the server's bills list.
 * Each test boots the host screen with start(), usually logs in with loggedIn(), then calls Pay
 * with a comma-separated string whose fifth field is the amount and sixth the sku. payload()
 * recovers the order id GooglePay generated from the IabHelper log, and row() looks that order up
 * through the bills request. Unity messages are cleared before each test so unityMessage reads
 * only this test's sends.
 */
package com.vallaria.overseasdk.pay;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.webkit.WebView;
import android.widget.TextView;

import com.calnotix.qxjh.AppHarness;
import com.calnotix.qxjh.MainActivity;
import com.unity3d.player.UnityPlayer;
import com.vallaria.overseasdk.entrance.McSdk;
import com.vallaria.overseasdk.entrance.impl.McSdkImpl;
import com.vallaria.overseasdk.pay.ui.PayActivity;
import com.vallaria.overseasdk.platform.googlepay.GooglePay;
import com.vallaria.overseasdk.platform.googlepay.util.IabHelper;
import com.vallaria.overseasdk.platform.googlepay.util.Purchase;
import com.vallaria.overseasdk.usercenter.bean.Order;
import com.vallaria.overseasdk.usercenter.bean.OrderManager;
import com.vallaria.overseasdk.usercenter.network.UserRequestController;
import com.vallaria.support.listener.OnRequestListener;
import com.vallaria.support.utils.Base64;
import com.vallaria.support.utils.OrderUtil;
import com.vallaria.support.utils.ResourceUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Pay jobs: order, Google Play through the billing stand-in, saved orders, web pay, pay callbacks. */
@RunWith(RobolectricTestRunner.class)
public class PayTest {
    /**
     * Log text expected under the jianghu tag when a pay result is passed back as success;
     * PAY_FAIL is its counterpart for failure, and the tests check that one appears without the
     * other.
     */
    private static final String PAY_OK = "支付成功:回调给cp";
    private static final String PAY_FAIL = "支付失败:回调给cp";

    /**
     * UnityPlayer.sMessages is static and outlives each test, so it is emptied first; holding the
     * list's own monitor keeps the clear from interleaving with any writer that synchronises on
     * the same list.
     */
    @Before
    public void clearUnity() {
        synchronized (UnityPlayer.sMessages) {
            UnityPlayer.sMessages.clear();
        }
    }

    /**
     * Without setNextPurchasePaid the purchase flow ends unpaid: a pay_cancel toast, a failure
     * report, no saved order and no verify request are all expected.
     */
    @Test
    public void unpaidPurchaseFailsAndNothingIsSavedOrSent() {
        MainActivity act = loggedIn(start().get());
        act.Pay("s1,x,r1,x,6,o1,ext");
        // Looked up by name so the expected toast follows the app's current string resources and
        // locale.
        String cancel = ResourceUtil.findStringByName(act, "pay_cancel");
        assertTrue(AppHarness.idleUntil(() -> ShadowToast.showedToast(cancel), 5000));
        assertTrue(logged("IabHelper", "launchPurchaseFlow sku=o1"));
        assertTrue(logged("jianghu", PAY_FAIL));
        assertFalse(logged("jianghu", PAY_OK));
        // An unpaid purchase must leave no saved order behind, or it would be sent again at the
        // next init.
        assertTrue(OrderUtil.getAll(act).isEmpty());
        assertFalse(logged("yoyo", "verify-res"));
    }

    /**
     * setNextPurchasePaid makes the next purchase succeed; the test waits for the coin send, the
     * last step, before checking that the order was consumed, saved, verified and removed again.
     */
    @Test
    public void paidPurchaseIsConsumedSavedSentAndListedAsPaid() {
        MainActivity act = loggedIn(start().get());
        List<String> saved = new ArrayList<>();
        // Records each write to mc_orders as key=value, so the test can see the order was saved
        // even though it is deleted before the end; getAll afterwards only shows the final state.
        SharedPreferences.OnSharedPreferenceChangeListener spy = (p, key) -> saved.add(key + "=" + p.getString(key, null));
        act.getSharedPreferences("mc_orders", 0).registerOnSharedPreferenceChangeListener(spy);
        IabHelper.setNextPurchasePaid();
        act.Pay("s1,x,r1,x,6,o2,ext");
        // Every check below runs after the coin send, so the earlier steps of the flow have
        // already happened.
        assertTrue(AppHarness.idleUntil(() -> logged("yoyo", "send coin success"), 5000));
        // The order id is read from the log rather than passed in, because GooglePay creates it
        // and hands it to billing as the purchase payload.
        String order = payload("o2");
        assertTrue(ShadowToast.showedToast(ResourceUtil.findStringByName(act, "pay_success")));
        assertTrue(logged("jianghu", PAY_OK));
        assertTrue(logged("IabHelper", "owned=true"));
        // The first write must store, under the order id, a value of the form base64.signature,
        // the same shape the next test builds by hand; the message argument shows the actual entry
        // when this fails.
        assertTrue(saved.get(0), saved.get(0).startsWith(order + "=") && saved.get(0).contains("."));
        // The order must be verified with the server before coins are sent.
        assertTrue(logged("yoyo", "account/recharge/verify-res/10?"));
        // Once confirmed the order is removed from mc_orders, so nothing is left to resend.
        assertTrue(OrderUtil.getAll(act).isEmpty());
        // row() gives status, method and amount; 6 is the amount from the Pay string.
        assertEquals("paid Google Play 6", row(act, order));
    }

    /**
     * Builds leftovers in one session and checks that the next MainActivity launch settles them: a
     * saved entry is re-sent, still-owned purchases are consumed and sent, and an entry the server
     * rejects stays saved.
     */
    @Test
    public void savedAndOwnedPurchasesAreSentAgainAtNextInit() {
        ActivityController<MainActivity> first = start();
        MainActivity act = loggedIn(first.get());
        // Three unpaid purchases only make GooglePay create orders for skus o3, o4 and o5 with
        // amounts 3, 4 and 5 (the sku minus its first letter); their ids are then read from the
        // log.
        for (String sku : new String[]{"o3", "o4", "o5"}) {
            act.Pay("s1,x,r1,x," + sku.substring(1) + "," + sku + ",ext");
            assertTrue(AppHarness.idleUntil(() -> logged("IabHelper", "purchase unpaid sku=" + sku), 5000));
        }
        String savedOrder = payload("o3");
        String ownedOrder = payload("o4");
        String alsoOwned = payload("o5");
        // a paid purchase that was consumed and saved but never confirmed, one the server refuses,
        // and two still owned (the test's own helper does not consume them)
        IabHelper mine = new IabHelper(act);
        boolean[] ready = {false};
        mine.startSetup(r -> ready[0] = r.isSuccess());
        assertTrue(AppHarness.idleUntil(() -> ready[0], 3000));
        // One slot per purchase; buy() waits until the listener fills its slot.
        Purchase[] got = new Purchase[3];
        IabHelper.setNextPurchasePaid();
        buy(mine, act, "o3", savedOrder, got, 0);
        IabHelper.setNextPurchasePaid();
        buy(mine, act, "o4", ownedOrder, got, 1);
        IabHelper.setNextPurchasePaid();
        buy(mine, act, "o5", alsoOwned, got, 2);
        boolean[] consumed = {false};
        // Only o3 is consumed, so it is no longer owned and reaches the server only through the
        // saved entry written next.
        consumeOwn(mine, got[0], consumed);
        assertTrue(AppHarness.idleUntil(() -> consumed[0], 3000));
        // The saved value is the purchase JSON in Base64 with flag 0, a dot and the signature, the
        // shape a paid purchase writes in the previous test.
        OrderUtil.save(act, savedOrder, Base64.encodeToString(got[0].getOriginalJson().getBytes(StandardCharsets.UTF_8), 0)
                + "." + got[0].getSignature());
        // A saved entry with a forged signature; the server must refuse it, so it is expected to
        // stay saved and a bad-signature toast to appear.
        OrderUtil.save(act, "MC-forged", "e30=.forged");
        // Drops this session's logs so the checks below only see what the relaunch does.
        ShadowLog.clear();

        // Tearing down the first screen and launching a new one runs the SDK's init again, which
        // is when leftovers are handled.
        first.pause().stop().destroy();
        MainActivity again = AppHarness.launch().get();
        // Waits for all outcomes together: both owned orders sent, the forged entry refused and
        // left as the only saved entry; a size of 1 means the o3 entry was removed after being
        // sent.
        assertTrue(AppHarness.idleUntil(() -> logged("yoyo", "send coin success, orderId = " + ownedOrder)
                && logged("yoyo", "send coin success, orderId = " + alsoOwned)
                && OrderUtil.getAll(again).size() == 1 && logged("yoyo", "send coin fail, orderId = MC-forged"), 8000));
        assertTrue(OrderUtil.getAll(again).containsKey("MC-forged"));
        assertTrue(ShadowToast.showedToast("bad purchase signature"));
        // o4 was still owned, so it must be consumed at init; the payload in the log ties it to
        // its order.
        assertTrue(logged("IabHelper", "consume Purchase(sku=o4, payload=" + ownedOrder + ") owned=true"));
        // All three orders end paid with their own amounts, whichever route sent them to the
        // server.
        assertEquals("paid Google Play 3", row(again, savedOrder));
        assertEquals("paid Google Play 4", row(again, ownedOrder));
        assertEquals("paid Google Play 5", row(again, alsoOwned));
    }

    /**
     * With sPayType forced to 6, Pay must open PayActivity with the order's link instead of
     * starting Google Play billing; the page is then driven through its WebView clients by hand.
     */
    @Test
    public void orderWithLinkOpensPayPage() throws Exception {
        MainActivity act = loggedIn(start().get());
        // Drains every intent started so far, so the next one seen is the one Pay starts.
        while (shadowOf(act).getNextStartedActivity() != null) {
            // the login's own restart of MainActivity is not the pay page
        }
        // sPayType is private and static; its old value is put back in finally so later tests keep
        // the normal pay route.
        Field payType = McSdkImpl.class.getDeclaredField("sPayType");
        payType.setAccessible(true);
        Object was = payType.get(null);
        Intent intent;
        try {
            payType.set(null, 6);
            act.Pay("s1,x,r1,x,5,o5,ext");
            // peek leaves the intent queued; get then takes it for the checks.
            assertTrue(AppHarness.idleUntil(() -> shadowOf(act).peekNextStartedActivity() != null, 5000));
            intent = shadowOf(act).getNextStartedActivity();
        } finally {
            payType.set(null, was);
        }
        assertEquals(PayActivity.class.getName(), intent.getComponent().getClassName());
        assertFalse(logged("IabHelper", "launchPurchaseFlow"));
        String url = intent.getStringExtra(PayActivity.URL);
        // Fetches the page behind the URL so its title and links can be fed to the clients as a
        // loaded page would.
        String page = fetch(url);
        PayActivity pay = Robolectric.buildActivity(PayActivity.class, intent).setup().get();
        WebView wv = pay.findViewById(ResourceUtil.findViewIdByName(pay, "wv"));
        assertEquals(url, shadowOf(wv).getLastLoadedUrl());

        // Robolectric's WebView renders nothing, so client callbacks are called directly: a
        // loading dialog must show on page start and hide on finish.
        shadowOf(wv).getWebViewClient().onPageStarted(wv, url, null);
        Dialog loading = ShadowDialog.getLatestDialog();
        assertTrue(loading.isShowing());
        shadowOf(wv).getWebViewClient().onPageFinished(wv, url);
        assertFalse(loading.isShowing());
        // Keeps only the text between the title tags; (?s) lets . cross line breaks.
        String title = page.replaceAll("(?s).*<title>(.*)</title>.*", "$1");
        shadowOf(wv).getWebChromeClient().onReceivedTitle(wv, title);
        TextView tv = pay.findViewById(ResourceUtil.findViewIdByName(pay, "tv_title"));
        assertEquals(title, tv.getText().toString());

        // The page's first link must end in result?1 and the second in result?0, and opening them
        // must report success and then failure.
        Matcher links = Pattern.compile("href=\"([^\"]*)\"").matcher(page);
        assertTrue(links.find() && links.group(1).endsWith("/pay/result?1"));
        shadowOf(wv).getWebViewClient().shouldOverrideUrlLoading(wv, links.group(1));
        assertTrue(logged("jianghu", PAY_OK));
        assertFalse(logged("jianghu", PAY_FAIL));
        assertTrue(links.find() && links.group(1).endsWith("/pay/result?0"));
        shadowOf(wv).getWebViewClient().shouldOverrideUrlLoading(wv, links.group(1));
        assertTrue(logged("jianghu", PAY_FAIL));

        // The close button must finish the pay screen.
        pay.findViewById(ResourceUtil.findViewIdByName(pay, "iv_close")).performClick();
        assertTrue(pay.isFinishing());
    }

    /**
     * PaySus and RebateRes forward their argument to Unity under PayCallBack and RebateCheckBack;
     * RebateCheck must only log, so the message count cannot grow.
     */
    @Test
    public void payCallbacksReachUnityAndRebateCheckOnlyLogs() {
        MainActivity act = start().get();
        act.PaySus("ok");
        act.RebateRes("r");
        assertEquals("ok", AppHarness.unityMessage("PayCallBack"));
        assertEquals("r", AppHarness.unityMessage("RebateCheckBack"));
        int sent = UnityPlayer.sMessages.size();
        act.RebateCheck("a,b");
        // Gives any posted work time to run before checking that nothing was sent.
        AppHarness.idleFor(100);
        assertTrue(logged("jianghu", "rebate: a,b"));
        assertEquals(sent, UnityPlayer.sMessages.size());
    }

    /**
     * Pay is refused twice: first before login, then logged in with amount 0. Each refusal must
     * show the server's message, report failure and launch no purchase.
     */
    @Test
    public void refusedOrderShowsServerMessageAndStartsNoPurchase() {
        MainActivity act = start().get();
        act.Pay("s1,x,r1,x,6,o6,ext");
        assertTrue(AppHarness.idleUntil(() -> ShadowToast.showedToast("not logged in"), 5000));
        loggedIn(act).Pay("s1,x,r1,x,0,o6,ext");
        assertTrue(AppHarness.idleUntil(() -> ShadowToast.showedToast("amount must be a positive whole number"), 5000));
        assertFalse(logged("IabHelper", "launchPurchaseFlow"));
        assertTrue(logged("jianghu", PAY_FAIL));
    }

    /**
     * Two failure routes: payInstance set to null, and a pay call made right after GooglePay is
     * re-initialised. Both must report failure without launching a purchase.
     */
    @Test
    public void payFailsWhenThePayClassDidNotLoadOrBillingIsNotSetUpAgain() throws Exception {
        MainActivity act = loggedIn(start().get());
        // payInstance is an instance field read off the McSdk singleton, and it is restored in
        // finally so later tests can pay.
        Field instance = McSdkImpl.class.getDeclaredField("payInstance");
        instance.setAccessible(true);
        Object was = instance.get(McSdk.getInstance());
        try {
            instance.set(McSdk.getInstance(), null);
            act.Pay("s1,x,r1,x,6,o7,ext");
            assertTrue(AppHarness.idleUntil(() -> logged("jianghu", PAY_FAIL), 5000));
        } finally {
            instance.set(McSdk.getInstance(), was);
        }
        assertFalse(logged("IabHelper", "launchPurchaseFlow"));

        // the host screen is destroyed and a new one inits billing; pay comes before setup ends
        ShadowLog.clear();
        // onDestroy followed by init restarts billing setup, and pay runs before it completes, so
        // the not_support_google_pay toast is expected.
        GooglePay.getInstance().onDestroy();
        GooglePay.getInstance().init(act);
        GooglePay.getInstance().pay(act, "o8", "order-8");
        assertTrue(logged("jianghu", PAY_FAIL));
        assertTrue(ShadowToast.showedToast(ResourceUtil.findStringByName(act, "not_support_google_pay")));
        assertFalse(logged("IabHelper", "launchPurchaseFlow"));
    }

    /**
     * Launches MainActivity, grants storage and waits for the auto-login reply to Unity; the
     * controller is returned so a test can tear the screen down later.
     */
    private static ActivityController<MainActivity> start() {
        ActivityController<MainActivity> c = AppHarness.launch();
        assertTrue(AppHarness.grantStorage(c.get()));
        assertTrue(AppHarness.idleUntil(() -> AppHarness.unityGot("AutoLoginResult"), 5000));
        return c;
    }

    /**
     * Logs in and waits for LoginResult to reach Unity; returns the same activity so calls can be
     * chained.
     */
    private static MainActivity loggedIn(MainActivity act) {
        act.Login(1);
        assertTrue(AppHarness.idleUntil(() -> AppHarness.unityGot("LoginResult"), 5000));
        return act;
    }

    /**
     * Starts a purchase with request code 1 and the order as payload, then waits until the
     * listener stores the purchase in got[i]; an async-in-progress error means an earlier flow had
     * not ended and fails the test.
     */
    private static void buy(IabHelper helper, Activity act, String sku, String order, Purchase[] got, int i) {
        try {
            helper.launchPurchaseFlow(act, sku, 1, order, (r, p) -> got[i] = p);
        } catch (IabHelper.IabAsyncInProgressException e) {
            throw new AssertionError(e);
        }
        assertTrue(AppHarness.idleUntil(() -> got[i] != null, 3000));
    }

    /**
     * Starts the consume without waiting; the caller waits on done[0], which holds whether the
     * consume succeeded.
     */
    private static void consumeOwn(IabHelper helper, Purchase p, boolean[] done) {
        try {
            helper.consumeAsync(p, (q, r) -> done[0] = r.isSuccess());
        } catch (IabHelper.IabAsyncInProgressException e) {
            throw new AssertionError(e);
        }
    }

    /** The bills row of that order as "status method amount", through the bills request. */
    private static String row(Activity act, String orderNum) {
        // The one slot holds the OrderManager on success or the error string on failure; in the
        // second case the cast below fails the test.
        Object[] result = new Object[1];
        UserRequestController.getInstance().requestOrderList(act, 0, 100, new OnRequestListener() {
            @Override
            public void onSuccess(Object data) {
                result[0] = data;
            }

            @Override
            public void onFail(String error) {
                result[0] = error;
            }
        });
        assertTrue(AppHarness.idleUntil(() -> result[0] != null, 5000));
        // Falls through to null when the order is not in the list.
        for (Order o : ((OrderManager) result[0]).getOrders()) {
            if (o.getOrderNum().equals(orderNum)) {
                return o.getPaymentStatus() + " " + o.getPaymentMethod() + " " + o.getRechargeAmount();
            }
        }
        return null;
    }

    /** The order id GooglePay passed to the billing stand-in for that sku. */
    private static String payload(String sku) {
        // Matches the launch line for that sku; the space after the sku keeps o1 from matching
        // o10, and the payload runs up to the next whitespace.
        Matcher m = Pattern.compile("launchPurchaseFlow sku=" + sku + " .*payload=(\\S+)").matcher(logs("IabHelper"));
        assertTrue(m.find());
        return m.group(1);
    }

    /**
     * Reads the whole response body as UTF-8; try-with-resources closes the stream.
     */
    private static String fetch(String url) throws Exception {
        try (InputStream in = new URL(url).openStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    /**
     * Joins every message under tag, one per line, so a single contains check can search all of
     * them.
     */
    private static String logs(String tag) {
        StringBuilder sb = new StringBuilder();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            sb.append(item.msg).append('\n');
        }
        return sb.toString();
    }

    private static boolean logged(String tag, String text) {
        return logs(tag).contains(text);
    }
}
