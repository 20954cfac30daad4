/*
 * Stand-in for the Gigya Android SDK, which no registry reachable here serves. In place of the
 * sign-in service it keeps a plain in-memory site for the whole JVM, answers each callback
 * synchronously and uses the service's own error codes. Its social providers all sign in one
 * person, whose email the system property gigya.socialEmail gives (default: social@example.com).
 */
package com.gigya.android.sdk;

import com.gigya.android.sdk.account.models.GigyaAccount;
import com.gigya.android.sdk.api.GigyaApiResponse;
import com.gigya.android.sdk.interruption.IPendingRegistrationResolver;
import com.gigya.android.sdk.interruption.link.ConflictingAccounts;
import com.gigya.android.sdk.interruption.link.ILinkAccountsResolver;
import com.gigya.android.sdk.network.GigyaError;

import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.time.Instant;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class Gigya<A extends GigyaAccount> {
    public static final String DEFAULT_SOCIAL_EMAIL = "social@example.com";

    private static final String INVALID_LOGIN = "Invalid LoginID";
    private static final String INVALID_PARAMETER = "Invalid parameter value";
    private static final String UNAUTHORIZED = "Unauthorized user";

    /**
     * The site's accounts. They outlive each instance, as a service's would.
     */
    private static final List<Account> accounts = new ArrayList<>();
    private static Gigya<?> instance;

    private final Class<A> accountClass;
    /**
     * The signed-in account, or null.
     */
    private Account session;

    private Gigya(Class<A> accountClass) {
        this.accountClass = accountClass;
    }

    @SuppressWarnings("unchecked")
    public static synchronized <T extends GigyaAccount> Gigya<T> getInstance(Class<T> accountClass) {
        if (instance == null) {
            instance = new Gigya<>(accountClass);
        }
        return (Gigya<T>) instance;
    }

    /**
     * A registration whose profile has no firstName is left pending, and so is every later login
     * to it.
     */
    public void register(String email, String password, Map<String, Object> params, GigyaLoginCallback<A> callback) {
        if (email == null || email.isEmpty() || password == null || password.isEmpty()) {
            callback.onError(new GigyaError(400002, "Missing required parameter"));
        } else if (find(email) != null) {
            callback.onError(new GigyaError(400003, "Unique identifier exists"));
        } else {
            Account account = new Account("site");
            merge(account.profile, params.get("profile"));
            merge(account.data, params.get("data"));
            account.profile.put("email", email);
            account.password = password;
            if (!account.profile.containsKey("firstName")) {
                account.regToken = UUID.randomUUID().toString();
            }
            accounts.add(account);
            signIn(account, callback);
        }
    }

    public void login(String loginID, String password, GigyaLoginCallback<A> callback) {
        Account account = find(loginID);
        if (account == null || !account.hasPassword(password)) {
            callback.onError(new GigyaError(403042, INVALID_LOGIN));
        } else {
            signIn(account, callback);
        }
    }

    /**
     * A provider meeting an account that holds the person's email but not that provider is a
     * conflict, which the resolver links.
     */
    public void login(String provider, Map<String, Object> params, GigyaLoginCallback<A> callback) {
        String email = System.getProperty("gigya.socialEmail", DEFAULT_SOCIAL_EMAIL);
        Account account = find(email);
        if (account == null) {
            account = new Account(provider);
            account.profile.put("email", email);
            accounts.add(account);
        } else if (!account.providers.contains(provider)) {
            Map<String, Object> fields = new HashMap<>();
            fields.put("errorMessage", "Login identifier exists");
            callback.onConflictingAccounts(response(403043, fields), new LinkResolver(account, provider, callback));
            return;
        }
        signIn(account, callback);
    }

    public boolean isLoggedIn() {
        return session != null;
    }

    public void logout(GigyaCallback<GigyaApiResponse> callback) {
        session = null;
        callback.onSuccess(response(0, new HashMap<>()));
    }

    /**
     * Merges params' profile and data into the signed-in account.
     */
    public void setAccount(Map<String, Object> params, GigyaLoginCallback<A> callback) {
        if (session == null) {
            callback.onError(new GigyaError(403005, UNAUTHORIZED));
            return;
        }
        merge(session.profile, params.get("profile"));
        merge(session.data, params.get("data"));
        callback.onSuccess(model(session));
    }

    /**
     * The few APIs the module sends. A regToken names a pending account; without one the
     * signed-in account is meant.
     */
    public void send(String api, Map<String, Object> params, GigyaCallback<GigyaApiResponse> callback) {
        Object regToken = params.get("regToken");
        Account account = regToken == null ? session : null;
        for (Account each : accounts) {
            if (regToken != null && regToken.equals(each.regToken)) {
                account = each;
            }
        }
        if (regToken != null && account == null) {
            callback.onError(new GigyaError(400006, INVALID_PARAMETER));
        } else if (api.equals("accounts.getJWT") && session != null && session.uid.equals(params.get("UID"))) {
            Map<String, Object> fields = new HashMap<>();
            fields.put("id_token", jwt(session.uid));
            callback.onSuccess(response(0, fields));
        } else if (api.equals("accounts.getAccountInfo") && account != null) {
            callback.onSuccess(response(0, account.fields()));
        } else if (api.equals("accounts.resendVerificationCode") && regToken != null) {
            callback.onSuccess(response(0, new HashMap<>()));
        } else if (api.equals("accounts.resendVerificationCode")) {
            callback.onError(new GigyaError(400006, INVALID_PARAMETER));
        } else {
            callback.onError(new GigyaError(403005, UNAUTHORIZED));
        }
    }

    private void signIn(Account account, GigyaLoginCallback<A> callback) {
        if (account.regToken != null) {
            Map<String, Object> fields = new HashMap<>();
            fields.put("errorMessage", "Account Pending Registration");
            fields.put("regToken", account.regToken);
            // This resolver has no methods, unlike the SDK's, whose pending-registration resolver
            // can finish the registration by setting the missing account fields.
            callback.onPendingRegistration(response(206001, fields), new IPendingRegistrationResolver() {
            });
            return;
        }
        account.lastLogin = System.currentTimeMillis();
        session = account;
        callback.onSuccess(model(account));
    }

    private A model(Account account) {
        try {
            A model = accountClass.getDeclaredConstructor().newInstance();
            model.fill(new JSONObject(account.fields()));
            return model;
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    private static Account find(String email) {
        for (Account account : accounts) {
            if (account.profile.get("email").equals(email)) {
                return account;
            }
        }
        return null;
    }

    private static void merge(Map<String, Object> into, Object from) {
        if (from instanceof JSONObject) {
            JSONObject json = (JSONObject) from;
            for (Iterator<String> keys = json.keys(); keys.hasNext(); ) {
                String key = keys.next();
                into.put(key, json.opt(key));
            }
        }
    }

    private static GigyaApiResponse response(int errorCode, Map<String, Object> fields) {
        fields.put("errorCode", errorCode);
        fields.put("statusCode", errorCode == 0 ? 200 : errorCode / 1000);
        return new GigyaApiResponse(new JSONObject(fields));
    }

    /**
     * An unsigned JWT whose subject is the UID.
     */
    private static String jwt(String uid) {
        Map<String, Object> payload = new HashMap<>();
        payload.put("sub", uid);
        payload.put("iat", System.currentTimeMillis() / 1000);
        Base64.Encoder base64 = Base64.getUrlEncoder().withoutPadding();
        return base64.encodeToString("{\"alg\":\"none\",\"typ\":\"JWT\"}".getBytes(StandardCharsets.UTF_8)) + "."
                + base64.encodeToString(new JSONObject(payload).toString().getBytes(StandardCharsets.UTF_8)) + ".";
    }

    /**
     * One account of the site: what the service answers about it, and what it keeps to itself.
     */
    private static final class Account {
        final String uid = UUID.randomUUID().toString().replace("-", "");
        final String loginProvider;
        final List<String> providers = new ArrayList<>();
        final Map<String, Object> profile = new HashMap<>();
        final Map<String, Object> data = new HashMap<>();
        final long created = System.currentTimeMillis();
        long lastLogin = created;
        String password;
        /**
         * Set while the registration is pending.
         */
        String regToken;

        Account(String loginProvider) {
            this.loginProvider = loginProvider;
            providers.add(loginProvider);
        }

        boolean hasPassword(String given) {
            return given != null && given.equals(password);
        }

        Map<String, Object> fields() {
            Map<String, Object> fields = new HashMap<>();
            fields.put("UID", uid);
            fields.put("loginProvider", loginProvider);
            fields.put("socialProviders", String.join(",", providers));
            fields.put("isActive", true);
            fields.put("lastLogin", Instant.ofEpochMilli(lastLogin).toString());
            fields.put("createdTimestamp", created);
            fields.put("lastLoginTimestamp", lastLogin);
            fields.put("profile", profile);
            fields.put("data", data);
            fields.put("preferences", new HashMap<>());
            return fields;
        }
    }

    /**
     * Links the login that met the conflict to the account, then signs in through that login's
     * callback.
     */
    private final class LinkResolver implements ILinkAccountsResolver {
        private final Account account;
        private final String provider;
        private final GigyaLoginCallback<A> callback;

        LinkResolver(Account account, String provider, GigyaLoginCallback<A> callback) {
            this.account = account;
            this.provider = provider;
            this.callback = callback;
        }

        @Override
        public ConflictingAccounts getConflictingAccounts() {
            return new ConflictingAccounts(new ArrayList<>(account.providers), (String) account.profile.get("email"));
        }

        @Override
        public void linkToSite(String loginID, String password) {
            if (find(loginID) != account || !account.hasPassword(password)) {
                callback.onError(new GigyaError(403042, INVALID_LOGIN));
            } else {
                link();
            }
        }

        @Override
        public void linkToSocial(String provider) {
            if (!account.providers.contains(provider)) {
                callback.onError(new GigyaError(400006, INVALID_PARAMETER));
            } else {
                link();
            }
        }

        private void link() {
            account.providers.add(provider);
            signIn(account, callback);
        }
    }
}
