/*
 * Wraps one AreaCode so an EventBus subscriber receives the chosen region as a typed event.
 */
package com.vallaria.overseasdk.usercenter.bean;

/**
 * Posted on EventBus when an area code is picked.
 */
public class AreaCodeEvent {
    private AreaCode mAreaCode;

    public AreaCodeEvent(AreaCode areaCode) {
        mAreaCode = areaCode;
    }

    public AreaCode getAreaCode() {
        return mAreaCode;
    }
}
