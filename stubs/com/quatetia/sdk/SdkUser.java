// Stand-in for the channel SDK's signed-in user (sign-in service not rebuilt here).
package com.quatetia.sdk;

public class SdkUser {
    private final String accountId;
    private final String token;

    SdkUser(String accountId, String token) {
        this.accountId = accountId;
        this.token = token;
    }

    public String getAccountId() {
        return accountId;
    }

    public String getToken() {
        return token;
    }
}
