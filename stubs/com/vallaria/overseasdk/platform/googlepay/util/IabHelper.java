// Stand-in for the Google Play billing helper: purchases are unpaid unless a test makes the next one paid.
package com.vallaria.overseasdk.platform.googlepay.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public class IabHelper {
    private static final String TAG = "IabHelper";
    /** HmacSHA256 key of the purchase signatures; the servers' stand-in checks with the same key. */
    public static final String SIGNING_KEY = "billing-stand-in-key";

    /** The Play account's owned purchases, shared by every helper in the process. */
    private static final List<Purchase> sOwned = new ArrayList<Purchase>();
    private static final AtomicInteger sOrderCounter = new AtomicInteger();
    private static boolean sNextPurchasePaid;

    private final Context mContext;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private boolean mDisposed;
    /** As Play's helper: nothing runs before setup, and one async operation at a time. */
    private boolean mSetupDone;
    private boolean mAsyncInProgress;

    public interface OnIabSetupFinishedListener {
        void onIabSetupFinished(IabResult result);
    }

    public interface OnIabPurchaseFinishedListener {
        void onIabPurchaseFinished(IabResult result, Purchase info);
    }

    public interface OnConsumeFinishedListener {
        void onConsumeFinished(Purchase purchase, IabResult result);
    }

    public interface OnConsumeMultiFinishedListener {
        void onConsumeMultiFinished(List<Purchase> purchases, List<IabResult> results);
    }

    public interface QueryInventoryFinishedListener {
        void onQueryInventoryFinished(IabResult result, Inventory inv);
    }

    public static class IabAsyncInProgressException extends Exception {
    }

    public IabHelper(Context context) {
        mContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    /** For tests: the next purchase (one only) is paid. */
    public static synchronized void setNextPurchasePaid() {
        sNextPurchasePaid = true;
    }

    public void startSetup(final OnIabSetupFinishedListener listener) {
        Log.i(TAG, "startSetup");
        // Setup always succeeds here; the Play helper reports a failure when the billing service
        // is absent or billing is unavailable.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                mSetupDone = true;
                listener.onIabSetupFinished(new IabResult(0, "Setup successful."));
            }
        });
    }

    public void launchPurchaseFlow(Activity act, final String sku, int requestCode, final String payload,
            final OnIabPurchaseFinishedListener listener) throws IabAsyncInProgressException {
        Log.i(TAG, "launchPurchaseFlow sku=" + sku + " requestCode=" + requestCode + " payload=" + payload);
        flagStartAsync("launchPurchaseFlow");
        // Play's helper gets this outcome from handleActivityResult after its purchase screen;
        // here it is posted straight back with no screen shown.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                mAsyncInProgress = false;
                boolean paid;
                synchronized (IabHelper.class) {
                    paid = sNextPurchasePaid;
                    sNextPurchasePaid = false;
                }
                if (!paid) {
                    Log.i(TAG, "purchase unpaid sku=" + sku);
                    listener.onIabPurchaseFinished(new IabResult(-1005, "User canceled."), null);
                    return;
                }
                Purchase purchase = makePaidPurchase(sku, payload);
                synchronized (sOwned) {
                    sOwned.add(purchase);
                }
                Log.i(TAG, "purchase paid " + purchase.getOriginalJson());
                listener.onIabPurchaseFinished(new IabResult(0, "Success"), purchase);
            }
        });
    }

    public void consumeAsync(final Purchase purchase, final OnConsumeFinishedListener listener)
            throws IabAsyncInProgressException {
        Log.i(TAG, "consumeAsync " + purchase);
        flagStartAsync("consume");
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                mAsyncInProgress = false;
                listener.onConsumeFinished(purchase, consume(purchase));
            }
        });
    }

    public void consumeAsync(final List<Purchase> purchases, final OnConsumeMultiFinishedListener listener)
            throws IabAsyncInProgressException {
        Log.i(TAG, "consumeAsync " + purchases);
        flagStartAsync("consume");
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                List<IabResult> results = new ArrayList<IabResult>();
                for (Purchase purchase : purchases) {
                    results.add(consume(purchase));
                }
                mAsyncInProgress = false;
                listener.onConsumeMultiFinished(purchases, results);
            }
        });
    }

    private IabResult consume(Purchase purchase) {
        boolean owned;
        synchronized (sOwned) {
            owned = sOwned.remove(purchase);
        }
        Log.i(TAG, "consume " + purchase + " owned=" + owned);
        return owned ? new IabResult(0, "Successful consume") : new IabResult(8, "Item not owned");
    }

    private void flagStartAsync(String operation) throws IabAsyncInProgressException {
        // Unlike the Play helper, a disposed helper is not refused here.
        if (!mSetupDone) {
            throw new IllegalStateException("IAB helper is not set up. Can't perform operation: " + operation);
        }
        if (mAsyncInProgress) {
            throw new IabAsyncInProgressException();
        }
        mAsyncInProgress = true;
    }

    public void queryInventoryAsync(final QueryInventoryFinishedListener listener)
            throws IabAsyncInProgressException {
        Log.i(TAG, "queryInventoryAsync");
        flagStartAsync("queryInventory");
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                mAsyncInProgress = false;
                Inventory inventory;
                synchronized (sOwned) {
                    inventory = new Inventory(sOwned);
                }
                Log.i(TAG, "inventory " + inventory.getAllPurchases());
                listener.onQueryInventoryFinished(new IabResult(0, "Inventory refresh successful."), inventory);
            }
        });
    }

    /** The stand-in's purchase flow uses no activity, so no result is ever handled here. */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        Log.i(TAG, "handleActivityResult " + requestCode + " " + resultCode);
        return false;
    }

    public void disposeWhenFinished() {
        Log.i(TAG, "disposeWhenFinished");
        // Play's helper unbinds from the billing service here, at once or when the running
        // operation ends; this only sets a flag.
        mDisposed = true;
    }

    private Purchase makePaidPurchase(String sku, String payload) {
        JSONObject json = new JSONObject();
        try {
            json.put("orderId", "GPA." + sOrderCounter.incrementAndGet());
            json.put("packageName", mContext.getPackageName());
            json.put("productId", sku);
            json.put("purchaseTime", System.currentTimeMillis());
            json.put("purchaseState", 0);
            json.put("developerPayload", payload);
            json.put("purchaseToken", UUID.randomUUID().toString());
        } catch (JSONException e) {
            throw new RuntimeException(e);
        }
        String originalJson = json.toString();
        return new Purchase(sku, payload, originalJson, sign(originalJson));
    }

    private static String sign(String data) {
        try {
            // Play signs purchase data with RSA, checked against the app's public key; here
            // HmacSHA256 over the JSON's UTF-8 bytes, in standard Base64, stands in.
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(SIGNING_KEY.getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
            byte[] sig = mac.doFinal(data.getBytes(StandardCharsets.UTF_8));
            return Base64.getEncoder().encodeToString(sig);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }
}
