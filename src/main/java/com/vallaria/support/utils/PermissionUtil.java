/*
 * Wraps single-permission checks and requests on an Activity and turns the permission result into
 * a callback. A request started with requestPermission comes back through the activity's
 * onRequestPermissionsResult, which must pass its arguments to onRequestPermissionsResult here
 * along with the callback.
 */
package com.vallaria.support.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.pm.PackageManager;

/**
 * Runtime permission requests.
 */
public class PermissionUtil {

    public static boolean hasSelfPermission(Activity activity, String permission) {
        // Activity.checkSelfPermission exists from API 23, the same level as
        // Activity.requestPermissions.
        return activity.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
    }

    public static void requestPermission(Activity activity, String permission, int requestCode) {
        activity.requestPermissions(new String[]{permission}, requestCode);
    }

    /**
     * Calls onGranted when every result is a grant. Otherwise shows explain in a dialog that
     * cannot be cancelled, and calls onDeny only when its OK button is pressed.
     */
    public static void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions,
                                                  int[] grantResults, String explain,
                                                  final PermissionCallback callback) {
        // A null or empty result array counts as denied; an interrupted request returns empty
        // arrays, so it leads to the dialog.
        boolean granted = grantResults != null && grantResults.length > 0;
        if (granted) {
            // One denial is enough: results of GRANTED and then DENIED give false.
            for (int result : grantResults) {
                if (result != PackageManager.PERMISSION_GRANTED) {
                    granted = false;
                    break;
                }
            }
        }
        if (granted) {
            callback.onGranted();
        } else {
            // The dialog is not cancellable, so neither Back nor a tap outside can skip onDeny;
            // the OK button is the only way to close it.
            new AlertDialog.Builder(activity)
                    .setMessage(explain)
                    .setCancelable(false)
                    .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            callback.onDeny();
                        }
                    })
                    .show();
        }
    }

    public interface PermissionCallback {
        void onGranted();

        void onDeny();
    }
}
