/*
 * Stand-in for the Gigya Android SDK's resolver of a login that met an existing account. A link
 * answers through the login callback that met the conflict.
 */
package com.gigya.android.sdk.interruption.link;

public interface ILinkAccountsResolver {
    ConflictingAccounts getConflictingAccounts();

    void linkToSite(String loginID, String password);

    void linkToSocial(String provider);
}
