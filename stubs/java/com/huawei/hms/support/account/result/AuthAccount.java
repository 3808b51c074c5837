// Stand-in for HMS AuthAccount (not served): the signed-in account (plain fields, so Gson can print it).
package com.huawei.hms.support.account.result;

/**
 * Only the ID token has a getter here, unlike HMS AuthAccount.
 */
public class AuthAccount {
    private final String displayName;
    private final String openId;
    private final String unionId;
    private final String idToken;

    public AuthAccount(String displayName, String openId, String unionId, String idToken) {
        this.displayName = displayName;
        this.openId = openId;
        this.unionId = unionId;
        this.idToken = idToken;
    }

    public String getIdToken() {
        return idToken;
    }
}
