/*
 * Holds the SDK version string sent as sdkVersion in the install request.
 */
package com.vallaria.overseasdk.common.constants;

public class SDKVersion {
    public static final String VERSION = "1.2.1";
}
