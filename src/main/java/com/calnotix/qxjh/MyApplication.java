/*
 * Initializes McSdk for the application before any activity's onCreate runs its init.
 */
package com.calnotix.qxjh;

import android.app.Application;

import com.vallaria.overseasdk.entrance.McSdk;

public class MyApplication extends Application {
    @Override
    public void onCreate() {
        super.onCreate();
        McSdk.getInstance().initApplication(this);
    }
}
