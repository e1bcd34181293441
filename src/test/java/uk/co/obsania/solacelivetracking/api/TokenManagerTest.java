/*
 * Checks that TokenManager renews an expired access token with the stored refresh token. It must
 * report an error when the server refuses the refresh token or none is stored. refresh queues a
 * callback, runs one refresh and returns the error that callback received.
 */
package uk.co.obsania.solacelivetracking.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.sync2.SyncStateException;
import stubserver.StubServer;
import testsupport.TestServer;
import uk.co.obsania.solacelivetracking.SecurePreferencesManager;

@RunWith(RobolectricTestRunner.class)
public class TokenManagerTest
{
    @Test
    public void anExpiredAccessTokenIsRenewedWithTheRefreshToken() throws Exception
    {
        StubServer.Running server = TestServer.start();
        TestServer.signIn("ben.okafor@example.com", "Secur3Pass");
        Context context = RuntimeEnvironment.getApplication();
        SecurePreferencesManager tokens = new SecurePreferencesManager(context);
        // Kept so the test can show that the old refresh token is no longer accepted once used.
        String spent = tokens.getRefreshToken();
        // Swapping in an expired access token is what makes the refresh necessary.
        tokens.setAuthCode(TestServer.EXPIRED_TOKEN);

        Exception[] result = refresh(context);

        assertNull(result[0]);
        // verify is non-null for a token the server accepts as the given kind; the new pair must
        // pass and the spent refresh token must not.
        assertNotNull(server.store.verify(tokens.getAuthCode(), "access"));
        assertNotNull(server.store.verify(tokens.getRefreshToken(), "refresh"));
        assertNull(server.store.verify(spent, "refresh"));
    }

    @Test
    public void aRefusedOrMissingRefreshTokenIsAnError() throws Exception
    {
        StubServer.Running server = TestServer.start();
        TestServer.signIn("ben.okafor@example.com", "Secur3Pass");
        Context context = RuntimeEnvironment.getApplication();
        SecurePreferencesManager tokens = new SecurePreferencesManager(context);
        tokens.setAuthCode(TestServer.EXPIRED_TOKEN);
        // Revokes the tokens held for this id on the server, so the refresh is refused.
        server.store.revokeAll("7a8b9c0d-1e2f-4a3b-9c4d-5e6f7a8b9c0d");

        assertNotNull(refresh(context)[0]);
        // A refused refresh leaves the expired access token in place.
        assertEquals(TestServer.EXPIRED_TOKEN, tokens.getAuthCode());

        tokens.clearRefreshToken();
        // With no refresh token stored, the error is a SyncStateException.
        assertTrue(refresh(context)[0] instanceof SyncStateException);
    }

    private static Exception[] refresh(Context context)
    {
        // Starts with a sentinel error, so a callback that never runs still reads as an error; a
        // run callback overwrites it with its error or null. Reading it straight after
        // runTokenRefresh needs the refresh to finish within that call.
        Exception[] result = {new IllegalStateException("no callback")};
        TokenManager manager = new TokenManager(context);
        manager.addToQueue(error -> result[0] = error);
        manager.runTokenRefresh();
        return result;
    }
}
