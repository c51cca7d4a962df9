/*
 * Carries one string through EventBus; subscribers read it with getMessage, and it cannot be
 * changed.
 */
package com.vallaria.overseasdk.usercenter.bean;

/**
 * Posted on EventBus when a phone is bound; the message is the bound number.
 */
public class BindPhoneEvent {
    private String mMessage;

    public BindPhoneEvent(String message) {
        mMessage = message;
    }

    public String getMessage() {
        return mMessage;
    }
}
