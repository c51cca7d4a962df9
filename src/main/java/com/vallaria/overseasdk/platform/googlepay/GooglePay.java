/*
 * Drives Google Play in-app billing through an IabHelper held by a singleton. init starts the
 * helper's setup. On success it marks payment as available, consumes any purchases still owned and
 * calls PayUtil.compensation. pay launches the purchase flow, reports success or failure to the
 * shared pay listener in ListenerContainer, shows a toast and consumes the bought item. Each
 * consume result goes through handleConsumeResult, which saves the order and asks the server to
 * deliver it. The host activity must pass onActivityResult on to the helper, and onDestroy
 * disposes the helper and sets it to null, which the async callbacks check before acting.
 */
package com.vallaria.overseasdk.platform.googlepay;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.vallaria.overseasdk.platform.googlepay.util.IabBroadcastReceiver;
import com.vallaria.overseasdk.platform.googlepay.util.IabHelper;
import com.vallaria.overseasdk.platform.googlepay.util.IabResult;
import com.vallaria.overseasdk.platform.googlepay.util.Inventory;
import com.vallaria.overseasdk.platform.googlepay.util.Purchase;
import com.vallaria.support.commoninterface.IPayment;
import com.vallaria.support.listener.ListenerContainer;
import com.vallaria.support.utils.Base64;
import com.vallaria.support.utils.LogUtil;
import com.vallaria.support.utils.OrderUtil;
import com.vallaria.support.utils.PayUtil;
import com.vallaria.support.utils.ResourceUtil;
import com.vallaria.support.utils.ToastUtils;

import java.util.List;

public class GooglePay implements IPayment{
    private final String TAG = getClass().getSimpleName();
    private static GooglePay sGooglePay;
    /**
     * Null before init and after onDestroy; every async callback returns early when it finds it
     * null.
     */
    private IabHelper mHelper;
    private IabBroadcastReceiver mBroadcastReceiver;
    /**
     * True only after the helper's setup has succeeded, and cleared by onDestroy; pay fails at
     * once while it is false.
     */
    private boolean mGooglePayOk;
    private String mErrorMsg;
    /**
     * Request code handed to launchPurchaseFlow; the result returns through onActivityResult.
     */
    static final int PAY_REQUEST_CODE = 10001;
    private String mSku;

    private GooglePay(){}

    /**
     * Double-checked creation: the unlocked check avoids taking the lock once the instance exists,
     * and the second check inside the lock stops two threads from each creating one.
     */
    public static GooglePay getInstance(){
        if (sGooglePay == null){
            synchronized (GooglePay.class){
                if ( sGooglePay == null){
                    sGooglePay = new GooglePay();
                }
            }
        }
        return sGooglePay;
    }


