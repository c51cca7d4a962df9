/*
 * Contract for a payment channel: init it with an activity, pay for a sku with a payload, forward
 * activity results to it, and call onDestroy when done.
 */
package com.vallaria.support.commoninterface;

import android.app.Activity;
import android.content.Intent;

/**
 * A payment channel. The implementing class also declares a static getInstance(), which McSdkImpl
 * calls by reflection.
 */
public interface IPayment {

    void init(Activity activity);

    void pay(Activity activity, String sku, String payload);

    void onActivityResult(int requestCode, int resultCode, Intent data);

    void onDestroy();
}
