package app.sync2;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static testsupport.SettingsSupport.stored;

import android.content.Context;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.model.Alert2;
import app.model.Country2;
import testsupport.TestServer;
import uk.co.obsania.solacelivetracking.SecurePreferencesManager;

@RunWith(RobolectricTestRunner.class)
public class SyncManagerTest
{
    private static final String EXPIRED = "e30." + Base64.getEncoder().encodeToString("{\"exp\":1}".getBytes(StandardCharsets.UTF_8)) + ".x";

    @Test
    public void theSyncAfterARefreshSendsTheFreshTokenAndLoadsTheData() throws Exception
    {
        TestServer.signIn("anna.field@example.com", "Passw0rd!");
        Context context = RuntimeEnvironment.getApplication();
        new SecurePreferencesManager(context).setAuthCode(EXPIRED);

        Exception[] error = {new IllegalStateException("no result")};
        boolean[] done = new boolean[1];
        SyncManager sync = new SyncManager(context);
        sync.setListener((manager, e) -> {
            error[0] = e;
            done[0] = true;
        });
        new Thread(sync::start).start();
        TestServer.await(() -> done[0]);

        assertNull(error[0]);
        assertTrue(stored(Alert2.class) > 0);
        assertTrue(stored(Country2.class) > 0);
    }
}
