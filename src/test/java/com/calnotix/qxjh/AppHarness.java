/*
 * Shared launch and wait helpers for the Robolectric tests and for AppStart. server() starts
 * SdkServer once and points the app's hosts at its port, and launch() makes sure a device id
 * exists before it creates MainActivity. idleUntil pumps the main looper while network threads
 * finish. unityMessage reads the static UnityPlayer.sMessages list that the app's Unity calls
 * fill.
 */
package com.calnotix.qxjh;

import android.Manifest;
import android.app.Activity;
import android.content.ContentResolver;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.provider.Settings;

import com.sun.net.httpserver.HttpServer;
import com.unity3d.player.UnityPlayer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Random;
import java.util.function.BooleanSupplier;

import sdkserver.ExampleHosts;
import sdkserver.SdkServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app as a user does, under Robolectric, against the servers' stand-in: the start command
 * and the tests share it.
 */
public final class AppHarness {
    /**
     * Set lazily by server() and kept for the whole JVM, so every test class shares one server and
     * its state, such as tokenSeconds.
     */
    private static SdkServer sServer;

    private AppHarness() {
    }

    /** The servers' stand-in, started once per JVM, with the app's *.example hosts pointed at it. */
    public static SdkServer server() {
        if (sServer == null) {
            try {
                sServer = SdkServer.start();
            } catch (java.io.IOException e) {
                throw new IllegalStateException(e);
            }
            // Host redirection is installed only at first start; withServerReply moves it away and
            // then back to this port.
            ExampleHosts.install(sServer.port());
        }
        return sServer;
    }

    /** For the length of the call, every request of the app gets HTTP 200 with this body. */
    public static void withServerReply(String body, Runnable during) {
        HttpServer odd;
        try {
            // Port 0 lets the system pick a free port, which is read back through getAddress.
            odd = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        } catch (java.io.IOException e) {
            throw new IllegalStateException(e);
        }
        byte[] reply = body.getBytes(StandardCharsets.UTF_8);
        odd.createContext("/", ex -> {
            // In this HTTP server API a length of -1 means "no body", while 0 would mean chunked.
            // An empty reply is therefore sent as a complete, empty response.
            ex.sendResponseHeaders(200, reply.length == 0 ? -1 : reply.length);
            ex.getResponseBody().write(reply);
            ex.close();
        });
        odd.start();
        ExampleHosts.install(odd.getAddress().getPort());
        try {
            during.run();
        } finally {
            ExampleHosts.install(server().port());
            odd.stop(0);
        }
    }

    /** Creates MainActivity (Robolectric has created MyApplication from the manifest). */
    public static ActivityController<MainActivity> launch() {
        // The server must be running before the activity is created, because the app sends
        // requests as it starts.
        server();
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        if (Settings.Secure.getString(resolver, Settings.Secure.ANDROID_ID) == null) {
            // a device has an ANDROID_ID; Robolectric's has none until one is set
            Settings.Secure.putString(resolver, Settings.Secure.ANDROID_ID, Long.toHexString(new Random().nextLong()));
        }
        // setup() runs the activity through create, start, postCreate and resume and makes it
        // visible, so startup code has run when this returns.
        return Robolectric.buildActivity(MainActivity.class).setup();
    }

    /** Answers the storage permission request as the user does; returns false if none was asked. */
    public static boolean grantStorage(Activity activity) {
        // Only the most recent request is answered, with a single GRANTED entry, which fits a
        // request for one permission.
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        if (request == null) {
            return false;
        }
        // The grant is recorded on the application first, so later permission checks agree with
        // the callback.
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED});
        return true;
    }

    /** Runs the main looper while requests run on their own threads, until done holds or ms pass. */
    public static boolean idleUntil(BooleanSupplier done, long ms) {
        long deadline = System.currentTimeMillis() + ms;
        while (true) {
            // idle runs the tasks posted to the main looper, such as callbacks from request
            // threads, before the condition is checked.
            shadowOf(Looper.getMainLooper()).idle();
            if (done.getAsBoolean()) {
                return true;
            }
            // The condition is checked before the deadline, so a condition met in the final pass
            // still returns true. With ms of 10000 and 20 ms sleeps, this is at most roughly 500
            // passes.
            if (System.currentTimeMillis() > deadline) {
                return false;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                return false;
            }
        }
    }

    public static void idleFor(long ms) {
        // A condition that never holds runs the looper for the full ms and returns false.
        idleUntil(() -> false, ms);
    }

    /** The last message Unity got for that method, or null. */
    public static String unityMessage(String method) {
        String found = null;
        // Locks the list for the scan, so an append made under the same lock cannot interleave
        // with it.
        synchronized (UnityPlayer.sMessages) {
            for (String[] m : UnityPlayer.sMessages) {
                // Index 1 holds the method name and index 2 the message. The loop keeps
                // overwriting, so the last match wins.
                if (m[1].equals(method)) {
                    found = m[2];
                }
            }
        }
        // null means the method was never called, which differs from "", the message the app sends
        // on failures.
        return found;
    }

    public static boolean unityGot(String method) {
        return unityMessage(method) != null;
    }
}
