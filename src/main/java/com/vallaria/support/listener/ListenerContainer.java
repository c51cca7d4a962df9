/*
 * Static, process-wide slots holding one listener of each kind; assigning a slot replaces the
 * previous listener, and a slot that was never set stays null.
 */
package com.vallaria.support.listener;

/**
 * Holds the host's listeners, set through McSdk.
 */
public class ListenerContainer {
    public static OnInitListener sOnInitListener;
    public static OnLoginListener sOnLoginListener;
    public static OnLoginListener sOnAutoLoginListener;
    public static OnLogoutListener sOnLogoutListener;
    public static OnPayListenter sOnPayListenter;
}
