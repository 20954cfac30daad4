/*
 * Runs one account through the module in the order an app would meet it: signup, a refused and
 * then an accepted login, a profile update, a pending signup, a social conflict and its link, and
 * logout. Each step builds on the site left by the ones before it. The pending signup's regToken
 * is read from the onSignupFail event and passed to the next two calls. The Facebook login
 * conflicts with the account made by password, and linkAccount then joins the two.
 */
package com.garnorio;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Map;

/**
 * The README's example: one session run the way JS would, through the package's module, printing
 * what each promise gets and the events each call sends. It runs alone, with
 * mvn -q -B test -Dtest=ExampleSession.
 */
@RunWith(RobolectricTestRunner.class)
public class ExampleSession {
    /**
     * Held so show can read the events of the call just made. It is set before the first show
     * runs.
     */
    private ModuleHost host;

    @Test
    public void run() {
        String email = "example.ann@example.com";
        // The stand-in's social providers sign in Ann too, so a social login meets her account.
        System.setProperty("gigya.socialEmail", email);
        try (ModuleHost host = new ModuleHost()) {
            this.host = host;
            RCTGigyaManagerBridge gigya = host.module;
            show("signup", host.call(p -> gigya.signup(email, "secret", ModuleHost.params("profile", Map.of("firstName", "Ann", "lastName", "Lee")), p)));
            show("login with a wrong password", host.call(p -> gigya.login(email, "wrong", p)));
            show("login", host.call(p -> gigya.login(email, "secret", p)));
            show("updateAccount", host.call(p -> gigya.updateAccount(ModuleHost.params("profile", Map.of("city", "Oslo")), p)));
            // An empty profile has no firstName, so this registration stays pending and yields the
            // regToken read next.
            show("signup without a firstName", host.call(p -> gigya.signup("example.bo@example.com", "secret", ModuleHost.params("profile", Map.of()), p)));
            String regToken = host.payload("onSignupFail").getMap("pendingRegistration").getString("regToken");
            show("getAccountInfo(regToken)", host.call(p -> gigya.getAccountInfo(regToken, p)));
            show("resendEmail(regToken)", host.call(p -> gigya.resendEmail(regToken, p)));
            show("loginFacebook", host.call(gigya::loginFacebook));
            show("linkAccount", host.call(p -> gigya.linkAccount(email, "secret", p)));
            show("logout", host.call(gigya::logout));
        }
    }

    private void show(String call, ModuleHost.Answer answer) {
        System.out.println(call + ": " + answer);
        // host.call clears both lists before each call, so this prints only the events of the call
        // shown, each name paired with its payload by index.
        for (int i = 0; i < host.events.size(); i++) {
            System.out.println("    event " + host.events.get(i) + " " + host.payloads.get(i));
        }
    }
}
