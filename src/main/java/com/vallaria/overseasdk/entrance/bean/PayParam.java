/*
 * Immutable purchase request: the constructor fixes all seven values and the getters only read
 * them, so one PayParam describes one call to pay.
 */
package com.vallaria.overseasdk.entrance.bean;

/**
 * What the host passes to McSdk.pay. The product id is the store's sku.
 */
public class PayParam {
    /**
     * The amount is stored as given; no range check is done here, so zero or negative values pass
     * through unchanged.
     */
    private int mAmount;
    private String mProductId;
    private String mDescription;
    private String mDetail;
    /**
     * Free-form extra string, held as passed with null included; nothing in this class reads or
     * parses it.
     */
    private String mExtend;
    private String mServer;
    private String mRoleId;

    public PayParam(int amount, String productId, String description, String detail, String extend,
                    String server, String roleId) {
        mAmount = amount;
        mProductId = productId;
        mDescription = description;
        mDetail = detail;
        mExtend = extend;
        mServer = server;
        mRoleId = roleId;
    }

    public int getAmount() {
        return mAmount;
    }

    public String getProductId() {
        return mProductId;
    }

    public String getDescription() {
        return mDescription;
    }

    public String getDetail() {
        return mDetail;
    }

    public String getExtend() {
        return mExtend;
    }

    public String getServer() {
        return mServer;
    }

    public String getRoleId() {
        return mRoleId;
    }
}
