/*
 * Links saved orders to the server: requestSendCoin reports one order through PayRequestController
 * and removes it from OrderUtil on success. compensation replays every order OrderUtil still
 * holds. Both run asynchronously, and their results are only logged.
 */
package com.vallaria.support.utils;

import android.content.Context;

import com.vallaria.support.listener.OnRequestListener;
import com.vallaria.support.network.PayRequestController;

import java.util.Map;

/**
 * Asks the server to deliver paid orders. An order leaves OrderUtil only once the server confirms
 * it, so a failed request is sent again by compensation.
 */
public class PayUtil {

    public static void requestSendCoin(final Context context, final String orderId, String data, int payType) {
        PayRequestController.getInstance().notifyPayResult(context, data, orderId, payType, new OnRequestListener() {
            @Override
            public void onSuccess(Object result) {
                // Removing the order only here keeps it on disk after a failure, so the next
                // compensation retries it.
                OrderUtil.remove(context, orderId);
                LogUtil.i("send coin success, orderId = " + orderId);
            }

            @Override
            public void onFail(String error) {
                LogUtil.e("send coin fail, orderId = " + orderId + " ,error = " + error);
            }
        });
    }

    /**
     * Sends again every order that is still saved.
     */
    public static void compensation(Context context, int payType) {
        // Iterates a copy, so removals made by successful requests do not disturb this loop; every
        // order is sent with the same payType.
        Map<String, String> orders = OrderUtil.getAll(context);
        for (Map.Entry<String, String> entry : orders.entrySet()) {
            requestSendCoin(context, entry.getKey(), entry.getValue(), payType);
        }
    }
}
