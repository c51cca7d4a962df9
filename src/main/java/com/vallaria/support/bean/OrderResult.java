/*
 * Immutable order-creation result holding the trade number and pay link; getLk returns exactly
 * what the constructor received, including an empty string.
 */
package com.vallaria.support.bean;

/**
 * A created order: its trade number and, for web payment, the pay link (empty otherwise).
 */
public class OrderResult {
    private String mOutTradeNo;
    private String mLk;

    public OrderResult(String outTradeNo, String lk) {
        mOutTradeNo = outTradeNo;
        mLk = lk;
    }

    public String getOutTradeNo() {
        return mOutTradeNo;
    }

    public String getLk() {
        return mLk;
    }
}
