/*
 * Stand-in for the Gigya Android SDK's login callback. The interruptions do nothing unless
 * overridden, since a caller such as updateAccount overrides only onSuccess and onError.
 */
package com.gigya.android.sdk;

import com.gigya.android.sdk.api.GigyaApiResponse;
import com.gigya.android.sdk.interruption.IPendingRegistrationResolver;
import com.gigya.android.sdk.interruption.link.ILinkAccountsResolver;

/**
 * The SDK's two-factor interruption callbacks have no counterpart in this stub.
 */
public abstract class GigyaLoginCallback<A> extends GigyaCallback<A> {
    public void onOperationCanceled() {
    }

    public void onPendingVerification(GigyaApiResponse response, String regToken) {
    }

    public void onPendingRegistration(GigyaApiResponse response, IPendingRegistrationResolver resolver) {
    }

    public void onConflictingAccounts(GigyaApiResponse response, ILinkAccountsResolver resolver) {
    }
}
