/*
 * Holds the account id and token that an agent passes to Accessor.LoginCallBack; both stay null
 * until they are set.
 */
package com.pellalix.channelagent;

public class LoginData {
    private String accountId;
    private String token;

    public void SetAccountId(String accountId) {
        this.accountId = accountId;
    }

    public String GetAccountId() {
        return accountId;
    }

    public void SetToken(String token) {
        this.token = token;
    }

    public String GetToken() {
        return token;
    }
}
