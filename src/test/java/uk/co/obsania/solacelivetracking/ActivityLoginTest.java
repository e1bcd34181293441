/*
 * Robolectric tests of the login screen against the stub server. They cover password login,
 * refused credentials, single sign-on through a web view, leaving that web view with back, and
 * registration confirmed by a mailed one-time code. Each test builds the activity and enters a
 * username through continueAs, and the server's answer decides the next step: a password field,
 * the SSO fragment or the registration form. Assertions check both the screen and the stub's
 * store: verified tokens, the audit log, the outbox and user records. The private helpers find
 * fragments by tag or container id and wait for asynchronous results with TestServer.await.
 */
package uk.co.obsania.solacelivetracking;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import com.fredporciuncula.phonemoji.internal.PhoneNumberUtilInitializer;
import com.google.gson.JsonObject;

import stubserver.Store;
import stubserver.StubServer;
import testsupport.Startup;
import testsupport.TestServer;

@RunWith(RobolectricTestRunner.class)
public class ActivityLoginTest
{
    /**
     * Server-side user ids of two seeded users, compared with the user id in the audit log, in the
     * sync intent and in the access token.
     */
    private static final String ANNA_ID = "6f9a2c1e-3d4b-4e5f-8a7b-9c0d1e2f3a4b";
    private static final String DAN_ID = "9c0d1e2f-3a4b-4c5d-9e6f-7a8b9c0d1e2f";

    @Test
    public void passwordLoginOpensHomeAndLogsTheLogin()
    {
        StubServer.Running server = TestServer.start();
        ActivityLogin activity = Robolectric.buildActivity(ActivityLogin.class).setup().get();

        continueAs(activity, "anna.field@example.com");
        // The username step answers asynchronously, so the test waits for the password field to be
        // shown before typing into it.
        TestServer.await(() -> activity.findViewById(R.id.passwordTextInputLayout).getVisibility() == View.VISIBLE);
        this.<EditText>view(activity, R.id.passwordText).setText("Passw0rd!");
        activity.findViewById(R.id.loginButton).performClick();

        Intent home = awaitNextActivity(activity);
        assertEquals(ActivityHome.class.getName(), home.getComponent().getClassName());
        // verify checks the stored auth code as an access token in the stub's store; a non-null
        // result means the app saved a token the server issued.
        assertNotNull(server.store.verify(new SecurePreferencesManager(activity).getAuthCode(), "access"));
        // Both the action name and Anna's id must match, so audit entries from other logins don't
        // satisfy the wait.
        TestServer.await(() -> !server.store.where("auditLog", o -> "Login".equals(Store.str(o, "actionName"))
                && ANNA_ID.equals(Store.str(o, "userId"))).isEmpty());
    }