    public void init(final Activity activity) {

        // Each init creates a new helper, which replaces any earlier one.
        mHelper = new IabHelper(activity);
        mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
            public void onIabSetupFinished(IabResult result) {
                if (!result.isSuccess()) {
                    mGooglePayOk = false;
                    mErrorMsg = result.getMessage();
                    LogUtil.e(TAG, "google in-app billing init fail.reason = " + result);
                } else {
                    // Have we been disposed of in the meantime? If so, quit.
                    if (mHelper == null) {
                        return;
                    }
                    mGooglePayOk = true;
                    LogUtil.i(TAG, "google in-app billing init successful...");
                    // Called only after setup succeeds, because the helper's inventory query needs
                    // a finished setup.
                    queryInventory(activity);
                    PayUtil.compensation(activity, 10);
                }
            }
        });
    }

    /**
     * developerPayload is stored with the purchase and read back as the order id in
     * handleConsumeResult.
     */
    public void pay(final Activity act, String sku, String developerPayload){
        try {
            if (mGooglePayOk){
                mHelper.launchPurchaseFlow(act, sku, PAY_REQUEST_CODE,
                        developerPayload, new IabHelper.OnIabPurchaseFinishedListener() {
                            public void onIabPurchaseFinished(IabResult result, Purchase purchase)
                            {
                                LogUtil.i(TAG, "Purchase finished: " + result + ", purchase: " + purchase);

                                // if we were disposed of in the meantime, quit.
                                if (mHelper == null) {
                                    // Even with the helper gone, the listener is still told the
                                    // payment failed.
                                    notifyFail();
                                    return;
                                }

                                if (result.isFailure()) {
                                    notifyFail();
                                    // Both failure paths report failure first. A response of -1005
                                    // shows the pay_cancel text; any other failure shows pay_fail
                                    // followed by the result message.
                                    if(result.getResponse()==-1005){ //取消支付
                                        showToast(act, ResourceUtil.findStringByName(act, "pay_cancel"));

                                    }else { //支付失败
                                        showToast(act, ResourceUtil.findStringByName(act, "pay_fail") + result.getMessage());
                                    }
                                    return;
                                }

                                showToast(act, ResourceUtil.findStringByName(act, "pay_success"));

                                // Success is reported as soon as the purchase completes; saving
                                // the order and asking the server to deliver it wait until the
                                // consume finishes.
                                notifySuccess();
                                try {
                                    mHelper.consumeAsync(purchase,new IabHelper.OnConsumeFinishedListener() {
                                        @Override
                                        public void onConsumeFinished(Purchase purchase, IabResult result) {
                                            handleConsumeResult(act, purchase, result);
                                        }
                                    });
                                } catch (IabHelper.IabAsyncInProgressException e) {
                                    // The purchase is not consumed here and stays owned, so the
                                    // inventory query in a later init consumes it.
                                    LogUtil.e(TAG, "Error consuming " + purchase.getSku() + ". Another async operation in progress.");
                                }
                            }
                        });
            }else {
                notifyFail();
                showToast(act,ResourceUtil.findStringByName(act, "not_support_google_pay"));
            }
        } catch (IabHelper.IabAsyncInProgressException e) {
            notifyFail();
            e.printStackTrace();
        }
    }

    /**
     * Lists the purchases the account still owns and consumes all of them in one batch, so each
     * goes through handleConsumeResult just like a fresh purchase.
     */
    private void queryInventory(final Context context) {
        try {
            mHelper.queryInventoryAsync(new IabHelper.QueryInventoryFinishedListener() {
                @Override
                public void onQueryInventoryFinished(IabResult result, Inventory inv) {
                    // Have we been disposed of in the meantime? If so, quit.
                    if (mHelper == null) {
                        return;
                    }

                    // Is it a failure?
                    if (result.isFailure()) {
                        LogUtil.e(TAG, "Failed to query inventory: " + result);
                        return;
                    }

                    LogUtil.i(TAG, "Query inventory was successful.");

                    List<Purchase> purchases = inv.getAllPurchases();
                    if (purchases == null || purchases.size() ==0){
                        LogUtil.i(TAG, "no inventory need to consume..");
                    }
                    try {

                        // Consume every purchase still owned
                        if(purchases.size() >= 1) {
                            // The helper runs one async operation at a time, so all owned
                            // purchases are consumed in one call, and every result goes through
                            // handleConsumeResult.
                            mHelper.consumeAsync(purchases, new IabHelper.OnConsumeMultiFinishedListener() {
                                @Override
                                public void onConsumeMultiFinished(List<Purchase> consumed, List<IabResult> results) {
                                    // The two lists are matched by index: results.get(i) is the
                                    // outcome for consumed.get(i).
                                    for (int i=0; i<(consumed.size()); i++){
                                        handleConsumeResult(context, consumed.get(i), results.get(i));
                                    }
                                }
                            });

                        }
                    } catch (IabHelper.IabAsyncInProgressException e) {
                        e.printStackTrace();
                    }

                }
            });
        } catch (IabHelper.IabAsyncInProgressException e) {
            LogUtil.e(TAG, "Error querying inventory. Another async operation in progress.");
        }
    }


    /**
     * Runs after a consume attempt. On success it builds the order data as the Base64 text of the
     * purchase JSON, a dot, then the signature, for example "<base64 of JSON>.<signature>". It
     * saves that under the developer payload as the order id, then requests delivery. Any
     * exception in those steps is only printed, and the purchase stays consumed.
     */
    private void handleConsumeResult(final Context context, Purchase purchase, IabResult result){
        // After onDestroy, nothing is saved and no delivery is requested.
        if (mHelper == null){
            return;
        }

        if (result.isSuccess()) {
            // successfully consumed, so save the order and ask the server to deliver it
            LogUtil.i(TAG, purchase.getSku() + " Consumption successful.");
            try {
                String orderID = purchase.getDeveloperPayload();
                String json = purchase.getOriginalJson();
                String sign = purchase.getSignature();

                // Encoding with explicit UTF-8 bytes keeps the Base64 text the same whatever the
                // platform's default charset is.
                String data = Base64.encodeToString(json.getBytes("UTF-8"), 0) + "." + sign;

                OrderUtil.save(context, orderID, data);

                PayUtil.requestSendCoin(context, orderID, data, 10);
            }catch (Exception e){
                e.printStackTrace();
            }
        }
        else {
            // A failed consume is only logged; the purchase stays owned and is retried by the
            // inventory query in a later init.
            LogUtil.e(TAG, "Error while consuming: " + purchase.getSku() + " ,result =" + result);

        }

    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Pass on the activity result to the helper for handling
        if (mHelper == null) {
            return;
        }

        // The helper returns true only when it recognises the request code as its own purchase
        // flow.
        if (mHelper.handleActivityResult(requestCode, resultCode, data)) {
            LogUtil.i(TAG, "onActivityResult handled by Google in-app billing");
        }
    }

    public void onDestroy() {

        LogUtil.i(TAG, "Destroying helper.");
        if (mHelper != null) {
            // disposeWhenFinished lets a running operation finish before the helper is released.
            // Setting the field to null makes pending callbacks stop early.
            mHelper.disposeWhenFinished();
            mHelper = null;
        }
        // pay waits for the next init's setup
        mGooglePayOk = false;
    }


    /**
     * Posts to the UI thread so that callbacks running on other threads can still show a toast;
     * the message is also logged at error level.
     */
    private void showToast(final Activity act, final String msg){
        act.runOnUiThread(new Runnable() {
            public void run(){
                ToastUtils.show(act, msg);
                LogUtil.e(msg);
            }
        });
    }

    /**
     * Reports to the static pay listener shared through ListenerContainer; a missing listener is
     * only logged.
     */
    private void notifySuccess(){
        if(ListenerContainer.sOnPayListenter != null) {
            ListenerContainer.sOnPayListenter.onSuccess();
        }else{
            Log.e("yoyo", "ListenerContainer.sOnPayListenter == null");
        }
    }

    /**
     * Mirror of notifySuccess for failures, with the same fallback when no listener is registered.
     */
    private void notifyFail(){
        if(ListenerContainer.sOnPayListenter != null) {
            ListenerContainer.sOnPayListenter.onFail();
        }else{
            Log.e("yoyo", "ListenerContainer.sOnPayListenter == null");
        }
    }
}
