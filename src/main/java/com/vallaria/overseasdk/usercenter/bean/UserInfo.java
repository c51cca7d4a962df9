/*
 * Serializable user record that is filled field by field from server JSON and read through
 * getters; it has no setters.
 */
package com.vallaria.overseasdk.usercenter.bean;

import java.io.Serializable;

/**
 * JsonObjectToUserInfoUtil fills every String, int and boolean field from the JSON key of the same
 * name, so fields here must be named after the server's keys and nothing else of those types may
 * be declared.
 */
public class UserInfo implements Serializable {
    /**
     * A fixed version id, so Java serialization does not reject a stored UserInfo when compatible
     * field changes are made.
     */
    private static final long serialVersionUID = 1L;

    private String accountId;
    private String tpName;
    private int tpType;
    private String phone;
    private String bindRewardMsg;

    /**
     * The no-argument constructor lets the fields be filled after creation; until then they hold
     * null, 0 and false.
     */
    public UserInfo() {
    }

    public String getAccountId() {
        return accountId;
    }

    public String getTpName() {
        return tpName;
    }

    public int getTpType() {
        return tpType;
    }

    public String getPhone() {
        return phone;
    }

    public String getBindRewardMsg() {
        return bindRewardMsg;
    }
}
