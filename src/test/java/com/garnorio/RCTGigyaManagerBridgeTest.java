/*
 * Checks each call of the module through ModuleHost against the in-memory site: what its promise
 * receives, and which events are sent, in which order. Each test gets a fresh host, and with it a
 * fresh module and static mock. Gigya's instance is static, though, so its signed-in session and
 * the gigya.socialEmail property carry over from earlier tests. Tests that depend on either
 * therefore set it first. The site's rules drive the outcomes: a profile without firstName leaves
 * a signup pending, and a social login that meets an existing email without that provider is a
 * conflict.
 */
package com.garnorio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.facebook.react.bridge.ReadableMap;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.Map;

/**
 * Each job as an app runs it: the package creates the module, found by name. The stand-in's site
 * lives for the whole JVM, so each test takes its own emails.
 */
@RunWith(RobolectricTestRunner.class)
public class RCTGigyaManagerBridgeTest {
    private ModuleHost host;
    private RCTGigyaManagerBridge gigya;

    @Before
    public void start() {
        host = new ModuleHost();
        gigya = host.module;
    }

    @After
    public void stop() {
        // Closing releases the static mock of Arguments. Without it, the next test's mockStatic on
        // the same thread would fail.
        host.close();
    }

    /**
     * Every signup uses the password "secret", which later logins and links in the tests reuse.
     */
    private ModuleHost.Answer signup(String email, Map<String, Object> profile) {
        return host.call(p -> gigya.signup(email, "secret", ModuleHost.params("profile", profile), p));
    }

    /**
     * An empty profile has no firstName, so the signup is left pending. The regToken is read from
     * the onSignupFail event's pendingRegistration map, not from the promise.
     */
    private String pendingRegToken(String email) {
        signup(email, Map.of());
        return host.payload("onSignupFail").getMap("pendingRegistration").getString("regToken");
    }

    /**
     * Account calls resolve a map, which the tests read through ReadableMap.
     */
    private static ReadableMap account(ModuleHost.Answer answer) {
        return (ReadableMap) answer.value;
    }

    @Test
    public void signupResolvesTheAccountWithAToken() {
        long before = System.currentTimeMillis();
        ReadableMap account = account(signup("signup@example.com", Map.of("firstName", "Ann", "lastName", "Lee")));
        double created = account.getDouble("createdTimestamp");
        // The site stamps the account when it is created, so createdTimestamp must fall between
        // the clock readings taken before and after the call.
        assertTrue(created >= before && created <= System.currentTimeMillis());
        assertNotNull(account.getString("UID"));
        assertNotNull(account.getString("id_token"));
        assertEquals("Ann", account.getMap("profile").getString("firstName"));
        assertEquals("Lee", account.getMap("profile").getString("lastName"));
        // A successful signup sends these three events in this order, with onAccountChange
        // carrying the new account.
        assertEquals(List.of("onSignupStart", "onAccountChange", "onLoginFinished"), host.events);
    }

    @Test
    public void loginResolvesTheAccountWithATokenAndSendsItWithout() {
        signup("login@example.com", Map.of("firstName", "Ann"));
        ReadableMap account = account(host.call(p -> gigya.login("login@example.com", "secret", p)));
        assertNotNull(account.getString("id_token"));
        assertEquals(List.of("onLoginStart", "onAccountChange", "onLoginFinished"), host.events);
        assertEquals(account.getString("UID"), host.payload("onAccountChange").getString("UID"));
        // The token is only in what the promise receives. The event's account map has the same UID
        // but no id_token.
        assertFalse(host.payload("onAccountChange").hasKey("id_token"));
    }

    @Test
    public void socialLoginSignsInANewPersonWithThatProvider() {
        System.setProperty("gigya.socialEmail", "social@example.com");
        // No account holds this email yet, so the login creates one whose loginProvider is the
        // provider used, here google.
        assertEquals("google", account(host.call(gigya::loginGoogle)).getString("loginProvider"));
    }

    @Test
    public void linkingAfterAConflictResolvesTheLinksOwnPromise() {
        System.setProperty("gigya.socialEmail", "link.site@example.com");
        String uid = account(signup("link.site@example.com", Map.of("firstName", "Ann"))).getString("UID");
        // The site account holds this email with only its own provider, so the Facebook login
        // meets a conflict and rejects.
        ModuleHost.Answer login = host.call(gigya::loginFacebook);
        assertEquals("Login Fail", login.code);
        assertEquals("Conflicting account", login.message);
        assertEquals("link.site@example.com", host.payload("onLoginFail").getString("conflitingAccount"));
        // The link adds facebook to the site account and signs it in. loginFacebook's promise is
        // already rejected, so the account reaches linkAccount's own promise, with the same UID as
        // the signup.
        ReadableMap linked = account(host.call(p -> gigya.linkAccount("link.site@example.com", "secret", p)));
        assertEquals(uid, linked.getString("UID"));
        assertNotNull(linked.getString("id_token"));

        System.setProperty("gigya.socialEmail", "link.social@example.com");
        // Google finds no account for the new email and creates one. Apple then meets that
        // account, which lacks apple, so it conflicts.
        host.call(gigya::loginGoogle);
        host.call(gigya::loginApple);
        assertEquals("google", host.payload("onLoginFail").getString("conflitingSocialAccount"));
        // linkSocialAccount succeeds only with a provider the account already has. google is one,
        // so the link signs the account in.
        assertNotNull(account(host.call(p -> gigya.linkSocialAccount("google", p))).getString("id_token"));
    }

