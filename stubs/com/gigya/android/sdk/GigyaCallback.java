/*
 * Stand-in for the Gigya Android SDK's callback: stubs/ replaces the SDK, which no registry
 * reachable here serves. Its callbacks are answered synchronously.
 */
package com.gigya.android.sdk;

import com.gigya.android.sdk.network.GigyaError;

public abstract class GigyaCallback<T> {
    public abstract void onSuccess(T obj);

    public abstract void onError(GigyaError error);
}
