/*
 * Exposes Gigya SDK account operations to React Native JavaScript as the module GigyaWrapper. Each
 * @ReactMethod starts an SDK call whose callback settles the JavaScript promise and emits device
 * events through sendEvent. Login, social login and signup share one callback factory, and its
 * success path fetches a JWT through getJWT before resolving with the account map plus an
 * id_token. On conflicting accounts the SDK resolver is kept in linkAccountsResolver so that
 * linkAccount or linkSocialAccount can continue later. Those methods park their promise in
 * pendingPromise, which the shared callback then settles instead of the original one.
 */
package com.garnorio;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.modules.core.DeviceEventManagerModule;
import com.gigya.android.sdk.Gigya;
import com.gigya.android.sdk.GigyaCallback;
import com.gigya.android.sdk.GigyaLoginCallback;
import com.gigya.android.sdk.api.GigyaApiResponse;
import com.gigya.android.sdk.interruption.IPendingRegistrationResolver;
import com.gigya.android.sdk.interruption.link.ILinkAccountsResolver;
import com.gigya.android.sdk.network.GigyaError;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class RCTGigyaManagerBridge extends ReactContextBaseJavaModule {
    /**
     * Static, so sendEvent always emits through the context of the most recently constructed
     * module.
     */
    private static ReactApplicationContext reactContext;
    private static Gigya<CustomAccount> mGigya;
    private static String[] events = {
            "onAccountChange",
            "onLoginFail",
            "onLoginStart",
            "onLoginFinished",
            "onSignupFail",
            "onSignupStart",
            "onSignupFinished",
            "onUpdateFail",
            "onLogoutFail",
            "onLogoutSuccess",
    };

    /**
     * Per-flow strings read by the shared login callback: fail and the account-state keys become
     * rejection codes or messages, and eventFail and eventFinished name the events emitted on
     * failure and completion.
     */
    private static final Map<String, String> LoginMessages = new HashMap<String, String>() {{
        put("fail", "Login Fail");
        put("accountConflict", "Conflicting account");
        put("accountPending", "Pending account verification");
        put("pendingRegistration", "Pending account registration");
        put("socialCanceled", "Social canceled");

        put("eventChange", "onAccountChange");
        put("eventFinished", "onLoginFinished");
        put("eventFail", "onLoginFail");
    }};

    /**
     * Same keys as LoginMessages, so the shared callback runs unchanged for signup; only the fail
     * text and the signup event names differ.
     */
    private static final Map<String, String> SignupMessages = new HashMap<String, String>() {{
        put("fail", "Sigup Fail");
        put("accountConflict", "Conflicting account");
        put("accountPending", "Pending account verification");
        put("pendingRegistration", "Pending account registration");
        put("socialCanceled", "Social canceled");

        put("eventChange", "onAccountChange");
        put("eventFinished", "onSignupFinished");
        put("eventFail", "onSignupFail");
    }};

    /**
     * Used as both code and message when linking is requested without a stored resolver.
     */
    private static final Map<String, String> LinkingMessages = new HashMap<String, String>() {{
        put("linkFail", "Failed to link accounts");
    }};

    /**
     * Set only by linkAccount and linkSocialAccount. It is cleared at the start of each login or
     * signup, and after the success, error, cancel and pending outcomes of the shared callback.
     */
    private Promise pendingPromise = null;
    /**
     * Holds the resolver from the latest conflicting-accounts callback that reported at least one
     * provider; only a successful login resets it.
     */
    private ILinkAccountsResolver linkAccountsResolver = null;

    public RCTGigyaManagerBridge(ReactApplicationContext context) {
        super(context);
        reactContext = context;
        // The instance is typed with CustomAccount, so account callbacks receive that type.
        mGigya = Gigya.getInstance(CustomAccount.class);
    }

    @ReactMethod
    public void shareInstance() {
    }

    /**
     * Finishes a successful account flow by requesting accounts.getJWT for the account's UID. The
     * event copy is taken before id_token is added, so onAccountChange listeners get the account
     * without the token, while the promise gets both.
     */
    private void getJWT(CustomAccount data, Promise promise) {
        Map<String, Object> params = new HashMap<>();
        params.put("UID", data.getUID());

        mGigya.send("accounts.getJWT", params, new GigyaCallback<GigyaApiResponse>() {
            @Override
            public void onSuccess(GigyaApiResponse response) {
                WritableMap finalResponse = data.toParams();
                WritableMap eventParams = finalResponse.copy();

                finalResponse.putString("id_token", response.getField("id_token", String.class));

                promise.resolve(finalResponse);

                // The onLoginFinished name is fixed here rather than read from a message map, so
                // it is emitted for signup and profile updates as well.
                sendEvent("onAccountChange", eventParams);
                sendEvent("onLoginFinished", null);
            }

            @Override
            public void onError(GigyaError error) {
                WritableMap params = Arguments.createMap();

                params.putString("message", error.getLocalizedMessage());
                params.putInt("code", error.getErrorCode());

                // reject promise
                promise.reject(
                        String.valueOf(error.getErrorCode()),
                        error.getLocalizedMessage()
                );

                // Listeners receive a map with message and code, while the promise is rejected
                // with the numeric code as a string.
                sendEvent("onLoginFail", params);
                sendEvent("onLoginFinished", null);
            }
        });
    }

    /**
     * Builds the callback shared by password login, social login and signup. The messages argument
     * supplies the flow's strings and event names, so the same logic serves LoginMessages and
     * SignupMessages.
     */
    private GigyaLoginCallback<CustomAccount> getGigyaLoginHandler(final Map<String,String> messages,  final  Promise promiseParam) {
        return new GigyaLoginCallback<CustomAccount>() {
            // a promise from a pending link request takes precedence
            public Promise getPromise() {
                // Checked on every call, not captured at creation. A promise stored later by
                // linkAccount or linkSocialAccount is therefore settled instead of the original,
                // which onConflictingAccounts has already rejected.
                if(pendingPromise != null) {
                    return pendingPromise;
                }
                return promiseParam;
            }

            @Override
            public void onSuccess(CustomAccount data) {
                // getPromise is read before clearPendingObjects runs; in the other order a link
                // request's promise would be lost and the already-rejected original used.
                getJWT(data, getPromise());

                // cleanup the flow
                linkAccountsResolver = null;
                clearPendingObjects();
            }

            @Override
            public void onError(GigyaError error) {
                WritableMap params = Arguments.createMap();

                params.putString("message", error.getLocalizedMessage());
                params.putInt("code", error.getErrorCode());

                sendEvent(messages.get("eventFail"), params);

                // For this code the rejection message is the code itself, for example 403042
                // becomes the string "403042"; every other code gets the SDK's localized message.
                if(error.getErrorCode() == 403042) {
                    getPromise().reject(messages.get("fail"), String.valueOf(error.getErrorCode()));
                } else {
                    getPromise().reject(messages.get("fail"), error.getLocalizedMessage());
                }
                sendEvent(messages.get("eventFinished"), null);

                // cleanup the flow
                clearPendingObjects();
            }

            @Override
            public void onOperationCanceled() {
                // Unlike onError, the fail event here carries no payload.
                sendEvent(messages.get("eventFail"), null);
                WritableMap params = Arguments.createMap();
                params.putString("message", "action canceled");
                // The rejection code is the socialCanceled text, not fail, and the message map
                // says the action was canceled.
                getPromise().reject(messages.get("socialCanceled"), params);
                sendEvent(messages.get("eventFinished"), null);

                // cleanup the flow
                clearPendingObjects();
            }

            @Override
            public void onPendingVerification(GigyaApiResponse response, String regToken) {
                // The regToken is sent nested under pendingVerification, so JavaScript can pass it
                // to methods that take a regToken, such as resendEmail.
                WritableMap message = Arguments.createMap();
                WritableMap params = Arguments.createMap();
                params.putString("regToken", regToken);
                message.putMap("pendingVerification", params);
                sendEvent(messages.get("eventFail"), message);
                getPromise().reject(messages.get("fail"), messages.get("accountPending"));
                sendEvent(messages.get("eventFinished"), null);

                // cleanup the flow
                clearPendingObjects();
            }

            @Override
            public void onPendingRegistration(GigyaApiResponse response, IPendingRegistrationResolver resolver) {
                WritableMap message = Arguments.createMap();
                WritableMap params = Arguments.createMap();
                // Here the token is read from the response rather than passed as an argument, and
                // the resolver is not kept.
                params.putString("regToken", response.getField("regToken", String.class));
                message.putMap("pendingRegistration", params);
                sendEvent(messages.get("eventFail"), message);
                getPromise().reject(messages.get("fail"), messages.get("pendingRegistration"));
                sendEvent(messages.get("eventFinished"), null);

                // cleanup the flow
                clearPendingObjects();
            }

            @Override
            public void onConflictingAccounts(GigyaApiResponse response, ILinkAccountsResolver resolver) {
                // The current promise is rejected at once. A later link attempt settles its own
                // promise through pendingPromise, which is left as it is here.
                getPromise().reject(messages.get("fail"), messages.get("accountConflict"));
                List<String> providers = resolver.getConflictingAccounts().getLoginProviders();
                // With no providers there is nothing to link, so the resolver is not stored and no
                // fail event is sent.
                if(providers.isEmpty()) {
                    sendEvent(messages.get("eventFinished"), null);
                    return;
                }
                // store the resolver for further requests
                linkAccountsResolver = resolver;

                WritableMap params = Arguments.createMap();
                // When "site" is among the providers, the payload carries the conflicting login
                // ID. Otherwise only the first social provider is reported; for example,
                // ["google","facebook"] reports google.
                if(providers.contains("site")) {
                    params.putString("conflitingAccount", resolver.getConflictingAccounts().getLoginID());
                }
                else {
                    params.putString("conflitingSocialAccount", providers.get(0));
                }

                sendEvent(messages.get("eventFail"), params);
                sendEvent(messages.get("eventFinished"), null);
            }
        };
    }

    /**
     * Only the pending promise is reset. linkAccountsResolver survives, so linking can be tried
     * again after a failed attempt.
     */
    private void clearPendingObjects() {
        pendingPromise = null;
    }

    private GigyaCallback<GigyaApiResponse> getGigyaLogoutHandler(final Promise promise) {
        return new GigyaCallback<GigyaApiResponse>() {
            @Override
            public void onSuccess(GigyaApiResponse response) {
                // On success the response JSON is sent both as the event message and as the
                // resolved value.
                WritableMap message = Arguments.createMap();
                message.putString("message", response.asJson());
                sendEvent("onLogoutSuccess", message);
                promise.resolve(response.asJson());

            }

            @Override
            public void onError(GigyaError error) {
                WritableMap message = Arguments.createMap();
                message.putString("message", error.toString());
                message.putInt("code", error.getErrorCode());
                sendEvent("onLoginFinished", null);
                promise.reject("onLogoutError", message);
            }
        };
    }

    /**
     * Not exposed to JavaScript; loginFacebook, loginGoogle and loginApple reach it. It passes an
     * empty parameter map to the provider login.
     */
    public void loginWith(String provider, Promise promise) {
        this.clearPendingObjects();
        sendEvent("onLoginStart", null);
        mGigya.login(provider, new HashMap<>(), getGigyaLoginHandler(LoginMessages, promise));
    }

    @ReactMethod
    public void linkAccount(String login, String password, Promise promise) {
        // A missing resolver means no conflict has been reported since the last successful login,
        // so the promise is rejected with linkFail.
        ILinkAccountsResolver resolver = this.linkAccountsResolver;
        if(resolver == null) {
            promise.reject(
                    LinkingMessages.get("linkFail"),
                    LinkingMessages.get("linkFail")
            );
        }
        else {
            // The promise must be stored before linkToSite, because the shared login callback
            // reads pendingPromise when the linked login completes.
            this.pendingPromise = promise;
            resolver.linkToSite(login, password);
        }
    }

    @ReactMethod
    public void linkSocialAccount(String provider, Promise promise) {
        ILinkAccountsResolver resolver = this.linkAccountsResolver;
        if(resolver == null) {
            promise.reject(
                    LinkingMessages.get("linkFail"),
                    LinkingMessages.get("linkFail")
            );
        }
        else {
            // Stored before linkToSocial for the same reason as in linkAccount.
            this.pendingPromise = promise;
            resolver.linkToSocial(provider);
        }
    }

    @ReactMethod
    public void loginFacebook(Promise promise) {
        loginWith("facebook", promise);
    }

    @ReactMethod
    public void loginGoogle(Promise promise) {
        loginWith("google", promise);
    }

    @ReactMethod
    public void loginApple(Promise promise) {
        loginWith("apple", promise);
    }

    @ReactMethod
    public void login(String login, String password, Promise promise) {
        // Clearing first stops a stale link promise from being settled by this login.
        this.clearPendingObjects();
        sendEvent("onLoginStart", null);
        mGigya.login(login, password, getGigyaLoginHandler(LoginMessages, promise));
    }

    @ReactMethod
    public void logout(Promise promise) {
        sendEvent("onLogoutStart", null);
        // When no one is logged in, no SDK call is made: success is emitted with no payload and
        // the promise resolves to null.
        if (mGigya.isLoggedIn()) {
            mGigya.logout(getGigyaLogoutHandler(promise));
        } else {
            sendEvent("onLogoutSuccess", null);
            promise.resolve(null);
        }

    }
    @ReactMethod
    public void signup(String login, String password, ReadableMap params, Promise promise) {
        this.clearPendingObjects();
        sendEvent("onSignupStart", null);

        // params passes through JSONObject into a plain map for register, so nested maps and lists
        // reach the SDK as JSONObject and JSONArray values. Any exception during conversion or the
        // register call rejects with invalid params.
        try{
            Map<String, Object> gigyaParams = new HashMap<>();
            JSONObject jsonParams = new JSONObject(params.toHashMap());
            Iterator<String> keys = jsonParams.keys();

            while(keys.hasNext()) {
                String key = keys.next();
                gigyaParams.put(key, jsonParams.get(key));
            }
            mGigya.register(login, password, gigyaParams, getGigyaLoginHandler(SignupMessages, promise));
        } catch (Exception ex) {
            WritableMap errorInfo = Arguments.createMap();
            errorInfo.putString("message", "Invalid name parameter");
            promise.reject("invalid params", errorInfo);
        }
    }

    @ReactMethod
    public void getAccountInfo(String regToken, final Promise promise) {
        try {
            Map<String, Object> gigyaParams = new HashMap<>();
            gigyaParams.put("regToken", regToken);
            // The request asks for preferences, profile and data, and success resolves with the
            // raw response JSON as a string.
            gigyaParams.put("include", "preferences,profile,data");

            mGigya.send("accounts.getAccountInfo", gigyaParams, new GigyaCallback<GigyaApiResponse>() {
                @Override
                public void onSuccess(GigyaApiResponse response) {
                    promise.resolve(response.asJson());
                }

                @Override
                public void onError(GigyaError error) {
                    try {
                        // The error's data is parsed as JSON and returned as a string under data
                        // in the rejection. If parsing fails, the exception text becomes the
                        // message.
                        JSONObject json = new JSONObject(error.getData());
                        WritableMap errorInfo = Arguments.createMap();
                        errorInfo.putString("data", json.toString());

                        promise.reject(String.valueOf(error.getErrorCode()), error.getLocalizedMessage(), errorInfo);
                    } catch (JSONException ex) {
                        System.out.println("Exception: " + ex);
                        promise.reject(String.valueOf(error.getErrorCode()), "Exception: " + ex);
                    }

                }
            });

        } catch (Exception ex) {
            promise.reject("resend_email_fail", "Unable to parse this new attributes.");
        }
    }

    @ReactMethod
    public void updateAccount(final ReadableMap params, final Promise promise) {
        try{
            Map<String, Object> gigyaParams = new HashMap<>();
            // Converts params the same way as signup. On success getJWT resolves with the updated
            // account and its token, so this path also emits onAccountChange and onLoginFinished.
            JSONObject jsonParams = new JSONObject(params.toHashMap());
            Iterator<String> keys = jsonParams.keys();

            while(keys.hasNext()) {
                String key = keys.next();
                gigyaParams.put(key, jsonParams.get(key));
            }

            mGigya.setAccount(gigyaParams, new GigyaLoginCallback<CustomAccount>() {

                @Override
                public void onSuccess(CustomAccount data) {
                    getJWT(data, promise);
                }

                @Override
                public void onError(GigyaError error) {
                    // The SDK error details are dropped, and the caller sees only this fixed code
                    // and message.
                    promise.reject("profile_update_fail", "Unable to update profile.");
                }
            });
        } catch (Exception ex) {
            promise.reject("profile_update_fail", "Unable to parse this new attributes.");
        }
    }

    @ReactMethod
    public void resendEmail(String regToken, final Promise promise) {

        try {
            Map<String, Object> gigyaParams = new HashMap<>();
            gigyaParams.put("regToken", regToken);

            mGigya.send("accounts.resendVerificationCode", gigyaParams, new GigyaCallback<GigyaApiResponse>() {
                @Override
                public void onSuccess(GigyaApiResponse response) {
                    promise.resolve(response.asJson());
                }

                @Override
                public void onError(GigyaError error) {
                    try {
                        // Same error handling as getAccountInfo: parsed error data when possible,
                        // the exception text otherwise.
                        JSONObject json = new JSONObject(error.getData());
                        WritableMap errorInfo = Arguments.createMap();
                        errorInfo.putString("data", json.toString());

                        promise.reject(String.valueOf(error.getErrorCode()), error.getLocalizedMessage(), errorInfo);
                    } catch (JSONException ex) {
                        System.out.println("Exception: " + ex);
                        promise.reject(String.valueOf(error.getErrorCode()), "Exception: " + ex);
                    }

                }
            });

        } catch (Exception ex) {
            promise.reject("resend_email_fail", "Unable to parse this new attributes.");
        }
    }

    private void sendEvent(String eventName, WritableMap params) {
        reactContext
                .getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class)
                .emit(eventName, params);
    }

    @Override
    public String getName() {
        // JavaScript looks up the native module by this name.
        return "GigyaWrapper";
    }
}
