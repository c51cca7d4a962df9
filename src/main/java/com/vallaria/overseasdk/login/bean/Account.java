/*
 * Holds an account id, token, optional name and a message; the identity fields are fixed at
 * construction, while only the message can be set later.
 */
package com.vallaria.overseasdk.login.bean;

/**
 * A logged-in account as the login server returned it, with the server's message.
 */
public class Account {
    private String mAccountId;
    private String mToken;
    private String mName;
    private String mMsg;

    /**
     * Leaves the name null, so getName returns null for accounts built this way.
     */
    public Account(String accountId, String token) {
        mAccountId = accountId;
        mToken = token;
    }

    public Account(String accountId, String token, String name) {
        mAccountId = accountId;
        mToken = token;
        mName = name;
    }

    public String getAccountId() {
        return mAccountId;
    }

    public String getToken() {
        return mToken;
    }

    public String getName() {
        return mName;
    }

    public String getMsg() {
        return mMsg;
    }

    /**
     * The only mutable field; the message stays null until this is called.
     */
    public void setMsg(String msg) {
        mMsg = msg;
    }
}
