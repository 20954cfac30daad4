/*
 * Stand-in for the Gigya Android SDK's pending registration resolver. The module calls none of
 * its members: it hands the regToken to JS instead.
 */
package com.gigya.android.sdk.interruption;

/**
 * Declares no members, unlike the SDK's resolver.
 */
public interface IPendingRegistrationResolver {
}
