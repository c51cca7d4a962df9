/*
 * Wraps java.util.Base64's standard encoder behind an Android-style signature that takes a flags
 * argument.
 */
package com.vallaria.support.utils;

/**
 * Standard Base64 with padding and without line breaks, e.g. "{}" gives "e30=".
 */
public class Base64 {

    /**
     * flags is not read; callers pass 0.
     */
    public static String encodeToString(byte[] input, int flags) {
        return java.util.Base64.getEncoder().encodeToString(input);
    }
}
