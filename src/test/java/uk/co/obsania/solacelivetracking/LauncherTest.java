/*
 * Follows the app's start path under Robolectric: Launcher picks the login screen or ActivitySync,
 * and ActivitySync moves on to home or back to login depending on what the test server accepts.
 * Each test starts an activity, waits through next() for it to finish, and builds the following
 * activity from the intent it started, so the chain runs in order. Stored tokens are changed
 * between steps to cover a rejected, an expired and a refreshable session, and the biometric lock
 * is switched on through Robolectric shadows. The last test compares a forced re-login, which
 * keeps the user and preferences, with a logout, which clears them.
 */
package uk.co.obsania.solacelivetracking;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.hardware.biometrics.BiometricManager;
import android.hardware.biometrics.BiometricPrompt;
import android.view.View;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBiometricManager;
import org.robolectric.shadows.ShadowBiometricPrompt;

import app.prefs.AppPreferences;
import stubserver.Store;
import stubserver.StubServer;
import testsupport.TestServer;

@RunWith(RobolectricTestRunner.class)
public class LauncherTest
{
    /**
     * The id of the signed-in user; it must appear on the sync intent and in the audit log entry.
     */
    private static final String BEN_ID = "7a8b9c0d-1e2f-4a3b-9c4d-5e6f7a8b9c0d";

