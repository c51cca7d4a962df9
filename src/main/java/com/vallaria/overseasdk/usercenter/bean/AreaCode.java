/*
 * Immutable phone region record whose three strings are set in the constructor and only read
 * afterwards.
 */
package com.vallaria.overseasdk.usercenter.bean;

/**
 * A phone region: the code sent to the server, the dialling number shown, and its name.
 */
public class AreaCode {
    /**
     * Kept apart from the dialling number, so the value sent and the value shown are separate
     * fields.
     */
    private String mCode;
    private String mNum;
    private String mName;

    public AreaCode(String code, String num, String name) {
        mCode = code;
        mNum = num;
        mName = name;
    }

    public String getCode() {
        return mCode;
    }

    public String getNum() {
        return mNum;
    }

    public String getName() {
        return mName;
    }
}
