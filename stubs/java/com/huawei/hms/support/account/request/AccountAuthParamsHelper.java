// Stand-in for HMS AccountAuthParamsHelper (not served).
package com.huawei.hms.support.account.request;

public class AccountAuthParamsHelper {
    private boolean idToken;

    public AccountAuthParamsHelper(AccountAuthParams params) {
        idToken = params != null && params.isIdTokenRequested();
    }

    /** Asks sign-in to return an ID token (AuthAccount.getIdToken). */
    public AccountAuthParamsHelper setIdToken() {
        idToken = true;
        return this;
    }

    public AccountAuthParams createParams() {
        return new AccountAuthParams(idToken);
    }
}
