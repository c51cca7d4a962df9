package com.up.channel;

/**
 * Values handed to the analysis SDK.
 */
public class Constant {

    /**
     * A random id made once per process.
     */
    public static final String UUID = java.util.UUID.randomUUID().toString();
}