    @Test
    public void logoutResolvesTheResponseAndNullWhenSignedOut() {
        signup("logout@example.com", Map.of("firstName", "Ann"));
        ModuleHost.Answer answer = host.call(gigya::logout);
        // The logout response is resolved as a JSON string with errorCode 0, and the same string
        // is sent as onLogoutSuccess's message.
        assertTrue(((String) answer.value).contains("\"errorCode\":0"));
        assertEquals(List.of("onLogoutStart", "onLogoutSuccess"), host.events);
        assertEquals(answer.value, host.payload("onLogoutSuccess").getString("message"));

        // A second logout, with no one signed in, still resolves and sends the same two events,
        // but resolves null in place of the response.
        answer = host.call(gigya::logout);
        assertTrue(answer.resolved);
        assertNull(answer.value);
        assertEquals(List.of("onLogoutStart", "onLogoutSuccess"), host.events);
    }

    @Test
    public void getAccountInfoResolvesAPendingAccountsJson() throws JSONException {
        String regToken = pendingRegToken("info@example.com");
        // The regToken finds the pending account, so the resolved JSON carries the email given at
        // signup in its profile.
        String json = (String) host.call(p -> gigya.getAccountInfo(regToken, p)).value;
        assertEquals("info@example.com", new JSONObject(json).getJSONObject("profile").getString("email"));
    }

    @Test
    public void updateAccountResolvesTheChangedProfile() {
        signup("update@example.com", Map.of("firstName", "Ann"));
        // The update is merged into the signed-in profile, so city is added next to the firstName
        // from signup.
        ModuleHost.Answer answer = host.call(p -> gigya.updateAccount(ModuleHost.params("profile", Map.of("city", "Oslo")), p));
        assertEquals("Oslo", account(answer).getMap("profile").getString("city"));
    }

    @Test
    public void resendEmailResolvesForAPendingAccount() {
        String regToken = pendingRegToken("resend@example.com");
        assertTrue(host.call(p -> gigya.resendEmail(regToken, p)).resolved);
    }

    @Test
    public void aWrongPasswordRejectsWithItsCode() {
        signup("wrong@example.com", Map.of("firstName", "Ann"));
        assertEquals("Login Fail", host.call(p -> gigya.login("wrong@example.com", "nope", p)).code);
        assertEquals(List.of("onLoginStart", "onLoginFail", "onLoginFinished"), host.events);
        // The site's refusal code 403042 reaches the onLoginFail payload. onLoginFinished is still
        // sent after the failure.
        assertEquals(403042, host.payload("onLoginFail").getInt("code"));
    }

    @Test
    public void signupRejectsATakenEmailAndAPendingRegistration() {
        signup("taken@example.com", Map.of("firstName", "Ann"));
        // The site answers a taken email with error 400003, and the module rejects with this code
        // and the three signup events.
        assertEquals("Sigup Fail", signup("taken@example.com", Map.of("firstName", "Bo")).code);
        assertEquals(List.of("onSignupStart", "onSignupFail", "onSignupFinished"), host.events);

        assertEquals("Pending account registration", signup("pending@example.com", Map.of()).message);
        assertNotNull(host.payload("onSignupFail").getMap("pendingRegistration").getString("regToken"));
    }

    @Test
    public void linkingRejectsWithoutAConflictAndWithAWrongPassword() {
        // No login in this test has met a conflict before these calls, and both links reject with
        // the same code.
        assertEquals("Failed to link accounts", host.call(p -> gigya.linkAccount("any@example.com", "secret", p)).code);
        assertEquals("Failed to link accounts", host.call(p -> gigya.linkSocialAccount("google", p)).code);

        System.setProperty("gigya.socialEmail", "link.wrong@example.com");
        signup("link.wrong@example.com", Map.of("firstName", "Ann"));
        // The Apple login conflicts with the site account made just before. Linking it with a
        // wrong password is refused as a failed login.
        host.call(gigya::loginApple);
        assertEquals("Login Fail", host.call(p -> gigya.linkAccount("link.wrong@example.com", "nope", p)).code);
    }

    @Test
    public void updateAccountRejectsWhileSignedOut() {
        // The previous test may have left a session signed in, so this logout makes sure
        // setAccount finds none and answers 403005.
        host.call(gigya::logout);
        ModuleHost.Answer answer = host.call(p -> gigya.updateAccount(ModuleHost.params("profile", Map.of("city", "Oslo")), p));
        assertEquals("profile_update_fail", answer.code);
    }

    @Test
    public void anUnknownRegTokenRejectsWithTheErrorsJson() throws JSONException {
        // The site answers an unknown regToken with 400006 for both APIs. The code arrives as a
        // string, and userInfo's data holds the error's JSON.
        for (ModuleHost.Answer answer : List.of(host.call(p -> gigya.getAccountInfo("unknown", p)), host.call(p -> gigya.resendEmail("unknown", p)))) {
            assertEquals("400006", answer.code);
            assertEquals(400006, new JSONObject(answer.userInfo.getString("data")).getInt("errorCode"));
        }
    }

    @Test
    public void theAccountMapLeavesOutWhatTheAccountLacks() throws JSONException {
        // The model is filled directly, without the site. With no profile key the map has no
        // profile. With profile {"age":30}, age comes through as 30, and the absent birth fields
        // are null, so they are left out.
        CustomAccount account = new CustomAccount();
        account.fill(new JSONObject("{\"createdTimestamp\":1,\"lastLoginTimestamp\":1}"));
        assertFalse(account.toParams().hasKey("profile"));
        account.fill(new JSONObject("{\"createdTimestamp\":1,\"lastLoginTimestamp\":1,\"profile\":{\"age\":30}}"));
        ReadableMap profile = account.toParams().getMap("profile");
        assertEquals(30, profile.getInt("age"));
        assertFalse(profile.hasKey("birthDay") || profile.hasKey("birthMonth") || profile.hasKey("birthYear"));
    }
}