    @Test
    public void wrongPasswordAndUnknownUserAreRefused()
    {
        TestServer.start();
        ActivityLogin activity = Robolectric.buildActivity(ActivityLogin.class).setup().get();
        TextView error = view(activity, R.id.loginError);

        continueAs(activity, "anna.field@example.com");
        TestServer.await(() -> activity.findViewById(R.id.passwordTextInputLayout).getVisibility() == View.VISIBLE);
        // Differs from the right password only in its last character, so the username step
        // succeeds and only the password check fails.
        this.<EditText>view(activity, R.id.passwordText).setText("Passw0rd?");
        activity.findViewById(R.id.loginButton).performClick();
        TestServer.await(() -> activity.getString(R.string.login_error).contentEquals(error.getText()));
        // A refused password leaves no auth code stored.
        assertNull(new SecurePreferencesManager(activity).getAuthCode());

        // Clearing the username returns the screen to the username step, so continueAs can submit
        // a new address.
        activity.findViewById(R.id.usernameClearButton).performClick();
        continueAs(activity, "nobody@example.com");
        TestServer.await(() -> activity.getString(R.string.login_username_invalid).contentEquals(error.getText()));
        // Neither refused attempt starts another activity.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void ssoLoginTakesTheTokensFromTheCallbackAndSyncs() throws Exception
    {
        StubServer.Running server = TestServer.start();
        ActivityLogin activity = Robolectric.buildActivity(ActivityLogin.class).setup().get();

        // The browser's part: the identity provider's form sends it on to the app's callback URL
        WebView webView = openSsoPage(activity);
        // The SSO page loads the issuer's SAML login URL on the stub host, with callback=true.
        assertEquals("https://" + server.host() + "/sso/saml/login?issuer=https://idp.example/northwind&callback=true",
                shadowOf(webView).getLastLoadedUrl());
        // The shadow web view does not load pages itself, so the test posts the sign-in form and
        // hands the redirect target to the web view client as the page the browser landed on. Here
        // the password is wrong and the app must reject the result.
        shadowOf(webView).getWebViewClient().onPageFinished(webView, signInOnPage(server, "dan.reed@example.com", "nope"));
        // Runs the UI work posted while the callback was handled, before the assertions read the
        // screen.
        shadowOf(activity.getMainLooper()).idle();
        assertEquals("Unable to login: Please contact support", this.<TextView>view(activity, R.id.loginError).getText().toString());
        // The failed sign-in removes the SSO fragment and stores no token.
        assertNull(sso(activity));
        assertNull(new SecurePreferencesManager(activity).getAuthCode());

        // A fresh SSO page is opened because the failed attempt removed the previous one.
        webView = openSsoPage(activity);
        String callback = signInOnPage(server, "dan.reed@example.com", "SsoPass1");
        shadowOf(webView).getWebViewClient().onPageFinished(webView, callback);

        // A successful callback leads to the sync screen with the user's id rather than straight
        // to home.
        Intent sync = shadowOf(activity).getNextStartedActivity();
        assertEquals(ActivitySync.class.getName(), sync.getComponent().getClassName());
        assertEquals(DAN_ID, sync.getStringExtra("userId"));
        String authCode = new SecurePreferencesManager(activity).getAuthCode();
        // The stored auth code is the accessToken parameter of the callback URL; the trailing &
        // shows the whole value matched and another parameter follows.
        assertTrue(callback.contains("accessToken=" + authCode + "&"));
        // The access token's UserId claim names Dan.
        assertEquals(DAN_ID, Store.str(server.store.verify(authCode, "access"), "UserId"));
        // The refresh token is saved as well and verifies as a refresh token.
        assertNotNull(server.store.verify(new SecurePreferencesManager(activity).getRefreshToken(), "refresh"));
    }

    @Test
    public void backHidesTheSsoPageThenLeavesIt()
    {
        TestServer.start();
        ActivityLogin activity = Robolectric.buildActivity(ActivityLogin.class).setup().get();

        openSsoPage(activity);
        // The first back press only hides the SSO fragment's view (INVISIBLE) while the fragment
        // stays added.
        activity.getOnBackPressedDispatcher().onBackPressed();
        shadowOf(activity.getMainLooper()).idle();
        assertEquals(View.INVISIBLE, sso(activity).requireView().getVisibility());

        // The second back press removes the fragment, so sso returns null.
        activity.getOnBackPressedDispatcher().onBackPressed();
        shadowOf(activity.getMainLooper()).idle();
        assertNull(sso(activity));
    }

    @Test
    public void registrationChecksTheMailedCodeThenCreatesTheAccountAndLogsIn()
    {
        StubServer.Running server = TestServer.start();
        // What androidx.startup does at the app's start on a device (the manifest's initializer)
        Startup.initialize(PhoneNumberUtilInitializer.class);
        ActivityLogin activity = Robolectric.buildActivity(ActivityLogin.class).setup().get();

        // The server's answer for this address opens the registration form in the login screen's
        // container.
        continueAs(activity, "chloe.martin@example.com");
        TestServer.await(() -> current(activity) instanceof RegisterFragment);
        View form = current(activity).requireView();
        this.<EditText>view(form, R.id.firstnameText).setText("Chloe");
        this.<EditText>view(form, R.id.lastnameText).setText("Martin");
        this.<EditText>view(form, R.id.phoneNumber).setText("+447911123456");
        this.<EditText>view(form, R.id.emailText).setText("chloe.martin@example.com");
        // A short password, so the first submit stays on the form with the password error.
        this.<EditText>view(form, R.id.password).setText("weak");
        // Until the consent box is ticked the form can't be sent.
        assertFalse(form.findViewById(R.id.registerButton).isEnabled());
        form.findViewById(R.id.gdpr).performClick();
        assertTrue(form.findViewById(R.id.registerButton).isEnabled());
        form.findViewById(R.id.registerButton).performClick();
        // The password rule is applied on submit; the form stays open and shows the error string.
        assertEquals(activity.getString(R.string.register_error_password), this.<TextView>view(form, R.id.registerError).getText().toString());

        this.<EditText>view(form, R.id.password).setText("Str0ngPass!");
        form.findViewById(R.id.registerButton).performClick();
        // A strong password moves on to the one-time code screen and a registration code is
        // mailed.
        TestServer.await(() -> current(activity) instanceof OtpFragment);
        View otp = current(activity).requireView();
        // reduce((a, b) -> b) keeps the last matching mail, so the newest code is used if several
        // were sent.
        JsonObject mail = server.store.where("outbox", "to", "chloe.martin@example.com").stream()
                .filter(m -> "Your registration code".equals(Store.str(m, "subject"))).reduce((a, b) -> b).get();
        String code = Store.str(mail, "text");

        // Builds a wrong code by raising the first digit by one modulo ten. For 482913 it types
        // 582913, and a leading 9 wraps to 0, so the result always differs from the real code.
        typeCode(otp, (char) ('0' + (code.charAt(0) - '0' + 1) % 10) + code.substring(1));
        // A wrong code shows the invalid-code toast and keeps the code screen open for another
        // try.
        TestServer.await(() -> activity.getString(R.string.otp_error_invalid).equals(ShadowToast.getTextOfLatestToast()));
        // Typing the mailed code on the same screen completes registration.
        typeCode(otp, code);

        Intent home = awaitNextActivity(activity);
        assertEquals(ActivityHome.class.getName(), home.getComponent().getClassName());
        // The server's user record shows the completed registration and the first name entered on
        // the form.
        JsonObject chloe = server.store.find("users", "username", "chloe.martin@example.com");
        assertEquals("Completed", Store.str(chloe, "registration"));
        assertEquals("Chloe", Store.str(chloe, "firstname"));
    }

    /**
     * Types one character into each of the six code fields in order, then submits; a code shorter
     * than six characters makes substring throw.
     */
    private void typeCode(View otp, String code)
    {
        int[] fields = {R.id.editText1, R.id.editText2, R.id.editText3, R.id.editText4, R.id.editText5, R.id.editText6};
        for (int i = 0; i < fields.length; i++)
        {
            this.<EditText>view(otp, fields[i]).setText(code.substring(i, i + 1));
        }
        otp.findViewById(R.id.submitButton).performClick();
    }

    /**
     * Enters a username and presses the login button, which submits the username at this step and
     * the password at the next.
     */
    private static void continueAs(ActivityLogin activity, String username)
    {
        ((EditText) activity.findViewById(R.id.usernameText)).setText(username);
        activity.findViewById(R.id.loginButton).performClick();
    }

    /**
     * Dan's address leads to single sign-on; waits until the SSO fragment is added and returns its
     * web view.
     */
    private static WebView openSsoPage(ActivityLogin activity)
    {
        continueAs(activity, "dan.reed@example.com");
        TestServer.await(() -> sso(activity) != null);
        return sso(activity).webView;
    }

    /**
     * Returns null both when no fragment has the tag and when it is no longer added, so tests can
     * tell a removed SSO page from a present one.
     */
    private static SsoWebViewFragment sso(ActivityLogin activity)
    {
        Fragment fragment = activity.getSupportFragmentManager().findFragmentByTag("com.solacesecure.SolaceSecure.SSOWebviewFragment");
        return fragment != null && fragment.isAdded() ? (SsoWebViewFragment) fragment : null;
    }

    /**
     * The fragment currently in the login screen's constraintLayout container, which holds the
     * registration and code steps.
     */
    private static Fragment current(ActivityLogin activity)
    {
        return activity.getSupportFragmentManager().findFragmentById(R.id.constraintLayout);
    }

    /**
     * getNextStartedActivity removes the intent it returns, so the lambda stores what it saw in
     * the one-element array instead of asking twice.
     */
    private static Intent awaitNextActivity(ActivityLogin activity)
    {
        Intent[] next = new Intent[1];
        TestServer.await(() -> (next[0] = shadowOf(activity).getNextStartedActivity()) != null);
        return next[0];
    }

    /** Posts the sign-in page's form and returns where the server sends the browser. */
    private static String signInOnPage(StubServer.Running server, String username, String password) throws Exception
    {
        // The form is posted straight to the stub's login endpoint, playing the identity
        // provider's sign-in page.
        HttpURLConnection connection = (HttpURLConnection) new URL("https://" + server.host() + "/login").openConnection();
        // Redirects are not followed, so the Location header with the app's callback URL can be
        // read.
        connection.setInstanceFollowRedirects(false);
        connection.setRequestMethod("POST");
        connection.setDoOutput(true);
        // The body is form-encoded by hand with an empty issuer; only the @ is escaped, and the
        // usernames and passwords used here contain no other reserved characters.
        connection.getOutputStream().write(("issuer=&username=" + username.replace("@", "%40") + "&password=" + password).getBytes(StandardCharsets.UTF_8));
        String location = connection.getHeaderField("Location");
        connection.disconnect();
        return location;
    }

    /**
     * Looks up a view under a View, or otherwise in the login activity, cast to the caller's type;
     * a wrong type appears as a ClassCastException where the result is used.
     */
    @SuppressWarnings("unchecked")
    private <T extends View> T view(Object parent, int id)
    {
        return (T) (parent instanceof View ? ((View) parent).findViewById(id) : ((ActivityLogin) parent).findViewById(id));
    }
}
