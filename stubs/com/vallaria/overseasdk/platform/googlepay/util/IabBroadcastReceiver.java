// Stand-in for the Google Play billing purchases-updated receiver: a type only.
package com.vallaria.overseasdk.platform.googlepay.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class IabBroadcastReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
    }
}
