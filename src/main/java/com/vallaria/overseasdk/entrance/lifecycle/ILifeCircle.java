/*
 * Defines the host activity's lifecycle and result callbacks, each taking the Activity it came
 * from, so one implementation can follow several activities.
 */
package com.vallaria.overseasdk.entrance.lifecycle;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * The host activity's lifecycle calls that it forwards to the SDK.
 */
public interface ILifeCircle {

    void onCreate(Activity activity, Bundle savedInstanceState);

    void onStart(Activity activity);

    void onResume(Activity activity);

    void onPause(Activity activity);

    void onRestart(Activity activity);

    void onStop(Activity activity);

    void onDestroy(Activity activity);

    /**
     * Mirrors Activity.onActivityResult, with the activity added as the first argument.
     */
    void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data);

    void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults);
}
