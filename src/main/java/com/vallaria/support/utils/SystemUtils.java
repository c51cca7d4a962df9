/*
 * Collects device facts: a per-install id kept in the mc.db preferences, the first non-loopback
 * IPv4 address, the screen size in pixels, and Build values for the system version, ABI, product
 * and model. Only getUUID writes anything; the other methods read the current state on each call.
 */
package com.vallaria.support.utils;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Enumeration;
import java.util.UUID;

/**
 * Device and system information.
 */
public class SystemUtils {
    private static final String SP_FILE_NAME = "mc.db";
    private static final String KEY_DEVICE_UUID = "device_uuid";

    /**
     * A random id made on the first call and kept in preferences, so it stays the same for this
     * install.
     */
    public static String getUUID(Context context) {
        // Read first so the id is generated only once; an empty string is treated as absent.
        String uuid = SharedPreferencesUtil.getSimpleString(context, SP_FILE_NAME, KEY_DEVICE_UUID);
        if (TextUtils.isEmpty(uuid)) {
            uuid = UUID.randomUUID().toString();
            // The write happens asynchronously, but the in-memory value updates at once, so a
            // second call in this process gets the same id.
            SharedPreferencesUtil.saveSimpleInfo(context, SP_FILE_NAME, KEY_DEVICE_UUID, uuid);
        }
        return uuid;
    }

    /**
     * The first IPv4 address that is not a loopback one, or "" when there is none.
     */
    public static String getPhoneIp(Context context) {
        try {
            Enumeration<NetworkInterface> interfaces = NetworkInterface.getNetworkInterfaces();
            // NetworkInterface.getNetworkInterfaces can return null when no interfaces are found,
            // so this case is checked before iterating.
            if (interfaces == null) {
                return "";
            }
            while (interfaces.hasMoreElements()) {
                Enumeration<InetAddress> addresses = interfaces.nextElement().getInetAddresses();
                while (addresses.hasMoreElements()) {
                    InetAddress address = addresses.nextElement();
                    // IPv6 and loopback addresses are skipped; the result follows the system's
                    // interface order, so when several networks are up, any of them may supply the
                    // address.
                    if (!address.isLoopbackAddress() && address instanceof Inet4Address) {
                        return address.getHostAddress();
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Screen width in pixels.
     */
    public static int getScreenWidthSize(Context context) {
        // Reflects the current orientation, so width and height swap when the device rotates.
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    /**
     * Screen height in pixels.
     */
    public static int getScreenHeightSize(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    public static String getSystemVersion() {
        return Build.VERSION.RELEASE;
    }

    /**
     * The preferred ABI, or "" when none is listed.
     */
    public static String getCPUType() {
        if (Build.SUPPORTED_ABIS == null || Build.SUPPORTED_ABIS.length == 0) {
            return "";
        }
        return Build.SUPPORTED_ABIS[0];
    }

    public static String getProduct() {
        return Build.PRODUCT;
    }

    public static String getModel() {
        return Build.MODEL;
    }
}
