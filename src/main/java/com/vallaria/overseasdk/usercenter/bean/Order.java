/*
 * Immutable row of the bill list, with all four values held as strings exactly as they were given
 * to the constructor.
 */
package com.vallaria.overseasdk.usercenter.bean;

/**
 * One row of the bill list.
 */
public class Order {
    private String mOrderNum;
    private String mPaymentStatus;
    private String mPaymentMethod;
    /**
     * Kept as a String, so this class does no number parsing or formatting of the amount.
     */
    private String mRechargeAmount;

    public Order(String orderNum, String paymentStatus, String paymentMethod, String rechargeAmount) {
        mOrderNum = orderNum;
        mPaymentStatus = paymentStatus;
        mPaymentMethod = paymentMethod;
        mRechargeAmount = rechargeAmount;
    }

    public String getOrderNum() {
        return mOrderNum;
    }

    public String getPaymentStatus() {
        return mPaymentStatus;
    }

    public String getPaymentMethod() {
        return mPaymentMethod;
    }

    public String getRechargeAmount() {
        return mRechargeAmount;
    }
}
