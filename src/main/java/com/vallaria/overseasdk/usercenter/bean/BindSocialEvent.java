/*
 * Single-string EventBus event; the message is fixed at construction and subscribers read it
 * through getMessage.
 */
package com.vallaria.overseasdk.usercenter.bean;

/**
 * Posted on EventBus when a social account is bound; the message is the text to show.
 */
public class BindSocialEvent {
    private String mMessage;

    public BindSocialEvent(String message) {
        mMessage = message;
    }

    public String getMessage() {
        return mMessage;
    }
}
