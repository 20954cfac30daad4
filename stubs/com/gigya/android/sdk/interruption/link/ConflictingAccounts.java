/*
 * Stand-in for the Gigya Android SDK's description of the account a login conflicts with.
 */
package com.gigya.android.sdk.interruption.link;

import java.util.List;

public class ConflictingAccounts {
    private final List<String> loginProviders;
    private final String loginID;

    public ConflictingAccounts(List<String> loginProviders, String loginID) {
        this.loginProviders = loginProviders;
        this.loginID = loginID;
    }

    /**
     * "site" first when the account has a password, then its social providers.
     */
    public List<String> getLoginProviders() {
        return loginProviders;
    }

    public String getLoginID() {
        return loginID;
    }
}
