/*
 * Extends the SDK's account model with toParams, which hands the account to
 * ReactAccount.exportAccount for the map JS receives.
 */
package com.garnorio;

import com.facebook.react.bridge.WritableMap;
import com.gigya.android.sdk.account.models.GigyaAccount;

/**
 * The account model the module asks the SDK for. It is public with a no-argument constructor
 * because the SDK creates it for each account it returns.
 */
public class CustomAccount extends GigyaAccount {
    public WritableMap toParams() {
        return ReactAccount.exportAccount(this);
    }
}
