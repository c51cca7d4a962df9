// Stand-in for the Unity engine's player bridge: records the messages sent to Unity.
package com.unity3d.player;

import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class UnityPlayer {
    private static final String TAG = "UnityPlayer";

    /** Every message sent, as {obj, method, msg}, oldest first. */
    public static final List<String[]> sMessages = Collections.synchronizedList(new ArrayList<String[]>());

    public static void UnitySendMessage(String obj, String method, String msg) {
        // Unity calls the named GameObject's method; here it is only recorded.
        String line = "UnitySendMessage " + obj + " " + method + " \"" + msg + "\"";
        Log.i(TAG, line);
        System.out.println(line);
        sMessages.add(new String[]{obj, method, msg});
    }
}
