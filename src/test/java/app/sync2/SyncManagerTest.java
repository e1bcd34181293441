/*
 * Runs the app's full SyncManager sync against the test server through SettingsSupport.sync, which
 * waits for the listener and rethrows any error it reports. One test starts from an expired stored
 * token and still expects alerts and countries to be stored. The other expects a premise group
 * icon file to exist in ImageLoader's storage afterwards.
 */
package app.sync2;

import static org.junit.Assert.assertTrue;
import static testsupport.SettingsSupport.stored;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.model.Alert2;
import app.model.Country2;
import images.ImageLoader;
import testsupport.SettingsSupport;
import testsupport.TestServer;
import uk.co.obsania.solacelivetracking.SecurePreferencesManager;

@RunWith(RobolectricTestRunner.class)
public class SyncManagerTest
{
    @Test
    public void theSyncAfterARefreshSendsTheFreshTokenAndLoadsTheData() throws Exception
    {
        TestServer.signIn("anna.field@example.com", "Passw0rd!");
        Context context = RuntimeEnvironment.getApplication();
        // Signing in stores a working code, which is then overwritten with the server's expired
        // one. The sync must therefore get past the expired token before the data calls succeed.
        new SecurePreferencesManager(context).setAuthCode(TestServer.EXPIRED_TOKEN);

        SettingsSupport.sync();

        assertTrue(stored(Alert2.class) > 0);
        assertTrue(stored(Country2.class) > 0);
    }

    @Test
    public void theSyncDownloadsThePremiseGroupIconsItHasNoFileFor() throws Exception
    {
        TestServer.signIn("anna.field@example.com", "Passw0rd!");

        // The sync alone, with no screen opened, is expected to fetch the icon.
        SettingsSupport.sync();

        // The Offices group's icon.
        assertTrue(new ImageLoader(RuntimeEnvironment.getApplication()).getFile("4d5e6f7a-8b9c-4d0e-9f2a-3b4c5d6e7f80").exists());
    }
}