    @Test
    public void withoutASessionTheLoginOpens()
    {
        // No sign-in happened, so no tokens are stored and the launcher goes straight to login and
        // finishes.
        Launcher launcher = Robolectric.buildActivity(Launcher.class).setup().get();

        assertTrue(launcher.isFinishing());
        assertEquals(ActivityLogin.class.getName(), shadowOf(launcher).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aStoredSessionIsSyncedThenBootsHomeAndLogsTheOpening() throws Exception
    {
        StubServer.Running server = TestServer.start();
        TestServer.signIn("ben.okafor@example.com", "Secur3Pass");

        Intent sync = next(Robolectric.buildActivity(Launcher.class).setup().get());
        assertEquals(ActivitySync.class.getName(), sync.getComponent().getClassName());
        assertEquals(BEN_ID, sync.getStringExtra("userId"));

        Intent home = next(Robolectric.buildActivity(ActivitySync.class, sync).setup().get());
        assertEquals(ActivityHome.class.getName(), home.getComponent().getClassName());
        assertTrue(home.getBooleanExtra(ActivityHome.EXTRA_SYNC, false));
        assertTrue(home.getBooleanExtra(ActivityHome.EXTRA_CHECK_TERMS, false));
        // The "Open App" audit entry is written asynchronously, so the test polls the server store
        // until one for this user exists.
        TestServer.await(() -> !server.store.where("auditLog", o -> "Open App".equals(Store.str(o, "actionName"))
                && BEN_ID.equals(Store.str(o, "userId"))).isEmpty());
    }

    @Test
    public void aSessionTheServerNoLongerTakesReturnsToLogin() throws Exception
    {
        TestServer.signIn("ben.okafor@example.com", "Secur3Pass");
        Application app = RuntimeEnvironment.getApplication();
        // Storing the refresh token as the access token gives the server a token it does not
        // accept for access, so the sync falls back to login and clears the stored access token.
        new SecurePreferencesManager(app).setAuthCode(new SecurePreferencesManager(app).getRefreshToken());

        Intent sync = next(Robolectric.buildActivity(Launcher.class).setup().get());
        Intent login = next(Robolectric.buildActivity(ActivitySync.class, sync).setup().get());

        assertEquals(ActivityLogin.class.getName(), login.getComponent().getClassName());
        assertNull(new SecurePreferencesManager(app).getAuthCode());
    }

    @Test
    public void anExpiredAccessTokenIsRefreshedBeforeTheUserSyncWhileAnExpiredRefreshTokenAsksForTheLoginAgain() throws Exception
    {
        StubServer.Running server = TestServer.start();
        TestServer.signIn("ben.okafor@example.com", "Secur3Pass");
        Application app = RuntimeEnvironment.getApplication();
        SecurePreferencesManager tokens = new SecurePreferencesManager(app);
        tokens.setAuthCode(TestServer.EXPIRED_TOKEN);

        Intent sync = next(Robolectric.buildActivity(Launcher.class).setup().get());
        Intent home = next(Robolectric.buildActivity(ActivitySync.class, sync).setup().get());
        assertEquals(ActivityHome.class.getName(), home.getComponent().getClassName());
        // The sync replaced the expired token with a new one that the server verifies as an access
        // token.
        assertNotNull(server.store.verify(tokens.getAuthCode(), "access"));

        tokens.setAuthCode(TestServer.EXPIRED_TOKEN);
        tokens.setRefreshToken(TestServer.EXPIRED_TOKEN);
        sync = next(Robolectric.buildActivity(Launcher.class).setup().get());
        Intent login = next(Robolectric.buildActivity(ActivitySync.class, sync).setup().get());
        assertEquals(ActivityLogin.class.getName(), login.getComponent().getClassName());
        // With both tokens expired, login opens with the "com.solaceglobal.security" flag set, and
        // the username stays known to the Launcher.
        assertTrue(login.getBooleanExtra("com.solaceglobal.security", false));
        assertEquals("ben.okafor@example.com", Launcher.getUsername());
    }

    @Test
    public void withTheBiometricLockOnTheSessionOpensOnlyAfterThePromptIsPassed() throws Exception
    {
        TestServer.signIn("ben.okafor@example.com", "Secur3Pass");
        Application app = RuntimeEnvironment.getApplication();
        // The biometric lock needs both a device able to authenticate and the app preference
        // switched on.
        Shadow.<ShadowBiometricManager>extract(app.getSystemService(BiometricManager.class)).setCanAuthenticate(true);
        new AppPreferences(app).setBiometricAuth(true);

        // A cancel closes the start without the session.
        Launcher cancelled = Robolectric.buildActivity(Launcher.class).setup().get();
        assertNotNull(ShadowBiometricPrompt.getCurrentPrompt());
        ShadowBiometricPrompt.authenticateCurrentSessionWithError(BiometricPrompt.BIOMETRIC_ERROR_USER_CANCELED, "Cancel");
        // After a cancelled prompt the launcher finishes without starting anything, so next()
        // returns null.
        assertNull(next(cancelled));

        // The next start asks again and goes on only after a success.
        Launcher launcher = Robolectric.buildActivity(Launcher.class).setup().get();
        // While the prompt is open the launcher neither finishes nor starts anything.
        assertFalse(launcher.isFinishing());
        assertNull(shadowOf(launcher).getNextStartedActivity());
        ShadowBiometricPrompt.authenticateCurrentSessionSuccessfully();
        Intent home = next(Robolectric.buildActivity(ActivitySync.class, next(launcher)).setup().get());
        assertEquals(ActivityHome.class.getName(), home.getComponent().getClassName());
    }

    @Test
    public void reLoginKeepsTheUserWhileLogOutForgetsThem() throws Exception
    {
        TestServer.signIn("ben.okafor@example.com", "Secur3Pass");
        Application app = RuntimeEnvironment.getApplication();
        // Map type 2 marks a preference that a re-login keeps and a logout resets to 0.
        new AppPreferences(app).setMapType(2);

        // A refresh token the server no longer takes (TaskManager, SyncManager)
        Launcher.launchLoginScreen(app, true);
        Intent relogin = shadowOf(app).getNextStartedActivity();
        assertNull(new SecurePreferencesManager(app).getAuthCode());
        assertNull(new SecurePreferencesManager(app).getRefreshToken());
        ActivityLogin login = Robolectric.buildActivity(ActivityLogin.class, relogin).setup().get();
        assertEquals("ben.okafor@example.com", ((EditText) login.findViewById(R.id.usernameText)).getText().toString());
        assertEquals(View.VISIBLE, login.findViewById(R.id.logoutButton).getVisibility());
        assertEquals(2, new AppPreferences(app).getMapType());

        // Logout opens a fresh login screen and resets preferences, here the map type back to 0.
        login.findViewById(R.id.logoutButton).performClick();
        Intent fresh = shadowOf(login).getNextStartedActivity();
        assertEquals(ActivityLogin.class.getName(), fresh.getComponent().getClassName());
        assertEquals(0, new AppPreferences(app).getMapType());
    }

    /**
     * Waits until the activity finishes and returns the next intent it started, or null if it
     * started none.
     */
    private static Intent next(Activity activity)
    {
        TestServer.await(activity::isFinishing);
        return shadowOf(activity).getNextStartedActivity();
    }
}
